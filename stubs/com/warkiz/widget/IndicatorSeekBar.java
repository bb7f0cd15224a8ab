/*
 * Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which no registry here serves: a
 * plain SeekBar that keeps its value in whole units, or in hundredths where the layout sets
 * isb_progress_value_float, and reports changes to an OnSeekChangeListener.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends the platform SeekBar here, while the library's IndicatorSeekBar is its own View with
 * ticks and an indicator. Only isb_min, isb_max and isb_progress_value_float are read from its
 * attributes.
 */
public class IndicatorSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private float scale = 1;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float min = 0, max = 100;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("isb_progress_value_float") && attrs.getAttributeBooleanValue(i, false)) {
                scale = 100;
            } else if (name.equals("isb_min")) {
                min = attrs.getAttributeFloatValue(i, min);
            } else if (name.equals("isb_max")) {
                max = attrs.getAttributeFloatValue(i, max);
            }
        }
        setMin(Math.round(min * scale));
        setMax(Math.round(max * scale));
        setOnSeekBarChangeListener(this);
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress * scale));
    }

    public float getProgressFloat() {
        return getProgress() / scale;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onSeeking(new SeekParams(progress, getProgressFloat()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
