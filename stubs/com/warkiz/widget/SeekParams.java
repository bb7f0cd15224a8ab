/* Stand-in for the IndicatorSeekBar library: one change of a seek bar. */
package com.warkiz.widget;

public class SeekParams {
    /** The seek bar's progress. */
    public final int b;
    /** Its value as a float. */
    public final float c;

    SeekParams(int progress, float progressFloat) {
        b = progress;
        c = progressFloat;
    }
}
