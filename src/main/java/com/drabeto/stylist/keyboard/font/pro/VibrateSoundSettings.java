/*
 * Settings screen for key-press sound and vibration. onCreate reads the stored volume, vibration
 * length and sound name from shared preferences, then wires two seek bars and a grid of six sound
 * choices. Each change is written back at once with commit, and a last-changed timestamp is stored
 * after every edit. Picking a sound or releasing the volume bar plays a preview. "Basic" uses the
 * system key-press effect, and the other sounds play an ogg asset on a background thread. Every
 * fourth sound pick shows an interstitial ad if one is loaded, and closing the ad starts the next
 * load.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.warkiz.widget.IndicatorSeekBar;

import dont.media.SoundEffectAdapter;
import dont.media.SoundEffectItem;

import java.util.ArrayList;

public class VibrateSoundSettings extends AppCompatActivity implements SoundEffectAdapter.OnSoundEffectSelectedListener {
    /**
     * prefs is the file everything is read from. prefsEditor is one editor reused for most writes,
     * and each write is committed synchronously.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds one of the soundNames entries. playPreviewSound lowercases it to build the asset path,
     * and refreshSoundGrid compares it to mark the selected item.
     */
    String selectedSound;
    IndicatorSeekBar vibrationSeekBar, volumeSeekBar;
    /**
     * Used both as the system effect volume and as the left and right MediaPlayer volume. 0 is
     * stored as "sound off" rather than as a volume.
     */
    float volume;
    GridView effectGrid;
    ImageView backButton;
    /**
     * Vibration length in milliseconds, kept as a float from the seek bar and truncated to long
     * before vibrating.
     */
    float vibrationDuration;
    ArrayList<SoundEffectItem> soundItems = new ArrayList<>();
    SoundEffectAdapter adapter;
    private AudioManager audioManager;
    /**
     * Counts sound picks since this activity instance was created. onSoundEffectSelected uses it
     * to space out interstitials.
     */
    int clickCount = 0;
    /**
     * Only ever points at the most recently created player. Each player releases itself when
     * playback completes.
     */
    MediaPlayer mediaPlayer;
    /**
     * soundNames and soundIcons are parallel arrays, so entry i of each describes one grid item.
     * refreshSoundGrid indexes soundIcons by soundNames position, which means both arrays must
     * keep the same length and order.
     */
    String[] soundNames = {"Basic", "Drops", "iSmart", "Wood", "TypeWriter", "Water"};
    int[] soundIcons = {R.drawable.ic_basic, R.drawable.ic_drops, R.drawable.ic_ismart, R.drawable.ic_wood, R.drawable.ic_typewriter, R.drawable.ic_water};
    private Vibrator vibrator;
    InterstitialAd interstitialAd;
    /**
     * "Basic" goes through the AudioManager key-press effect, which needs the loadSoundEffects
     * call made in onCreate. Any other name is loaded from assets and played by a fresh
     * MediaPlayer. That work runs on a new thread because prepare blocks while it loads.
     */
    private void playPreviewSound() {
        if (selectedSound.equals("Basic")) {
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
        } else {
            Thread soundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each thread works on its own player; the field keeps the latest.
                        MediaPlayer player = mediaPlayer = new MediaPlayer();
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        // The asset name is the lowercased sound name, so "TypeWriter" opens
                        // KeySounds/typewriter.ogg.
                        AssetFileDescriptor afd = getAssets().openFd("KeySounds/" + selectedSound.toLowerCase() + ".ogg");
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // MediaPlayer lets the caller close the descriptor once setDataSource has
                        // returned.
                        afd.close();
                        player.prepare();
                        player.setVolume(volume, volume);
                        player.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            soundThread.start();
        }
    }


    /**
     * Rebuilds the whole item list from the two arrays and installs a new adapter, so the
     * selection marker follows selectedSound. If the stored name matches no entry, no item is
     * marked.
     */
    private void refreshSoundGrid() {
        soundItems.clear();
        for (int i = 0; i < soundNames.length; i++) {
            SoundEffectItem soundItem = new SoundEffectItem();
            soundItem.icon = getResources().getDrawable(soundIcons[i]);
            soundItem.name = soundNames[i];
            if (soundNames[i].equals(selectedSound)) soundItem.selected = true;
            soundItems.add(soundItem);
        }
        adapter = new SoundEffectAdapter(this, soundItems, VibrateSoundSettings.this);
        effectGrid.setAdapter(adapter);

    }

    /**
     * The steps run in order: count the pick, maybe show an ad, persist the new name, play it,
     * then redraw the grid so the new choice is highlighted.
     */
    @Override
    public void onSoundEffectSelected(SoundEffectItem item) {
        clickCount++;
        // Show an interstitial on every fourth selection
        if (interstitialAd.isLoaded() && clickCount % 4 == 0) {
            interstitialAd.show();
        }
        selectedSound = item.name;
        // commit writes synchronously on the UI thread, so the preference is saved before the
        // preview starts.
        prefsEditor.putString(PrefKeys.KEY_SOUND_EFFECT, selectedSound).commit();
        playPreviewSound();
        refreshSoundGrid();
        prefs.edit().putLong(PrefKeys.KEY_LAST_CHANGED, System.currentTimeMillis()).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrate_sound_settings);
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();
        // The ad is loaded here once. onSoundEffectSelected only shows it when isLoaded is already
        // true.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interestial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading on close lets a later fourth pick show another ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        AdHelper.loadBanner(this, findViewById(R.id.adView_container));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The defaults apply on first run: volume 0.2, vibration 20 ms and the "Basic" sound.
        volume = prefs.getFloat(PrefKeys.KEY_SOUND_VOLUME, .2f);
        vibrationDuration = prefs.getFloat(PrefKeys.KEY_VIBRATION_DURATION, 20);

        selectedSound = prefs.getString(PrefKeys.KEY_SOUND_EFFECT, "Basic");
        vibrationSeekBar = findViewById(R.id.key_vibration);
        volumeSeekBar = findViewById(R.id.key_press_volume);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vibrationSeekBar.setProgress(vibrationDuration);
        volumeSeekBar.setProgress(volume);
        effectGrid = findViewById(R.id.soundEffect);
        // The adapter starts over the still-empty list. refreshSoundGrid at the end of onCreate
        // fills the list and replaces the adapter.
        adapter = new SoundEffectAdapter(this, soundItems, this);
        effectGrid.setAdapter(adapter);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Needed before playSoundEffect can produce the "Basic" preview.
        audioManager.loadSoundEffects();
        volumeSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Dropping to 0 only clears the enabled flag and leaves the last nonzero volume in
                // preferences. The field volume still becomes 0, so the preview that follows is
                // silent.
                if (indicatorSeekBar.getProgressFloat() == 0) {
                    prefsEditor.putBoolean(PrefKeys.KEY_SOUND_ENABLED, false).commit();
                } else {

                    prefsEditor.putFloat(PrefKeys.KEY_SOUND_VOLUME, indicatorSeekBar.getProgressFloat());
                    prefsEditor.commit();
                    prefsEditor.putBoolean(PrefKeys.KEY_SOUND_ENABLED, true).commit();
                }
                volume = indicatorSeekBar.getProgressFloat();
                // Only the release of the bar plays a preview, and dragging in onSeeking does not.
                playPreviewSound();
                prefs.edit().putLong(PrefKeys.KEY_LAST_CHANGED, System.currentTimeMillis()).commit();
            }

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // While dragging, the same writes happen as on release, so preferences follow the
                // bar continuously, but nothing is played.
                if (seekParams.progressFloat == 0) {

                    prefsEditor.putBoolean(PrefKeys.KEY_SOUND_ENABLED, false).commit();
                    Log.d("soundration", "OFF");
                } else {
                    prefsEditor.putFloat(PrefKeys.KEY_SOUND_VOLUME, seekParams.progressFloat);
                    prefsEditor.commit();
                    prefsEditor.putBoolean(PrefKeys.KEY_SOUND_ENABLED, true).commit();
                    Log.d("soundration", "ON");
                }
                volume = seekParams.progressFloat;

                prefs.edit().putLong(PrefKeys.KEY_LAST_CHANGED, System.currentTimeMillis()).commit();
                Log.d("soundration", volume + "");


            }
        });

        vibrationSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Unlike the volume bar, the duration is stored even when it is 0. The enabled
                // flag then records whether vibration is on.
                prefsEditor.putFloat(PrefKeys.KEY_VIBRATION_DURATION, indicatorSeekBar.getProgressFloat());
                prefsEditor.commit();
                // The enabled check uses the integer progress, while the stored duration and the
                // field use the float progress.
                if (indicatorSeekBar.getProgress() == 0) {
                    prefsEditor.putBoolean(PrefKeys.KEY_VIBRATION_ENABLED, false).commit();

                } else {
                    prefsEditor.putBoolean(PrefKeys.KEY_VIBRATION_ENABLED, true).commit();
                }
                vibrationDuration = indicatorSeekBar.getProgressFloat();
                // The preview vibrates only when the duration truncated to whole milliseconds is
                // positive, so 20.7 gives 20 and 0.5 none. API 26 and later use a one-shot effect
                // at default amplitude, and older versions use the plain duration call.
                if ((long) vibrationDuration > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot((long) vibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate((long) vibrationDuration);
                    }
                }

                prefs.edit().putLong(PrefKeys.KEY_LAST_CHANGED, System.currentTimeMillis()).commit();
            }

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // Dragging stores the duration and flag on every step but does not vibrate. Only
                // release previews the vibration.
                prefsEditor.putFloat(PrefKeys.KEY_VIBRATION_DURATION, seekParams.progressFloat);
                prefsEditor.commit();
                if (seekParams.progress == 0) {
                    prefsEditor.putBoolean(PrefKeys.KEY_VIBRATION_ENABLED, false).commit();

                } else {
                    prefsEditor.putBoolean(PrefKeys.KEY_VIBRATION_ENABLED, true).commit();
                }
                vibrationDuration = seekParams.progressFloat;


                prefs.edit().putLong(PrefKeys.KEY_LAST_CHANGED, System.currentTimeMillis()).commit();
            }
        });
        // Fills the grid now that selectedSound and effectGrid are both set.
        refreshSoundGrid();
        prefs.edit().putLong(PrefKeys.KEY_LAST_CHANGED, System.currentTimeMillis()).commit();
    }
}
