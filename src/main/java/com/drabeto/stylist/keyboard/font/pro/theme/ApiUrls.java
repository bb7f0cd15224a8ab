/*
 * Holds the remote endpoints for the theme list, theme preview images, sticker packs and GIF
 * search as public static fields that are not final, so any code can reassign them.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

public class ApiUrls {
    public static String themesJsonUrl = "https://api.sample-host.example/Keyboard/Themes/themes.json";
    public static String themePreviewBaseUrl = "https://api.sample-host.example/Keyboard/Themes/theme_preview/";
    public static String stickerPacksJsonUrl = "https://api.sample-host.example/Keyboard/Stickers/packs.json";
    public static String gifSearchUrl = "https://api.sample-host.example/Keyboard/Gifs/search";
}
