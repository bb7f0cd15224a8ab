package dont.do_;

import java.util.ArrayList;

/** Told the new order of the installed packs after a drag. */
public interface ThemeFavoritesListener {
    /**
     * Receives the whole list in its new order, not just the moved row.
     */
    void onFavoritesUpdated(ArrayList<ThemeRecord> records);
}
