package dont.do_;

/** Told when an installed pack is checked or unchecked in the favourites list. */
public interface ThemeSelectionCallbacks {
    /**
     * Each call carries the pack's name.
     */
    void onSelected(String name);

    void onDeselected(String name);

    void onRecordUpdated(ThemeRecord record);
}
