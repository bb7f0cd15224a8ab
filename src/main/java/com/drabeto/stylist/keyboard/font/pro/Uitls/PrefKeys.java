/*
 * Holds only string and number constants, with no logic. Several constants share one string value,
 * so any of them reads and writes the same preference entry. Code must still use one value type
 * per key, since SharedPreferences stores a single type under each name.
 */
package com.drabeto.stylist.keyboard.font.pro.Uitls;

/**
 * Names of the shared preferences. Where screens and the keyboard use different names for one
 * setting, the names are aliases of one key, so what a screen writes is what the keyboard reads.
 */
public class PrefKeys {
    public static final String PREFS_NAME = "keyboard_prefs";
    /**
     * Both names open the same preferences file.
     */
    public static final String PREF_NAME = PREFS_NAME;

    public static final String SELECTED_THEME = "selected_theme";
    /**
     * The theme is stored as an int id; CustomThemeMaker reads it with getInt, defaulting to 1.
     */
    public static final String KEY_THEME = SELECTED_THEME;
    public static final String KEY_THEME_ID = SELECTED_THEME;

    public static final String LAST_UPDATE = "last_update";
    /**
     * These four aliases of last_update all name one entry, where CustomThemeMaker writes a long
     * timestamp after saving a theme.
     */
    public static final String KEY_LAST_CHANGED = LAST_UPDATE;
    public static final String KEY_LAST_SETTINGS_CHANGE = LAST_UPDATE;
    public static final String LAST_SETTINGS_CHANGE = LAST_UPDATE;
    public static final String KEY_THEME_CHANGED_AT = LAST_UPDATE;

    public static final String KEYBOARD_SIZE = "keyboard_size";
    public static final String KEY_KEYBOARD_HEIGHT = KEYBOARD_SIZE;
    /**
     * This is a separate entry, keyboard_size_name, not an alias of KEYBOARD_SIZE. KEYBOARD_SIZE
     * is read as an int height.
     */
    public static final String KEY_KEYBOARD_SIZE = "keyboard_size_name";

    public static final String KEY_RADIUS = "key_radius";
    public static final String KEY_KEY_RADIUS = KEY_RADIUS;
    /**
     * The radius default is a float, while the border and gap defaults below are ints.
     */
    public static final float DEFAULT_KEY_RADIUS = 10f;
    public static final float DEFAULT_RADIUS = DEFAULT_KEY_RADIUS;

    /**
     * CORNER_SIZE and its three aliases all name the key_border_width entry, and all four defaults
     * are 2.
     */
    public static final String CORNER_SIZE = "key_border_width";
    public static final String KEY_BORDER_WIDTH = CORNER_SIZE;
    public static final String KEY_KEY_STROKE = CORNER_SIZE;
    public static final String KEY_STROKE_WIDTH = CORNER_SIZE;
    public static final int DEFAULT_CORNER_SIZE = 2;
    public static final int DEFAULT_KEY_BORDER_WIDTH = DEFAULT_CORNER_SIZE;
    public static final int DEFAULT_KEY_STROKE = DEFAULT_CORNER_SIZE;
    public static final int DEFAULT_STROKE_WIDTH = DEFAULT_CORNER_SIZE;

    public static final String HORIZONTAL_PADDING = "key_horizontal_gap";
    public static final String KEY_HORIZONTAL_GAP = HORIZONTAL_PADDING;
    public static final int DEFAULT_HORIZONTAL_PADDING = 4;
    public static final int DEFAULT_KEY_HORIZONTAL_GAP = DEFAULT_HORIZONTAL_PADDING;

    public static final String VERTICAL_PADDING = "key_vertical_gap";
    public static final String KEY_VERTICAL_GAP = VERTICAL_PADDING;
    public static final int DEFAULT_VERTICAL_PADDING = 4;
    public static final int DEFAULT_KEY_VERTICAL_GAP = DEFAULT_VERTICAL_PADDING;

    public static final String KEY_SHADOW = "key_shadow";

    /**
     * KEY_SOUND_EFFECT and KEY_SOUND_ENABLED are different entries, each with one alias.
     */
    public static final String KEY_SOUND_EFFECT = "key_sound_name";
    public static final String KEY_SOUND_NAME = KEY_SOUND_EFFECT;
    public static final String KEY_SOUND_ENABLED = "key_sound";
    public static final String KEY_SOUND = KEY_SOUND_ENABLED;
    public static final String KEY_SOUND_VOLUME = "key_sound_volume";

    /**
     * KEY_VIBRATION_DURATION and KEY_VIBRATION_ENABLED are likewise two distinct entries.
     */
    public static final String KEY_VIBRATION_DURATION = "key_vibrate_duration";
    public static final String KEY_VIBRATE_DURATION = KEY_VIBRATION_DURATION;
    public static final String KEY_VIBRATION_ENABLED = "key_vibrate";
    public static final String KEY_VIBRATE = KEY_VIBRATION_ENABLED;

    public static final String KEY_SHOW_KEY_PREVIEW = "key_preview";
    public static final String KEY_PREVIEW = KEY_SHOW_KEY_PREVIEW;
    public static final String KEY_AUTO_CAPITALIZATION = "auto_capitalize";
    public static final String KEY_AUTO_CAPITALIZE = KEY_AUTO_CAPITALIZATION;
    public static final String KEY_SHOW_WORD_SUGGESTION = "suggestions";
    public static final String KEY_SUGGESTIONS = KEY_SHOW_WORD_SUGGESTION;
}
