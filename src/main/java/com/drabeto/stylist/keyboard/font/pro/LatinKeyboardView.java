/*
 * Draws a themed soft keyboard by painting every key face, label, icon and corner hint itself in
 * onDraw, based on the selected theme and the user's preferences. The constructor runs initialize,
 * which sets up two text paints and calls applyTheme to load the theme chosen in preferences;
 * setKeyBoardTheme does the same work from a Theme object passed in. Both fill the same shared
 * fields: three two-state key backgrounds, a shadow face, text colours, gap offsets and the shadow
 * flag. Both then call invalidate, so the next onDraw uses the new look. setPressedKey and the
 * preview listener let a caller force one key to look pressed and be told when it is drawn.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.KeyboardCallbacks;
import com.drabeto.stylist.keyboard.font.pro.Uitls.ColorUtils;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeDatabaseHelper;

import java.util.List;

import dont.do_.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

/**
 * Key geometry and the key list come from the superclass through getKeyboard(); this class only
 * decides how each key is painted.
 */
public class LatinKeyboardView extends KeyboardCallbacks {
    /**
     * Pressed/normal faces for the keys listed in onDraw's function-key test, except Enter (code
     * 10), which uses enterKeyBackground.
     */
    StateListDrawable functionKeyBackground;
    StateListDrawable keyBackground;
    StateListDrawable enterKeyBackground;
    /**
     * Base label size in pixels, read from a dimension resource; function-key labels use half of
     * it and the period key uses all of it.
     */
    int defaultTextSize;
    int functionTextColor;
    int keyTextColor;
    int enterTextColor;
    /**
     * Code of the key to draw as pressed; it starts at 0 until setPressedKey is called.
     */
    char pressedKey;
    Drawable shadowDrawable;
    /**
     * Gap in pixels applied on each side of a key's face, so a key's face is width - 2*offsetX
     * wide and height - 2*offsetY tall.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Set by applyTheme from preferences and by setKeyBoardTheme from the theme; when true, key
     * borders get stroke 0 and onDraw paints shadowDrawable under each unpressed key.
     */
    boolean shadowEnabled = false;
    public SharedPreferences prefs;
    private Paint textPaint;
    private Drawable brandDrawable;
    private Paint smallTextPaint;
    /**
     * Called from onDraw each time the key matching pressedKey is painted, so it can fire on every
     * redraw, not once per press.
     */
    SamplePreviewListener previewListener;

