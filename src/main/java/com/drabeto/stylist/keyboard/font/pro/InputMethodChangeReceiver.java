/*
 * Reacts to the system broadcast sent when the active input method changes. When
 * InputMethodHelper.isKeyboardSelected returns false, it shows a long toast and reopens the system
 * input method picker. Otherwise it asks the StartupScreen singleton to open the keyboard
 * preferences after a delay.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drabeto.stylist.keyboard.font.pro.Uitls.InputMethodHelper;

public class InputMethodChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
            InputMethodManager imeManager
                    = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (!InputMethodHelper.isKeyboardSelected
                    (context, imeManager)) {
                Toast.makeText(context, "Please Select Fancy Keyboard to Continue...",
                        Toast.LENGTH_LONG).show();
                // The picker is shown again on every change that leaves the check false, so the
                // user keeps being prompted until the check passes.
                imeManager.showInputMethodPicker();
            } else {
                // Any exception from the StartupScreen call is swallowed, so a failure there ends
                // the broadcast handling with no further action.
                try {
                    // Keyboard selected, notify the startup screen
                    StartupScreen.getInstance()
                            .openKeyboardPreferenceAfterDelay(true);
                } catch (Exception ignored) {
                }
            }
        }
    }

}
