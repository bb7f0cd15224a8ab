/*
 * Walks the launcher's first-run path and then a bound input method, printing a START line for
 * each step. shot renders a view into a bitmap, first laying it out at display width if it has no
 * size yet, and writes it as a PNG. start grants whatever permissions the launcher asked for,
 * waits for the setup cards or for the activity to finish, then types three letters into a bound
 * keyboard and captures it again with its suggestions.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README): runs the app in Robolectric against the stubs/ server, from the
 * launcher activity the manifest declares, and saves a PNG of each screen it reaches to
 * target/screens/. Not part of the test suite: run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void shot(View view, String name) throws IOException {
        // A view never attached to a window has width 0; measuring it at the exact display width
        // with unbounded height lets it take its natural height before drawing.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(app().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens on
        // first use.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START saved " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the package manager's launch intent, so whatever activity
        // the manifest marks as launcher is the one that runs.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("START launched " + launcher.getSimpleName() + ", the manifest's launcher activity");

        // This needs the launcher to have requested permissions during setup; the grant is
        // replayed through onRequestPermissionsResult because Robolectric shows no permission
        // dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        System.out.println("START granted " + String.join(", ", request.requestedPermissions));

        View enable = screen.findViewById(R.id.enablekeyboard);
        // Stops when the setup cards show or the activity is finishing; the printout reads
        // finishing as no server answer.
        idleUntil(() -> enable.getVisibility() == View.VISIBLE || screen.isFinishing());
        System.out.println("START first start done: " + (enable.getVisibility() == View.VISIBLE
                ? "sticker pack installed, setup cards shown" : "closed (no server answer)"));
        shot(screen.getWindow().getDecorView(), "1-setup");

        // A bare host activity gives the EditText a window for the keyboard to bind to.
        Activity host = Robolectric.setupActivity(Activity.class);
        EditText field = new EditText(host);
        field.setHint("Type here");
        host.setContentView(field);
        FancyKeyboard ime = KeyboardServiceTest.bindTo(field);
        System.out.println("START bound " + ime.getClass().getSimpleName() + " to a text field");
        shot(ime.keyboardView.getRootView(), "2-keyboard");
        for (char c : "hel".toCharArray()) {
            // Each character code is passed both as the primary code and as the only entry of
            // keyCodes.
            ime.onKey(c, new int[]{c});
        }
        // A condition that is never true keeps idleUntil running as long as it allows, so queued
        // work finishes before the field is read.
        idleUntil(() -> false);
        System.out.println("START typed hel: the field holds \"" + field.getText() + "\"");
        shot(ime.keyboardView.getRootView(), "3-keyboard-suggestions");
    }
}
