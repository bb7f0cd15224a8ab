/*
 * Lets ThemeAdapter rows be dragged vertically and passes each move to ThemeAdapter.moveItem.
 * Swiping is off because no swipe flags are given, and a drag begins only when startDrag is called
 * explicitly.
 */
package dont.do_;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Lets the favourites list be reordered by dragging rows up and down. */
public class ThemeDragCallback extends ItemTouchHelper.Callback {
    private final ThemeAdapter adapter;

    public ThemeDragCallback(ThemeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Off, so a long press on a row does nothing; drags start from the handle touch in
        // ThemeAdapter.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells the helper that the move was applied and the adapter was notified.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
