/* Stand-in for the ads SDK (not rebuilt here): a native ad with no content. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {
    /** The body. */
    public String b() {
        return null;
    }

    /** The call to action. */
    public String c() {
        return null;
    }

    /** The headline. */
    public String d() {
        return "";
    }

    /** The icon. */
    public Image e() {
        return null;
    }

    /** The price. */
    public String g() {
        return null;
    }

    /** The star rating. */
    public Double h() {
        return null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        /** The image's drawable. */
        public abstract Drawable a();
    }
}
