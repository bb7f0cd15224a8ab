/*
 * Checks the theme store from ThemeDatabaseHelper.getInstance once StartupScreen has been
 * launched, when it holds the two default themes the asserts expect: White (id 1) and Black (id
 * 2). New rows are copies of White with another name and author. The checks cover the defaults'
 * full colour sets, rejection of a duplicate name and author, type lookups with favourites,
 * updates in place, deletion, and whether a cursor opened by the helper is left unclosed.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabeto.stylist.keyboard.font.pro.AppTest;
import com.drabeto.stylist.keyboard.font.pro.StartupScreen;
import dont.do_.Theme;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

public class ThemeDatabaseHelperTest extends AppTest {
    private ThemeDatabaseHelper db;

    @Before
    public void seedAsTheLauncherDoes() {
        db = ThemeDatabaseHelper.getInstance(Robolectric.setupActivity(StartupScreen.class));
    }

    /** A copy of the White theme under another name and author. */
    private Theme copy(String name, String author) {
        // The type of the new row comes from insertTheme's argument, not from the copied type
        // field; the last test reads "userTheme" back from such a copy.
        Theme theme = db.getTheme(1);
        theme.name = name;
        theme.author = author;
        return theme;
    }

    @Test
    public void defaultThemesKeepEveryColourAndNoDuplicateIsStored() {
        Theme white = db.getTheme(1);
        assertEquals("White", white.name);
        assertEquals("X Droid", white.author);
        assertEquals("#e7e8ea", white.backgroundColor);
        assertNull(white.backgroundImage);
        assertEquals("white", white.preview);
        assertEquals("true", white.shadow);
        assertEquals("255", white.alpha);
        assertEquals("#feffff", white.normalKey.normalColor);
        assertEquals("#dfe0e4", white.normalKey.pressedColor);
        assertEquals("#bdbdbd", white.normalKey.borderColor);
        assertEquals("#2b2b2b", white.normalKey.textColor);
        assertEquals("#b6b6b6", white.normalKey.subTextColor);
        assertEquals("#717276", white.specialKey.textColor);
        assertEquals("#b5b5b6", white.enterKey.normalColor);
        assertEquals("#feffff", white.previewColors.backgroundColor);
        assertEquals("defaultTheme", white.type);
        assertFalse(white.favorite);
        assertEquals("#1e1e28", db.getTheme(2).backgroundColor);

        // This copy has White's own name and author, and the ALL count staying at 2 shows that
        // insertTheme stores nothing for a duplicate pair.
        db.insertTheme(copy("White", "X Droid"), "userTheme");
        assertEquals(2, db.getThemesByType("ALL").size());

        // An id with no row gives a Theme whose fields, nested key colours included, are null, not
        // a null Theme, so a missing row shows as a null field.
        Theme missing = db.getTheme(99);
        assertNull(missing.id);
        assertNull(missing.normalKey.normalColor);
        assertTrue(db.isThemeSavedByNameAndAuthor("White", "X Droid"));
        // ShadowCloseGuard collects CloseGuard reports of objects that were never closed. A stack
        // naming both AbstractCursor and ThemeDatabaseHelper means a cursor the helper opened was
        // left open, and that stack becomes the failure message.
        for (Throwable unclosed : ShadowCloseGuard.getErrors()) {
            String opened = java.util.Arrays.toString(unclosed.getStackTrace());
            assertFalse(opened, opened.contains("AbstractCursor") && opened.contains("ThemeDatabaseHelper"));
        }
    }

    @Test
    public void userThemesWithFavouritesNewestFirstAndPlainTypes() throws Exception {
        db.insertTheme(copy("Sea", "me"), "userTheme");
        db.insertTheme(copy("Sun", "web"), "onlineTHEME");
        // The pause of more than a second makes the favourite fall in a later second than both
        // inserts.
        Thread.sleep(1100);
        // Id 4 is Sun, because the defaults hold ids 1 and 2 and Sea took 3. The asserts show that
        // "userTheme" lists the user's themes plus favourites of any type, newest first, while
        // "onlineTHEME" and "ALL" still count Sun by its own type.
        db.setFavorite("4", true);

        ArrayList<Theme> user = db.getThemesByType("userTheme");
        assertEquals(2, user.size());
        assertEquals("Sun", user.get(0).name);
        assertTrue(user.get(0).favorite);
        assertEquals("Sea", user.get(1).name);
        assertEquals(1, db.getThemesByType("onlineTHEME").size());
        assertEquals(2, db.getThemesByType("defaultTheme").size());
        assertEquals(4, db.getThemesByType("ALL").size());

        db.setFavorite("4", false);
        assertEquals(1, db.getThemesByType("userTheme").size());
    }

    @Test
    public void updatesTheSameRowAndDeletesByName() {
        db.insertTheme(copy("Sea", "me"), "userTheme");
        Theme sea = db.getTheme(3);
        sea.backgroundColor = "#123456";
        sea.normalKey.textColor = "#ff0000";
        // The row is rewritten in place: nested key colours persist, and the type set at insert is
        // kept.
        db.updateTheme(sea);
        Theme again = db.getTheme(3);
        assertEquals("#123456", again.backgroundColor);
        assertEquals("#ff0000", again.normalKey.textColor);
        assertEquals("userTheme", again.type);

        assertTrue(db.deleteTheme(again));
        assertFalse(db.isThemeSavedByNameAndAuthor("Sea", "me"));
        // The row is already gone, so a second delete returns false.
        assertFalse(db.deleteTheme(again));
    }
}
