/*
 * Binds Sticker objects to item_sticker cells. Glide loads each sticker's path, as a local File,
 * into the cell image, and a tap hands the Sticker to ThemeFileClickListener. setStickers keeps
 * the given list itself rather than a copy, so later edits to it need another notify before they
 * show.
 */
package dont.do_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drabeto.stylist.keyboard.font.pro.R;

import java.io.File;
import java.util.ArrayList;

/** A grid of sticker images; a tap hands the sticker to the listener. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private final Context context;
    private final ThemeFileClickListener listener;
    private ArrayList<Sticker> stickers = new ArrayList<>();

    public StickerAdapter(Context context, ThemeFileClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list makes getItemCount throw; pass an empty list to show nothing.
     */
    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        // getPath must not return null, since new File(null) throws NullPointerException.
        Glide.with(context).load(new File(sticker.getPath())).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileClick(sticker);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.sticker_image);
        }
    }
}