    /**
     * The layout-inflation constructor; initialize runs here, so the theme is loaded before the
     * first draw.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Builds one rounded key face with a border of strokeWidth pixels. Every face is also inset a
     * fixed 5 px on all sides, so neighbouring keys never touch.
     */
    public static Drawable createKeyDrawable(int color, int strokeColor, int radius, int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(strokeWidth, strokeColor);

        // Without this inset, faces laid out edge to edge would share their border lines.
        InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, 5);
        return insetDrawable;
    }

    private boolean isLatinLetter(char c) {
        // The value is always one character, so this is true only for A-Z and a-z; negative key
        // codes cast to char fall outside those ranges and give false.
        return String.valueOf(c).matches("^[a-zA-Z]*$");
    }

    public void initialize() {
        // All theme, border, radius, gap and shadow settings are read from this private preference
        // file.
        prefs = getContext().getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        defaultTextSize = getResources().getDimensionPixelSize(R.dimen.pin_keyboard_default_text_size);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pin_keyboard_default_text_size));
        textPaint.setAntiAlias(true);
        smallTextPaint = new Paint();
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pin_keyboard_small_default_text_size));
        // Any exception while loading the theme, such as a missing theme or a colour or alpha
        // string that does not parse, launches StartupScreen as a new task and ends the process
        // with System.exit(0).
        try {
            applyTheme();
        } catch (Exception e) {
            Intent i = new Intent(getContext(), StartupScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
            System.exit(0);
        }
        // Used only by onDraw, which draws it on the space key (code 32) when that key has no
        // label.
        brandDrawable = getResources().getDrawable(R.drawable.fancybrand);
    }

    public void applyTheme() {
        // If no theme has been selected, theme id 1 is loaded.
        Theme theme = ThemeDatabaseHelper.getInstance(getContext()).getTheme(prefs.getInt(PrefKeys.SELECTED_THEME, 1));
        int stroke = prefs.getInt(PrefKeys.KEY_BORDER_WIDTH, PrefKeys.DEFAULT_KEY_BORDER_WIDTH);
        // Throws NumberFormatException if the theme's alpha is not a decimal integer; the value is
        // later passed to Drawable.setAlpha, which works in the 0-255 range.
        int alpha = Integer.parseInt(theme.alpha);

        // The assignment inside the condition stores the preference in the shadowEnabled field,
        // which defaults to true. When shadows are on, borders are dropped, so only the shadow
        // sets the face apart.
        if (shadowEnabled = prefs.getBoolean(PrefKeys.KEY_SHADOW, true)) {
            stroke = 0;
        }
        smallTextPaint.setColor(ColorUtils.parseColor(theme.normalKey.subTextColor));
        textPaint.setColor(ColorUtils.parseColor(theme.normalKey.textColor));

        int color = ColorUtils.parseColor(theme.normalKey.normalColor);
        int pressed = ColorUtils.parseColor(theme.normalKey.pressedColor);
        int borderColor = ColorUtils.parseColor(theme.normalKey.borderColor);
        // The radius is stored as a float and truncated here, so 7.9 becomes a 7 px corner.
        int radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS);

        shadowDrawable = createKeyDrawable(smallTextPaint.getColor(), borderColor, radius, 0);
        // A theme with alpha 253 or less gets a fully transparent shadow, so translucent keys
        // never show a solid block behind them.
        if (alpha < 254) {
            shadowDrawable.setAlpha(0);
        }
        keyTextColor = ColorUtils.parseColor(theme.normalKey.textColor);
        Drawable button = createKeyDrawable(color, borderColor, radius, stroke);
        button.setAlpha(alpha);
        Drawable buttonPressed = createKeyDrawable(pressed, borderColor, radius, stroke);
        buttonPressed.setAlpha(alpha);
        // A StateListDrawable picks the first state that matches, and the empty state array
        // matches everything, so the pressed face has to be added first or it would never show.
        keyBackground = new StateListDrawable();
        keyBackground.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
        keyBackground.addState(new int[]{}, button);


        color = ColorUtils.parseColor(theme.specialKey.normalColor);
        pressed = ColorUtils.parseColor(theme.specialKey.pressedColor);
        borderColor = ColorUtils.parseColor(theme.specialKey.borderColor);
        radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS);
        functionTextColor = ColorUtils.parseColor(theme.specialKey.textColor);
        button = createKeyDrawable(color, borderColor, radius, stroke);
        button.setAlpha(alpha);
        buttonPressed = createKeyDrawable(pressed, borderColor, radius, stroke);
        buttonPressed.setAlpha(alpha);
        functionKeyBackground = new StateListDrawable();
        functionKeyBackground.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
        functionKeyBackground.addState(new int[]{}, button);

        color = ColorUtils.parseColor(theme.enterKey.normalColor);
        pressed = ColorUtils.parseColor(theme.enterKey.pressedColor);
        borderColor = ColorUtils.parseColor(theme.enterKey.borderColor);
        enterTextColor = ColorUtils.parseColor(theme.enterKey.textColor);
        radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS);
        button = createKeyDrawable(color, borderColor, radius, stroke);
        button.setAlpha(alpha);
        buttonPressed = createKeyDrawable(pressed, borderColor, radius, stroke);
        buttonPressed.setAlpha(alpha);
        enterKeyBackground = new StateListDrawable();
        enterKeyBackground.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
        enterKeyBackground.addState(new int[]{}, button);
        // The gaps are read after the faces are built because they only affect where onDraw places
        // each face, not the drawables themselves.
        offsetX = prefs.getInt(PrefKeys.KEY_HORIZONTAL_GAP, PrefKeys.DEFAULT_KEY_HORIZONTAL_GAP);
        offsetY = prefs.getInt(PrefKeys.KEY_VERTICAL_GAP, PrefKeys.DEFAULT_KEY_VERTICAL_GAP);
        // Clearing the old background first stops the previous theme's image from staying visible
        // while a new image loads.
        setBackground(null);
        if (theme.backgroundImage != null) {
            // Glide loads the image itself; the listener applies the result as the view
            // background, or falls back to the theme's plain colour if loading fails.
            RequestBuilder<Drawable> builder = Glide.with(this).load(theme.backgroundImage);
            builder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d("SS", resource.toString());
                    setBackground(resource);
                    // Returning false lets Glide carry on with its normal handling after this
                    // callback.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
                    return false;
                }
            });
            builder.submit();
        } else {
            setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
        }
        // Requests a redraw so onDraw repaints with the new faces, colours and offsets.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        List<XmlKeyboard.Key> keys = getKeyboard().getKeys();
        for (XmlKeyboard.Key key : keys) {
            // The shadow is drawn before the face, so the face covers it except for a strip at the
            // bottom. Example: key at (0,0) sized 100x80 with offsetX 4 and offsetY 6 gets the
            // face (4,6,96,74) and the shadow (4,26,96,77), so a 3 px band shows below the face.
            // Pressed keys get no shadow, so they look flat while held.
            if (shadowEnabled) {
                if (!key.pressed) {
                    shadowDrawable.setBounds(key.x + offsetX, key.y + offsetY + 20, key.x + (key.width - offsetX), key.y + (key.height - offsetY + 3));
                    shadowDrawable.draw(canvas);
                }
            }
            // Face size after removing the gaps; it is used for text sizing and centring below.
            // For example, 100x80 with gaps 4 and 6 gives 92 wide and 74 tall.
            int tempKeyHeight = key.height - offsetY;
            int tempKeyWidth = key.width - offsetX;

            // Keys with these codes get the special-key look. Code 10 takes the Enter colours, and
            // the period (46) and comma (44) are drawn in the special-key text colour rather than
            // as letter keys.
            if (key.codes[0] == -1 || key.codes[0] == -5 || key.codes[0] == -9999 || key.codes[0] == -99999 || key.codes[0] == -101 || key.codes[0] == -10 || key.codes[0] == 44 || key.codes[0] == 46 || key.codes[0] == 10 || key.codes[0] == -9997 || key.codes[0] == -9998 || key.codes[0] == -9999) {
                // The key supplies its own drawable state, so the StateListDrawable shows the
                // pressed face while the key is held.
                int[] drawableState = key.getCurrentDrawableState();
                StateListDrawable buttonState = null;
                if (key.codes[0] != 10) {
                    functionKeyBackground.setBounds(key.x + offsetX, key.y + offsetY, key.x + (key.width - offsetX), key.y + (key.height - offsetY));
                    functionKeyBackground.setState(drawableState);
                    buttonState = functionKeyBackground;
                } else {
                    enterKeyBackground.setBounds(key.x + offsetX, key.y + offsetY, key.x + (key.width - offsetX), key.y + (key.height - offsetY));
                    enterKeyBackground.setState(drawableState);
                    buttonState = enterKeyBackground;
                }
                buttonState.draw(canvas);
                // Each time it is drawn, the key with code -99999 has its icon replaced by the
                // emoticon drawable, whatever icon its layout gave it.
                if (key.codes[0] == -99999) {
                    key.icon = getResources().getDrawable(R.drawable.ic_insert_emoticon_black);
                }
                if (key.label != null) {
                    textPaint.setTextSize(defaultTextSize / 2);
                    int keyX = key.x + (tempKeyWidth / 2);
                    // Half the key height, the label's vertical offset.
                    int halfKeyHeight = tempKeyHeight / 2;
                    int keyY = (int) (halfKeyHeight - (textPaint.descent() + textPaint.ascent()) / 2);
                    textPaint.setColor(functionTextColor);
                    // The period uses the full base size and the same low baseline as the letter
                    // keys, so it sits near the bottom like typed punctuation. For example, with
                    // key.y 0, offsetY 6 and face height 74, the baseline is 3+37+14+8 = 62.
                    if (key.codes[0] == 46) {
                        textPaint.setTextSize(defaultTextSize);
                        keyY = key.y + offsetY / 2 + tempKeyHeight / 2 + +tempKeyHeight / 5 + tempKeyHeight / 9;
                    } else {
                        // Other function labels use half the base size and are centred vertically
                        // in the face by subtracting half of (descent + ascent) from the face's
                        // middle.
                        textPaint.setTextSize(defaultTextSize / 2);
                        keyY = (int) (key.y + (halfKeyHeight - (textPaint.descent() + textPaint.ascent()) / 2));
                    }
                    if (key.codes[0] == 44) {
                        int commaX = key.x + offsetX / 2 + tempKeyWidth / 2;
                        int commaY = key.y + offsetY / 2 + tempKeyHeight / 2 + tempKeyHeight / 5 + tempKeyHeight / 9;
                        // The comma's size grows with the face: with a 92x74 face, (74+92)/4 = 41
                        // px. That size stays on textPaint until a later key resets it.
                        textPaint.setTextSize((tempKeyHeight + tempKeyWidth) / 4);
                        canvas.drawText(",", commaX, commaY, textPaint);
                    } else
                        canvas.drawText(key.label.toString(), keyX, keyY, textPaint);
                } else {
                    // Uses the smaller of the two gaps. With offsetX 4 and offsetY 6 that is 4, so
                    // a 48x48 icon in a 92x74 face is placed at (x+26, y+17). Its right and bottom
                    // edges are pulled in by 4, so the icon is drawn at 44x44.
                    int iconInset = offsetX > offsetY ? offsetY : offsetX;
                    int iconLeft = key.x + iconInset + (tempKeyWidth - key.icon.getIntrinsicWidth()) / 2;
                    int iconTop = key.y + iconInset + (tempKeyHeight - key.icon.getIntrinsicHeight()) / 2;
                    key.icon.setBounds(iconLeft, iconTop, key.icon.getIntrinsicWidth() + iconLeft - iconInset, key.icon.getIntrinsicHeight() + iconTop - iconInset);
                    // Icons are tinted with the special-key text colour, and Enter is then
                    // re-tinted with its own colour, so the last filter set is the one used.
                    key.icon.setColorFilter(functionTextColor, PorterDuff.Mode.SRC_ATOP);
                    if (key.codes[0] == 10) {
                        key.icon.setColorFilter(enterTextColor, PorterDuff.Mode.SRC_ATOP);
                    }
                    if (key.codes[0] == -99999 || key.codes[0] == 44) {
                        // icon is lifted to leave room for the comma drawn below it
                        iconLeft = key.x + iconInset + (tempKeyWidth - key.icon.getIntrinsicWidth()) / 2;
                        // Dividing the free height by 4 instead of 2 puts the icon higher in the
                        // face; the comma is then drawn at the same low baseline used for letters.
                        iconTop = key.y + iconInset + (tempKeyHeight - key.icon.getIntrinsicHeight()) / 4;
                        key.icon.setBounds(iconLeft, iconTop, key.icon.getIntrinsicWidth() + iconLeft - iconInset, key.icon.getIntrinsicHeight() + iconTop - iconInset);
                        key.icon.draw(canvas);
                        float commaX = key.x + offsetX / 2 + tempKeyWidth / 2;
                        float commaY = key.y + offsetY / 2 + tempKeyHeight / 2 + tempKeyHeight / 5 + tempKeyHeight / 9;
                        textPaint.setTextSize((tempKeyHeight + tempKeyWidth) / 4);
                        canvas.drawText(",", commaX, commaY, textPaint);
                    } else
                        key.icon.draw(canvas);
                }
            } else {
                // Colour for every ordinary key's label; the period and comma branches above set
                // their own colour.
                textPaint.setColor(keyTextColor);

                // Keys with neither a label nor an icon get no face at all.
                if (keyBackground != null && (key.icon != null || key.label != null)) {
                    StateListDrawable buttonState = keyBackground;
                    int[] drawableState = key.getCurrentDrawableState();
                    // The forced pressed look works only for codes 0 to 65535. A negative code can
                    // never match, because the char field is widened to a non-negative int before
                    // the comparison.
                    if (key.codes[0] == pressedKey) {
                        // Including state_pressed makes the StateListDrawable pick the pressed
                        // face, even if the key is not actually being touched.
                        buttonState.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked});
                        if (previewListener != null) {
                            previewListener.onSamplePreview(key);
                        }
                    } else buttonState.setState(drawableState);
                    keyBackground.setBounds(key.x + offsetX, key.y + offsetY, key.x + (key.width - offsetX), key.y + (key.height - offsetY));
                    keyBackground.draw(canvas);
                }

                if (key.label != null) {
                    // Latin letters sit on a fixed low baseline, and every other label is centred
                    // using the font metrics instead.
                    if (isLatinLetter((char) key.codes[0])) {
                        if (key.codes[0] == -9999 || key.codes[0] == -9997 || key.codes[0] == -9998 || key.codes[0] == -9999) {
                            textPaint.setFakeBoldText(true);
                        } else {
                            textPaint.setFakeBoldText(false);
                            // Both sizes come from the face size: with a 92x74 face, the main
                            // label is (74+92)/4 = 41 px and the corner hint is (74+92)/9 = 18 px.
                            textPaint.setTextSize((tempKeyHeight + tempKeyWidth) / 4);
                            smallTextPaint.setTextSize((tempKeyHeight + tempKeyWidth) / 9);
                        }
                        int keyX = key.x + offsetX / 2 + tempKeyWidth / 2;
                        int keyY = key.y + offsetY / 2 + tempKeyHeight / 2 + tempKeyHeight / 5 + tempKeyHeight / 9;
                        // The label is recased on every draw to follow the keyboard's shift state,
                        // so one layout serves both cases.
                        canvas.drawText(getKeyboard().isShifted() ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase(), keyX, keyY, textPaint);
                    } else {
                        if (key.codes[0] == -9999 || key.codes[0] == -9997 || key.codes[0] == -9998 || key.codes[0] == -9999) {
                            textPaint.setFakeBoldText(true);
                        } else {
                            textPaint.setFakeBoldText(false);
                            textPaint.setTextSize((tempKeyHeight + tempKeyWidth) / 4);
                            smallTextPaint.setTextSize(((tempKeyHeight + tempKeyWidth) / 9));
                        }
                        int keyX = key.x + offsetX / 2 + tempKeyWidth / 2;
                        // Centres the text around the face's middle. Example: with ascent -30 and
                        // descent 8, (descent + ascent)/2 is -11, so the baseline sits 11 px below
                        // the middle.
                        float keyY = key.y + tempKeyHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                        canvas.drawText(getKeyboard().isShifted() ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase(), keyX, keyY, textPaint);
                    }
                } else if (key.codes[0] == 32) {
                    // The space key without a label shows the brand drawable centred in the whole
                    // key, not the face, and tinted with the key text colour.
                    key.icon = brandDrawable;
                    int iconLeft = key.x + (key.width - key.icon.getIntrinsicWidth()) / 2;
                    int iconTop = key.y + (key.height - key.icon.getIntrinsicHeight()) / 2;
                    key.icon.setBounds(iconLeft, iconTop, key.icon.getIntrinsicWidth() + iconLeft, key.icon.getIntrinsicHeight() + iconTop);
                    key.icon.setColorFilter(keyTextColor, PorterDuff.Mode.SRC_ATOP);
                    key.icon.draw(canvas);
                }
                // The corner hint uses whatever size smallTextPaint was last given. Example: a
                // font height of 20 puts the hint's baseline at key.y + offsetY + 28, a quarter of
                // the key width right of centre.
                Paint.FontMetrics fontMetrics = smallTextPaint.getFontMetrics();
                float fontHeight = fontMetrics.descent - fontMetrics.ascent;
                String smallTextString;
                int keyCenterX = key.x + (key.width / 2);
                int smallTextXPosition = keyCenterX + (key.width / 4);
                int smallTextYPosition = (int) (key.y + offsetY + fontHeight + fontHeight / 2.5);

                // secondary symbol shown in the top-right corner of letter keys
                switch (key.codes[0]) {
                    case 'a':
                    case 1570:
                    case 1575:
                    case 'A': {
                        smallTextString = "@";
                        break;
                    }
                    case 'b':
                    case 1576:
                    case 1616:
                    case 'B': {
                        smallTextString = ";";
                        break;
                    }
                    case 'c':
                    case 1579:
                    case 1670:
                    case 'C': {
                        smallTextString = "'";
                        break;
                    }
                    case 'd':
                    case 1583:
                    case 1672:
                    case 'D':
                        smallTextString = "$";
                        break;
                    case 'e':
                    case 1593:
                    case 1617:
                    case 'E':
                        smallTextString = String.valueOf(3);
                        break;
                    case 'f':
                    case 1601:
                    case 1613:
                    case 'F': {
                        smallTextString = "%";
                        break;
                    }
                    case 'g':
                    case 1594:
                    case 1711:
                    case 'G': {
                        smallTextString = "&";
                        break;
                    }
                    case 'h':
                    case 1581:
                    case 1726:
                    case 'H': {
                        smallTextString = "-";
                        break;
                    }
                    case 'i':
                    case 1648:
                    case 1740:
                    case 'I':
                        smallTextString = String.valueOf(8);
                        break;
                    case 'j':
                    case 1580:
                    case 1590:
                    case 'J': {
                        smallTextString = "+";
                        break;
                    }
                    case 'k':
                    case 1582:
                    case 1705:
                    case 'K': {
                        smallTextString = "(";
                        break;
                    }
                    case 'l':
                    case 1604:
                    case 1614:
                    case 'L': {
                        smallTextString = ")";
                        break;
                    }
                    case 'm':
                    case 1605:
                    case 1611:
                    case 'M': {
                        smallTextString = "?";
                        break;
                    }
                    case 'n':
                    case 1606:
                    case 1722:
                    case 'N': {
                        smallTextString = "!";
                        break;
                    }
                    case 'o':
                    case 1729:
                    case 1731:
                    case 'O':
                        smallTextString = String.valueOf(9);
                        break;
                    case 'p':
                    case 1615:
                    case 1662:
                    case 'P':
                        smallTextString = String.valueOf(0);
                        break;
                    case 'q':
                    case 1602:
                    case 1618:
                    case 'Q':
                        smallTextString = String.valueOf(1);
                        break;
                    case 'r':
                    case 1585:
                    case 1681:
                    case 'R': {
                        smallTextString = String.valueOf(4);
                        break;
                    }
                    case 's':
                    case 1587:
                    case 1589:
                    case 'S':
                        smallTextString = "#";
                        break;
                    case 't':
                    case 1578:
                    case 1657:
                    case 'T':
                        smallTextString = String.valueOf(5);
                        break;
                    case 'u':
                    case 1569:
                    case 1574:
                    case 'U':
                        smallTextString = String.valueOf(7);
                        break;
                    case 'v':
                    case 1591:
                    case 1592:
                    case 'V':
                        smallTextString = ":";
                        break;
                    case 'w':
                    case 1572:
                    case 1608:
                    case 'W':
                        smallTextString = String.valueOf(2);
                        break;
                    case 'x':
                    case 1588:
                    case 1679:
                    case 'X':
                        smallTextString = "\"";
                        break;
                    case 'y':
                    case 1552:
                    case 1746:
                    case 'Y':
                        smallTextString = String.valueOf(6);
                        break;
                    case 'z':
                    case 1584:
                    case 1586:
                    case 'Z':
                        smallTextString = "*";
                        break;
                    default:
                        // Keys with no hint skip to the next key in the loop, so the drawText
                        // below runs only for mapped codes.
                        continue;
                }
                // The hint is drawn in the theme's sub-text colour, set by applyTheme or
                // setKeyBoardTheme.
                canvas.drawText(smallTextString, smallTextXPosition, smallTextYPosition, smallTextPaint);
            }
        }
    }

    /**
     * Works like applyTheme but uses the given theme rather than the stored selection, and takes
     * the shadow flag from the theme instead of preferences. Border width, radius and gaps still
     * come from preferences.
     */
    public void setKeyBoardTheme(Theme theme) {
        int stroke = prefs.getInt(PrefKeys.KEY_BORDER_WIDTH, PrefKeys.DEFAULT_KEY_BORDER_WIDTH);
        int alpha = Integer.parseInt(theme.alpha);
        // Boolean.valueOf gives true only for "true" in any letter case; any other value,
        // including null, turns shadows off.
        shadowEnabled = Boolean.valueOf(theme.shadow);
        Log.d("KeyShadow", shadowEnabled + "");

        smallTextPaint.setColor(ColorUtils.parseColor(theme.normalKey.subTextColor));
        textPaint.setColor(ColorUtils.parseColor(theme.normalKey.textColor));
        // Shadows drop the border here as well, so both ways of applying a theme produce the same
        // faces.
        stroke=shadowEnabled?0:stroke;

        int color = ColorUtils.parseColor(theme.normalKey.normalColor);
        int pressed = ColorUtils.parseColor(theme.normalKey.pressedColor);
        int borderColor = ColorUtils.parseColor(theme.normalKey.borderColor);
        int radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS);
        Drawable button = createKeyDrawable(color, borderColor, radius, stroke);
        button.setAlpha(alpha);
        Drawable buttonPressed = createKeyDrawable(pressed, borderColor, radius, stroke);
        buttonPressed.setAlpha(alpha);

        shadowDrawable = createKeyDrawable(smallTextPaint.getColor(), borderColor, radius, 0);
        if (alpha < 254) {
            shadowDrawable.setAlpha(0);
        }
        keyBackground = new StateListDrawable();
        keyBackground.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
        keyBackground.addState(new int[]{}, button);


        color = ColorUtils.parseColor(theme.specialKey.normalColor);
        pressed = ColorUtils.parseColor(theme.specialKey.pressedColor);
        borderColor = ColorUtils.parseColor(theme.specialKey.borderColor);
        functionTextColor = ColorUtils.parseColor(theme.specialKey.textColor);
        keyTextColor = ColorUtils.parseColor(theme.normalKey.textColor);
        radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS);
        button = createKeyDrawable(color, borderColor, radius, stroke);
        button.setAlpha(alpha);
        buttonPressed = createKeyDrawable(pressed, borderColor, radius, stroke);
        buttonPressed.setAlpha(alpha);
        functionKeyBackground = new StateListDrawable();
        functionKeyBackground.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
        functionKeyBackground.addState(new int[]{}, button);

        color = ColorUtils.parseColor(theme.enterKey.normalColor);
        pressed = ColorUtils.parseColor(theme.enterKey.pressedColor);
        borderColor = ColorUtils.parseColor(theme.enterKey.borderColor);
        enterTextColor = ColorUtils.parseColor(theme.enterKey.textColor);
        radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_KEY_RADIUS);
        button = createKeyDrawable(color, borderColor, radius, stroke);
        button.setAlpha(alpha);
        buttonPressed = createKeyDrawable(pressed, borderColor, radius, stroke);
        buttonPressed.setAlpha(alpha);
        enterKeyBackground = new StateListDrawable();
        enterKeyBackground.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
        enterKeyBackground.addState(new int[]{}, button);
        // The background is cleared, then either the theme image is loaded or the plain colour is
        // set, using the same fallback as applyTheme.
        setBackground(null);
        if (theme.backgroundImage != null) {
            RequestBuilder<Drawable> builder = Glide.with(this).load(theme.backgroundImage);
            builder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d("SS", resource.toString());
                    setBackground(resource);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
                    return false;
                }
            });
            builder.submit();
        } else {
            setBackgroundColor(ColorUtils.parseColor(theme.backgroundColor));
        }
        // Gaps are refreshed before invalidate so the redraw uses the current preference values.
        offsetX = prefs.getInt(PrefKeys.KEY_HORIZONTAL_GAP, PrefKeys.DEFAULT_KEY_HORIZONTAL_GAP);
        offsetY = prefs.getInt(PrefKeys.KEY_VERTICAL_GAP, PrefKeys.DEFAULT_KEY_VERTICAL_GAP);
        invalidate();
    }

    public void setPressedKey(int code) {
        // The int is cut to its low 16 bits, so 97 stays 'a' while -1 becomes 65535 and never
        // matches a key in onDraw.
        pressedKey = (char) code;
    }

    /**
     * Replaces any earlier listener; passing null stops the preview calls.
     */
    public void setSamplePreviewListner(SamplePreviewListener listener) {
        previewListener = listener;
    }

    /**
     * Receives the key that onDraw is painting in the forced pressed state; it is called from
     * inside drawing, so it runs once per redraw.
     */
    public interface SamplePreviewListener {
        public void onSamplePreview(XmlKeyboard.Key key);
    }
}
