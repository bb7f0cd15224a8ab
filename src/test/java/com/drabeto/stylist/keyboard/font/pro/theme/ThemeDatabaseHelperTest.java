package com.drabeto.stylist.keyboard.font.pro.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import dont.do_.Theme;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeDatabaseHelperTest {
    private ThemeDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field instance = ThemeDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = ThemeDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static Theme theme(String name, String author, String color) {
        Theme theme = new Theme();
        theme.name = name;
        theme.author = author;
        theme.backgroundColor = color;
        theme.preview = name.toLowerCase();
        theme.shadow = "true";
        theme.alpha = "255";
        theme.normalKey.normalColor = "#feffff";
        theme.normalKey.pressedColor = "#dfe0e4";
        theme.normalKey.borderColor = "#bdbdbd";
        theme.normalKey.textColor = "#2b2b2b";
        theme.normalKey.subTextColor = "#b6b6b6";
        theme.specialKey.normalColor = "#dfe0e4";
        theme.specialKey.pressedColor = "#eeeff1";
        theme.specialKey.borderColor = "#bdbdbd";
        theme.specialKey.textColor = "#717276";
        theme.enterKey.normalColor = "#b5b5b6";
        theme.enterKey.pressedColor = "#eeeff1";
        theme.enterKey.borderColor = "#bdbdbd";
        theme.enterKey.textColor = "#717276";
        theme.previewColors.backgroundColor = "#feffff";
        theme.previewColors.borderColor = "#bdbdbd";
        theme.previewColors.textColor = "#2b2b2b";
        return theme;
    }

    @Test
    public void storesEveryColourOnceAndReadsItBackById() {
        db.insertTheme(theme("White", "X Droid", "#e7e8ea"), "defaultTheme");
        db.insertTheme(theme("White", "X Droid", "#000000"), "defaultTheme");
        assertEquals(1, db.getThemesByType("ALL").size());

        Theme white = db.getTheme(1);
        assertEquals("White", white.name);
        assertEquals("X Droid", white.author);
        assertEquals("#e7e8ea", white.backgroundColor);
        assertNull(white.backgroundImage);
        assertEquals("white", white.preview);
        assertEquals("255", white.alpha);
        assertEquals("#b6b6b6", white.normalKey.subTextColor);
        assertEquals("#717276", white.specialKey.textColor);
        assertEquals("#b5b5b6", white.enterKey.normalColor);
        assertEquals("#2b2b2b", white.previewColors.textColor);
        assertEquals("defaultTheme", white.type);
        assertFalse(white.favorite);

        Theme missing = db.getTheme(99);
        assertNull(missing.id);
        assertNull(missing.normalKey.normalColor);
    }

    @Test
    public void listsByTypeWithUserThemesAndFavouritesNewestFirst() throws Exception {
        db.insertTheme(theme("White", "X Droid", "#e7e8ea"), "defaultTheme");
        db.insertTheme(theme("Sea", "me", "#0000ff"), "userTheme");
        db.insertTheme(theme("Sun", "web", "#ffff00"), "onlineTHEME");
        Thread.sleep(1100);
        db.setFavorite("3", true);

        ArrayList<Theme> user = db.getThemesByType("userTheme");
        assertEquals(2, user.size());
        assertEquals("Sun", user.get(0).name);
        assertTrue(user.get(0).favorite);
        assertEquals("Sea", user.get(1).name);
        assertEquals(1, db.getThemesByType("onlineTHEME").size());
        assertEquals(3, db.getThemesByType("ALL").size());

        db.setFavorite("3", false);
        assertEquals(1, db.getThemesByType("userTheme").size());
    }

    @Test
    public void updatesTheSameRowAndDeletesByName() {
        db.insertTheme(theme("Sea", "me", "#0000ff"), "userTheme");
        Theme sea = db.getTheme(1);
        sea.backgroundColor = "#123456";
        sea.normalKey.textColor = "#ff0000";
        db.updateTheme(sea);
        Theme again = db.getTheme(1);
        assertEquals("#123456", again.backgroundColor);
        assertEquals("#ff0000", again.normalKey.textColor);
        assertEquals("userTheme", again.type);

        assertTrue(db.deleteTheme(again));
        assertFalse(db.isThemeSavedByNameAndAuthor("Sea", "me"));
        assertFalse(db.deleteTheme(again));
    }
}
