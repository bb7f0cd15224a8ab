/* Stand-in for the ads SDK (not rebuilt here): what a rewarded video reports while it plays. */
package dont.do_;

public interface RewardedAdShowListener {
    void onOpened();

    void onRewarded(RewardInfo reward);

    void onClosed();

    void onFailedToShow(int errorCode);
}
