/*
 * Shows one stored theme, chosen by the "ThemeID" extra, with its name, author and preview image,
 * and lets the user apply, edit or delete it. onCreate does all the work: it reads the theme from
 * the ThemeDatabaseHelper singleton, hides edit and delete for "defaultTheme" and "onlineTHEME"
 * rows, and wires the buttons. Applying or deleting writes the selected-theme id and a last-update
 * timestamp to SharedPreferences, and then the activity finishes. An interstitial ad is loaded at
 * start, shown on apply if it is ready, and reloaded each time it closes.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import dont.do_.Theme;

import java.io.IOException;
import java.io.InputStream;

public class ThemePreview extends AppCompatActivity {
    CardView applyThemeCard,editThemeCard,deleteThemeCard,themeInfoCard;
    ImageView backButton;
    ImageView previewImage;
    TextView themeNameView,themeAuthorView;
    InterstitialAd interstitialAd;
    /**
     * themeId is the theme on screen; currentThemeId is the selected theme as read once at open,
     * and the delete handler compares the two.
     */
    int themeId,currentThemeId;
    Theme selectedTheme;
    ThemeDatabaseHelper themeRepository;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);
        themeRepository = ThemeDatabaseHelper.getInstance(this);
        prefs = this.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // This one editor serves the apply handler, while the delete handler opens fresh editors
        // through prefs.edit().
        prefsEditor = prefs.edit();
        backButton = findViewById(R.id.back);
        previewImage = findViewById(R.id.keyboardThemePreview);
        themeNameView = findViewById(R.id.theme_Name);
        themeAuthorView = findViewById(R.id.theme_Author);
        themeInfoCard = findViewById(R.id.themeInfoLayout);

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interestial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again after each close keeps an ad ready for the next apply tap.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        FrameLayout frameLayout = findViewById(R.id.adView_container);
        AdHelper.loadBanner(this, frameLayout);


        // Falls back to 1 when nothing is stored, the same id that delete writes back when it
        // removes the active theme.
        currentThemeId = prefs.getInt(PrefKeys.SELECTED_THEME, 1);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyThemeCard = findViewById(R.id.applyTheme);
        editThemeCard = findViewById(R.id.edit_Theme);
        deleteThemeCard = findViewById(R.id.delete_Theme);

        Intent intent = getIntent();
        // The extra must be present as a String holding a decimal integer, for example "12" gives
        // id 12; a missing bundle or non-numeric text makes this line throw.
        themeId = Integer.parseInt(intent.getExtras().getString("ThemeID"));

        // The result is used with no null check, so the id must match a stored theme.
        selectedTheme = themeRepository.getTheme(themeId);
        // Built-in and downloaded themes can't be edited or deleted here and get the info card
        // instead; any other type gets edit and delete but no info card.
        if (selectedTheme.type.equals("defaultTheme") || selectedTheme.type.equals("onlineTHEME")) {
            editThemeCard.setVisibility(View.GONE);
            deleteThemeCard.setVisibility(View.GONE);
            themeInfoCard.setVisibility(View.VISIBLE);
        } else {
            themeInfoCard.setVisibility(View.GONE);
        }

        themeNameView.setText(selectedTheme.name);
        themeAuthorView.setText(selectedTheme.author);

        try {
            // A null preview leaves the image view as the layout defines it.
            if (selectedTheme.preview != null) {
                // "white" and "black" are keywords for bundled asset images; any other value goes
                // to Glide as its load model.
                if (selectedTheme.preview.equals("white")) {
                    // get input stream
                    try (InputStream ims = getAssets().open("white.jpg")) {
                        // load image as Drawable
                        Drawable d = Drawable.createFromStream(ims, null);
                        // set image to ImageView
                        previewImage.setImageDrawable(d);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (selectedTheme.preview.equals("black")) {
                    // get input stream
                    try (InputStream ims = getAssets().open("black.jpg")) {
                        // load image as Drawable
                        Drawable d = Drawable.createFromStream(ims, null);
                        // set image to ImageView
                        previewImage.setImageDrawable(d);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    RequestBuilder<Drawable> request = Glide.with(ThemePreview.this).load(selectedTheme.preview);
                    request.addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("Loaded", dataSource.name());
                            // The listener sets the drawable itself, because submit() loads into a
                            // detached target rather than into previewImage; returning false lets
                            // Glide finish its normal handling.
                            previewImage.setImageDrawable(drawable);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the launcher icon fills the preview.
                            previewImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                            return false;
                        }

                    });
                    request.submit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        deleteThemeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timestamp is written with commit(), so it is on disk before the row is
                // deleted.
                prefs.edit().putLong(PrefKeys.LAST_UPDATE, System.currentTimeMillis()).commit();

                themeRepository.deleteTheme(selectedTheme);
                // If the deleted theme was the active one when this screen opened, the selection
                // goes back to id 1 so it no longer names a deleted row.
                if (currentThemeId == themeId) {
                    prefs.edit().putInt(PrefKeys.SELECTED_THEME, 1).commit();
                }
                finish();

            }

        });


        editThemeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemePreview.this, CustomThemeMaker.class);
                // This screen finishes after starting the editor, so going back from the editor
                // skips this preview.
                intent.putExtra("EditThemeID", selectedTheme.id);
                startActivity(intent);
                finish();
            }

        });

        applyThemeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is applied whether or not an ad was ready, and finish() runs right
                // after, so the ad appears over the screen below.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

                // The stored id is text that must parse as an integer, for example "7" becomes 7.
                prefsEditor.putInt(PrefKeys.SELECTED_THEME, Integer.parseInt(selectedTheme.id));
                prefsEditor.commit(); // applying the selected theme for the ime
                // A second commit on the same editor records when the change happened.
                prefsEditor.putLong(PrefKeys.LAST_UPDATE, System.currentTimeMillis()).commit();

                Toast.makeText(ThemePreview.this,"Theme Applied Successfully...", Toast.LENGTH_LONG).show();
                finish();
            }

        });


    }


}
