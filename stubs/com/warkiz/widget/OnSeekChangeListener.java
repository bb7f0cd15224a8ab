/* Stand-in for the IndicatorSeekBar library: what a seek bar reports. */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** The value changed. */
    void onSeeking(SeekParams seekParams);

    /** A drag started. */
    void a(IndicatorSeekBar seekBar);

    /** A drag ended. */
    void b(IndicatorSeekBar seekBar);
}
