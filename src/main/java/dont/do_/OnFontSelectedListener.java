/*
 * Told the index of the font tapped in FontAdapter's lists.
 */
package dont.do_;

public interface OnFontSelectedListener {
    void onFontSelected(int position);
}
