/*
 * Drives the settings screens reached from the KeyboardPreference hub and checks what each writes
 * to the keyboard's preferences file. The hub test maps each button to the activity it starts, the
 * input test clicks tick views, and the sound test picks grid cells through pick.
 * ShadowMediaPlayer gets a media-info provider first so the chosen sound can reach STARTED.
 * showsOnTwelveChoices counts interstitial closes after setting MobileAds.failLoads, so the same
 * twelve picks can be compared with ads loading and failing.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.warkiz.widget.IndicatorSeekBar;
import dont.media.SoundEffectItem;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.drabeto.stylist.keyboard.font.pro.Stickers.activity.StickerLibrary;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeSettingActivity;

import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTest {
    /**
     * Every assertion reads this one file named by PrefKeys.PREF_NAME, the file the screens are
     * expected to write.
     */
    private final SharedPreferences keyboardPrefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);

    @Test
    public void hubButtonsOpenTheirScreensAndFeedbackAMail() {
        KeyboardPreference hub = Robolectric.setupActivity(KeyboardPreference.class);
        // buttons and screens are parallel arrays: the button at index i must start the activity
        // at index i.
        int[] buttons = {R.id.inputPreferenceBtn, R.id.keyboardSizeBtn, R.id.soundandvibrateBtn, R.id.themeBtn,
                R.id.stickerLibraryBtn, R.id.removeFullScreenAd};
        Class<?>[] screens = {InputPreference.class, ResizeKeyboard.class, VibrateSoundSettings.class,
                ThemeSettingActivity.class, StickerLibrary.class, DisableAdActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        hub.findViewById(R.id.sendFeedbackBtn).performClick();
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Feedback is an ACTION_VIEW intent whose data is a mailto URI built from the email string
        // resource.
        assertEquals("mailto:" + hub.getString(R.string.email), mail.getDataString());
    }

    @Test
    public void inputSwitchesAreSavedUnderTheKeyboardsNames() {
        InputPreference screen = Robolectric.setupActivity(InputPreference.class);
        screen.findViewById(R.id.show_key_preview_tick).performClick();
        screen.findViewById(R.id.show_word_suggestion_tick).performClick();
        assertFalse(keyboardPrefs.getBoolean(PrefKeys.KEY_PREVIEW, true));
        assertFalse(keyboardPrefs.getBoolean(PrefKeys.KEY_SUGGESTIONS, true));
        // The reads default to the opposite value, so only a saved value can pass; auto-capitalize
        // stays true until its own tick is clicked, and a second preview click brings true back.
        assertTrue(keyboardPrefs.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZE, true));
        screen.findViewById(R.id.auto_capitalization_tick).performClick();
        assertFalse(keyboardPrefs.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZE, true));
        screen.findViewById(R.id.show_key_preview_tick).performClick();
        assertTrue(keyboardPrefs.getBoolean(PrefKeys.KEY_PREVIEW, false));
    }

    private static void pick(VibrateSoundSettings screen, int position) {
        GridView grid = screen.findViewById(R.id.soundEffect);
        // getView with a null convertView builds a fresh row, and performClick runs that row's own
        // click listener.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void soundChoiceVolumeAndVibrationAreSaved() throws Exception {
        // Every media source is reported as 300 ms long with no preparation delay, so playing the
        // picked sound can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        VibrateSoundSettings screen = Robolectric.setupActivity(VibrateSoundSettings.class);
        pick(screen, 3);
        // Grid position 3 must be saved as Wood; reading with the default Basic means a missing
        // key fails the check.
        assertEquals("Wood", keyboardPrefs.getString(PrefKeys.KEY_SOUND_NAME, "Basic"));
        idleUntil(() -> screen.mediaPlayer != null && shadowOf(screen.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mediaPlayer).getState());
        GridView grid = screen.findViewById(R.id.soundEffect);
        // Selection is exclusive: picking item 3 marks it and leaves item 0 unselected.
        assertTrue(((SoundEffectItem) grid.getAdapter().getItem(3)).selected);
        assertFalse(((SoundEffectItem) grid.getAdapter().getItem(0)).selected);

        IndicatorSeekBar volume = screen.findViewById(R.id.key_press_volume);
        volume.setProgress(0.5f);
        assertEquals(0.5f, keyboardPrefs.getFloat(PrefKeys.KEY_SOUND_VOLUME, 0), 0.001f);
        assertTrue(keyboardPrefs.getBoolean(PrefKeys.KEY_SOUND, false));
        // Volume 0 turns the sound flag off but leaves the last non-zero volume, 0.5, saved.
        volume.setProgress(0f);
        assertFalse(keyboardPrefs.getBoolean(PrefKeys.KEY_SOUND, true));
        assertEquals(0.5f, keyboardPrefs.getFloat(PrefKeys.KEY_SOUND_VOLUME, 0), 0.001f);

        IndicatorSeekBar vibration = screen.findViewById(R.id.key_vibration);
        vibration.setProgress(40f);
        assertEquals(40f, keyboardPrefs.getFloat(PrefKeys.KEY_VIBRATE_DURATION, 0), 0f);
        assertTrue(keyboardPrefs.getBoolean(PrefKeys.KEY_VIBRATE, false));
        // Vibration follows the same rule: a duration of 40 is saved with the flag on, and 0 turns
        // the flag off.
        vibration.setProgress(0f);
        assertFalse(keyboardPrefs.getBoolean(PrefKeys.KEY_VIBRATE, true));
    }

    private static int showsOnTwelveChoices(boolean adsLoad) {
        // failLoads is static, so it must be set before the screen builds its interstitial and
        // stays set after this method returns.
        MobileAds.failLoads = !adsLoad;
        VibrateSoundSettings screen = Robolectric.setupActivity(VibrateSoundSettings.class);
        final int[] shown = {0};
        screen.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
                // Each close reloads the ad, so a later pick has one to show.
                screen.interstitialAd.loadAd(null);
            }
        });
        for (int i = 0; i < 12; i++) {
            // i % 6 cycles through the first six grid cells, twelve picks in all.
            pick(screen, i % 6);
        }
        return shown[0];
    }

    @Test
    public void interstitialShowsOnEveryFourthChoiceOnlyWhenLoaded() {
        // With loads succeeding, twelve picks show the ad three times, once per fourth pick (4, 8,
        // 12); with loads failing it never shows.
        assertEquals(3, showsOnTwelveChoices(true));
        assertEquals(0, showsOnTwelveChoices(false));
    }
}
