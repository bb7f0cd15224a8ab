/*
 * Shows GifItem objects as image cells of a fixed height. Glide loads each item's URL into its
 * cell, and a tap passes that GifItem to OnGifClickListener. The adapter keeps the caller's list
 * itself, so changes to that list show up only after notifyDataSetChanged.
 */
package dont.do_;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/** The GIF grid: each cell shows a GIF; a tap hands it to the listener. */
public class GifAdapter extends BaseAdapter {

    public interface OnGifClickListener {
        void onGifClick(GifItem gif);
    }

    private final Context context;
    private final List<GifItem> gifs;
    private final OnGifClickListener listener;

    public GifAdapter(Context context, List<GifItem> gifs, OnGifClickListener listener) {
        this.context = context;
        this.gifs = gifs;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifs.size();
    }

    @Override
    public Object getItem(int position) {
        return gifs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            // 100 dp in pixels, for example 300 px at density 3.0; only the height is fixed, the
            // width fills the column, and CENTER_CROP fills the cell by cropping.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The click handler captures this position's item and is replaced on every bind, so a
        // recycled cell reports the GIF it now shows.
        final GifItem gif = gifs.get(position);
        Glide.with(context).load(gif.getUrl()).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGifClick(gif);
            }
        });
        return view;
    }
}
