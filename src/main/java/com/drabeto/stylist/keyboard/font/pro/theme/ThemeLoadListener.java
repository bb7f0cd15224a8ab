/*
 * Callback that receives the themes a ThemeLoadTask fetched, on the main thread.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import dont.do_.Theme;

import java.util.ArrayList;

public interface ThemeLoadListener{
    void onThemesLoaded(ArrayList<Theme> themes);
}
