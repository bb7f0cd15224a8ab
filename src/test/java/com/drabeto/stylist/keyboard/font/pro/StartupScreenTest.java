/*
 * Covers the launcher's first start: seeding themes and the keyboard size, installing the first
 * sticker pack, the two setup cards that enable and then select the input method, the dialog after
 * a denied permission, and an unreachable catalog. startAndGrant builds the activity, grants
 * STORAGE in the shadow application and replays the permission callback, since Robolectric shows
 * no permission dialog. Tests wait with idleUntil until background work shows on screen before
 * asserting.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeDatabaseHelper;
import dont.do_.Theme;
import dont.do_.ThemeRecord;
import dont.do_.ThemeStore;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupScreenTest extends AppTest {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The launcher as a user meets it: started, then the storage permission granted. */
    static StartupScreen startAndGrant() {
        ActivityController<StartupScreen> controller = Robolectric.buildActivity(StartupScreen.class).setup();
        StartupScreen screen = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant results run parallel to STORAGE, with 0 (PERMISSION_GRANTED) for each entry.
        screen.onRequestPermissionsResult(11111, STORAGE, new int[]{0, 0});
        return screen;
    }

    @Test
    public void firstStartSeedsThemesSavesSizeAndInstallsFirstPack() throws Exception {
        StartupScreen screen = startAndGrant();
        idleUntil(() -> screen.findViewById(R.id.enablekeyboard).getVisibility() == View.VISIBLE);

        ThemeDatabaseHelper db = ThemeDatabaseHelper.getInstance(screen);
        Theme white = db.getTheme(1);
        assertEquals("White", white.name);
        assertEquals("#feffff", white.normalKey.normalColor);
        assertEquals("Black", db.getTheme(2).name);
        // The saved size must equal computeKeyboardHeight with argument 1, stored under PREFS_NAME
        // and KEYBOARD_SIZE.
        assertEquals(StartupScreen.computeKeyboardHeight(screen, 1),
                screen.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).getInt(PrefKeys.KEYBOARD_SIZE, 0));

        ThemeRecord pack = ThemeStore.getInstance(screen).getRecord("Animals");
        assertNotNull(pack);
        assertEquals(new File(screen.getFilesDir(), "Stickers/Animals").getPath(), pack.folderName);
        // The pack folder sits under the app's files directory and must hold three files after the
        // download.
        assertEquals(3, new File(pack.folderName).list().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enablekeyboard).getVisibility());

        SharedPreferences prefs = screen.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // A second start must neither reseed nor overwrite: the theme count stays 2 and a saved
        // size of 300 survives.
        prefs.edit().putInt(PrefKeys.KEYBOARD_SIZE, 300).commit();
        Robolectric.buildActivity(StartupScreen.class).setup();
        assertEquals(2, db.getThemesByType("ALL").size());
        assertEquals(300, prefs.getInt(PrefKeys.KEYBOARD_SIZE, 0));
    }

    @Test
    public void setupCardsEnableThenSelectTheKeyboard() {
        Context app = RuntimeEnvironment.getApplication();
        ThemeRecord installed = new ThemeRecord();
        installed.name = "Animals";
        // Adding an Animals record first means this run starts with a pack already installed.
        ThemeStore.getInstance(app).addRecord(installed);

        StartupScreen screen = startAndGrant();
        View enable = screen.findViewById(R.id.enablekeyboard);
        View select = screen.findViewById(R.id.selectkeyboard);
        assertTrue(enable.isClickable());
        enable.performClick();
        // Clicked twice; the first started intent must be the input method settings, and any later
        // ones are drained by the loop below.
        enable.performClick();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), FancyKeyboard.class.getName(), "Stylist", null)));
        // Reporting FancyKeyboard as enabled and then idling a second of main-looper time lets the
        // screen react to the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int restarts = 0;
        // Drains every started intent and sums their ImeStep extras, which must come to exactly 1.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            restarts += next.getIntExtra("ImeStep", 0);
        }
        assertEquals(1, restarts);
        screen = startAndGrant();
        select = screen.findViewById(R.id.selectkeyboard);
        assertTrue(select.isClickable());
        // The fresh screen dims the enable card to 0.3 alpha and makes the select card clickable.
        assertEquals(0.3f, screen.findViewById(R.id.enablekeyboard).getAlpha(), 0f);

        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // An input method change while this keyboard is not the default yields the select prompt
        // toast.
        assertEquals("Please Select Fancy Keyboard to Continue...", ShadowToast.getTextOfLatestToast());
        ActivityController<StartupScreen> other = Robolectric.buildActivity(StartupScreen.class).setup();
        other.get().onRequestPermissionsResult(11111, STORAGE, new int[]{0, 0});
        other.get().onRequestPermissionsResult(11111, STORAGE, new int[]{0, 0});
        other.pause().stop().destroy();
        // The two earlier screens are still alive, so a count of 2 means other leaves no receiver
        // registered after its double grant and destroy.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED)).size());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + FancyKeyboard.class.getName());
        select.performClick();
        // With this package's FancyKeyboard as the default input method, select opens
        // KeyboardPreference and finishes the launcher.
        assertEquals(KeyboardPreference.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deniedStorageExplainsAndOffersARetry() {
        StartupScreen screen = Robolectric.setupActivity(StartupScreen.class);
        // Two results of -1 (PERMISSION_DENIED) must leave a dialog showing.
        screen.onRequestPermissionsResult(11111, STORAGE, new int[]{-1, -1});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreachableCatalogToastsAndCloses() throws Exception {
        // Pointing the catalog at port 9 on loopback makes the fetch fail, after which the
        // launcher toasts and finishes.
        pointAt("http://127.0.0.1:9/Keyboard/");
        StartupScreen screen = startAndGrant();
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("Please Check Network Connection", ShadowToast.getTextOfLatestToast());
    }
}
