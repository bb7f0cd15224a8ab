/*
 * An activity that loads a Theme from ThemeDatabaseHelper, lets the user recolour its parts from a
 * fixed palette and writes it back. Every swatch tap goes through setColour, which changes one
 * field of the shared theme object and reapplies it to the preview LatinKeyboardView. save takes
 * the name from the text field and draws the preview into a PNG under files/themes_preview,
 * storing its path in the theme. It then updates or inserts the theme, depending on whether an id
 * came in.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.stylist.keyboard.font.pro.ActionKeyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.LatinKeyboardView;
import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.StartupScreen;
import com.drabeto.stylist.keyboard.font.pro.Uitls.ColorUtils;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dont.do_.Theme;

/**
 * Makes a theme, or edits the one named by the extra EditThemeID: the name and the colours are set
 * while a preview keyboard shows them, and Save stores the theme with a picture of the preview.
 */
public class CustomThemeMaker extends AppCompatActivity {
    /**
     * The order of PARTS must match the cases of setColour: index 0 is the background and index 6
     * is the enter-key text.
     */
    static final String[] PARTS = {"Background", "Keys", "Key text", "Special keys", "Special key text", "Enter key", "Enter key text"};
    static final String[] PALETTE = {"#ffffff", "#e7e8ea", "#9e9e9e", "#393941", "#1e1e28", "#e53935", "#fb8c00", "#fdd835", "#43a047", "#1e88e5", "#8e24aa", "#d81b60"};

    LatinKeyboardView keyboard;
    EditText nameField;
    Theme theme;
    boolean editing;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_theme_maker);
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        ThemeDatabaseHelper themeRepository = ThemeDatabaseHelper.getInstance(this);
        // The id arrives as a string and is parsed with Integer.parseInt; whether it is present
        // alone decides between update and insert in save.
        String editId = getIntent().getStringExtra("EditThemeID");
        editing = editId != null;
        // A new theme starts from the colours of the theme in use.
        theme = themeRepository.getTheme(editing ? Integer.parseInt(editId) : prefs.getInt(PrefKeys.SELECTED_THEME, 1));
        if (!editing) {
            // Clearing the id and the background image turns the copy into a new theme that keeps
            // the source's colours.
            theme.id = null;
            theme.name = "My Theme";
            theme.author = "Me";
            theme.backgroundImage = null;
        }

        nameField = findViewById(R.id.theme_name_input);
        nameField.setText(theme.name);
        // The stored height, or StartupScreen's computed default, goes into FancyKeyboard's static
        // field before the preview keyboard is set.
        FancyKeyboard.keyboardSize = prefs.getInt(PrefKeys.KEYBOARD_SIZE, StartupScreen.computeKeyboardHeight(this, 1));
        keyboard = findViewById(R.id.keyboard);
        keyboard.setKeyboard(new ActionKeyKeyboard(this, R.xml.fancy_medium));
        keyboard.setKeyBoardTheme(theme);

        LinearLayout rows = findViewById(R.id.colour_rows);
        // Swatches are 28 dp squares, but their 2 px margins are not scaled by density.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        for (int part = 0; part < PARTS.length; part++) {
            TextView label = new TextView(this);
            label.setText(PARTS[part]);
            rows.addView(label);
            LinearLayout swatches = new LinearLayout(this);
            for (final String colour : PALETTE) {
                View swatch = new View(this);
                swatch.setBackgroundColor(ColorUtils.parseColor(colour));
                // The loop index is copied into a final local because the anonymous listener can
                // capture only effectively final locals; each swatch thus keeps its own part and
                // colour.
                final int target = part;
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setColour(target, colour);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(2, 2, 2, 2);
                swatches.addView(swatch, params);
            }
            rows.addView(swatches);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Sets the colour of one part (an index of PARTS) and shows it on the preview. */
    void setColour(int part, String colour) {
        switch (part) {
            case 0: theme.backgroundColor = colour; break;
            case 1: theme.normalKey.normalColor = colour; break;
            case 2: theme.normalKey.textColor = colour; break;
            case 3: theme.specialKey.normalColor = colour; break;
            case 4: theme.specialKey.textColor = colour; break;
            case 5: theme.enterKey.normalColor = colour; break;
            // The default branch covers part 6, the enter-key text.
            default: theme.enterKey.textColor = colour; break;
        }
        keyboard.setKeyBoardTheme(theme);
    }

    void save() {
        theme.name = nameField.getText().toString();
        // The bitmap is at least 1x1 because createBitmap rejects a zero size, which the preview
        // has if it was never laid out.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, keyboard.getWidth()), Math.max(1, keyboard.getHeight()), Bitmap.Config.ARGB_8888);
        keyboard.draw(new Canvas(picture));
        File folder = new File(getFilesDir(), "themes_preview");
        folder.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        File file = new File(folder, "user_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Set only after compress, inside the try; if writing fails, preview keeps whatever it
            // held.
            theme.preview = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ThemeDatabaseHelper themeRepository = ThemeDatabaseHelper.getInstance(this);
        if (editing) {
            themeRepository.updateTheme(theme);
        } else {
            themeRepository.insertTheme(theme, "userTheme");
        }
        // commit writes synchronously, so the new LAST_UPDATE time is stored before the activity
        // finishes.
        prefs.edit().putLong(PrefKeys.LAST_UPDATE, System.currentTimeMillis()).commit();
        finish();
    }
}
