/*
 * A plain LinearLayout built from XML attributes that offers in and out animation setters; any
 * animation passed to them is discarded and never applied here.
 */
package com.drabeto.stylist.keyboard.font.pro.CandidateViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Layout that accepts in/out animations; both setters are no-ops.
 */
public class InOutAnimView extends LinearLayout {

	public InOutAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInAnimation(Animation anim) {
	}

	public void setOutAnimation(Animation anim) {
	}
	
}
