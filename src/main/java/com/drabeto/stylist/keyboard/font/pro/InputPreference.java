/*
 * Settings screen with three switches for key preview, word suggestions and auto capitalization.
 * Each switch starts from a boolean in the shared preferences file, defaulting to true when the
 * key is absent. Every change is committed at once, together with a current-time timestamp under
 * KEY_LAST_SETTINGS_CHANGE. The screen also shows a banner ad and has a back button that finishes
 * it.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.CustomSwitch;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;

public class InputPreference extends AppCompatActivity {
    private SharedPreferences prefs;
    ImageView backButton;
    CustomSwitch keyPreviewSwitch, wordSuggestionSwitch, autoCapitalizationSwitch;

    private boolean autoCapitalizationEnabled, keyPreviewEnabled, wordSuggestionEnabled;

    /**
     * A single editor shared by all three listeners; each commit writes whatever was put on it so
     * far.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_preference);

        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AdHelper.loadBanner(this, findViewById(R.id.adView_container));

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keyPreviewSwitch = findViewById(R.id.show_key_preview_tick);
        wordSuggestionSwitch = findViewById(R.id.show_word_suggestion_tick);
        autoCapitalizationSwitch = findViewById(R.id.auto_capitalization_tick);

        // All three settings default to true when the stored preference is absent.
        keyPreviewEnabled = prefs.getBoolean(PrefKeys.KEY_SHOW_KEY_PREVIEW, true);
        autoCapitalizationEnabled = prefs.getBoolean(PrefKeys.KEY_AUTO_CAPITALIZATION, true);
        wordSuggestionEnabled = prefs.getBoolean(PrefKeys.KEY_SHOW_WORD_SUGGESTION, true);

        // Initial states are applied before the change listeners are registered below.
        autoCapitalizationSwitch.setChecked(autoCapitalizationEnabled);
        keyPreviewSwitch.setChecked(keyPreviewEnabled);
        wordSuggestionSwitch.setChecked(wordSuggestionEnabled);

        wordSuggestionSwitch.setOnChangeListner(new CustomSwitch.OnChangeListener() {
            @Override
            public void onChange(boolean isChecked) {
                wordSuggestionEnabled = isChecked;
                prefsEditor.putBoolean(PrefKeys.KEY_SHOW_WORD_SUGGESTION, wordSuggestionEnabled);
                prefsEditor.commit();
                // The timestamp goes through a separate editor, so it is committed whether or not
                // the boolean commit above changed anything.
                prefs.edit().putLong(PrefKeys.KEY_LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();
            }
        });

        keyPreviewSwitch.setOnChangeListner(new CustomSwitch.OnChangeListener() {
            @Override
            public void onChange(boolean isChecked) {
                keyPreviewEnabled = isChecked;
                prefsEditor.putBoolean(PrefKeys.KEY_SHOW_KEY_PREVIEW, keyPreviewEnabled);
                prefsEditor.commit();
                prefs.edit().putLong(PrefKeys.KEY_LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();
            }
        });

        autoCapitalizationSwitch.setOnChangeListner(new CustomSwitch.OnChangeListener() {
            @Override
            public void onChange(boolean isChecked) {
                autoCapitalizationEnabled = isChecked;
                prefsEditor.putBoolean(PrefKeys.KEY_AUTO_CAPITALIZATION, autoCapitalizationEnabled);
                prefsEditor.commit();
                prefs.edit().putLong(PrefKeys.KEY_LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();
            }
        });

        // Stamps the settings-change time every time this screen opens, even if no switch is
        // touched.
        prefs.edit().putLong(PrefKeys.KEY_LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();
    }
}
