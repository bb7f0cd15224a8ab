/*
 * Drives the theme screens against the theme store and the PREFS_NAME preferences. The screens
 * covered are the theme list with its default and online sections, the preview that applies, edits
 * or deletes a theme, and the custom theme maker. Each check reads results back from the store,
 * the preferences or the started intent. A theme is passed between screens as a string extra
 * "ThemeID", which preview() sets the same way.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.drabeto.stylist.keyboard.font.pro.AppTest;
import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.StartupScreen;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import dont.do_.Theme;
import java.io.File;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ThemeScreensTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ThemeDatabaseHelper db;
    private SharedPreferences prefs;

    @Before
    public void seedThemes() {
        db = ThemeDatabaseHelper.getInstance(Robolectric.setupActivity(StartupScreen.class));
        prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }


    /**
     * The list must be laid out first, because a RecyclerView has no child views until layout.
     */
    private static String nameAt(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.theme_name)).getText().toString();
    }

    /**
     * setup() runs the activity through its start so its views are bound before the checks.
     */
    private ThemePreview preview(String id) {
        return Robolectric.buildActivity(ThemePreview.class, new Intent(app, ThemePreview.class).putExtra("ThemeID", id)).setup().get();
    }

    @Test
    public void listsDefaultAndOnlineThemesAndLongPressTogglesAFavourite() throws Exception {
        ThemeSettingActivity screen = Robolectric.setupActivity(ThemeSettingActivity.class);
        // The online themes arrive asynchronously and end up in the theme store; the wait ends
        // once three are stored.
        idleUntil(() -> db.getThemesByType("onlineTHEME").size() == 3);
        RecyclerView defaults = screen.findViewById(R.id.default_theme_recycler);
        RecyclerView online = screen.findViewById(R.id.theme_recyclerView);
        layOut(defaults);
        layOut(online);
        assertEquals(2, defaults.getAdapter().getItemCount());
        assertEquals("White", nameAt(defaults, 0));
        assertEquals(3, online.getAdapter().getItemCount());
        assertEquals("Ocean", nameAt(online, 0));
        // The first online theme's preview field is a path to a file on the device that has
        // content.
        assertTrue(new File(db.getThemesByType("onlineTHEME").get(0).preview).length() > 0);

        // A second launch must not store the online themes again, so the count stays at 3.
        Robolectric.setupActivity(ThemeSettingActivity.class);
        idleUntil(() -> false);
        assertEquals(3, db.getThemesByType("onlineTHEME").size());

        // A long-press marks Ocean as a favourite. myThemes then makes the same RecyclerView show
        // the user list, where Ocean appears with its theme_favorite mark visible.
        online.getChildAt(0).performLongClick();
        idleUntil(() -> false);
        screen.findViewById(R.id.myThemes).performClick();
        layOut(online);
        assertEquals(1, online.getAdapter().getItemCount());
        assertEquals("Ocean", nameAt(online, 0));
        assertEquals(View.VISIBLE, online.getChildAt(0).findViewById(R.id.theme_favorite).getVisibility());
        // A second long-press removes the favourite, which leaves no user theme.
        online.getChildAt(0).performLongClick();
        assertEquals(0, db.getThemesByType("userTheme").size());

        defaults.getChildAt(1).performClick();
        // Row 0 of the defaults is White and row 1 is Black, so the preview starts with ThemeID
        // "2".
        assertEquals("2", shadowOf(screen).getNextStartedActivity().getStringExtra("ThemeID"));
    }

    @Test
    public void previewAppliesADefaultTheme() {
        ThemePreview screen = preview("2");
        assertEquals("Black", ((TextView) screen.findViewById(R.id.theme_Name)).getText().toString());
        assertEquals("X Droid", ((TextView) screen.findViewById(R.id.theme_Author)).getText().toString());
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.keyboardThemePreview)).getDrawable() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.delete_Theme).getVisibility());
        screen.findViewById(R.id.applyTheme).performClick();
        // Applying writes the id under KEY_THEME and a time above zero under KEY_THEME_CHANGED_AT,
        // and both are read here through the PREFS_NAME handle.
        assertEquals(2, prefs.getInt(PrefKeys.KEY_THEME, 1));
        assertTrue(prefs.getLong(PrefKeys.KEY_THEME_CHANGED_AT, 0) > 0);
        assertTrue(screen.isFinishing());
    }

    /**
     * Part n's swatches are the children of child 2n+1 of colour_rows, so part 0 uses child 1 and
     * part 2 uses child 5.
     */
    private static void pick(CustomThemeMaker maker, int part, int colour) {
        ViewGroup rows = maker.findViewById(R.id.colour_rows);
        ((ViewGroup) rows.getChildAt(part * 2 + 1)).getChildAt(colour).performClick();
    }

    @Test
    public void makesEditsAppliesAndDeletesAUserTheme() {
        CustomThemeMaker maker = Robolectric.setupActivity(CustomThemeMaker.class);
        ((EditText) maker.findViewById(R.id.theme_name_input)).setText("Mine");
        pick(maker, 0, 9);
        pick(maker, 1, 5);
        // The keyboard view is recoloured at once. Swatch 9 of part 0 is #1e88e5, which shows as
        // the opaque ARGB value 0xff1e88e5.
        assertEquals(0xff1e88e5, ((android.graphics.drawable.ColorDrawable) maker.keyboard.getBackground()).getColor());
        maker.findViewById(R.id.save_theme).performClick();
        assertTrue(maker.isFinishing());

        ArrayList<Theme> mine = db.getThemesByType("userTheme");
        assertEquals(1, mine.size());
        Theme saved = mine.get(0);
        assertEquals("Mine", saved.name);
        assertEquals("#1e88e5", saved.backgroundColor);
        // Part 1, swatch 5, sets the normal key colour. The untouched text colour is #2b2b2b, the
        // same as White's.
        assertEquals("#e53935", saved.normalKey.normalColor);
        assertEquals("#2b2b2b", saved.normalKey.textColor);
        assertTrue(new File(saved.preview).length() > 0);

        ThemePreview screen = preview(saved.id);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_Theme).getVisibility());
        screen.findViewById(R.id.edit_Theme).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // The editor is built from the exact intent the edit button started, so it opens on the
        // saved theme.
        CustomThemeMaker editor = Robolectric.buildActivity(CustomThemeMaker.class, edit).setup().get();
        pick(editor, 2, 0);
        editor.findViewById(R.id.save_theme).performClick();
        // Saving from the editor rewrites the same row. The text colour becomes swatch 0 of part
        // 2, #ffffff, while the earlier key colour, the userTheme type and the single row all
        // remain.
        Theme edited = db.getTheme(Integer.parseInt(saved.id));
        assertEquals("#ffffff", edited.normalKey.textColor);
        assertEquals("#e53935", edited.normalKey.normalColor);
        assertEquals("userTheme", edited.type);
        assertEquals(1, db.getThemesByType("userTheme").size());

        screen = preview(saved.id);
        screen.findViewById(R.id.applyTheme).performClick();
        // SELECTED_THEME names the same entry as the KEY_THEME read earlier, as PrefKeysTest
        // shows.
        assertEquals(Integer.parseInt(saved.id), prefs.getInt(PrefKeys.SELECTED_THEME, 1));
        screen = preview(saved.id);
        screen.findViewById(R.id.delete_Theme).performClick();
        // Deleting the applied theme resets the selection to 1. The default of 0 passed here
        // proves that the 1 is stored and is not a fallback.
        assertNull(db.getTheme(Integer.parseInt(saved.id)).name);
        assertEquals(1, prefs.getInt(PrefKeys.SELECTED_THEME, 0));
    }
}
