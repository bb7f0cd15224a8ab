/*
 * Checks that the settings screens and the keyboard share one preference store. Values written
 * through PREFS_NAME under the screens' key constants must come back through PREF_NAME under the
 * keyboard's key constants, with the same types. Some screen keys have two keyboard readers:
 * SELECTED_THEME is read back as both KEY_THEME and KEY_THEME_ID, and CORNER_SIZE as both
 * KEY_KEY_STROKE and KEY_STROKE_WIDTH.
 */
package com.drabeto.stylist.keyboard.font.pro.Uitls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import org.junit.Test;
import com.drabeto.stylist.keyboard.font.pro.AppTest;
import org.robolectric.RuntimeEnvironment;

public class PrefKeysTest extends AppTest {
    @Test
    public void whatTheScreensWriteIsWhatTheKeyboardReads() {
        SharedPreferences screens = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so every value is stored before the reads below. Each put
        // uses the type its getter expects, since SharedPreferences throws ClassCastException when
        // a value is read as another type.
        screens.edit()
                .putInt(PrefKeys.SELECTED_THEME, 7)
                .putLong(PrefKeys.KEY_LAST_SETTINGS_CHANGE, 42L)
                .putInt(PrefKeys.KEYBOARD_SIZE, 180)
                .putFloat(PrefKeys.KEY_RADIUS, 3f)
                .putInt(PrefKeys.CORNER_SIZE, 5)
                .putInt(PrefKeys.HORIZONTAL_PADDING, 6)
                .putInt(PrefKeys.VERTICAL_PADDING, 8)
                .putString(PrefKeys.KEY_SOUND_EFFECT, "wood")
                .putBoolean(PrefKeys.KEY_SOUND_ENABLED, false)
                .putFloat(PrefKeys.KEY_VIBRATION_DURATION, 30f)
                .putBoolean(PrefKeys.KEY_VIBRATION_ENABLED, false)
                .putBoolean(PrefKeys.KEY_SHOW_KEY_PREVIEW, false)
                .putBoolean(PrefKeys.KEY_AUTO_CAPITALIZATION, false)
                .putBoolean(PrefKeys.KEY_SHOW_WORD_SUGGESTION, false)
                .commit();

        // Where a read passes a literal default, that default differs from the value written. A
        // key constant that names another entry therefore fails instead of passing on its default;
        // for example, KEY_THEME defaults to 1 against the written 7.
        SharedPreferences keyboard = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        assertEquals(7, keyboard.getInt(PrefKeys.KEY_THEME, 1));
        assertEquals(7, keyboard.getInt(PrefKeys.KEY_THEME_ID, 1));
        assertEquals(42L, keyboard.getLong(PrefKeys.KEY_THEME_CHANGED_AT, 0));
        assertEquals(180, keyboard.getInt(PrefKeys.KEY_KEYBOARD_HEIGHT, 0));
        assertEquals(3f, keyboard.getFloat(PrefKeys.KEY_KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS), 0f);
        assertEquals(5, keyboard.getInt(PrefKeys.KEY_KEY_STROKE, PrefKeys.DEFAULT_KEY_STROKE));
        assertEquals(5, keyboard.getInt(PrefKeys.KEY_STROKE_WIDTH, PrefKeys.DEFAULT_STROKE_WIDTH));
        assertEquals(6, keyboard.getInt(PrefKeys.KEY_HORIZONTAL_GAP, 0));
        assertEquals(8, keyboard.getInt(PrefKeys.KEY_VERTICAL_GAP, 0));
        assertEquals("wood", keyboard.getString(PrefKeys.KEY_SOUND_NAME, "Basic"));
        assertEquals(false, keyboard.getBoolean(PrefKeys.KEY_SOUND, true));
        assertEquals(30f, keyboard.getFloat(PrefKeys.KEY_VIBRATE_DURATION, 0.2f), 0f);
        assertEquals(false, keyboard.getBoolean(PrefKeys.KEY_VIBRATE, true));
        assertEquals(false, keyboard.getBoolean(PrefKeys.KEY_PREVIEW, true));
        assertEquals(false, keyboard.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZE, true));
        assertEquals(false, keyboard.getBoolean(PrefKeys.KEY_SUGGESTIONS, true));
    }
}
