/* Stand-in for the ads SDK (not rebuilt here): the reward of a rewarded video. */
package dont.do_;

public class RewardInfo {
}
