package com.drabeto.stylist.keyboard.font.pro.Uitls;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {
    /** Puts a banner ad into the container and loads it. */
    public static void loadBanner(Activity activity, FrameLayout container) {
        AdView adView = new AdView(activity);
        // Whatever the container held is removed first, so repeated calls leave one banner.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
