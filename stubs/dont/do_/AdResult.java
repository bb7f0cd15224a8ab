/* Stand-in for the ads SDK (not rebuilt here): the SDK's start status. */
package dont.do_;

public class AdResult {
}
