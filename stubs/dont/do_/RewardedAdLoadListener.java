/* Stand-in for the ads SDK (not rebuilt here): how a rewarded video's load ends. */
package dont.do_;

public interface RewardedAdLoadListener {
    void onLoaded();

    void onFailedToLoad(int errorCode);
}
