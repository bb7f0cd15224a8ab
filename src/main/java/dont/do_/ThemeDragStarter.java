package dont.do_;

/** Starts dragging a row of the favourites list. */
public interface ThemeDragStarter {
    /**
     * Hands over the row's holder so that its drag can begin.
     */
    void onStartDrag(ThemeAdapter.ViewHolder viewHolder);
}
