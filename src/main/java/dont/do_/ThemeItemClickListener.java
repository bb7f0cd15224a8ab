/*
 * Told which catalog pack was tapped in ThemeCatalogAdapter.
 */
package dont.do_;

public interface ThemeItemClickListener {
    void onItemClick(ThemeItem themeItem);
}
