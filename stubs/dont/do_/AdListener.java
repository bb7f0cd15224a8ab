/* Stand-in for the ads SDK (not rebuilt here): told when the SDK has started. */
package dont.do_;

public interface AdListener {
    void onResult(AdResult status);
}
