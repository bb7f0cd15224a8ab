/*
 * Drives the FancyKeyboard input method service under Robolectric as if a real text field had
 * focus. bind makes an EditText, asks it for an InputConnection and starts the service's input on
 * it; tests then type key codes through onKey or tap views in the keyboard's window, and check the
 * field's text, started activities and view state. changeSetting plays a settings screen: it
 * writes preferences with a new LAST_UPDATE value and shows the window again. State such as shift,
 * font and the bound field carries over between steps, so the order of steps inside a test
 * matters.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.drabeto.stylist.keyboard.font.pro.CandidateViews.CandidateView;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.Stickers.activity.StickerLibrary;
import com.drabeto.stylist.keyboard.font.pro.Uitls.KeyboardState;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeSettingActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import dont.do_.ThemeStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class KeyboardServiceTest extends AppTest {
    /**
     * The Robolectric application, whose preferences and system services the keyboard uses as
     * well.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Key events the field's listener saw; editing keys that reach the field as key events, such
     * as delete and enter, land here.
     */
    final List<KeyEvent> keyEvents = new ArrayList<>();
    /**
     * Replaced on each bind, so a test that binds twice continues with the newest service and
     * field.
     */
    FancyKeyboard ime;
    EditText field;

    @Before
    public void seedThemes() {
        // The startup screen is opened before every test, so its setup has run before any keyboard
        // is bound.
        Robolectric.setupActivity(StartupScreen.class);
    }

    /** Binds the keyboard service to a text field, as the system does when the field gets focus. */
    void bind(int inputType, int imeOptions) {
        Activity host = Robolectric.setupActivity(Activity.class);
        field = new EditText(host);
        host.setContentView(field);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        // Records the event and returns false (add returns true, and true && false is false), so
        // the field still handles the key itself.
        field.setOnKeyListener((v, code, event) -> keyEvents.add(event) && false);
        ime = bindTo(field);
    }

    static FancyKeyboard bindTo(EditText field) {
        // The field is focused before the connection is made, as when the system binds a keyboard
        // on focus.
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        android.view.inputmethod.InputConnection connection = field.onCreateInputConnection(info);
        // The editor's package is set to the app's own, so shares the keyboard starts are aimed at
        // this package; nextShare checks it.
        info.packageName = field.getContext().getPackageName();
        FancyKeyboard ime = Robolectric.setupService(FancyKeyboard.class);
        // Starting input through the service's own interface with the field's connection lets the
        // service read the field's input type and IME options.
        InputMethod method = ime.onCreateInputMethodInterface();
        method.startInput(connection, info);
        // Showing the window needs the token that attachToken would have set.
        giveWindowToken(ime);
        ime.showWindow(true);
        // Runs the work the show posted, then drops any activity it started, so a test's next
        // check sees only what that test triggered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return ime;
    }

    /** What the system's attachToken does for the keyboard's window (its display part is not in Robolectric). */
    static void giveWindowToken(FancyKeyboard ime) {
        try {
            // setToken is looked up on the window's runtime class and called by reflection; any
            // lookup or call failure fails the test.
            java.lang.reflect.Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(ime.getWindow(), new Binder());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    <T extends View> T view(int id) {
        // Searches from the keyboard view's root, so any view in the input window is found, not
        // only those under the keys.
        return ime.keyboardView.getRootView().findViewById(id);
    }

    void type(int... codes) {
        for (int code : codes) {
            // Each code goes through onKey as a tapped key, with the code as its only key code;
            // the looper is run once after all codes.
            ime.onKey(code, new int[]{code});
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text() {
        return field.getText().toString();
    }

    @Test
    public void typesLettersShiftedSymbolsNumbersAndEditingKeys() {
        bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        type('h', 'i', ' ');
        // The first letter is capitalized by default, so "hi " becomes "Hi ".
        assertEquals("Hi ", text());
        android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A key press vibrates for 20 ms by default.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        // Code -1 is shift: two presses lock capitals, so "ok" comes out as "OK", and a third
        // press unlocks before the last "o".
        type(-1, -1, 'o', 'k', -1, 'o');
        assertEquals("Hi OKo", text());
        // -99999 adds "," and 46 adds ".", in that order.
        type(-99999, 46);
        assertEquals("Hi OKo,.", text());

        // -9999 switches to the symbols layout, whose first key is "1"; shift there shows "~" in
        // that place, and -9998 goes back to letters, whose first key is "q".
        type(-9999);
        assertTrue(ime.keyboardView.getKeyboard().getKeys().get(0).label.toString().equals("1"));
        type(-1);
        assertEquals("~", ime.keyboardView.getKeyboard().getKeys().get(0).label.toString());
        type(-9998);
        assertEquals("q", ime.keyboardView.getKeyboard().getKeys().get(0).label.toString());

        // -5 is delete; the first delete event the field's listener records is KEYCODE_DEL.
        type('a', 'b', -5);
        assertEquals("Hi OKo,.a", text());
        type(-5, -5);
        assertEquals("Hi OKo,.", text());
        assertEquals(KeyEvent.KEYCODE_DEL, keyEvents.get(0).getKeyCode());
        // onText commits a whole string at once, as a key with a multi-character output would.
        ime.onText(":)");
        type('x');
        assertEquals("Hi OKo,.:)x", text());
        // Code 10 is enter and reaches the field as a KEYCODE_ENTER key event.
        type(10);
        assertEquals(KeyEvent.KEYCODE_ENTER, keyEvents.get(keyEvents.size() - 1).getKeyCode());

        List<XmlKeyboard.Key> keys = ime.keyboardView.getKeyboard().getKeys();
        // With IME_ACTION_SEND the last key shows the send icon.
        assertEquals(R.drawable.ic_send_black, shadowOf(keys.get(keys.size() - 1).icon).getCreatedFromResId());
    }

    @Test
    public void numberFieldsGetTheNumberPadAndPasswordsAreNotComposed() {
        bind(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE);
        // A number field opens on the pad whose first key is "1".
        assertEquals("1", ime.keyboardView.getKeyboard().getKeys().get(0).label.toString());
        type('4', '2');
        assertEquals("42", text());

        // Binding again replaces ime and field.
        bind(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        type('h', 'e', 'l');
        assertEquals("Hel", text());
        // Password text is not composed, so no composing span is left and getComposingSpanStart
        // returns -1.
        assertEquals(-1, android.view.inputmethod.BaseInputConnection.getComposingSpanStart(field.getText()));
    }

    void touch(int action, XmlKeyboard.Key key) {
        long now = SystemClock.uptimeMillis();
        // Touches 5 px inside the key's top-left corner, so the hit falls on that key.
        ime.keyboardView.onTouchEvent(MotionEvent.obtain(now, now, action, key.x + 5, key.y + 5, 0));
    }

    /** A settings screen's change, seen by the keyboard the next time it is shown. */
    void changeSetting(String key, Object value) {
        // Each value type goes to the matching SharedPreferences setter; anything that is not a
        // Boolean, Integer or Float is cast to String.
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, (String) value);
        // The new LAST_UPDATE value marks the preferences as changed, and hiding and showing the
        // window is when the keyboard picks them up.
        editor.putLong(PrefKeys.LAST_UPDATE, System.nanoTime()).commit();
        ime.hideWindow();
        ime.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void keyPreviewShowsTheKeyAndFollowsItsSetting() {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        // Key 1 of the letter layout; shift is on at the start, so its preview shows "W".
        XmlKeyboard.Key w = ime.keyboardView.getKeyboard().getKeys().get(1);
        touch(MotionEvent.ACTION_DOWN, w);
        // The preview is the content of the latest popup window the app showed.
        TextView preview = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("W", preview.getText().toString());
        // Releasing the key hides the preview and types the letter.
        touch(MotionEvent.ACTION_UP, w);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals("W", text());

        // With the preview setting off, a press leaves the preview invisible.
        changeSetting(PrefKeys.KEY_SHOW_KEY_PREVIEW, false);
        touch(MotionEvent.ACTION_DOWN, w);
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    @Test
    public void suggestionsWhileComposingAndATapPicksOne() throws Exception {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        type('h', 'e', 'l');
        ViewGroup strip = view(R.id.suggestionframe);
        View candidates = strip.getChildAt(0);
        // Suggestions take the menu bar's place; they arrive through posted work, so the looper
        // runs until the bar is gone.
        idleUntil(() -> view(R.id.menubar).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.menubar).getVisibility());

        // Gives the strip a size so a touch at x=10 falls on its first word; the draw between down
        // and up is where the strip works out the touched word.
        candidates.layout(0, 0, 1000, 100);
        long now = SystemClock.uptimeMillis();
        candidates.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        candidates.draw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)));
        candidates.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 50, 0));
        // Picking the first suggestion for "hel" replaces the word with "held" and adds a space.
        assertEquals("held ", text());

        // A word with no suggestions brings the menu bar back.
        type('q', 'x', 'q');
        idleUntil(() -> view(R.id.menubar).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.menubar).getVisibility());
        type(' ');

        // The overridden Canvas records the paint color of each word drawn; the first word must
        // not be fully transparent.
        List<Integer> colors = new ArrayList<>();
        ((CandidateView) candidates).setCandidates(java.util.Arrays.asList("qx", "quick"), false, false);
        candidates.draw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertNotEquals(0, Color.alpha(colors.get(0)));

        changeSetting(PrefKeys.KEY_SHOW_WORD_SUGGESTION, false);
        type('h', 'e', 'l');
        // With word suggestions off, composing adds nothing to the strip.
        assertEquals(0, strip.getChildCount());
    }

    @Test
    public void pickedFontWritesTheLetters() {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        view(R.id.fancybtn).performClick();
        GridView fonts = view(R.id.fancyfonts);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        // Position 1 of the font grid is the bold font, labelled with its name written in that
        // font.
        assertEquals("𝐁𝐨𝐥𝐝", ((TextView) fonts.getAdapter().getView(1, null, fonts)).getText().toString());
        fonts.getAdapter().getView(1, null, fonts).performClick();
        assertEquals(View.GONE, fonts.getVisibility());
        // The shift that is on at the start still applies, so the first letter comes out as a bold
        // capital.
        type('o', 'k', '7', -5);
        assertEquals("𝐎𝐤", text());

        view(R.id.fancybtn).performClick();
        // Position 0 goes back to plain letters for the text typed after it.
        fonts.getAdapter().getView(0, null, fonts).performClick();
        type(' ', 'a');
        assertEquals("𝐎𝐤 a", text());
    }

    @Test
    public void emojiPanelInsertsEmojiAndDeletes() {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        view(R.id.smilybtn).performClick();
        // The emoji panel is a popup whose content holds the grid as its first child and the
        // delete button as its second.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup panel = (ViewGroup) popup.getContentView();
        GridView grid = (GridView) panel.getChildAt(0);
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        // Two taps append the first two emoji of the table, in order.
        assertEquals(dont.media.Emojis.EMOJIS[0].getValue() + dont.media.Emojis.EMOJIS[1].getValue(), text());
        // The delete button sends KEYCODE_DEL, after which the cursor must be at the end of the
        // text.
        panel.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KeyEvent.KEYCODE_DEL, keyEvents.get(0).getKeyCode());
        assertEquals(text().length(), field.getSelectionStart());
    }

    /** The share that the keyboard starts: a chooser around the editor's own package. */
    Intent nextShare() throws Exception {
        // Sharing comes after background work, so the looper runs until an activity start is
        // queued.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared intent names the editor's package, which bindTo set to the app's own.
        assertEquals(app.getPackageName(), share.getPackage());
        return share;
    }

    @Test
    public void gifPanelListsServerGifsAndSendsTheTappedOne() throws Exception {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        view(R.id.giphybtn).performClick();
        GridView gifs = view(R.id.giphy);
        assertEquals(View.VISIBLE, gifs.getVisibility());
        // The list is filled from the server's search in the background; its data gives five
        // results.
        idleUntil(() -> gifs.getAdapter().getCount() > 0);
        assertEquals(5, gifs.getAdapter().getCount());

        gifs.getAdapter().getView(0, null, gifs).performClick();
        Intent share = nextShare();
        assertEquals("image/gif", share.getType());
        android.net.Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The GIF is copied into the app's files/images folder and shared through this
        // FileProvider authority; the copy must not be empty.
        assertEquals("com.drabeto.stylist.keyboard.font.pro.mycontents", uri.getAuthority());
        File copy = new File(new File(app.getFilesDir(), "images"), uri.getLastPathSegment());
        assertTrue(copy.length() > 0);
    }

    @Test
    public void stickerPanelHasRecentAndPackTabsAndSendsStickers() throws Exception {
        // Granting the startup screen installs packs; the test waits until the "Animals" record is
        // stored.
        StartupScreen setup = StartupScreenTest.startAndGrant();
        idleUntil(() -> ThemeStore.getInstance(setup).getRecord("Animals") != null);
        bind(InputType.TYPE_CLASS_TEXT, 0);

        view(R.id.stickers).performClick();
        ViewGroup tabs = view(R.id.sticker_container);
        RecyclerView grid = view(R.id.stickerPackGridview);
        // Two tabs, the recent stickers first and then the installed pack: recent is empty at
        // first and the pack holds three stickers.
        assertEquals(2, tabs.getChildCount());
        assertEquals(0, grid.getAdapter().getItemCount());
        tabs.getChildAt(1).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());

        // A RecyclerView has child rows only once laid out, so layOut runs before a row is
        // clicked.
        layOut(grid);
        grid.getChildAt(0).performClick();
        // A field without content support gets a PNG share, and the sent sticker then shows in the
        // recent tab.
        assertEquals("image/png", nextShare().getType());
        tabs.getChildAt(0).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());

        // This field accepts image/png content and records the URI it is given, so the keyboard
        // can commit the sticker straight into it.
        final android.net.Uri[] committed = {null};
        Activity host = Robolectric.setupActivity(Activity.class);
        field = new EditText(host) {
            @Override
            public android.view.inputmethod.InputConnection onCreateInputConnection(EditorInfo info) {
                android.view.inputmethod.InputConnection connection = super.onCreateInputConnection(info);
                androidx.core.view.inputmethod.EditorInfoCompat.setContentMimeTypes(info, new String[]{"image/png"});
                return androidx.core.view.inputmethod.InputConnectionCompat.createWrapper(connection, info,
                        (content, flags, options) -> (committed[0] = content.getContentUri()) != null);
            }
        };
        host.setContentView(field);
        ime = bindTo(field);
        view(R.id.stickers).performClick();
        grid = view(R.id.stickerPackGridview);
        ((ViewGroup) view(R.id.sticker_container)).getChildAt(1).performClick();
        layOut(grid);
        grid.getChildAt(1).performClick();
        assertEquals("com.drabeto.stylist.keyboard.font.pro.mycontents", committed[0].getAuthority());
        // Committed content means no share activity is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The add button opens the sticker library.
        view(R.id.add_stickers).performClick();
        assertEquals(StickerLibrary.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Class name of the next started activity, or null when none was started; reading it takes
        // the intent off the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void toolbarOpensScreensTogglesTheMenuAndShowsAds() {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        // At first the suggestion strip holds a native ad view.
        assertTrue(((ViewGroup) view(R.id.suggestionframe)).getChildAt(0) instanceof UnifiedNativeAdView);
        view(R.id.themebtn).performClick();
        assertEquals(ThemeSettingActivity.class.getName(), nextStarted());
        view(R.id.settingbtn).performClick();
        assertEquals(KeyboardPreference.class.getName(), nextStarted());
        // The menu button toggles the menu bar, and while the bar is shown the strip is emptied.
        assertEquals(View.GONE, view(R.id.menubar).getVisibility());
        view(R.id.menu_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.menubar).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.suggestionframe)).getChildCount());
        view(R.id.menu_btn).performClick();
        assertEquals(View.GONE, view(R.id.menubar).getVisibility());

        // Three hide and show cycles make the keyboard start the splash screen.
        for (int hide = 1; hide <= 3; hide++) {
            ime.hideWindow();
            ime.showWindow(true);
        }
        assertEquals(AppLoading.class.getName(), nextStarted());

        // With an ad-free end time 60 s in the future stored, four more cycles start nothing.
        app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("disbaleAdTimeLimit", System.currentTimeMillis() + 60000).commit();
        for (int hide = 1; hide <= 4; hide++) {
            ime.hideWindow();
            ime.showWindow(true);
        }
        assertEquals(null, nextStarted());
    }

    @Test
    public void openKeyboardReloadsChangedSettingsWhenShown() {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        changeSetting(PrefKeys.KEY_THEME, 2);
        // Theme 2 paints the top bar 0xff1e1e28.
        assertEquals(0xff1e1e28, ((ColorDrawable) view(R.id.topbar).getBackground()).getColor());
        changeSetting(PrefKeys.KEYBOARD_SIZE, 222);
        // The stored keyboard size becomes the key height, 222 here.
        assertEquals(222, ime.keyboardView.getKeyboard().getKeys().get(0).height);
        changeSetting(PrefKeys.KEY_AUTO_CAPITALIZATION, false);
        type('a');
        // With auto capitalization off, the first letter stays lower case.
        assertEquals("a", text());

        android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A changed duration is used once the keyboard is shown again: the next key vibrates for
        // 30 ms.
        changeSetting(PrefKeys.KEY_VIBRATION_DURATION, 30f);
        type('b');
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        // With vibration off, the later 60 ms duration never reaches the vibrator, so the last
        // recorded length stays 30.
        changeSetting(PrefKeys.KEY_VIBRATION_ENABLED, false);
        changeSetting(PrefKeys.KEY_VIBRATION_DURATION, 60f);
        type('c');
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }
}
