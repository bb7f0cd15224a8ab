/*
 * Loads font definitions from the fonts.json asset once, in the constructor, into a list of maps
 * with "name" and "fontvalue" entries. getFontNames returns the names in the same order, so a
 * name's index also indexes getFontList. convert is static and maps text through a single
 * fontvalue string.
 */
package com.drabeto.stylist.keyboard.font.pro.Uitls;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fancy fonts of the fonts.json asset. Each font has a name and a fontvalue: its 62 letters
 * and digits, in the order a-z, A-Z, 0-9.
 */
public class FontManager {
    private final ArrayList<HashMap<String, String>> fonts = new ArrayList<>();

    public FontManager(Context context) {
        // Any read or parse error is only printed, and the fonts parsed before it stay in the
        // list.
        try {
            JSONArray array = new JSONArray(FileUtils.readText(context.getAssets().open("fonts.json")));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                HashMap<String, String> font = new HashMap<>();
                font.put("name", o.getString("name"));
                font.put("fontvalue", o.getString("fontvalue"));
                fonts.add(font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<HashMap<String, String>> getFontList() {
        return fonts;
    }

    public ArrayList<String> getFontNames() {
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> font : fonts) {
            names.add(font.get("name"));
        }
        return names;
    }

    /** Writes the letters and digits of text in the font; other characters stay as they are. */
    public static String convert(String fontvalue, String text) {
        // The font is split by code point, so a glyph outside the Basic Multilingual Plane counts
        // as one entry.
        int[] glyphs = fontvalue.codePoints().toArray();
        StringBuilder converted = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = -1;
            // Example indexes: 'c' gives 2, 'B' gives 26 + 1 = 27 and '7' gives 52 + 7 = 59. If
            // fontvalue has no glyph at that index, the character is kept as is.
            if (c >= 'a' && c <= 'z') {
                index = c - 'a';
            } else if (c >= 'A' && c <= 'Z') {
                index = 26 + c - 'A';
            } else if (c >= '0' && c <= '9') {
                index = 52 + c - '0';
            }
            if (index >= 0 && index < glyphs.length) {
                converted.appendCodePoint(glyphs[index]);
            } else {
                converted.append(c);
            }
        }
        return converted.toString();
    }
}
