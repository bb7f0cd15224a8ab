package com.drabeto.stylist.keyboard.font.pro.Uitls;

/** What the keyboard is set to while it runs. */
public class KeyboardState {
    /** The index of the chosen font in the font list; -1 types plain text. */
    public static int selectedFont = -1;
    /** The GIF search query; empty lists every GIF. */
    public static String gifQuery = "";
}
