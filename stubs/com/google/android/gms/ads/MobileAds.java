/*
 * Stand-in for the ads SDK (not rebuilt here). Every request is filled at once with an ad that has
 * no content, and every ad plays to its end. Only tests set the two switches.
 */
package com.google.android.gms.ads;

import android.content.Context;
import dont.do_.AdListener;
import dont.do_.AdResult;

public class MobileAds {
    /** Tests only: every load fails. */
    public static boolean failLoads;
    /** Tests only: every full-screen ad is closed before its end. */
    public static boolean closeEarly;

    public static void initialize(Context context, String appId) {
    }

    public static void initialize(Context context, AdListener listener) {
        listener.onResult(new AdResult());
    }
}
