/*
 * Lets the user tune the keyboard's look on a live preview: height, key radius, corner size,
 * horizontal and vertical padding, and key shadow. Each control writes its value to the shared
 * preferences file at once with commit, and the preview is refreshed right after. A height change
 * also sets the static FancyKeyboard.keyboardSize and rebuilds the preview keyboard, while the
 * other controls only redraw the existing keys. The screen registers itself as the preview's
 * action listener but ignores every key event, so typing on the preview does nothing.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.KeyboardCallbacks;
import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.CustomSwitch;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

public class ResizeKeyboard extends AppCompatActivity implements KeyboardCallbacks.ColorChangeListener
{

    /**
     * Preview keyboard, built once in onCreate and built again on every height change.
     */
    LatinKeyboardView keyboard;
    IndicatorSeekBar keyboardSizeSeekBar;
    ImageView backButton;

    IndicatorSeekBar radiusSeekBar , cornerSizeSeekBar;
    IndicatorSeekBar horizontalPaddingSeekBar, verticalPaddingSeekBar;
    CustomSwitch shadowSwitch;

    LinearLayout borderContainer, dragger;
    /**
     * One editor from prefs, reused by every listener; commit writes synchronously, so each value
     * is stored before the preview is refreshed.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read from preferences in onCreate; the padding values only set the sliders' start positions,
     * while cornerSize also holds the border value while the shadow hides the corner slider.
     */
    int horizontalPadding, verticalPadding, cornerSize;

    /**
     * Mirrors the KEY_SHADOW preference, which counts as true when nothing is stored.
     */
    boolean shadow = true;
    private SharedPreferences prefs;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resize_keyboard);
        dragger = findViewById(R.id.dragger);
        AdHelper.loadBanner(ResizeKeyboard.this, findViewById(R.id.adView_container));
        prefs = getSharedPreferences( PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        editor  = prefs.edit();
        radiusSeekBar = findViewById(R.id.key_radius);
        cornerSizeSeekBar = findViewById(R.id.key_corner_size);
        horizontalPaddingSeekBar = findViewById(R.id.key_horizontal_padding_seekbar);
        verticalPaddingSeekBar = findViewById(R.id.key_verticle_padding_seekbar);
        shadowSwitch = findViewById(R.id.keyShadow);
        borderContainer = findViewById(R.id.bordersizecontianer);

        // The static size must be set before the preview keyboard is built further down; with no
        // saved size the medium height, computeKeyboardHeight(this, 1), is used.
        FancyKeyboard.keyboardSize = prefs.getInt(PrefKeys.KEYBOARD_SIZE, StartupScreen.computeKeyboardHeight(this,1));
        this.cornerSize = prefs.getInt(PrefKeys.CORNER_SIZE, PrefKeys.DEFAULT_CORNER_SIZE);
        this.shadow = prefs.getBoolean(PrefKeys.KEY_SHADOW, true);
        shadowSwitch.setChecked(this.shadow);
        shadowSwitch.setOnChangeListner(new CustomSwitch.OnChangeListener() {
            @Override
            public void onChange(boolean state) {
                editor.putBoolean(PrefKeys.KEY_SHADOW, state).commit();
                shadow = state;
                    // Shadow on hides the border controls and zeroes the corner slider, after
                    // keeping its value; e.g. a border of 3 is kept in cornerSize while the slider
                    // shows 0.
                    if (state){
                        borderContainer.setVisibility(View.GONE);
                        cornerSize = cornerSizeSeekBar.getProgress();
                        cornerSizeSeekBar.setProgress(0);
                    }
                    else{
                        borderContainer.setVisibility(View.VISIBLE);
                        // Restores the border the slider had before the shadow was turned on.
                        cornerSizeSeekBar.setProgress(cornerSize);
                    }

                // Only the keys are redrawn; the keyboard object itself is kept.
                keyboard.redrawKeys();
            }
        });
        horizontalPadding = prefs.getInt(PrefKeys.HORIZONTAL_PADDING, PrefKeys.DEFAULT_HORIZONTAL_PADDING);
        verticalPadding = prefs.getInt(PrefKeys.VERTICAL_PADDING, PrefKeys.DEFAULT_VERTICAL_PADDING);
        // Radius is stored with putFloat, unlike the other slider values, which are stored as
        // ints.
        radiusSeekBar.setProgress(prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS));
        verticalPaddingSeekBar.setProgress(this.verticalPadding);
        horizontalPaddingSeekBar.setProgress(this.horizontalPadding);
        // The starting border state follows the saved shadow flag; this runs before the corner
        // slider gets its listener, so setting the progress here writes nothing back to
        // preferences.
        if (this.shadow) {
            borderContainer.setVisibility(View.GONE);
            cornerSizeSeekBar.setProgress(0);
        }
        else{
            borderContainer.setVisibility(View.VISIBLE);
            cornerSizeSeekBar.setProgress(cornerSize);
        }

        keyboard= findViewById(R.id.keyboard);
        keyboardSizeSeekBar = findViewById(R.id.keyboardSizeSeekBar);
        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The slider spans the small to large heights and starts at the saved or medium height;
        // e.g. on a display 2000 pixels tall the range is 124 to 200 and the default is 150.
        keyboardSizeSeekBar.setMin(StartupScreen.computeKeyboardHeight(this,0));
        keyboardSizeSeekBar.setMax(StartupScreen.computeKeyboardHeight(this,2));
        keyboardSizeSeekBar.setProgress(prefs.getInt(PrefKeys.KEYBOARD_SIZE,StartupScreen.computeKeyboardHeight(this,1)));
        keyboardSizeSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Size is committed before the keyboard is rebuilt so the new keyboard is laid out
                // at the new height.
                editor.putInt(PrefKeys.KEYBOARD_SIZE, seekParams.progress);
                editor.commit();
                FancyKeyboard.keyboardSize = seekParams.progress;
                // Always built from the fancy_medium layout; only the static height set just above
                // differs between builds.
                keyboard.setKeyboard(new ActionKeyKeyboard(ResizeKeyboard.this, R.xml.fancy_medium));
                keyboard.applyKeyboard(true);
                // Time of the latest settings change, written through a fresh editor instead of
                // the shared one.
                prefs.edit().putLong(PrefKeys.LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Repeats the onSeeking steps with the released position, so the final value is
                // what stays saved and shown.
                editor.putInt(PrefKeys.KEYBOARD_SIZE, seekBar.getProgress());
                editor.commit();
                FancyKeyboard.keyboardSize = seekBar.getProgress();
                keyboard.setKeyboard(new ActionKeyKeyboard(ResizeKeyboard.this, R.xml.fancy_medium));
                keyboard.applyKeyboard(true);
                prefs.edit().putLong(PrefKeys.LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();
            }
        });
        // First build of the preview, after keyboardSize was loaded from preferences near the top
        // of onCreate.
        keyboard.setKeyboard(new ActionKeyKeyboard(ResizeKeyboard.this, R.xml.fancy_medium));
        keyboard.applyKeyboard(true);
        // Key events from the preview come to this screen, and all the handlers at the end of the
        // class are empty.
        keyboard.setOnKeyboardActionListener(this);

        cornerSizeSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The corner size is saved on every drag step, not only when the slider is
                // released.
                ResizeKeyboard.this.editor.putInt(PrefKeys.CORNER_SIZE, seekParams.progress);
                ResizeKeyboard.this.editor.commit();


                ResizeKeyboard.this.keyboard.redrawKeys();

            }
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ResizeKeyboard.this.editor.putInt(PrefKeys.CORNER_SIZE, seekBar.getProgress());
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();
            }
        });

        verticalPaddingSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                ResizeKeyboard.this.editor.putInt(PrefKeys.VERTICAL_PADDING, seekParams.progress);
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ResizeKeyboard.this.editor.putInt(PrefKeys.VERTICAL_PADDING, seekBar.getProgress());
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();
            }
        });

        horizontalPaddingSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                ResizeKeyboard.this.editor.putInt(PrefKeys.HORIZONTAL_PADDING, seekParams.progress);
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();
            }
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ResizeKeyboard.this.editor.putInt(PrefKeys.HORIZONTAL_PADDING, seekBar.getProgress());
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();
            }
        });

        radiusSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                ResizeKeyboard.this.editor.putFloat(PrefKeys.KEY_RADIUS, seekParams.progress);
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ResizeKeyboard.this.editor.putFloat(PrefKeys.KEY_RADIUS, seekBar.getProgress() );
                ResizeKeyboard.this.editor.commit();
                ResizeKeyboard.this.keyboard.redrawKeys();
            }
        });
        // Opening the screen counts as a settings change even if no control is moved.
        prefs.edit().putLong(PrefKeys.LAST_SETTINGS_CHANGE, System.currentTimeMillis()).commit();

    }


    /**
     * Preview key input is ignored, because this screen only changes how the keyboard looks.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onKeySelected(XmlKeyboard.Key key) {

    }

    @Override
    public void onAction(int action) {

    }
}
