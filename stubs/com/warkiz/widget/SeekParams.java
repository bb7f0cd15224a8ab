/* Stand-in for the IndicatorSeekBar library: one change of a seek bar. */
package com.warkiz.widget;

public class SeekParams {
    public final int progress;
    public final float progressFloat;

    SeekParams(int progress, float progressFloat) {
        this.progress = progress;
        this.progressFloat = progressFloat;
    }
}
