/*
 * Wraps a vertical layout, holding an EmojiGrid above a DEL button, in a PopupWindow. Emoji clicks
 * are forwarded straight to the grid's listener. The button's clicks go to backspaceListener,
 * which is read at click time. show anchors the popup to rootView's window at its bottom edge.
 */
package com.drabeto.stylist.keyboard.font.pro.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** The emoji panel: a popup over the keyboard area with the emoji grid and a backspace button. */
public class EmojiPopup extends PopupWindow {

    public interface OnBackspaceClickListener {
        void onBackspaceClick(View view);
    }

    private final View rootView;
    private final LinearLayout content;
    private final EmojiGrid grid;
    private OnBackspaceClickListener backspaceListener;

    public EmojiPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        grid = new EmojiGrid(context);
        // Height 0 with weight 1 lets the grid take all the space left above the button.
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button backspace = new Button(context);
        backspace.setText("DEL");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onBackspaceClick(v);
                }
            }
        });
        content.addView(backspace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    public void setSize(int width, int height) {
        // On a popup that is already showing, these setters take effect only at the next show or
        // update.
        setWidth(width);
        setHeight(height);
    }

    /** True while the emoji panel shows. */
    public boolean isKeyboardOpen() {
        // Reflects only this popup's own showing state.
        return isShowing();
    }

    public void setOnEmojiClickListener(EmojiGrid.OnEmojiClickListener listener) {
        grid.setOnEmojiClickListener(listener);
    }

    public void setOnBackspaceClickListener(OnBackspaceClickListener listener) {
        backspaceListener = listener;
    }

    public void show() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void setBackground(Drawable background) {
        // Backgrounds go on the content layout, not on the PopupWindow itself.
        content.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        content.setBackgroundColor(color);
    }
}
