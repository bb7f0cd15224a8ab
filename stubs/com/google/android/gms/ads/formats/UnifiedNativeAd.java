/* Stand-in for the ads SDK (not rebuilt here): a native ad with no content. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {
    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    /**
     * Always empty here; the SDK returns the loaded ad's headline.
     */
    public String getHeadline() {
        return "";
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
