/* Stand-in for the ads SDK (not rebuilt here): a banner with no content. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Does nothing here; the SDK loads a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
