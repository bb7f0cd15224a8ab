package com.drabeto.stylist.keyboard.font.pro;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.inputmethod.EditorInfo;

import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;

/**
 * Keyboard that tracks the action (Enter) key so its icon can follow the editor's IME action.
 */
public class ActionKeyKeyboard extends XmlKeyboard {

    /**
     * Set when the key with code 10 is created, which happens during construction; stays null if
     * the layout has no such key.
     */
    private Key actionKey;

    public ActionKeyKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }


    @Override
    protected Key createKey(Resources res, KeyboardContext keyboardContext, int x, int y, XmlResourceParser parser) {
        Key key = new Key(res, keyboardContext, x, y, parser);
        // Every key and its row take the key height held by FancyKeyboard at creation time.
        keyboardContext.rowKeyHeight = key.height = FancyKeyboard.keyboardSize;

        // 10 is the newline (Enter) key code
        if (key.codes[0] == 10) {
            actionKey = key;
        }

        return key;
    }

    /**
     * Updates the action key icon for the given IME options.
     */
    public void updateActionIcon(Resources res, int action) {
        if (actionKey == null) {
            return;
        }

        int iconRes;
        // The mask keeps the action bits plus the no-enter flag, so an action carrying
        // IME_FLAG_NO_ENTER_ACTION matches no case and gets the return icon.
        switch (action & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {

            case EditorInfo.IME_ACTION_SEARCH:
                iconRes = R.drawable.ic_search_black;
                break;

            case EditorInfo.IME_ACTION_NEXT:
                iconRes = R.drawable.ic_navigate_next_black;
                // Next, Send and Go clear the popup icon; Search and the default leave it
                // unchanged.
                actionKey.previewIcon = null;
                break;

            case EditorInfo.IME_ACTION_SEND:
                iconRes = R.drawable.ic_send_black;
                actionKey.previewIcon = null;
                break;

            case EditorInfo.IME_ACTION_GO:
                iconRes = R.drawable.ic_play_arrow_black;
                actionKey.previewIcon = null;
                break;

            default:
                iconRes = R.drawable.ic_keyboard_return_black;
                break;

        }

        // Popup characters are always cleared, whatever the action.
        actionKey.icon = res.getDrawable(iconRes);
        actionKey.popupCharacters = null;
    }
}
