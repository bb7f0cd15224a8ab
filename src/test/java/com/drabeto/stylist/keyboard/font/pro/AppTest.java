package com.drabeto.stylist.keyboard.font.pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.KeyboardState;
import com.drabeto.stylist.keyboard.font.pro.theme.ApiUrls;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeDatabaseHelper;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;
import dont.do_.ThemeStore;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StubServer;

/**
 * Every test starts as a fresh install: the app's singletons and switches are cleared, and the
 * app's addresses point at the stubs/ server, started once on a free port of 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static HttpServer server;

    @Before
    public void freshInstall() throws Exception {
        // Clearing the singletons' instance fields makes the next getInstance rebuild them against
        // this test's application.
        for (Class<?> type : new Class<?>[]{ThemeDatabaseHelper.class, ThemeStore.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps each authority's folders, which are the previous test's here.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        KeyboardState.selectedFont = -1;
        MobileAds.failLoads = false;
        MobileAds.closeEarly = false;
        // The server is started once per JVM and shared by every test. Port 0 lets the system pick
        // a free port.
        synchronized (AppTest.class) {
            if (server == null) {
                server = StubServer.start(0, new File("stubs/data"));
            }
        }
        // The addresses are reset on every test, since a test may point them elsewhere.
        pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/Keyboard/");
    }

    protected static void pointAt(String base) {
        ApiUrls.themesJsonUrl = base + "Themes/themes.json";
        ApiUrls.themePreviewBaseUrl = base + "Themes/theme_preview/";
        ApiUrls.stickerPacksJsonUrl = base + "Stickers/packs.json";
        ApiUrls.gifSearchUrl = base + "Gifs/search";
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 400 × 25 ms = 10 seconds, then returns even if the condition still fails.
        // Callers assert afterwards.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle delivers anything posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out on a tall screen, so that its rows exist and can be clicked. */
    protected static void layOut(android.view.View view) {
        // An exact 1080 × 3000 pixels, so that every row of a short list gets laid out.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 3000);
    }
}
