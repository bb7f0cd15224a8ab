/*
 * Robolectric tests for the splash screen and the ad-free offer, steered by the MobileAds switches
 * failLoads and closeEarly, which AppTest resets before each test. The splash test checks that a
 * loaded ad leads on to DisableAdActivity, while a failed load only finishes the splash. The offer
 * test checks the stored "disbaleAdTimeLimit" and the dialog's text for a full view, an early
 * close and a failed load.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.google.android.gms.ads.MobileAds;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AdScreensTest extends AppTest {

    @Test
    public void splashShowsTheAdThenTheAdFreeOffer() {
        AppLoading splash = Robolectric.setupActivity(AppLoading.class);
        // Advances the main looper's clock by two seconds, so delayed work posted there runs
        // before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DisableAdActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With ad loads failing, the splash must finish without starting anything.
        MobileAds.failLoads = true;
        splash = Robolectric.setupActivity(AppLoading.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /**
     * Taps the watch button, runs the posted callbacks, and returns the stored ad-free end time in
     * milliseconds, or 0 when none was written.
     */
    private static long watch(DisableAdActivity screen) {
        screen.findViewById(R.id.watch_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).getLong("disbaleAdTimeLimit", 0);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is taken as the first child of the got_it button's parent, so this depends
        // on the dialog layout putting the text first.
        return ((TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.got_it).getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void fullVideoGivesADayWithoutAdsOtherwiseANotice() {
        long before = System.currentTimeMillis();
        long until = watch(Robolectric.setupActivity(DisableAdActivity.class));
        // A full view must push the end time at least 24 h (86,400,000 ms) past the moment before
        // the tap.
        assertTrue(until >= before + 24 * 60 * 60 * 1000L);
        assertTrue(dialogText().startsWith("Done"));

        MobileAds.closeEarly = true;
        DisableAdActivity early = Robolectric.setupActivity(DisableAdActivity.class);
        // Clears what the previous watch stored, so the 0 below shows that the early close wrote
        // nothing.
        early.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(0, watch(early));
        assertTrue(dialogText().startsWith("The video was closed"));

        MobileAds.closeEarly = false;
        // closeEarly is switched off first, so this case tests only the failed load.
        MobileAds.failLoads = true;
        assertEquals(0, watch(Robolectric.setupActivity(DisableAdActivity.class)));
        assertTrue(dialogText().startsWith("No ad could be loaded"));
    }
}
