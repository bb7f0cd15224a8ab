package dont.do_;

/** What a ThemeSaveTask reports while it copies a pack into the app's storage. */
public interface ThemeDownloadResult {
    /**
     * Only onSaved must be implemented; the others default to doing nothing.
     */
    default void onSaveStart() {
    }

    void onSaved(String path);

    default void onFailed() {
    }
}
