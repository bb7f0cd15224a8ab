/*
 * Adapts a list of SoundEffectItem to grid cells: each cell shows the item's icon and name, the
 * selected item gets a light tint, and a tap is passed to the listener. The adapter only reads the
 * items' selected flags; the highlight moves only when the listener changes them and getView runs
 * again.
 */
package dont.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.stylist.keyboard.font.pro.R;

import java.util.List;

/** Shows the key sounds in a grid, marks the selected one and reports a tap. */
public class SoundEffectAdapter extends BaseAdapter {

    public interface OnSoundEffectSelectedListener {
        void onSoundEffectSelected(SoundEffectItem item);
    }

    private final Context context;
    /**
     * Kept by reference, so changes made to the list show up once the grid redraws its cells.
     */
    private final List<SoundEffectItem> items;
    private final OnSoundEffectSelectedListener listener;

    public SoundEffectAdapter(Context context, List<SoundEffectItem> items, OnSoundEffectSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; icon, name, background and click listener are all
        // reset below, so nothing carries over from its earlier position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sound_effect, parent, false);
        final SoundEffectItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.sound_icon)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.sound_name)).setText(item.name);
        // Unselected cells are made transparent explicitly; otherwise a recycled cell could keep
        // an earlier tint.
        view.setBackgroundColor(item.selected ? Color.rgb(197, 202, 233) : Color.TRANSPARENT);
        // A new listener is set on each bind, so a tap reports the item now at this position, not
        // the one the cell first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSoundEffectSelected(item);
            }
        });
        return view;
    }
}
