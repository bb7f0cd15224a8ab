/*
 * Drives a reorderable list of ThemeRecord rows in item_favorite_pack. Each row shows the record's
 * name, a check box whose changes go to ThemeSelectionCallbacks by record name, and a handle that
 * starts a drag through ThemeDragStarter when touched. ThemeDragCallback calls moveItem as a row
 * is dragged, and each move hands the whole updated list to ThemeFavoritesListener. setRecords
 * keeps the caller's list itself, so moves reorder that list in place.
 */
package dont.do_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.stylist.keyboard.font.pro.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The installed sticker packs: a check box marks a pack for removal, and the handle drags it to
 * another place in the order.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    private final Context context;
    private final ThemeSelectionCallbacks selectionCallbacks;
    private final ThemeFavoritesListener favoritesListener;
    private final ThemeDragStarter dragStarter;
    private ArrayList<ThemeRecord> records = new ArrayList<>();

    public ThemeAdapter(Context context, ThemeSelectionCallbacks selectionCallbacks,
                        ThemeFavoritesListener favoritesListener, ThemeDragStarter dragStarter) {
        this.context = context;
        this.selectionCallbacks = selectionCallbacks;
        this.favoritesListener = favoritesListener;
        this.dragStarter = dragStarter;
    }

    public void setRecords(ArrayList<ThemeRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /** Moves a pack to another place and hands on the new order. */
    public void moveItem(int from, int to) {
        // Swaps the two entries: moving 0 to 1 turns [A,B,C] into [B,A,C]. notifyItemMoved lets
        // the list animate that one row instead of redrawing all rows.
        Collections.swap(records, from, to);
        notifyItemMoved(from, to);
        // Runs on every step of a drag, not once when it ends, so the listener sees each
        // intermediate order.
        favoritesListener.onFavoritesUpdated(records);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ThemeRecord record = records.get(position);
        holder.name.setText(record.name);
        // The old listener is removed first, so unchecking a recycled row does not report a
        // deselection for the record it now shows. Every bind starts the box unchecked; selection
        // state is kept by the callbacks, not by this adapter.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(false);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    selectionCallbacks.onSelected(record.name);
                } else {
                    selectionCallbacks.onDeselected(record.name);
                }
            }
        });
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag, so it begins as soon as the handle is touched,
                // without a long press; returning false leaves the event to other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStarter.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final ImageView handle;

        ViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.pack_check);
            name = view.findViewById(R.id.pack_name);
            handle = view.findViewById(R.id.pack_handle);
        }
    }
}
