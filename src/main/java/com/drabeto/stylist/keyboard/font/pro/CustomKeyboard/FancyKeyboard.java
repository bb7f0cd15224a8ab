package com.drabeto.stylist.keyboard.font.pro.CustomKeyboard;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.stylist.keyboard.font.pro.ActionKeyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.AppLoading;
import com.drabeto.stylist.keyboard.font.pro.CandidateViews.CandidateView;
import com.drabeto.stylist.keyboard.font.pro.CandidateViews.InOutAnimView;
import com.drabeto.stylist.keyboard.font.pro.XmlKeyboard.Key;
import com.drabeto.stylist.keyboard.font.pro.KeyboardPreference;
import com.drabeto.stylist.keyboard.font.pro.LatinKeyboardView;
import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.StartupScreen;
import com.drabeto.stylist.keyboard.font.pro.Stickers.activity.StickerLibrary;
import com.drabeto.stylist.keyboard.font.pro.Stickers.ui.StickerPackTab;
import com.drabeto.stylist.keyboard.font.pro.Uitls.ColorUtils;
import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;
import com.drabeto.stylist.keyboard.font.pro.Uitls.FontManager;
import com.drabeto.stylist.keyboard.font.pro.Uitls.KeyboardState;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.emojicon.EmojiGrid;
import com.drabeto.stylist.keyboard.font.pro.emojicon.EmojiPopup;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeDatabaseHelper;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeSettingActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dont.do_.Emoji;
import dont.do_.FontAdapter;
import dont.do_.GifAdapter;
import dont.do_.GifItem;
import dont.do_.GifProvider;
import dont.do_.GifProviderFactory;
import dont.do_.OnFontSelectedListener;
import dont.do_.Sticker;
import dont.do_.StickerAdapter;
import dont.do_.ThemeRecord;
import dont.do_.ThemeStore;
import dont.do_.SuggestionListener;
import dont.do_.SuggestionTask;
import dont.do_.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import com.bumptech.glide.load.engine.GlideException;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FancyKeyboard extends InputMethodService
        implements KeyboardCallbacks.ColorChangeListener, GifAdapter.OnGifClickListener, SuggestionListener {
    /**
     * The three values of shiftState: off; on, which onKey clears after one character; and caps
     * lock, which onShiftPressed sets on a double tap and which stays on until shift is pressed
     * again.
     */
    private static final int SHIFT_OFF = -1;
    private static final int SHIFT_ON = -2;
    private static final int SHIFT_CAPS_ALPHABET_LOCK = -3;

    /**
     * Keyboard height, recomputed whenever settings are reloaded: the saved preference in
     * portrait, or a freshly computed height in any other orientation.
     */
    public static int keyboardSize;

    /**
     * suggestionFrame holds either the candidate view or the native ad view and is emptied
     * whenever the menu bar is shown.
     */
    LinearLayout suggestionFrame, topBar;
    private LinearLayout inputLayout, stickerContainer;

    FrameLayout contentPanel;
    ImageView smileyButton, fancyButton, giphyButton, themeButton, settingsButton, menuButton, realBoardButton, stickersButton;
    private PopupWindow previewPopup;
    public LatinKeyboardView keyboardView;
    InOutAnimView menuBar;
    private ActionKeyKeyboard symbolsShiftKeyboard;
    private ActionKeyKeyboard symbolsKeyboard;
    private ActionKeyKeyboard numbersKeyboard;

    public ActionKeyKeyboard currentKeyboard;
    private GridView fontGrid, giphyGrid;
    /**
     * Each map carries a "fontvalue" entry that handleCharacter passes to FontManager; fontLabels
     * runs parallel to it, and setupFontList swaps both lists together so their indices keep
     * matching.
     */
    private ArrayList<HashMap<String, String>> fontNames;
    private ArrayList<String> fontLabels = new ArrayList<>();
    private ActionKeyKeyboard mainKeyboard;
    private CandidateView candidateView;
    private boolean autoCapitalize;
    private boolean previewEnabled;
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private boolean suggestionsEnabled;
    private float vibrateDuration;
    private float soundVolume;
    private String keySoundName;

    private InputMethodManager inputMethodManager;


    /**
     * Created fresh by updateSuggestions before each lookup and filled by onSuggestionsLoaded, so
     * it is null until the first lookup; clearSuggestions checks for that.
     */
    ArrayList<String> suggestions;
    /**
     * The word still being typed. In composing mode it mirrors the editor's composing region; in
     * password fields it still collects the raw characters even though each one is committed at
     * once.
     */
    private StringBuilder composingText = new StringBuilder();
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * Characters that end a word, read from a string resource in onCreate and searched by
     * isWordSeparator.
     */
    private String wordSeparators;

    private SharedPreferences preferences;

    /**
     * The latest GIF page fetch; onCreateInputView cancels a previous one before starting a new
     * fetch.
     */
    private AsyncTask<Void, Void, List<GifItem>> gifListTask;
    private SuggestionTask suggestionTask;

    /**
     * False only for password fields (set in onStartInput), where characters are committed
     * directly and no suggestions are requested.
     */
    private boolean composingEnabled;
    FontAdapter fontAdapter;

    /**
     * Editor-supplied completions, kept only in fullscreen mode so pickSuggestion can commit one
     * by index.
     */
    private CompletionInfo[] completions;
    /**
     * True only when the field asks for auto-complete and the service is in fullscreen mode; it
     * switches suggestions from local lookup to editor completions.
     */
    private boolean fullscreenMode;
    private TextView previewText;
    StickerAdapter stickerAdapter;
    ThemeStore stickerRepository;

    RecyclerView stickerRecycler;
    ImageView addStickersButton;
    StickerPackTab stickerTabs;
    FontManager fontManager;
    public String stickersPath = "";

    private UnifiedNativeAdView nativeAdView;

    /**
     * Descriptor opened once by the first input view and closed in onDestroy.
     */
    AssetFileDescriptor keySoundFile;
    /**
     * Time of the last single shift press; reset to 0 after a double tap so that a third quick
     * press is not read as another double tap.
     */
    private long lastShiftTime = 0;

    private int soundId;
    private SoundPool soundPool;

    /**
     * Set by the SoundPool load listener and cleared before each new load, so playKeySound skips
     * the custom sample until it is ready.
     */
    boolean soundLoaded = false;
    InterstitialAd interstitialAd;
    AdLoader.Builder nativeAdLoader;
    AdLoader adLoader;
    EmojiPopup emojiPopup;

    /**
     * Field length seen by the previous onTextLengthChanged; at most 2, because only one character
     * on each side of the cursor is read.
     */
    private int lastTextLength;

    /**
     * Counts GIF pages that have arrived, incremented in the scroll listener.
     */
    private int scrollCount = 0;
    /**
     * True once a native ad has loaded; onTextLengthChanged requests a new ad only while this is
     * true.
     */
    private boolean adLoaded = false;
    /**
     * Display width when the layouts were last built, used by onInitializeInterface to skip
     * needless rebuilds.
     */
    private int maxWidth;

    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT, and is updated in
     * onConfigurationChanged before settings are reloaded.
     */
    int orientation = 1;
    /**
     * Incremented on every window hide; each fourth hide can trigger an interstitial.
     */
    int windowShowCount = 1;
    /**
     * The theme-change timestamp from preferences that was last applied; onWindowShown reapplies
     * everything when the stored value differs.
     */
    long themeTimestamp = 1L;
    private int shiftState = SHIFT_OFF;

    // Number of items left before the end of the GIF list at which the next page is requested
    private int scrollThreshold = 5;
    /**
     * Item count of the GIF list when the last page arrived; the scroll listener compares
     * totalItemCount against it to notice new items.
     */
    private int lastScrollPosition = 0;
    // True while a page of GIFs is being loaded
    private boolean loadingMore = true;


    /**
     * Fetches 50 GIFs for the shared KeyboardState.gifQuery on a worker thread and appends them to
     * gifItems on the main thread. Because results are appended, repeated runs page the list
     * further, and without a provider doInBackground throws instead of returning.
     */
    private class GifListTask extends AsyncTask<Void, Void, List<GifItem>> {

        @Override
        protected List<GifItem> doInBackground(Void... voids) {
            if (gifProvider != null) {
                return gifProvider.fetchGifs(50, KeyboardState.gifQuery);
            }

            throw new RuntimeException("Set GIF provider.");
        }

        @Override
        protected void onPostExecute(List<GifItem> gifList) {
            super.onPostExecute(gifList);

            // A null or empty page leaves the list and the adapter unchanged.
            if (gifList != null && !gifList.isEmpty()) {
                gifItems.addAll(gifList);
                gifAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // background thread to download a GIF, save the copy on disk, generate a share
    public class GifDownloadTask extends AsyncTask<String, Void, File> {

        /**
         * Context used both for the Glide download and for building the FileProvider URI.
         */
        private final Context context;

        public GifDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            String gifUrl = params[0];
            try {
                // Passing Integer.MIN_VALUE for both sizes is Glide's value for the original size.
                // get() blocks this worker thread until Glide has the file, and any failure is
                // turned into a null result.
                return Glide.with(context)
                        .download(gifUrl)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get(); // Blocking call
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // A failed download shares nothing.
            if (result == null) {
                return;
            }
            // Create the destination file in the app's "images" files directory
            File path = new File(getFilesDir(), "images");
            // The current time in milliseconds names the copy, so successive downloads get
            // distinct files in the images folder.
            File copiedFile = new File(path, System.currentTimeMillis() + ".gif");
            FileUtils.copy(result, copiedFile);
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // cannot map the file to a content URI.
            shareGif(FileProvider.getUriForFile(this.context, "com.drabeto.stylist.keyboard.font.pro.mycontents", copiedFile));
        }

        /**
         * createShareIntent returns null when it has already committed the GIF straight into the
         * editor; only a returned chooser intent is started, and NEW_TASK is needed because the
         * start comes from a service context.
         */
        private void shareGif(Uri mediaUri) {
            Intent intent = createShareIntent("GIF from The " + getApplicationInfo().name, "image/gif", mediaUri,
                    "VID");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }

    }

    /**
     * Static reference to the running service, set in onCreate.
     */
    public static FancyKeyboard instance;

    /**
     * Active theme loaded from ThemeDatabaseHelper by the saved theme id, which defaults to 1.
     */
    private Theme theme;

    private GifProvider gifProvider;
    private GifAdapter gifAdapter;
    /**
     * The same list object is handed to gifAdapter, so appending here and then calling
     * notifyDataSetChanged is enough to show new pages.
     */
    private ArrayList<GifItem> gifItems = new ArrayList<>();




    /**
     * Dismisses any open emoji popup, then, when the popup reports it is not open, sizes it to the
     * key area's height, routes emoji taps to a direct commit and its backspace to
     * handleBackspace, and shows it.
     */
    private void showEmojiPanel() {
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
        if (!emojiPopup.isKeyboardOpen()) {
            emojiPopup.setSize(LinearLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight());
            emojiPopup.setOnEmojiClickListener(new EmojiGrid.OnEmojiClickListener() {

                @Override
                public void onEmojiClick(Emoji emoji) {
                    getCurrentInputConnection().commitText(emoji.getValue(), 1);
                }
            });
            emojiPopup.setOnBackspaceClickListener(new EmojiPopup.OnBackspaceClickListener() {
                @Override
                public void onBackspaceClick(View view) {
                    handleBackspace();

                }
            });

            emojiPopup.show();


            // INVISIBLE keeps the key area's layout space, whereas the other panels are set to
            // GONE and take none.
            keyboardView.setVisibility(View.INVISIBLE);
            fontGrid.setVisibility(View.GONE);
            giphyGrid.setVisibility(View.GONE);
            stickerContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the sticker panel: a four-column grid whose taps record the sticker as recent, turn
     * its file into a content URI and share it, plus tabs that load a pack when picked.
     * stickerRepository must already exist, which onInitializeInterface ensures.
     */
    private void setupStickerPanel(View inputLayout) {
        stickerTabs = inputLayout.findViewById(R.id.sticker_container);
        addStickersButton = inputLayout.findViewById(R.id.add_stickers);
        stickerRecycler = inputLayout.findViewById(R.id.stickerPackGridview);
        GridLayoutManager glm = new GridLayoutManager(getApplicationContext(), 4);
        stickerRecycler.setLayoutManager(glm);
        stickerAdapter = new StickerAdapter(FancyKeyboard.this, selectedSticker -> {
            stickerRepository.addRecent(selectedSticker);
            Log.d("StickerClicked", selectedSticker.getPath());

            File sticker = new File(selectedSticker.getPath());

            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                    "com.drabeto.stylist.keyboard.font.pro.mycontents",
                    sticker);

            shareSticker(contentUri);
        });
        stickerRecycler.setAdapter(stickerAdapter);
        // The sticker library is an activity, so it needs NEW_TASK when started from the service.
        addStickersButton.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), StickerLibrary.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        stickerTabs.setListner(pack -> loadStickerPack(pack));
        populateStickerTabs();


    }

    /**
     * Runs only outside fullscreen mode, with composing and suggestions both enabled. A non-empty
     * word puts the candidate view back in the frame, replacing an ad, and starts a lookup after
     * cancelling the previous one; an AsyncTask cancelled this way does not reach onPostExecute,
     * so only the newest word's results arrive. An empty word clears the bar.
     */
    private void updateSuggestions() {
        if (!fullscreenMode && composingEnabled && suggestionsEnabled) {
            if (composingText.length() > 0) {
                suggestionFrame.removeAllViews();
                suggestionFrame.addView(candidateView);
                // A new list per lookup; onSuggestionsLoaded clears and fills it.
                suggestions = new ArrayList<>();
                if (suggestionTask != null) {
                    suggestionTask.cancel(true);
                }
                suggestionTask = new SuggestionTask(composingText.toString(), this, getApplicationContext());
                suggestionTask.execute();
            } else {
                suggestionFrame.removeAllViews();
                updateCandidateView(null, false, false);
            }

        }

    }

    /**
     * Auto-capitalization runs only when enabled, on the main letter layout, and outside caps
     * lock. Shift turns on when the character before the cursor is a newline or nothing precedes
     * the cursor, and turns off otherwise: with "Hi\n" before the cursor shift becomes SHIFT_ON,
     * and with "Hi " it becomes SHIFT_OFF. An exception while reading the text leaves caps at 0,
     * so shift ends up off.
     */
    private void updateShiftState(EditorInfo attribute) {

        InputConnection ic = getCurrentInputConnection();
        Log.d("Shift", "updateShiftKeyState");


        if (autoCapitalize) {
            Log.d("Shift", "updateShiftKeyState>autocapital");


            if (attribute != null && keyboardView != null && mainKeyboard == keyboardView.getKeyboard()) {
                Log.d("Shift", "updateShiftKeyState>autocapital>attr != null");
                if (shiftState != SHIFT_CAPS_ALPHABET_LOCK) {
                    Log.d("Shift", "updateShiftKeyState>autocapital>SHIFT_STATE != SHIFT_ON");
                    int caps = 0;
                    try {
                        if (ic.getTextBeforeCursor(1, 0).equals("\n") || ic.getTextBeforeCursor(Integer.MAX_VALUE, 0).length() == 0) {
                            caps = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    keyboardView.setShifted(caps != 0);

                    shiftState = caps == 0 ? SHIFT_OFF : (SHIFT_ON);
                    updateShiftIcon();

                } else {
                    Log.d("Shift", "updateShiftKeyState>autocapital>SHIFT_STATE == SHIFT_ON");
                }

            }
        }
    }

    /**
     * Checks that the editor's package name belongs to the app bound to this input. From API 23
     * on, any non-null name is accepted without a check. On API 19–22, AppOpsManager.checkPackage
     * throws when the uid does not own the package, which maps to false. Older versions look for
     * the name among the packages registered for the uid.
     */
    private boolean canAccessPackage(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        InputBinding inputBinding = getCurrentInputBinding();
        if (inputBinding == null) {
            return false;
        }
        int packageUid = inputBinding.getUid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                appOpsManager.checkPackage(packageUid, packageName);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }

        PackageManager packageManager = getPackageManager();
        String possiblePackageNames[] = packageManager.getPackagesForUid(packageUid);
        for (String name : possiblePackageNames) {
            if (packageName.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Two presses less than 800 ms apart give caps lock; otherwise each press toggles between off
     * and on, and caps lock also goes to off. Trace: a press at 1000 ms turns shift on and records
     * 1000; a press at 1500 sees 1800 > 1500 and locks caps, resetting the time to 0; a press at
     * 2000 sees 800 > 2000 fail and turns caps lock off.
     */
    private void onShiftPressed() {
        long when = System.currentTimeMillis();
        if (lastShiftTime + 800 > when) {
            lastShiftTime = 0;
            shiftState = SHIFT_CAPS_ALPHABET_LOCK;
            keyboardView.setShifted(true);
        } else {
            lastShiftTime = when;

            switch (shiftState) {
                case SHIFT_OFF:
                    shiftState = SHIFT_ON;
                    keyboardView.setShifted(true);
                    break;

                case SHIFT_ON:
                case SHIFT_CAPS_ALPHABET_LOCK:
                    shiftState = SHIFT_OFF;
                    keyboardView.setShifted(false);
                    break;
            }
        }
        updateShiftIcon();
    }

    /**
     * Brings back the letter keys, hides the font, GIF and sticker panels and highlights only the
     * keyboard button; the emoji popup stays as it is (hideAllAndDismiss also closes it).
     */
    public void hideAllPanels() {
        fontGrid.setVisibility(View.GONE);
        giphyGrid.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        dimToolbarButtons();
        stickerContainer.setVisibility(View.GONE);
        realBoardButton.setAlpha(1f);
    }

    /**
     * Commits the pending word with the cursor after it and empties the buffer; the following
     * updateSuggestions then sees an empty word and clears the bar. Nothing happens when no word
     * is pending.
     */
    private void commitComposingText(InputConnection ic) {
        if (composingText.length() > 0) {
            ic.commitText(composingText, 1);
            composingText.setLength(0);
            updateSuggestions();
        }
    }

    /**
     * Rebuilds the tabs from the repository's records and selects the first one.
     */
    private void populateStickerTabs() {
        stickerTabs.removeAllViews();
        for (ThemeRecord pack : stickerRepository.getRecords())
            stickerTabs.addPack(pack);
        stickerTabs.setSelected(0);
    }

    /**
     * Rereads the theme and every key preference and applies them: it retints the toolbar,
     * recreates the emoji popup, reloads the key sound, recomputes the height and rebuilds all
     * four layouts. It needs the toolbar views bound and the SoundPool created, which is why
     * onCreateInputView calls it last. onWindowShown repeats the same steps when the theme
     * changes.
     */
    public void reloadSettings() {
        theme = ThemeDatabaseHelper.getInstance(this).getTheme(preferences.getInt(PrefKeys.KEY_THEME, 1));
        topBar.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));

        smileyButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        contentPanel.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
        fancyButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        giphyButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        themeButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        settingsButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        realBoardButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        menuButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        stickersButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
        stickerTabs.setRecentIconColor(ColorUtils.parseColor(theme.normalKey.textColor));
        addStickersButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));

        vibrateDuration = preferences.getFloat(PrefKeys.KEY_VIBRATE_DURATION, 20);
        soundVolume = preferences.getFloat(PrefKeys.KEY_SOUND_VOLUME, 0.2F);
        keySoundName = preferences.getString(PrefKeys.KEY_SOUND_NAME, "Basic");
        previewEnabled = preferences.getBoolean(PrefKeys.KEY_PREVIEW, true);
        soundEnabled = preferences.getBoolean(PrefKeys.KEY_SOUND, true);
        vibrateEnabled = preferences.getBoolean(PrefKeys.KEY_VIBRATE, true);
        autoCapitalize = preferences.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZE, true);
        suggestionsEnabled = preferences.getBoolean(PrefKeys.KEY_SUGGESTIONS, true);

        keyboardView.setPreviewEnabled(previewEnabled);
        applyPreviewTheme();

        // The popup is rebuilt so it picks up the newly loaded theme.
        emojiPopup = new EmojiPopup(fontGrid, this);

        // The load listener set in onCreateInputView turns this back on once the new sample
        // finishes loading.
        soundLoaded = false;

        // The descriptor is closed when the block ends; a missing sound asset is ignored and keeps
        // the previous soundId.
        try (AssetFileDescriptor sound = getAssets().openFd("KeySounds/" + keySoundName.toLowerCase() + ".ogg")) {
            soundId = soundPool.load(sound, 1);
        } catch (IOException e) {
        }

        keyboardSize = orientation == Configuration.ORIENTATION_PORTRAIT
                ? preferences.getInt(PrefKeys.KEY_KEYBOARD_HEIGHT, StartupScreen.computeKeyboardHeight(this, 1))
                : StartupScreen.computeKeyboardHeight(this, 1);
        themeTimestamp = preferences.getLong(PrefKeys.KEY_THEME_CHANGED_AT, 0);
        try {
            // Errors from the candidate view's theme load are ignored so the rest of the reload
            // still runs.
            candidateView.loadTheme();
        } catch (Exception e) {
        }

        applyBackgroundTheme();
        // These are new layout objects, so identity checks such as mainKeyboard ==
        // keyboardView.getKeyboard() only match again after switchKeyboard below.
        mainKeyboard = new ActionKeyKeyboard(this, R.xml.fancy_medium);
        symbolsKeyboard = new ActionKeyKeyboard(this, R.xml.symobls);
        symbolsShiftKeyboard = new ActionKeyKeyboard(this, R.xml.symobls_shift);
        numbersKeyboard = new ActionKeyKeyboard(this, R.xml.numbers);

        switchKeyboard(mainKeyboard);
        try {
            keyboardView.applyTheme();
        } catch (Exception e) {

        }
    }

    /**
     * Casts the key code to a char and looks for it in the separator string; for example, code 32
     * matches when the string contains a space. In onKey this test comes before the special
     * negative codes, so it decides first.
     */
    public boolean isWordSeparator(int code) {
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    /**
     * Plays vibration and sound for any nonzero code, then takes the first matching branch: layout
     * switches, emoji, the picker, separators, backspace, shift, close, or an ordinary character.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Code 0 gives neither vibration nor sound.
        if (vibrateEnabled && (primaryCode != 0)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot((long) vibrateDuration, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate((long) vibrateDuration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The platform effect is chosen by code: 32 gets the space-bar sound, 10 and 13 the return
        // sound, -5 the delete sound, and anything else the standard key sound.
        if (soundEnabled && primaryCode != 0) {
            int keyCode = AudioManager.FX_KEYPRESS_STANDARD;
            switch (primaryCode) {
                case 32:
                    keyCode = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case 10:
                case 13:
                    keyCode = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case -5:
                    keyCode = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                default:
            }
            playKeySound(keyCode);
        }
        // -9997, -9998 and -9999 jump straight to the shifted symbols, main and symbols layouts.
        if (primaryCode == -9997) {
            switchKeyboard(symbolsShiftKeyboard);
        } else if (primaryCode == -9998) {
            switchKeyboard(mainKeyboard);
        } else if (primaryCode == -9999) {
            switchKeyboard(symbolsKeyboard);
        } else if (primaryCode == 1001) {
            showEmojiPanel();

        } else if (primaryCode == -99999) {
            // Re-enters onKey with code 44, which runs the feedback and dispatch a second time for
            // that code.
            onKey(44, null);
        } else if (primaryCode == -99998) {
        } else if (primaryCode == -101) {
            // -101 opens the system's input method picker.
            InputMethodManager imeManager = (InputMethodManager) getApplicationContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imeManager != null) {
                imeManager.showInputMethodPicker();
            }

        } else if (isWordSeparator(primaryCode)) {
            // The pending word is committed before the separator so the separator lands after it;
            // auto-shift is then recomputed, since a separator such as newline can start a
            // capitalized line.
            if (composingText.length() > 0) {
                commitComposingText(getCurrentInputConnection());
            }
            handleCodeInput(primaryCode);
            updateShiftState(getCurrentInputEditorInfo());

        } else if (primaryCode == -5) {
            // -5 is backspace; -1 is shift on the letter layout and the symbols page toggle
            // elsewhere; -3 closes the keyboard.
            handleBackspace();
        } else if (primaryCode == -1) {
            toggleSymbolKeyboard();
        } else if (primaryCode == -3) {
            handleClose();
        } else if (primaryCode == -101) {
            switchInputMethod();
        } else if (primaryCode == -100) {
        } else if (primaryCode == -2 && keyboardView != null) {
            ActionKeyKeyboard current = keyboardView.getKeyboard();
            if (current == symbolsKeyboard || current == symbolsShiftKeyboard) {
                switchKeyboard(mainKeyboard);
            } else {
                switchKeyboard(symbolsKeyboard);
                symbolsKeyboard.setShifted(false);
            }
        } else {
            // An ordinary character clears one-shot shift after it is typed, while caps lock stays
            // on.
            handleCharacter(primaryCode, keyCodes);
            if (shiftState == SHIFT_ON) {
                shiftState = SHIFT_OFF;
                keyboardView.setShifted(false);
                updateShiftIcon();
            }
        }
    }

    /**
     * Uppercases the code when the input view is showing and shifted, then converts it through the
     * selected font when KeyboardState.selectedFont is non-negative; a conversion error keeps the
     * plain character. Example: shifted code 97 becomes 'A' before any font conversion.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        char code = (char) (isInputViewShown() && keyboardView.isShifted()
                ? Character.toUpperCase(primaryCode) : primaryCode);
        String text = String.valueOf(code);
        int selectedFont = KeyboardState.selectedFont;
        if (selectedFont >= 0) {
            try {
                text = fontManager.convert(fontNames.get(selectedFont).get("fontvalue"), String.valueOf(code));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With composing, the converted text joins the buffer and the whole buffer is re-sent as
        // composing text, so the editor shows the word as it grows.
        if (composingEnabled) {
            composingText.append(text);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateShiftState(getCurrentInputEditorInfo());
            updateSuggestions();
        } else {
            // Without composing (password fields), the converted text is committed at once while
            // the buffer records the unconverted character.
            composingText.append(code);
            getCurrentInputConnection().commitText(text, 1);
        }
    }

    /**
     * With more than one char buffered, the last code point is removed, two chars for a surrogate
     * pair, so an emoji at the end goes in one step ("cafe" becomes "caf"). With one char, the
     * composing region is replaced by empty text, and lastTextLength is set to 1 so that a field
     * that is now empty counts as a change in onTextLengthChanged. With an empty buffer, a real
     * DEL key is sent so the editor deletes its own text.
     */
    private void handleBackspace() {
        int len = composingText.length();
        if (len > 1) {
            composingText.delete(len - Character.charCount(composingText.codePointBefore(len)), len);
            InputConnection ic = getCurrentInputConnection();
            ic.setComposingText(composingText, 1);
            updateSuggestions();
        } else if (len > 0) {
            composingText.setLength(0);

            InputConnection ic = getCurrentInputConnection();
            ic.commitText("", 0);
            updateSuggestions();
            lastTextLength = 1;
        } else {
            sendKeyPress(KeyEvent.KEYCODE_DEL);
        }
        onTextLengthChanged("handleBackspace");
        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * Changes only the view's layout; currentKeyboard is not updated here.
     */
    private void switchKeyboard(ActionKeyKeyboard keyboard) {
        keyboardView.setKeyboard(keyboard);
    }

    /**
     * On the letter layout this acts as shift. On the symbol pages it flips between the two and
     * sets the shifted flag on both, so each page shows a matching state; on the number layout it
     * does nothing.
     */
    private void toggleSymbolKeyboard() {
        if (keyboardView == null)
            return;
        ActionKeyKeyboard currentKeyboard = keyboardView.getKeyboard();
        if (mainKeyboard == currentKeyboard) {
            onShiftPressed();
        } else {
            boolean newState;
            if (currentKeyboard == symbolsKeyboard) {
                newState = true;
                symbolsKeyboard.setShifted(newState);
                switchKeyboard(symbolsShiftKeyboard);
                symbolsShiftKeyboard.setShifted(newState);
            } else if (currentKeyboard == symbolsShiftKeyboard) {
                newState = false;
                symbolsShiftKeyboard.setShifted(newState);
                switchKeyboard(symbolsKeyboard);
                symbolsKeyboard.setShifted(newState);
            }
        }
    }

    /**
     * false lets the switch move to other input methods, not just this one's subtypes.
     */
    private void switchInputMethod() {
        inputMethodManager.switchToNextInputMethod(getWindowToken(), false);
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Both insets start at the top bar's top edge, so anything the input view draws above the
        // top bar does not push the app's content up.
        outInsets.visibleTopInsets = this.topBar.getTop();
        outInsets.contentTopInsets = this.topBar.getTop();
    }



    private boolean isCommitContentSupported(EditorInfo editorInfo, String mimeType) {
        if (editorInfo == null) {
            return false;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        if (!canAccessPackage(editorInfo)) {
            return false;
        }
        for (final String supportedMimeType : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            Log.d("MimeType", supportedMimeType);
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }

    public void dismissEmojiPanel() {
        emojiPopup.dismiss();
    }

    /**
     * Token of the input method's dialog window, or null before that window exists;
     * switchInputMethod passes it on as is.
     */
    private IBinder getWindowToken() {
        final Dialog dialog = getWindow();
        if (dialog == null) {
            return null;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        return window.getAttributes().token;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    /**
     * Only separators from onKey reach this. Code 10 becomes an ENTER key event so the editor can
     * apply its own newline or action. Digits become key events: 48 - 41 = 7, which is
     * KeyEvent.KEYCODE_0, and 57 maps to KEYCODE_9 (16). Other codes are committed as characters.
     */
    private void handleCodeInput(int code) {
        if (code == 10) {
            sendKeyPress(KeyEvent.KEYCODE_ENTER);
            updateShiftState(getCurrentInputEditorInfo());
        } else {
            if (code >= 48 && code <= 57) {
                // digits map to KEYCODE_0..KEYCODE_9
                code -= 41;
                sendKeyPress(code);
            } else {
                InputConnection ic = getCurrentInputConnection();
                char codeChar = (char) code;
                ic.commitText(String.valueOf(codeChar), 1);
            }
        }
    }

    /**
     * Sends a down and up pair so the editor sees a complete key press rather than a held key.
     */
    private void sendKeyPress(int keyEventCode) {
        InputConnection ic = getCurrentInputConnection();
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRelease(int keyCode) {
    }


    /**
     * Only the text is hidden; the popup window stays open and showPreview moves it for the next
     * key.
     */
    @Override
    public void hidePreview() {
        previewText.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the list created by the matching updateSuggestions. Non-empty results hide the menu
     * bar and show candidates; an empty result clears the candidates and brings the menu bar back.
     */
    @Override
    public void onSuggestionsLoaded(List<String> words) {
        suggestions.clear();
        boolean show = words.size() > 0;
        if (show) {
            suggestions.addAll(words);
            menuBar.setVisibility(View.GONE);
            updateCandidateView(suggestions, true, true);
        } else {
            updateCandidateView(null, false, false);
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;

        // The batch edit makes the editor see the pending word and the new text as one change.
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposingText(ic);
        }
        // With newCursorPosition 1, the cursor is placed after the inserted text.
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    public void showFontPanel() {
        // The height is read before the key area is set to GONE so that the font grid takes
        // exactly the space the keys used.
        int newHeight = keyboardView.getHeight();


        keyboardView.setVisibility(View.GONE);
        fontGrid.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = fontGrid.getLayoutParams();
        layoutParams.height = newHeight;
        fontGrid.setLayoutParams(layoutParams);

        giphyGrid.setVisibility(View.GONE);
        stickerContainer.setVisibility(View.GONE);
        dismissEmojiPanel();
    }

    @Override
    public void onGifClick(GifItem gif) {
        // Downloading and sharing run off the main thread; see GifDownloadTask.
        new GifDownloadTask(this).execute(gif.getUrl());
    }

    @Override
    public void swipeDown() {
        handleClose();
    }

    @Override
    public void swipeRight() {
        // A right swipe commits the first completion only in fullscreen completion mode.
        if (fullscreenMode)
            pickFirstSuggestion();
    }

    public void showGiphyPanel() {
        dismissEmojiPanel();
        int newHeight = keyboardView.getHeight();


        keyboardView.setVisibility(View.GONE);
        giphyGrid.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = giphyGrid.getLayoutParams();
        layoutParams.height = newHeight;
        giphyGrid.setLayoutParams(layoutParams);

        stickerContainer.setVisibility(View.GONE);
        fontGrid.setVisibility(View.GONE);
    }

    public void openThemeSettings() {
        // NEW_TASK is needed to start an activity from the service context.
        startActivity(new Intent(this, ThemeSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void pickFirstSuggestion() {
        pickSuggestion(0);
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    /**
     * In fullscreen mode with a valid index, the editor's own completion is committed. Otherwise a
     * pending word is replaced by the suggestion plus a space and committed, which overwrites the
     * composing region: typing "helo" and picking "hello" commits "hello ". A bad index is caught
     * and printed, and the word stays pending.
     */
    public void pickSuggestion(int index) {
        if (fullscreenMode && completions != null && index >= 0 && index < completions.length) {
            CompletionInfo ci = completions[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (candidateView != null) {
                candidateView.clear();
            }
            updateShiftState(getCurrentInputEditorInfo());
        } else if (composingText.length() > 0) {
            composingText.setLength(index);
            try {
                composingText = new StringBuilder(suggestions.get(index) + " ");
                commitComposingText(getCurrentInputConnection());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void swipeUp() {
    }

    /**
     * The "Basic" sound uses the platform click effects at soundVolume. Any other name plays the
     * loaded sample at that volume on both channels with priority 1, no loop and normal rate, and
     * stays silent until loading completes.
     */
    public void playKeySound(int keyCode) {
        if (keySoundName.equals("Basic"))
            audioManager.playSoundEffect(keyCode, soundVolume);
        else if (soundLoaded)
            soundPool.play(soundId, soundVolume, soundVolume, 1,
                    0, 1.0f);
    }

    @Override
    public void showPreview(Key key) {
        int keyCode = key.codes[0];
        // Shift, delete, layout switches, the picker, enter, space and -4 never show a preview
        // bubble.
        switch (keyCode) {
            case -1:
            case -5:
            case -9999:
            case -99999:
            case -101:
            case 10:
            case 32:
            case -4:
            case -9998:
            case -9997:
                previewText.setVisibility(View.INVISIBLE);
                break;
            default:
                if (previewEnabled) {
                    // The bubble sits 5 px left of the key, 70 px below its top, 5 px wider and
                    // half again as tall. A key at (100, 20) sized 60×80 gives a popup at (95, 90)
                    // sized 65×120.
                    int previewX = key.x - 5;
                    int previewY = key.y + 70;
                    int previewWidth = key.width + 5;
                    int previewHeight = key.height;
                    previewHeight += previewHeight / 2;

                    previewText.setText(keyboardView.getPreviewLabel(key));

                    // An open popup is only moved and resized; a closed one gets its size set
                    // before it is shown.
                    if (previewPopup.isShowing()) {
                        previewPopup.update(previewX, previewY, previewWidth, previewHeight);
                    } else {
                        previewPopup.setWidth(previewWidth);
                        previewPopup.setHeight(previewHeight);
                        previewPopup.showAtLocation(keyboardView, Gravity.NO_GRAVITY, previewX, previewY);
                    }
                    previewText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.d("LOGGER", "onConfigurationChanged");
        // The orientation must be stored before reloadSettings, which uses it to pick the keyboard
        // height.
        orientation = configuration.orientation;
        reloadSettings();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LOGGER", "onCreate");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wordSeparators = getResources().getString(R.string.word_separators);
        // Turns off StrictMode thread checks for the main thread, so disk or network calls there
        // are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        instance = this;
        ThemeDatabaseHelper.getInstance(this);

        nativeAdLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native));
        // The loaded ad is inflated and filled here, but it reaches the screen only when the
        // onAdLoaded listener added in onCreateInputView puts it into suggestionFrame.
        nativeAdLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Get the ad view from the inflater
                nativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);

                // Set the views of the UI
                populateNativeAd(unifiedNativeAd, nativeAdView);

            }
        });
        preferences = getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);

        keyboardSize = preferences.getInt(PrefKeys.KEY_KEYBOARD_HEIGHT, StartupScreen.computeKeyboardHeight(this, 1));
    }

    /**
     * The inflated word bar becomes the candidates area, while the CandidateView itself goes into
     * suggestionFrame inside the input view, so suggestionFrame must already be bound by
     * onCreateInputView.
     */
    @Override
    public View onCreateCandidatesView() {
        Log.d("LOGGER", "onCreateCandidatesView");

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.wordbar, null);
        candidateView = new CandidateView(this);
        candidateView.setService(FancyKeyboard.this);
        setCandidatesViewShown(true);
        candidateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        suggestionFrame.addView(candidateView);
        return layout;
    }

    @Override
    public View onCreateInputView() {
        Log.d("LOGGER", "onCreateInputView");
        preferences = getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrateDuration = preferences.getFloat(PrefKeys.KEY_VIBRATE_DURATION, 20);
        soundVolume = preferences.getFloat(PrefKeys.KEY_SOUND_VOLUME, 0.2F);
        keySoundName = preferences.getString(PrefKeys.KEY_SOUND_NAME, "Basic");
        theme = ThemeDatabaseHelper.getInstance(this).getTheme(preferences.getInt(PrefKeys.KEY_THEME, 1));
        previewEnabled = preferences.getBoolean(PrefKeys.KEY_PREVIEW, true);
        soundEnabled = preferences.getBoolean(PrefKeys.KEY_SOUND, true);
        vibrateEnabled = preferences.getBoolean(PrefKeys.KEY_VIBRATE, true);
        autoCapitalize = preferences.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZE, true);

        keyboardSize = orientation == Configuration.ORIENTATION_PORTRAIT
                ? preferences.getInt(PrefKeys.KEY_KEYBOARD_HEIGHT, StartupScreen.computeKeyboardHeight(this, 1))
                : StartupScreen.computeKeyboardHeight(this, 1);
        // The first GIF page is fetched only while the list is empty, so a recreated input view
        // reuses pages that have already loaded.
        gifProvider = GifProviderFactory.create(this, "YOUR_GIF_API_KEY");
        if (gifItems.isEmpty()) {
            if (gifListTask != null) {
                gifListTask.cancel(true);
            }
            gifListTask = new GifListTask();
            gifListTask.execute();

        }
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admobid));
        interstitialAd = new InterstitialAd(getApplicationContext());

        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interestial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // After an interstitial closes, the next one is requested so it is ready for the next time
        // it is due.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request the next interstitial
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdFailedLoad", errorCode + "");
                super.onAdFailedToLoad(errorCode);
            }
        });
        // Sets an instance of AdListener on the AdLoader.
        nativeAdLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // At most one character is read on each side of the cursor, so a sum of 0 means
                // the field is empty; only then does the ad replace the contents of the suggestion
                // frame, while the menu bar is hidden in every case.
                int length = getCurrentInputConnection().getTextBeforeCursor(1, 0).length()
                        + getCurrentInputConnection().getTextAfterCursor(1, 0).length();
                menuBar.setVisibility(View.GONE);
                // Show the native ad in the suggestion bar when the field is empty
                if (length == 0) {
                    suggestionFrame.removeAllViews();
                    suggestionFrame.addView(nativeAdView);
                }
                adLoaded = true;

                Log.d("ADS", "LoadedAd");
            }
        });

        adLoader = nativeAdLoader.build();

        inputLayout = (LinearLayout) ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.keyboard, null);
        setInputView(inputLayout);
        keyboardView = inputLayout.findViewById(R.id.keyboard);
        topBar = inputLayout.findViewById(R.id.topbar);
        ViewGroup rootView = (ViewGroup) inputLayout.getRootView();
        rootView.removeView(keyboardView);
        keyboardView.setOnKeyboardActionListener(this);
        // Uses the layout built in onInitializeInterface, which runs before the input view is
        // created.
        switchKeyboard(mainKeyboard);

        // The preview popup takes no touches and is not clipped, so it can extend past the window;
        // with no popup background, previewText's drawable is its whole appearance.
        previewPopup = new PopupWindow(this);
        previewPopup.setClippingEnabled(false);
        previewText = (TextView) LayoutInflater.from(this).inflate(R.layout.preview, null);
        previewPopup.setTouchable(false);
        previewPopup.setContentView(previewText);
        previewPopup.setBackgroundDrawable(null);
        contentPanel = inputLayout.findViewById(R.id.contentPanel);
        applyPreviewTheme();


        stickerContainer = inputLayout.findViewById(R.id.stickerContainer);

        giphyGrid = inputLayout.findViewById(R.id.giphy);


        fontGrid = inputLayout.findViewById(R.id.fancyfonts);
        suggestionFrame = inputLayout.findViewById(R.id.suggestionframe);
        menuBar = inputLayout.findViewById(R.id.menubar);
        fontGrid.getLayoutParams();

        preferences.getString(PrefKeys.KEY_KEYBOARD_SIZE, getResources().getString(R.string.Keyboard_Zise_Medium));
        keyboardView.setPreviewEnabled(previewEnabled);
        keyboardView.setSoundEffectsEnabled(soundEnabled);

        gifAdapter = new GifAdapter(this, gifItems, this);
        giphyGrid.setAdapter(gifAdapter);

        emojiPopup = new EmojiPopup(fontGrid, this);

        // Pages GIFs while scrolling. loadingMore starts true, so the first call after the initial
        // 50 items arrive sees 50 > 0, clears the flag and records 50. After that, with 50 items,
        // 10 visible and the first visible at 35, 50 - 10 = 40 <= 35 + 5 holds and the next page
        // is requested.
        giphyGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Not needed
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // New items have arrived since the last request
                if (loadingMore && totalItemCount > lastScrollPosition) {
                    loadingMore = false;
                    lastScrollPosition = totalItemCount;
                    scrollCount++;
                }

                // Near the end of the list: load the next page of GIFs
                if (!loadingMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold)) {
                    gifListTask = new GifListTask();
                    gifListTask.execute();
                    loadingMore = true;
                }


            }
        });


        applyBackgroundTheme();
        bindToolbarButtons();
        dimToolbarButtons();

        setupFontList();
        realBoardButton.setAlpha(1f);
        // Platform click sounds are loaded only when key sounds are on.
        if (soundEnabled) {
            audioManager.loadSoundEffects();
        } else {
            audioManager.unloadSoundEffects();
        }
        adLoader.loadAd(new AdRequest.Builder().build());
        Log.d("ADS", "LoadFilestRefreshAD");
        setupStickerPanel(inputLayout);


        // Opened only once for the life of the service; onDestroy closes it.
        try {
            if (keySoundFile == null)
                keySoundFile = getAssets().openFd("KeySounds/" + keySoundName.toLowerCase() + ".ogg");
        } catch (IOException e) {
        }

        // The SoundPool is created here, before reloadSettings, because reloadSettings loads the
        // sample into it. A recreated input view releases the previous one first.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });
        // The first sample load into the new pool; reloadSettings below loads it again for the
        // current sound name.
        try (AssetFileDescriptor sound = getAssets().openFd("KeySounds/" + keySoundName.toLowerCase() + ".ogg")) {
            soundId = soundPool.load(sound, 1);
        } catch (IOException e) {
        }

        // A new input view starts with one-shot shift when auto-capitalization is on.
        if (autoCapitalize) {
            shiftState = SHIFT_ON;
            keyboardView.setShifted(true);
            updateShiftIcon();
        }
        reloadSettings();
        // reloadSettings rebuilt the layouts, so the field's layout is picked again from the new ones.
        if (getCurrentInputEditorInfo() != null) {
            onStartInput(getCurrentInputEditorInfo(), true);
        }
        return inputLayout;
    }

    /**
     * A theme image is loaded through Glide and, once ready, becomes the background of the font,
     * GIF, sticker and emoji panels. A failed load, or a theme with no image, gives those panels
     * the theme's background color instead. Returning false from the listener lets Glide carry on
     * with its normal handling.
     */
    private void applyBackgroundTheme() {
        if (theme.backgroundImage != null) {
            RequestBuilder<Drawable> builder = Glide.with(this).load(theme.backgroundImage);
            builder.addListener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    fontGrid.setBackground(resource);
                    giphyGrid.setBackground(resource);
                    stickerContainer.setBackground(resource);
                    emojiPopup.setBackground(resource);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    fontGrid.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
                    giphyGrid.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
                    stickerContainer.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
                    emojiPopup.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
                    return false;
                }
            });
            builder.submit();
        } else {
            fontGrid.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
            giphyGrid.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
            stickerContainer.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
            emojiPopup.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
        }
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] infos) {
        // Completions are used only in fullscreen mode with suggestions on; the array is kept for
        // pickSuggestion, and a null array clears the bar.
        if (fullscreenMode && suggestionsEnabled) {
            completions = infos;
            if (infos == null) {
                updateCandidateView(null, false, false);
                return;
            }

            List<String> stringList = new ArrayList<String>();
            for (int i = 0; i < infos.length; i++) {
                CompletionInfo ci = infos[i];
                if (ci != null)
                    stringList.add(ci.getText().toString());
            }
            updateCandidateView(stringList, true, true);
        }
    }

    @Override
    public void onFinishInput() {
        // Leaving a field drops the pending word, hides the candidates and resets the layout to
        // letters for the next field.
        super.onFinishInput();
        clearSuggestions();
        composingText.setLength(0);
        updateSuggestions();
        setCandidatesViewShown(false);
        currentKeyboard = mainKeyboard;
        if (keyboardView != null)
            keyboardView.closing();
    }

    @Override
    public void onInitializeInterface() {
        Log.d("LOGGER", "onInitializeInterface");
        // The first call always builds everything. Later calls rebuild only when the display width
        // changes, for example on rotation. Because maxWidth stays 0 after the first build, the
        // next call compares the width with 0, rebuilds once and records it.
        if (null != mainKeyboard) {
            int displayWidth = getMaxWidth();
            if (displayWidth == maxWidth) {
                return;
            }
            maxWidth = displayWidth;
        }
        preferences = getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        theme = ThemeDatabaseHelper.getInstance(this).getTheme(preferences.getInt(PrefKeys.KEY_THEME, 1));
        mainKeyboard = new ActionKeyKeyboard(this, R.xml.fancy_medium);
        symbolsKeyboard = new ActionKeyKeyboard(this, R.xml.symobls);
        symbolsShiftKeyboard = new ActionKeyKeyboard(this, R.xml.symobls_shift);
        numbersKeyboard = new ActionKeyKeyboard(this, R.xml.numbers);
        fontManager = new FontManager(this);
        fontNames = fontManager.getFontList();
        fontLabels = fontManager.getFontNames();
        // The sticker folder is created here so sticker code can rely on it existing.
        stickersPath = getFilesDir().getAbsolutePath() + "/Stickers/";
        File stickerFolder = new File(stickersPath);
        stickerFolder.mkdirs();
        stickerRepository = ThemeStore.getInstance(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys: BACK falls through to the default handling, and ENTER returns false so
        // the app receives it unhandled. DEL with a pending word is routed to onKey(-5) and
        // consumed, so it edits the buffer and also gives key feedback.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_ENTER:
                return false;
            case KeyEvent.KEYCODE_DEL:
                if (composingText.length() > 0) {
                    onKey(-5, null);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Starts each field with an empty buffer, composing on and completions off, then picks the
     * layout from the input class: numbers for number fields, symbols for phone and date/time,
     * letters for everything else. The layout is only stored here; onStartInputView applies it.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        Log.d("LOGGER", "onStartInput");
        composingText.setLength(0);
        updateSuggestions();
        composingEnabled = true;
        fullscreenMode = false;
        completions = null;
        switch (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_NUMBER:
                currentKeyboard = numbersKeyboard;
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
            case EditorInfo.TYPE_CLASS_DATETIME:
                currentKeyboard = symbolsKeyboard;
                break;
            case EditorInfo.TYPE_CLASS_TEXT:
                currentKeyboard = mainKeyboard;

                composingEnabled = true;
                // Password variations turn composing off. Email, URI and filter variations keep it
                // on, and the auto-complete flag turns on completion mode when the service is
                // fullscreen.
                int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    composingEnabled = false;
                }
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == EditorInfo.TYPE_TEXT_VARIATION_URI ||
                        variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
                    composingEnabled = true;
                }
                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    composingEnabled = true;
                    fullscreenMode = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;
            default:
                currentKeyboard = mainKeyboard;
                updateShiftState(attribute);
        }
        preferences = getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        // The action key icon follows the field's imeOptions.
        currentKeyboard.updateActionIcon(getResources(), attribute.imeOptions);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        Log.d("LOGGER", "onStartInputView");
        switchKeyboard(currentKeyboard);
        keyboardView.invalidate();
        keyboardView.invalidateAllKeys();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd,
                newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        // When the selection moves away from the end of the composing region, for example when
        // composing "hel" at 10–13 and the user taps at 5, the buffer is dropped and composing
        // finishes so the editor keeps the text as it is.
        if (composingText.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            composingText.setLength(0);
            updateSuggestions();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null)
                ic.finishComposingText();
        }
    }

    @Override
    public void onDestroy() {
        // The key sound descriptor opened with the first input view is kept until the service ends.
        try {
            if (keySoundFile != null)
                keySoundFile.close();
        } catch (IOException e) {
        }
        super.onDestroy();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        windowShowCount++;

        // The count is incremented before the test, so the first interstitial comes on the third
        // hide (count 4), then the seventh (8), and so on, provided the "disbaleAdTimeLimit" time
        // has passed. Below API 23 a loaded interstitial is shown, or one is requested; newer
        // versions start the AppLoading activity.
        if ((preferences.getLong("disbaleAdTimeLimit", 0) < System.currentTimeMillis()) &&
                windowShowCount % 4 == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            } else {
                startActivity(new Intent(this, AppLoading.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }
    }

    @Override
    public void onWindowShown() {
        // Runs the same reapply steps as reloadSettings only when the stored theme-change time
        // differs; storing the new time below makes each change apply once.
        if (themeTimestamp != preferences.getLong(PrefKeys.KEY_THEME_CHANGED_AT, 0)) {

            theme = ThemeDatabaseHelper.getInstance(this).getTheme(preferences.getInt(PrefKeys.KEY_THEME, 1));
            topBar.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
            smileyButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            contentPanel.setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
            fancyButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            giphyButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            themeButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            settingsButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            realBoardButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            menuButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            stickersButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));
            stickerTabs.setRecentIconColor(ColorUtils.parseColor(theme.normalKey.textColor));
            addStickersButton.getDrawable().setTint(ColorUtils.parseColor(theme.normalKey.textColor));

            vibrateDuration = preferences.getFloat(PrefKeys.KEY_VIBRATE_DURATION, 20);
            soundVolume = preferences.getFloat(PrefKeys.KEY_SOUND_VOLUME, 0.2F);
            keySoundName = preferences.getString(PrefKeys.KEY_SOUND_NAME, "Basic");
            previewEnabled = preferences.getBoolean(PrefKeys.KEY_PREVIEW, true);
            soundEnabled = preferences.getBoolean(PrefKeys.KEY_SOUND, true);
            vibrateEnabled = preferences.getBoolean(PrefKeys.KEY_VIBRATE, true);
            autoCapitalize = preferences.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZE, true);
            suggestionsEnabled = preferences.getBoolean(PrefKeys.KEY_SUGGESTIONS, true);

            keyboardView.setPreviewEnabled(previewEnabled);
            applyPreviewTheme();
            emojiPopup = new EmojiPopup(fontGrid, this);

            soundLoaded = false;
            try (AssetFileDescriptor sound = getAssets().openFd("KeySounds/" + keySoundName.toLowerCase() + ".ogg")) {
                soundId = soundPool.load(sound, 1);
            } catch (IOException e) {
            }

            keyboardSize = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? preferences.getInt(PrefKeys.KEY_KEYBOARD_HEIGHT, StartupScreen.computeKeyboardHeight(this, 1))
                    : StartupScreen.computeKeyboardHeight(this, 1);
            themeTimestamp = preferences.getLong(PrefKeys.KEY_THEME_CHANGED_AT, 0);

            candidateView.loadTheme();


            applyBackgroundTheme();
            mainKeyboard = new ActionKeyKeyboard(this, R.xml.fancy_medium);
            symbolsKeyboard = new ActionKeyKeyboard(this, R.xml.symobls);
            symbolsShiftKeyboard = new ActionKeyKeyboard(this, R.xml.symobls_shift);
            numbersKeyboard = new ActionKeyKeyboard(this, R.xml.numbers);
            switchKeyboard(mainKeyboard);

            try {
                keyboardView.applyTheme();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The preview bubble takes its colors from the theme's preview colors and its corner radius
     * and stroke from the key preferences, with the float radius truncated to int.
     */
    private void applyPreviewTheme() {
        Log.d("setPreviewKeyTheme", "ss");
        int previewKeyBackground = ColorUtils.parseColor(theme.previewColors.backgroundColor);
        int previewKeyBorderColor = ColorUtils.parseColor(theme.previewColors.borderColor);
        int previewKeyTextColor = ColorUtils.parseColor(theme.previewColors.textColor);


        Drawable previewDrawable = LatinKeyboardView.createKeyDrawable(previewKeyBackground,
                previewKeyBorderColor, (int) preferences.getFloat(PrefKeys.KEY_KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS),
                preferences.getInt(PrefKeys.KEY_KEY_STROKE, PrefKeys.DEFAULT_KEY_STROKE));
        previewText.setTextColor(previewKeyTextColor);
        previewText.setBackground(previewDrawable);
    }

    /**
     * Binds the toolbar buttons to one listener that dispatches on view id. Each panel button dims
     * all toolbar buttons and then highlights itself; settings opens preferences without changing
     * alphas, and the menu button only toggles the menu bar.
     */
    private void bindToolbarButtons() {
        smileyButton = inputLayout.findViewById(R.id.smilybtn);
        fancyButton = inputLayout.findViewById(R.id.fancybtn);
        giphyButton = inputLayout.findViewById(R.id.giphybtn);
        themeButton = inputLayout.findViewById(R.id.themebtn);
        settingsButton = inputLayout.findViewById(R.id.settingbtn);
        realBoardButton = inputLayout.findViewById(R.id.realboard);
        menuButton = inputLayout.findViewById(R.id.menu_btn);
        stickersButton = inputLayout.findViewById(R.id.stickers);

        emojiPopup = new EmojiPopup(fontGrid, FancyKeyboard.this);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == realBoardButton.getId()) {
                    dimToolbarButtons();
                    realBoardButton.setAlpha(1f);
                    hideAllAndDismiss();
                } else if (v.getId() == smileyButton.getId()) {
                    dimToolbarButtons();
                    smileyButton.setAlpha(1f);
                    keyboardView.setVisibility(View.VISIBLE);
                    showEmojiPanel();
                } else if (v.getId() == fancyButton.getId()) {
                    dimToolbarButtons();
                    fancyButton.setAlpha(1f);
                    setupFontList();
                    showFontPanel();
                } else if (v.getId() == settingsButton.getId()) {
                    Intent intent = new Intent(FancyKeyboard.this, KeyboardPreference.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (v.getId() == stickersButton.getId()) {
                    dimToolbarButtons();
                    stickersButton.setAlpha(1f);
                    showStickerPanel();
                } else if (v.getId() == giphyButton.getId()) {
                    dimToolbarButtons();
                    giphyButton.setAlpha(1f);
                    showGiphyPanel();

                } else if (v.getId() == themeButton.getId()) {
                    dimToolbarButtons();
                    themeButton.setAlpha(1f);
                    openThemeSettings();
                } else if (v.getId() == menuButton.getId()) {
                    // just toggle
                    if (menuBar.getVisibility() == View.VISIBLE) {
                        menuBar.setVisibility(View.GONE);
                        onTextLengthChanged("TopbarMenu");
                    } else {
                        menuBar.setVisibility(View.VISIBLE);
                        suggestionFrame.removeAllViews();
                    }

                } else {
                    // Any view id not listed above shows a toast.
                    Toast.makeText(getApplicationContext(), "Comming Soon", Toast.LENGTH_LONG).show();
                }
            }
        };


        smileyButton.setOnClickListener(buttonListener);
        fancyButton.setOnClickListener(buttonListener);
        giphyButton.setOnClickListener(buttonListener);
        themeButton.setOnClickListener(buttonListener);
        settingsButton.setOnClickListener(buttonListener);
        realBoardButton.setOnClickListener(buttonListener);
        menuButton.setOnClickListener(buttonListener);
        stickersButton.setOnClickListener(buttonListener);
    }


    /**
     * menuButton is not dimmed here, so it keeps its alpha when panels change.
     */
    public void dimToolbarButtons() {
        smileyButton.setAlpha(0.5f);
        fancyButton.setAlpha(0.5f);
        giphyButton.setAlpha(0.5f);
        themeButton.setAlpha(0.5f);
        settingsButton.setAlpha(0.5f);
        realBoardButton.setAlpha(0.5f);
        stickersButton.setAlpha(0.5f);
    }

    public void hideAllAndDismiss() {
        hideAllPanels();
        dismissEmojiPanel();
    }

    public void updateCandidateView(List<String> list, boolean isCompletions, boolean typedWordValid) {
        // && binds tighter than ||, so the bar shows when the list is non-empty and suggestions
        // are on, or whenever the extract view is shown.
        setCandidatesViewShown(list != null && list.size() > 0 && suggestionsEnabled || isExtractViewShown());
        if (candidateView != null && suggestionsEnabled) {
            candidateView.setCandidates(list, isCompletions, typedWordValid);
        }
    }

    /**
     * Finds the first key with code -1 in the current layout, clears its label so the icon is
     * drawn, and sets the icon for off, on or caps lock.
     */
    public void updateShiftIcon() {
        List<Key> keys = keyboardView.getKeyboard().getKeys();
        int i = 0;
        while (i < keys.size() - 1) {
            Key key = keys.get(i);
            if (key.codes[0] != -1) {
                i++;
                continue;
            }
            key.label = null;
            int iconId;
            if (shiftState == SHIFT_OFF) {
                iconId = R.drawable.icon_shift_unshifted;
            } else if (shiftState == SHIFT_ON) {
                iconId = R.drawable.icon_shift_shifted;
            } else {
                iconId = R.drawable.icon_shift_capslock;
            }
            key.icon = getResources().getDrawable(iconId);
            break;
        }
    }

    /**
     * Position 0 is plain text and disables conversion. Any other pick is swapped into index 1 of
     * both parallel lists and selectedFont becomes 1, which handleCharacter then reads. Picking
     * position 4, for example, exchanges entries 4 and 1, so the chosen font sits at index 1.
     */
    private void setupFontList() {
        fontAdapter = new FontAdapter(FancyKeyboard.this, fontLabels, fontNames, new OnFontSelectedListener() {
            @Override
            public void onFontSelected(int position) {
                if (position == 0) {
                    KeyboardState.selectedFont = -1;
                } else {
                    Collections.swap(fontLabels, position, 1);
                    Collections.swap(fontNames, position, 1);
                    KeyboardState.selectedFont = 1;
                }
                hideAllPanels();
                fontAdapter.notifyDataSetChanged();
            }
        });
        fontGrid.setAdapter(fontAdapter);

    }

    public void clearSuggestions() {
        if (suggestions != null) {
            suggestions.clear();
        }

    }

    /**
     * Registers each asset view with the ad view, fills the ones the ad provides and hides the
     * ones it lacks, tinting the text to the theme's key text color.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getHeadlineView()).setTextColor(ColorUtils.parseColor(theme.normalKey.textColor));
        adView.getHeadlineView().setSelected(true);

        // Set the secondary view (body text) visibility based on the native ad's data.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getBodyView()).setTextColor(ColorUtils.parseColor(theme.normalKey.textColor));
            adView.getBodyView().setSelected(true);
        }

        // Set the button (call to action) visibility based on the native ad's data.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            ((Button) adView.getCallToActionView()).setTextColor(ColorUtils.parseColor(theme.normalKey.textColor));
            // The call-to-action button gets a key-style background from the theme's normal key
            // colors, with radius 2 and stroke 0.
            Drawable drawable = LatinKeyboardView.createKeyDrawable(ColorUtils.parseColor(theme.normalKey.normalColor),
                    ColorUtils.parseColor(theme.normalKey.borderColor), 2, 0);

            drawable.draw(null);
            adView.getCallToActionView().setBackground(drawable);

            ((Button) adView.getCallToActionView()).setTextColor(ColorUtils.parseColor(theme.normalKey.textColor));
        }

        // Set the app icon drawable
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Set the price view based on the native ad's data.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        // Set star rating based on the native ad's data.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating()
                    .floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Associate the Native ad view with the native ad object.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Reads at most one character on each side of the cursor, so the length is 0 to 2, which is
     * enough to tell when the field has just become empty. A new ad is requested only if the
     * previous one had loaded, and adLoaded is cleared so that only one request is made until the
     * next load.
     */
    private void onTextLengthChanged(String method) {

        int textBeforeCursorLength = getCurrentInputConnection().getTextBeforeCursor(1, 0).length();
        int currentTextLength =
                textBeforeCursorLength + getCurrentInputConnection().getTextAfterCursor(1, 0).length();

        // Reload the native ad once the field has just become empty
        if (lastTextLength != currentTextLength && currentTextLength == 0) {
            if (adLoaded) {
                adLoaded = false;
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        lastTextLength = currentTextLength;
    }

    /**
     * The pending word is committed before hiding so it is not lost.
     */
    private void handleClose() {
        commitComposingText(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();
    }

    public void showStickerPanel() {
        // The tabs are rebuilt on every open so packs added since the last open appear; the panel
        // takes the key area's height, read before the keys are hidden.
        dismissEmojiPanel();
        populateStickerTabs();
        int newHeight = keyboardView.getHeight();


        keyboardView.setVisibility(View.GONE);
        stickerContainer.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = stickerContainer.getLayoutParams();
        layoutParams.height = newHeight;
        stickerContainer.setLayoutParams(layoutParams);
        fontGrid.setVisibility(View.GONE);
        giphyGrid.setVisibility(View.GONE);

    }

    /**
     * The "RECENT" tab takes the repository's recent list. Any other tab makes one sticker per
     * file in its folder, and a missing folder gives an empty grid.
     */
    private void loadStickerPack(ThemeRecord selectedTab) {


        ArrayList<Sticker> stickerList = new ArrayList<Sticker>();
        if (selectedTab.name.equals("RECENT")) {
            stickerList = stickerRepository.getRecentStickers();
        } else {
            File category = new File(selectedTab.folderName);
            if (category.exists() && category.isDirectory()) {
                File[] dir_files = category.listFiles();
                for (File file : dir_files) {
                    Sticker sticker = new Sticker();
                    sticker.setPackName(selectedTab.name);
                    sticker.setPath(file.getPath());
                    stickerList.add(sticker);
                }
            }
        }

        stickerAdapter.setStickers(stickerList);
    }

    private void shareSticker(Uri contentUri) {

        // The "IMG" media type replaces the MIME type given here, in createShareIntent.
        Intent intent = createShareIntent(
                "Sticker from The " + getString(R.string.app_name),
                "image/webp",
                contentUri,
                "IMG"
        );
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * The MIME type is decided by mediaType, not by the argument: "IMG" gives a sticker-specific
     * webp type for one editor package and "image/png" for any other, and "VID" gives "image/gif".
     * An editor whose package is not accepted gets a general share chooser. One without a matching
     * MIME type gets a chooser aimed at its own package, with the message text. Otherwise the
     * content is committed straight into the editor and null is returned, which callers treat as
     * nothing to start.
     */
    public Intent createShareIntent(String msgBody, String mimeType, Uri contentUri, String mediaType) {
        EditorInfo editorInfo = getCurrentInputEditorInfo();

        if (mediaType.equals("IMG")) {
            if (editorInfo.packageName.equals("com.whatsapp"))
                mimeType = "image/webp.wasticker";
            else
                mimeType = "image/png";
        } else if (mediaType.equals("VID")) {
            mimeType = "image/gif";
        }


        if (!canAccessPackage(editorInfo)) {


            Log.d("Logger", "validatepackagename");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);


            return Intent.createChooser(shareIntent, "Choose an app");

        } else if (!isCommitContentSupported(editorInfo, mimeType)) {

            Log.d("Logger", "!isCommitContentSupported");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, mimeType);
            shareIntent.setPackage(editorInfo.packageName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            return Intent.createChooser(shareIntent, "Choose a recipient");

        } else {
            int flags = 0;

            // From API 25 the read grant goes with the commit as a flag; earlier versions grant
            // read access to the editor's package before committing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            } else {
                // Need to grant one time permission to pass the content uri
                try {
                    grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                }
            }

            ClipDescription description = new ClipDescription(msgBody, new String[]{mimeType});
            InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                    contentUri,
                    description,
                    null);
            InputConnectionCompat.commitContent(getCurrentInputConnection(), getCurrentInputEditorInfo(), inputContentInfo, flags, null);
        }
        return null;
    }
}
