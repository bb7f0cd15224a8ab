/*
 * Adds nothing to AppCompatTextView, and it can be built only through the (Context, AttributeSet)
 * constructor, as layout inflation does.
 */
package com.drabeto.stylist.keyboard.font.pro.Uitls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The setup screen's message text. */
public class StylishTextView extends AppCompatTextView {
    public StylishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
