/*
 * Stand-in for the ads SDK's rewarded video (not rebuilt here): filled at once, played to its end
 * with its reward, unless a test sets MobileAds.failLoads or MobileAds.closeEarly.
 */
package dont.do_;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    public RewardedVideoAd(Context context, String adUnitId) {
    }

    public void load(AdRequest request, RewardedAdLoadListener listener) {
        if (MobileAds.failLoads) {
            listener.onFailedToLoad(3);
        } else {
            listener.onLoaded();
        }
    }

    public void show(Activity activity, RewardedAdShowListener listener) {
        listener.onOpened();
        if (!MobileAds.closeEarly) {
            listener.onRewarded(new RewardInfo());
        }
        listener.onClosed();
    }
}
