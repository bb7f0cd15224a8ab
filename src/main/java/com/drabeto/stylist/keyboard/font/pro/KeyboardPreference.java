/*
 * Preferences hub that shows a banner ad and sends each of seven row buttons to another screen.
 * Six of them open activities for input settings, keyboard size, sound and vibration, theme, the
 * sticker library and ad removal. The feedback row hands a mail request to another app instead.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.stylist.keyboard.font.pro.Stickers.activity.StickerLibrary;
import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeSettingActivity;

public class KeyboardPreference extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Row views looked up in onCreate; their click handlers are attached in setupClickListeners.
     */
    LinearLayout inputPreferenceButton, keyboardSizeButton, soundVibrateButton, themeButton, stickerLibraryButton, sendFeedbackButton, removeAdButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_preference);

        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit();

        AdHelper.loadBanner(this, findViewById(R.id.adView_container));

        inputPreferenceButton = findViewById(R.id.inputPreferenceBtn);
        keyboardSizeButton = findViewById(R.id.keyboardSizeBtn);
        soundVibrateButton = findViewById(R.id.soundandvibrateBtn);
        themeButton = findViewById(R.id.themeBtn);
        stickerLibraryButton = findViewById(R.id.stickerLibraryBtn);
        sendFeedbackButton = findViewById(R.id.sendFeedbackBtn);
        removeAdButton = findViewById(R.id.removeFullScreenAd);

        // Runs after every findViewById above, so each button field is set before a listener is
        // attached to it.
        setupClickListeners();
    }

    private void setupClickListeners() {
        removeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rewarded-video screen that grants the ad-free period.
                startActivity(new Intent(KeyboardPreference.this, DisableAdActivity.class));
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a mailto address from the email string resource, with a subject line
                    // naming the app.
                    intent.setData(Uri.parse("mailto:" + getString(R.string.email)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getString(R.string.app_name));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        inputPreferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(KeyboardPreference.this, InputPreference.class));
            }
        });

        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(KeyboardPreference.this, ThemeSettingActivity.class);
                startActivity(i);
            }
        });

        keyboardSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keyboard size is adjusted on a separate ResizeKeyboard screen.
                Intent i = new Intent(KeyboardPreference.this, ResizeKeyboard.class);
                startActivity(i);
            }
        });

        stickerLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(KeyboardPreference.this, StickerLibrary.class);
                startActivity(i);
            }
        });

        soundVibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(KeyboardPreference.this, VibrateSoundSettings.class);
                startActivity(i);
            }
        });
    }
}
