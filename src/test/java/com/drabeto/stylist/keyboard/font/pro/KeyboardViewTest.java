/*
 * Exercises the keyboard model and its view under Robolectric: an ActionKeyKeyboard parsed from
 * the fancy_medium layout, the ResizeKeyboard settings screen that writes its sliders and shadow
 * switch to shared preferences, and LatinKeyboardView's touch handling. The layout tests set the
 * static FancyKeyboard.keyboardSize before building a keyboard, because they expect every key
 * height to follow it. Recorder turns each listener callback into a string, so a whole gesture can
 * be compared with one expected list. touch hands raw MotionEvents straight to onTouchEvent, and
 * centreX and centreY aim them at key midpoints.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.KeyboardCallbacks;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.warkiz.widget.IndicatorSeekBar;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KeyboardViewTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seedThemes() {
        // Starting the launcher runs the first-start work that StartupScreenTest checks, including
        // the theme rows, so every test here begins after it.
        Robolectric.setupActivity(StartupScreen.class);
    }

    @Test
    public void layoutKeysAreReadBackWithTheirAttributes() {
        // This must be set before the keyboard is built: both the key height of 123 and the
        // keyboard height of 4 * 123 = 492 are expected to come from it.
        FancyKeyboard.keyboardSize = 123;
        ActionKeyKeyboard keyboard = new ActionKeyKeyboard(app, R.xml.fancy_medium);
        List<XmlKeyboard.Key> keys = keyboard.getKeys();
        // The first row is expected to hold ten equal keys, so q is a tenth of the display width;
        // a width of 1080 gives 108, with integer division dropping any remainder.
        int tenth = app.getResources().getDisplayMetrics().widthPixels / 10;
        XmlKeyboard.Key q = keys.get(0);
        assertEquals('q', q.codes[0]);
        assertEquals("q", q.label.toString());
        assertEquals(tenth, q.width);
        assertEquals(123, q.height);
        // Masking with EDGE_TOP tests only that bit, so whatever other edge flags q carries don't
        // affect the check.
        assertEquals(XmlKeyboard.EDGE_TOP, q.edgeFlags & XmlKeyboard.EDGE_TOP);
        assertEquals(4 * 123, keyboard.getHeight());

        // These indices are fixed by the fancy_medium layout: 19 is shift, 27 is delete and the
        // last key is enter, so reordering that layout breaks them.
        XmlKeyboard.Key shift = keys.get(19), delete = keys.get(27), enter = keys.get(keys.size() - 1);
        assertEquals(-1, shift.codes[0]);
        assertTrue(shift.isSticky);
        assertNotNull(shift.icon);
        assertEquals(-5, delete.codes[0]);
        assertTrue(delete.isRepeatable);
        assertEquals(10, enter.codes[0]);
        assertNull(enter.popupCharacters);

        // The old icon is kept only to compare references: updateActionIcon must put a different
        // icon object on the enter key.
        Object returnIcon = enter.icon;
        keyboard.updateActionIcon(app.getResources(), EditorInfo.IME_ACTION_SEARCH);
        assertTrue(enter.icon != returnIcon);
        // setShifted returns true only when the state changes, so a second call with true returns
        // false; the shift key's latched flag follows the state.
        assertTrue(keyboard.setShifted(true));
        assertTrue(shift.latched);
        assertFalse(keyboard.setShifted(true));
    }

    @Test
    public void nearestKeysCodesAndResizeRules() {
        FancyKeyboard.keyboardSize = 100;
        ActionKeyKeyboard keyboard = new ActionKeyKeyboard(app, R.xml.fancy_medium);
        XmlKeyboard.Key w = keyboard.getKeys().get(1);
        // A point 3 pixels inside w's top-left corner must list w's own index 1 among the nearest
        // keys.
        int[] near = keyboard.getNearestKeys(w.x + 3, w.y + 3);
        assertTrue(java.util.Arrays.stream(near).anyMatch(i -> i == 1));
        assertTrue(w.containsPoint(w.x + 3, w.y + 3));
        assertFalse(w.containsPoint(w.x - 3, w.y + 3));
        // A point above the keyboard still counts as inside w, while key 10 rejects y = -3 even at
        // x = 5, so only some keys reach past the top edge.
        assertTrue(w.containsPoint(w.x + 3, -3));
        assertFalse(keyboard.getKeys().get(10).containsPoint(5, -3));
        // A point left of the keyboard, or at y equal to its height (just below the last row),
        // yields an empty array.
        assertEquals(0, keyboard.getNearestKeys(-1, 5).length);
        assertEquals(0, keyboard.getNearestKeys(5, keyboard.getHeight()).length);

        // parseKeyCodes splits on commas, and an entry that is not a number becomes 0 instead of
        // failing, so "97,x" gives [97, 0].
        assertEquals(List.of(97, 65), java.util.Arrays.stream(w.parseKeyCodes("97,65")).boxed().collect(java.util.stream.Collectors.toList()));
        assertEquals(List.of(97, 0), java.util.Arrays.stream(w.parseKeyCodes("97,x")).boxed().collect(java.util.stream.Collectors.toList()));

        int width = keyboard.getWidth();
        // Halving the width must rescale every key: with 1080 halved to 540, w becomes about 54
        // wide, equal to q's width, and starts right after q; the one-pixel slack covers integer
        // rounding.
        keyboard.resize(width / 2, 0);
        assertEquals(width / 2, keyboard.getWidth());
        assertEquals(w.width, keyboard.getKeys().get(0).width);
        assertEquals(w.width, w.x);
        assertTrue(Math.abs(width / 20 - w.width) <= 1);
    }

    /**
     * This is passed to setOnKeyboardActionListener; onText and the vertical swipes record nothing
     * because no test checks them.
     */
    static class Recorder implements KeyboardCallbacks.ColorChangeListener {
        final List<String> events = new ArrayList<>();
        public void onKey(int primaryCode, int[] keyCodes) { events.add("key " + primaryCode); }
        public void onPress(int primaryCode) { events.add("press " + primaryCode); }
        public void onRelease(int primaryCode) { events.add("release " + primaryCode); }
        public void onText(CharSequence text) { }
        public void swipeLeft() { events.add("left"); }
        public void swipeRight() { events.add("right"); }
        public void swipeUp() { }
        public void swipeDown() { }
    }

    /**
     * Down and up events use the same timestamp, and dispatch is skipped by calling onTouchEvent
     * directly, so the view needs no window focus.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static float centreX(XmlKeyboard.Key key) { return key.x + key.width / 2f; }
    private static float centreY(XmlKeyboard.Key key) { return key.y + key.height / 2f; }

    @Test
    public void resizeScreenSavesEachSettingAndThePreviewObeysIt() {
        ResizeKeyboard screen = Robolectric.setupActivity(ResizeKeyboard.class);
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        // The seek bar is set to computeKeyboardHeight with argument 2; moving it must both save
        // that height and rebuild the preview so its first key has it.
        int large = StartupScreen.computeKeyboardHeight(app, 2);
        ((IndicatorSeekBar) screen.findViewById(R.id.keyboardSizeSeekBar)).setProgress(large);
        assertEquals(large, prefs.getInt(PrefKeys.KEY_KEYBOARD_HEIGHT, 0));
        assertEquals(large, screen.keyboard.getKeyboard().getKeys().get(0).height);

        ((IndicatorSeekBar) screen.findViewById(R.id.key_radius)).setProgress(20);
        ((IndicatorSeekBar) screen.findViewById(R.id.key_horizontal_padding_seekbar)).setProgress(7);
        ((IndicatorSeekBar) screen.findViewById(R.id.key_verticle_padding_seekbar)).setProgress(9);
        assertEquals(20f, prefs.getFloat(PrefKeys.KEY_KEY_RADIUS, 0), 0f);
        // The padding sliders are checked only on the preview's offsetX and offsetY fields, not in
        // the preferences.
        assertEquals(7, screen.keyboard.offsetX);
        assertEquals(9, screen.keyboard.offsetY);

        // The shadow starts on with the border-size row hidden; each click on keyShadow toggles
        // the saved flag, the preview's field and that row's visibility together.
        assertTrue(screen.keyboard.shadowEnabled);
        assertEquals(View.GONE, screen.findViewById(R.id.bordersizecontianer).getVisibility());
        screen.findViewById(R.id.keyShadow).performClick();
        assertFalse(prefs.getBoolean(PrefKeys.KEY_SHADOW, true));
        assertFalse(screen.keyboard.shadowEnabled);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bordersizecontianer).getVisibility());
        ((IndicatorSeekBar) screen.findViewById(R.id.key_corner_size)).setProgress(6);
        assertEquals(6, prefs.getInt(PrefKeys.KEY_KEY_STROKE, 0));
        screen.findViewById(R.id.keyShadow).performClick();
        // Turning the shadow back on saves a stroke of 0, and turning it off again saves the 6
        // chosen earlier rather than leaving 0.
        assertEquals(0, prefs.getInt(PrefKeys.KEY_KEY_STROKE, -1));
        screen.findViewById(R.id.keyShadow).performClick();
        assertEquals(6, prefs.getInt(PrefKeys.KEY_KEY_STROKE, 0));
    }

    @Test
    public void touchesBecomeKeysSwipesAndRepeats() {
        ResizeKeyboard screen = Robolectric.setupActivity(ResizeKeyboard.class);
        LatinKeyboardView view = screen.keyboard;
        Recorder recorder = new Recorder();
        view.setOnKeyboardActionListener(recorder);
        List<XmlKeyboard.Key> keys = view.getKeyboard().getKeys();

        XmlKeyboard.Key w = keys.get(1);
        touch(view, MotionEvent.ACTION_DOWN, centreX(w), centreY(w));
        assertTrue(w.pressed);
        touch(view, MotionEvent.ACTION_UP, centreX(w), centreY(w));
        assertFalse(w.pressed);
        // A tap inside one key yields press, key and release in that order, and pressed is true
        // only between the down and the up.
        assertEquals(List.of("press 119", "key 119", "release 119"), recorder.events);

        recorder.events.clear();
        // Pressing at x = 5 lands on q (113), and lifting near the far edge is a rightward swipe:
        // press and release fire for q but no key event, and swipeRight comes last.
        touch(view, MotionEvent.ACTION_DOWN, 5, centreY(w));
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 5, centreY(w));
        assertEquals(List.of("press 113", "release 113", "right"), recorder.events);

        recorder.events.clear();
        XmlKeyboard.Key delete = keys.get(27);
        touch(view, MotionEvent.ACTION_DOWN, centreX(delete), centreY(delete));
        // Holding delete for 500 ms of main-looper time lets the repeat run; exactly three key
        // events for -5 are expected between the press and the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(view, MotionEvent.ACTION_UP, centreX(delete), centreY(delete));
        assertEquals("press -5", recorder.events.get(0));
        assertEquals(3, recorder.events.stream().filter("key -5"::equals).count());
        assertEquals("release -5", recorder.events.get(recorder.events.size() - 1));

        view.setShifted(true);
        // Once the view is shifted, the preview label for w is the upper-case letter.
        assertEquals("W", view.getPreviewLabel(w).toString());
    }
}
