/*
 * Receives taps and long presses on theme rows.
 */
package dont.do_;

public interface ThemeClickListener {
    void onThemeClicked(Theme theme);

    void onThemeLongClicked(Theme theme);
}
