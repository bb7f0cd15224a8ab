package com.drabeto.stylist.keyboard.font.pro.Uitls;

import android.graphics.Color;

/** Turns the colour strings that themes store ("#rrggbb" or "#aarrggbb") into colour ints. */
public class ColorUtils {
    public static int parseColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        return Color.parseColor(color);
    }
}
