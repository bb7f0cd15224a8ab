package dont.do_;

import java.util.ArrayList;

/** What a ThemeFetchTask reports: the catalog, or null when it could not be fetched. */
public interface ThemeFetchListener {
    /**
     * Called on the main thread before the download starts.
     */
    void onFetchStart();

    void onFetchComplete(ArrayList<ThemeItem> themes);
}
