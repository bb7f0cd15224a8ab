/*
 * Lists catalog ThemeItem packs in item_sticker_pack rows. Each row shows the cover, loaded by
 * Glide from imageUrl, the name, and an installed mark; a tap passes the item to
 * ThemeItemClickListener. Whether a pack is installed is asked of ThemeStore.isFavorite once per
 * item and cached in a list parallel to items, so the marks change only when refreshState runs.
 */
package dont.do_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drabeto.stylist.keyboard.font.pro.R;

import java.util.ArrayList;

/** The online sticker packs, each with its cover, name and a mark when it is installed. */
public class ThemeCatalogAdapter extends RecyclerView.Adapter<ThemeCatalogAdapter.ViewHolder> {
    private final Context context;
    private final ThemeItemClickListener listener;
    private final ThemeStore store;
    private ArrayList<ThemeItem> items = new ArrayList<>();
    /**
     * Same order and length as items; onBindViewHolder reads both lists by the same position.
     */
    private final ArrayList<Boolean> installed = new ArrayList<>();

    public ThemeCatalogAdapter(Context context, ThemeItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.store = ThemeStore.getInstance(context);
    }

    /** Shows these packs; null, from a failed fetch, shows none. */
    public void setItems(ArrayList<ThemeItem> items) {
        this.items = items == null ? new ArrayList<ThemeItem>() : items;
        // Runs before notifyDataSetChanged, so the installed list already matches the new items
        // when any row is bound.
        refreshState();
        notifyDataSetChanged();
    }

    /** Marks again which packs are installed. */
    public void refreshState() {
        installed.clear();
        for (ThemeItem item : items) {
            installed.add(store.isFavorite(item));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ThemeItem item = items.get(position);
        holder.name.setText(item.name);
        Glide.with(context).load(item.imageUrl).into(holder.cover);
        holder.installed.setVisibility(installed.get(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover, installed;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.pack_cover);
            installed = view.findViewById(R.id.pack_installed);
            name = view.findViewById(R.id.pack_name);
        }
    }
}
