/*
 * Checks the system's input-method state against this app's package name.
 */
package com.drabeto.stylist.keyboard.font.pro.Uitls;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/** Whether this app's keyboard is enabled, and whether it is the one selected. */
public class InputMethodHelper {
    public static boolean isKeyboardEnabled(Context context, InputMethodManager imm) {
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            // Any enabled input method from this package counts.
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKeyboardSelected(Context context, InputMethodManager imm) {
        String selected = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a component name, "package/class", so the trailing slash stops a
        // package whose name merely starts with ours from matching. An unset value gives false.
        return selected != null && selected.startsWith(context.getPackageName() + "/");
    }
}
