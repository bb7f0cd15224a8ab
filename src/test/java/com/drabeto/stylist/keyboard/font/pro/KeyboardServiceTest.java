package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    final Context app = RuntimeEnvironment.getApplication();
    final List<KeyEvent> keyEvents = new ArrayList<>();
    FancyKeyboard ime;
    EditText field;

    @Before
    public void seedThemes() {
        Robolectric.setupActivity(StartupScreen.class);
    }

    /** Binds the keyboard service to a text field, as the system does when the field gets focus. */
    void bind(int inputType, int imeOptions) {
        Activity host = Robolectric.setupActivity(Activity.class);
        field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        field.setOnKeyListener((v, code, event) -> keyEvents.add(event) && false);
        EditorInfo info = new EditorInfo();
        android.view.inputmethod.InputConnection connection = field.onCreateInputConnection(info);
        info.packageName = host.getPackageName();
        ime = Robolectric.setupService(FancyKeyboard.class);
        InputMethod method = ime.onCreateInputMethodInterface();
        method.startInput(connection, info);
        giveWindowToken(ime);
        ime.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system's attachToken does for the keyboard's window (its display part is not in Robolectric). */
    static void giveWindowToken(FancyKeyboard ime) {
        try {
            java.lang.reflect.Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(ime.getWindow(), new Binder());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    <T extends View> T view(int id) {
        return ime.keyboardView.getRootView().findViewById(id);
    }

    void type(int... codes) {
        for (int code : codes) {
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
        assertEquals("Hi ", text());
        type(-1, -1, 'o', 'k', -1, 'o');
        assertEquals("Hi OKo", text());
        type(-99999, 46);
        assertEquals("Hi OKo,.", text());

        type(-9999);
        assertTrue(ime.keyboardView.getKeyboard().getKeys().get(0).label.toString().equals("1"));
        type(-1);
        assertEquals("~", ime.keyboardView.getKeyboard().getKeys().get(0).label.toString());
        type(-9998);
        assertEquals("q", ime.keyboardView.getKeyboard().getKeys().get(0).label.toString());

        type('a', 'b', -5);
        assertEquals("Hi OKo,.a", text());
        type(-5, -5);
        assertEquals("Hi OKo,.", text());
        assertEquals(KeyEvent.KEYCODE_DEL, keyEvents.get(0).getKeyCode());
        type(10);
        assertEquals(KeyEvent.KEYCODE_ENTER, keyEvents.get(keyEvents.size() - 1).getKeyCode());

        List<XmlKeyboard.Key> keys = ime.keyboardView.getKeyboard().getKeys();
        assertEquals(R.drawable.ic_send_black, shadowOf(keys.get(keys.size() - 1).icon).getCreatedFromResId());
    }

    @Test
    public void numberFieldsGetTheNumberPad() {
        bind(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE);
        assertEquals("1", ime.keyboardView.getKeyboard().getKeys().get(0).label.toString());
        type('4', '2');
        assertEquals("42", text());
    }

    void touch(int action, XmlKeyboard.Key key) {
        long now = SystemClock.uptimeMillis();
        ime.keyboardView.onTouchEvent(MotionEvent.obtain(now, now, action, key.x + 5, key.y + 5, 0));
    }

    /** A settings screen's change, seen by the keyboard the next time it is shown. */
    void changeSetting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, (String) value);
        editor.putLong(PrefKeys.LAST_UPDATE, System.nanoTime()).commit();
        ime.hideWindow();
        ime.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyPreviewShowsTheKeyAndFollowsItsSetting() {
        bind(InputType.TYPE_CLASS_TEXT, 0);
        XmlKeyboard.Key w = ime.keyboardView.getKeyboard().getKeys().get(1);
        touch(MotionEvent.ACTION_DOWN, w);
        TextView preview = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("W", preview.getText().toString());
        touch(MotionEvent.ACTION_UP, w);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals("W", text());

        changeSetting(PrefKeys.KEY_SHOW_KEY_PREVIEW, false);
        touch(MotionEvent.ACTION_DOWN, w);
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }
}
