/*
 * Startup screen that asks for storage permission, makes sure a theme is on the device, then
 * guides the user to enable and select the keyboard before opening KeyboardPreference. If
 * permission is granted and ThemeStore holds no records, it fetches the theme list and downloads
 * the first entry. DownloadCallback and ResultCallback then save it as a record, and the progress
 * bar passes 25, 69 and 100 along the way. With at least one record it goes straight to
 * showSetupButtons. The setup cards reflect whether the keyboard is enabled and selected. A
 * receiver registered for input-method changes and a 200 ms poller, both released in onDestroy,
 * react to changes made in system settings.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.drabeto.stylist.keyboard.font.pro.Uitls.InputMethodHelper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.Uitls.StylishTextView;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeDatabaseHelper;
import com.google.android.gms.ads.MobileAds;
import com.skydoves.progressview.ProgressView;

import dont.do_.AdListener;
import dont.do_.AdResult;
import dont.do_.CandidateColors;
import dont.do_.EnterKeyStyle;
import dont.do_.KeyColors;
import dont.do_.SpecialKeyStyle;
import dont.do_.Theme;
import dont.do_.ThemeDownloadTask;
import dont.do_.ThemeFetchListener;
import dont.do_.ThemeFetchTask;
import dont.do_.ThemeItem;
import dont.do_.ThemeStore;

import java.io.File;
import java.util.ArrayList;

public class StartupScreen extends AppCompatActivity
{
    private SharedPreferences prefs;

    /**
     * Timeout in milliseconds for the wait in openKeyboardPreferenceAfterDelay.
     */
    protected int splashDelay = 5000; // 5 seconds
    private Thread loadThread;
    CardView enableKeyboardCard, progressContainer, selectKeyboardCard;
    StylishTextView messageView;
    ProgressView progressView;
    /**
     * dataService keeps the downloaded theme records, and themeManager stores Theme objects,
     * seeded by addDefaultThemes.
     */
    ThemeStore dataService;
    ThemeDatabaseHelper themeManager;

    InputMethodChangeReceiver inputMethodReceiver;
    InputMethodPoller inputMethodPoller;

    /**
     * Holds the result of the last entry in the latest permission response, not of all entries.
     */
    boolean permissionGranted;

    /**
     * Saves the medium height on the first launch; a size the user has chosen stays.
     */
    private void saveDefaultKeyboardSize() {
        if (this.prefs.contains(PrefKeys.KEYBOARD_SIZE)) {
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(PrefKeys.KEYBOARD_SIZE, computeKeyboardHeight(this, 1));
        editor.commit();
    }

    /**
     * Seeds a "White" and a "Black" theme only when no theme of type ALL exists, so later launches
     * add nothing. Both are inserted with the same "defaultTheme" argument.
     */
    private void addDefaultThemes() {
        if (this.themeManager.getThemesByType("ALL").size() < 1) {
            Theme theme = new Theme();
            theme.backgroundColor = "#e7e8ea";
            theme.backgroundImage = null;
            theme.shadow = "true";
            theme.author = "X Droid";
            theme.name = "White";
            theme.preview = "white";
            theme.alpha = "255";
            KeyColors keyColors = new KeyColors();
            keyColors.normalColor = "#feffff";
            keyColors.pressedColor = "#dfe0e4";
            keyColors.borderColor = "#bdbdbd";
            keyColors.textColor = "#2b2b2b";
            keyColors.subTextColor = "#b6b6b6";
            theme.normalKey = keyColors;
            SpecialKeyStyle specialKeyStyle = new SpecialKeyStyle();
            specialKeyStyle.normalColor = "#dfe0e4";
            specialKeyStyle.pressedColor = "#eeeff1";
            specialKeyStyle.borderColor = "#bdbdbd";
            specialKeyStyle.textColor = "#717276";
            theme.specialKey = specialKeyStyle;
            EnterKeyStyle enterKeyStyle = new EnterKeyStyle();
            enterKeyStyle.normalColor = "#b5b5b6";
            enterKeyStyle.pressedColor = "#eeeff1";
            enterKeyStyle.borderColor = "#bdbdbd";
            enterKeyStyle.textColor = "#717276";
            theme.enterKey = enterKeyStyle;
            CandidateColors candidateColors = new CandidateColors();
            candidateColors.textColor = "#2b2b2b";
            candidateColors.borderColor = "#bdbdbd";
            candidateColors.backgroundColor = "#feffff";
            theme.previewColors = candidateColors;
            this.themeManager.insertTheme(theme, "defaultTheme");
            // The variables are reused for the second theme, but with new objects, so the objects
            // of the first theme are not changed.
            theme = new Theme();
            theme.backgroundColor = "#1e1e28";
            theme.backgroundImage = null;
            theme.shadow = "true";
            theme.author = "X Droid";
            theme.name = "Black";
            theme.preview = "black";
            theme.alpha = "255";
            keyColors = new KeyColors();
            keyColors.normalColor = "#393941";
            keyColors.pressedColor = "#212125";
            keyColors.borderColor = "#0c0d12";
            keyColors.textColor = "#feffff";
            keyColors.subTextColor = "#6d6d75";
            theme.normalKey = keyColors;
            specialKeyStyle = new SpecialKeyStyle();
            specialKeyStyle.normalColor = "#1c1f28";
            specialKeyStyle.pressedColor = "#393941";
            specialKeyStyle.borderColor = "#0c0d12";
            specialKeyStyle.textColor = "#feffff";
            theme.specialKey = specialKeyStyle;
            enterKeyStyle = new EnterKeyStyle();
            enterKeyStyle.normalColor = "#6a6b6d";
            enterKeyStyle.pressedColor = "#393941";
            enterKeyStyle.borderColor = "#0c0d12";
            enterKeyStyle.textColor = "#feffff";
            theme.enterKey = enterKeyStyle;
            candidateColors = new CandidateColors();
            candidateColors.textColor = "#feffff";
            candidateColors.borderColor = "#0c0d12";
            candidateColors.backgroundColor = "#393941";
            theme.previewColors = candidateColors;
            this.themeManager.insertTheme(theme, "defaultTheme");
        }
    }

    /**
     * Cancelable dialog; RE-TRY requests both permissions again, which can show this dialog once
     * more on another denial.
     */
    private void showPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Denied");
        builder.setCancelable(true);
        builder.setMessage("Please Allow the Permission for Storage Access for FancyKeyboard Features.");
        builder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StartupScreen.this.requestStoragePermission();
            }
        });

        builder.show();
    }

    /**
     * Called once a theme is on the device, from onRequestPermissionsResult when records exist or
     * from ResultCallback.onSaved after a download.
     */
    final void showSetupButtons() {
        this.messageView.setVisibility(View.GONE);
        this.progressContainer.setVisibility(View.GONE);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.selectKeyboardCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this keyboard is already the active one, go on to the preferences screen;
                // otherwise open the system keyboard picker.
                if (InputMethodHelper.isKeyboardSelected(StartupScreen.this, imm)) {
                    StartupScreen.this.startActivity(new Intent(StartupScreen.this, KeyboardPreference.class));
                    StartupScreen.this.finish();
                    return;
                }
                ((InputMethodManager) StartupScreen.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
            }
        });
        this.enableKeyboardCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) StartupScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // One poller per screen: another tap restarts it, and onDestroy stops it.
                if (inputMethodPoller == null) {
                    inputMethodPoller = new InputMethodPoller(StartupScreen.this, imm);
                }
                if (InputMethodHelper.isKeyboardEnabled(StartupScreen.this.getApplicationContext(), imm)) {
                    if (InputMethodHelper.isKeyboardSelected(StartupScreen.this, imm)) {
                        StartupScreen.this.startActivity(new Intent(StartupScreen.this, KeyboardPreference.class));
                        StartupScreen.this.finish();
                        return;
                    }
                    ((InputMethodManager) StartupScreen.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                } else {
                    // Not enabled yet: the user is sent to system settings, and polling starts so
                    // that enabling it there brings this screen back through restartForImeStep.
                    StartupScreen.this.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                    inputMethodPoller.schedulePoll();
                }
            }
        });
        // Three states: enabled and selected opens the preferences after the splash delay; enabled
        // only highlights the select card and dims the enable card to 0.3 alpha; not enabled does
        // the opposite. The highlighted card pulses with repeat -1, so the animation never stops.
        try {
            if (InputMethodHelper.isKeyboardEnabled(getApplicationContext(), imm)) {
                if (InputMethodHelper.isKeyboardSelected(this, imm)) {
                    openKeyboardPreferenceAfterDelay(false);
                } else {
                    this.selectKeyboardCard.setVisibility(View.VISIBLE);
                    this.enableKeyboardCard.setVisibility(View.VISIBLE);
                    this.selectKeyboardCard.setClickable(true);
                    this.selectKeyboardCard.setAlpha(1.0f);
                    this.selectKeyboardCard.setCardElevation(30.0f);
                    // Posted to the card's queue, so the animation starts after this method has
                    // returned.
                    this.selectKeyboardCard.post(new Runnable() {
                        @Override
                        public void run() {
                            YoYo.with(Techniques.Pulse).duration(1200L).repeat(-1).playOn(StartupScreen.this.selectKeyboardCard);
                        }
                    });
                    this.enableKeyboardCard.setClickable(false);
                    this.enableKeyboardCard.setAlpha(0.3f);
                    this.enableKeyboardCard.setCardElevation(0.0f);
                }
            } else {
                this.selectKeyboardCard.setVisibility(View.VISIBLE);
                this.enableKeyboardCard.setVisibility(View.VISIBLE);
                this.enableKeyboardCard.setClickable(true);
                this.enableKeyboardCard.setAlpha(1.0f);
                this.enableKeyboardCard.setCardElevation(30.0f);
                this.enableKeyboardCard.post(new Runnable() {
                    @Override
                    public void run() {
                        YoYo.with(Techniques.Pulse).duration(1200L).repeat(-1).playOn(StartupScreen.this.enableKeyboardCard);
                    }
                });
                this.selectKeyboardCard.setClickable(false);
                this.selectKeyboardCard.setAlpha(0.3f);
                this.selectKeyboardCard.setCardElevation(0.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered once per screen and unregistered in onDestroy.
        if (this.inputMethodReceiver == null) {
            this.inputMethodReceiver = new InputMethodChangeReceiver();
            registerReceiver(this.inputMethodReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
        }
    }

    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The answer arrives in onRequestPermissionsResult under the same 11111 code.
            requestPermissions(permissions, 11111);
        } else {
            // Below API 23 both are granted at install and no callback comes, so the result is
            // handed on once onCreate has found the views.
            new Handler().post(() -> onRequestPermissionsResult(11111, permissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        }
    }

    /**
     * Set in every onCreate to the newest screen; null until the first one.
     */
    private static StartupScreen instance;

    public static StartupScreen getInstance() {
        return instance;
    }

    /**
     * Height in pixels as a share of the display height: modeId 0 gives 6.2%, 2 gives 10%, and any
     * other value 7.5%, truncated to int. For a display 2000 pixels tall that is 124, 200 and 150.
     */
    public static int computeKeyboardHeight(Context context, int modeId) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
       ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;

        Log.d("DisplayHeight", displayHeight +" zsd");

        int keyboardHeight =  (int) ((displayHeight * 7.5) / 100);

        //modeId = 0, for Small KeyB
        //modeId = 1, for Medium KeyB
        //modeId = 2, for Large KeyB
            if(modeId == 0) {
               keyboardHeight = (int) ((displayHeight * 6.2d) / 100);
            }
            else if(modeId == 2){
                // Integer arithmetic; e.g. 1999 pixels gives 19990 / 100 = 199.
                keyboardHeight = (displayHeight * 10) / 100;
            }

        return keyboardHeight;
    }

    /**
     * Progress is reported to DownloadCallback, which later starts the save that ends in
     * ResultCallback.
     */
    private void downloadTheme(ThemeItem themeItem) {
        DownloadCallback callback = new DownloadCallback(this, themeItem);
        new ThemeDownloadTask(this, callback, themeItem, false).execute();
    }

    private void fetchThemes() {

        new ThemeFetchTask(new ThemeFetchListener() {
            @Override
            public void onFetchComplete(ArrayList<ThemeItem> themes) {
                // A null list and an empty list are both treated as a network problem: a toast is
                // shown and the screen closes.
                if(themes == null){
                    Toast.makeText(StartupScreen.this, "Please Check Network Connection", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                if (themes.size() > 0) {
                    // Only the first theme in the list is downloaded.
                    downloadTheme(themes.get(0));
                    progressView.setProgress(25.0f);
                    return;
                }
                Toast.makeText(StartupScreen.this, "Please Check Network Connection", Toast.LENGTH_LONG).show();
                finish();

            }

            public void onFetchStart() {

            }
        }).execute();
    }


    /**
     * Called by InputMethodPoller once the keyboard is enabled in system settings; the relaunch
     * carries ImeStep set to 1.
     */
    void restartForImeStep() {
        Intent intent = new Intent();
        intent.setClass(this, StartupScreen.class);
        // The running instance is reused instead of stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ImeStep", 1);
        startActivity(intent);
    }

    /**
     * With isInstall true it opens the preferences at once. Otherwise a background thread first
     * waits splashDelay milliseconds; showSetupButtons calls it with false.
     */
    public void openKeyboardPreferenceAfterDelay(boolean isInstall) {
        if (isInstall) {
            finish();
            startActivity(new Intent(this, KeyboardPreference.class));
            return;
        }
        this.loadThread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        // Waits on the thread object itself; nothing notifies it, so it only wakes
                        // on timeout or interrupt, and each path then opens the preferences
                        // screen: after the timeout, only if this screen is still up.
                        wait(StartupScreen.this.splashDelay);
                    }
                } catch (InterruptedException e) {
                    StartupScreen.this.startActivity(new Intent(StartupScreen.this, KeyboardPreference.class));
                    StartupScreen.this.finish();
                    return;
                } catch (Throwable th) {
                    StartupScreen.this.startActivity(new Intent(StartupScreen.this, KeyboardPreference.class));
                    StartupScreen.this.finish();
                    throw th;
                }
                if (StartupScreen.this.isFinishing() || StartupScreen.this.isDestroyed()) {
                    return;
                }
                StartupScreen.this.startActivity(new Intent(StartupScreen.this, KeyboardPreference.class));
                StartupScreen.this.finish();
            }
        };
        this.loadThread.start();
    }

    /**
     * Bounces the view in an endless loop of 1500 ms cycles.
     */
    public void boundMojis(View view) {
            YoYo.with(Techniques.Bounce).repeat(-1).duration(1500L).playOn(view);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_screen);

        // Initializes the ad SDK; the completion callback ignores its result.
        MobileAds.initialize(this, new AdListener() {
            @Override
            public void onResult(AdResult status) {
            }
        });

        // The views and stores below are all set before any permission result is handled, since
        // that result always arrives in a later callback.
        requestStoragePermission();
        this.enableKeyboardCard = findViewById(R.id.enablekeyboard);
        this.dataService = ThemeStore.getInstance(this);
        this.themeManager = ThemeDatabaseHelper.getInstance(this);
        // mkdirs also creates missing parent folders and does nothing if the folder already
        // exists.
        String stickersPath = getFilesDir().getAbsolutePath() + "/Stickers/";
        new File(stickersPath).mkdirs();
        this.messageView = findViewById(R.id.msg);
        this.progressContainer = findViewById(R.id.progressbarcontainer);
        this.selectKeyboardCard = findViewById(R.id.selectkeyboard);
        this.prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // Needs prefs, so it must follow the line above.
        saveDefaultKeyboardSize();
        instance = this;
        this.progressView = findViewById(R.id.loadingprogress);
        // Depends on themeManager, which is assigned a few lines above.
        addDefaultThemes();
    }

    @Override
    protected void onDestroy() {
        if (this.inputMethodReceiver != null) {
            unregisterReceiver(this.inputMethodReceiver);
        }
        if (this.inputMethodPoller != null) {
            this.inputMethodPoller.removeMessages(0);
        }
        super.onDestroy();
    }

    // Polls every 200 ms until the keyboard is enabled, then reopens the setup screen.
    public static final class InputMethodPoller extends Handler {
        /**
         * Holds the screen directly; onDestroy removes pending polls so none reaches a destroyed
         * screen.
         */
        StartupScreen startupScreen;
        private final InputMethodManager inputMethodManager;

        public InputMethodPoller(StartupScreen startupScreen, InputMethodManager inputMethodManager) {
            this.startupScreen = startupScreen;
            this.inputMethodManager = inputMethodManager;
        }

        /**
         * Removes any queued poll first, so repeated calls leave at most one message pending.
         */
        public void schedulePoll() {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), 200);
        }

        /**
         * Only message 0 is handled; it either relaunches the setup step or schedules the next
         * check.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (InputMethodHelper.isKeyboardEnabled(this.startupScreen.getApplicationContext(), this.inputMethodManager)) {
                    this.startupScreen.restartForImeStep();
                } else {
                    schedulePoll();
                }
            }
        }
    }

    /**
     * Each entry overwrites permissionGranted, so results [GRANTED, DENIED] leave it false and
     * show the dialog once. Setup goes on only if the last entry is granted. An empty result array
     * leaves the previous value, false at first.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11111) {
            for (int i = 0; i < grantResults.length; i++) {
                this.permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // The dialog appears for every denial, also one the system will not ask about
                // again.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showPermissionDenied();
                }
            }
            if (this.permissionGranted) {
                String stickersPath = getFilesDir().getAbsolutePath() + "/Stickers/";
                new File(stickersPath).mkdirs();
				// Existing records skip the download and go straight to setup; with none, a first
				// theme is fetched.
				if (this.dataService.getRecords().size()>0)
				{
					showSetupButtons();
				}
				else
					fetchThemes();
            }
        }
    }
}
