package dont.do_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeto.stylist.keyboard.font.pro.R;

/**
 * The online and the user's themes. A null entry is an empty cell. A long press flips the theme's
 * favourite flag before it tells the listener, which stores the flag it is given.
 */
public class MyThemesAdapter extends DefaultThemesAdapter {
    /**
     * Must differ from 0, the view type of real themes.
     */
    private static final int EMPTY = 1;

    public MyThemesAdapter(Context context, ThemeClickListener listener) {
        super(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get the empty layout and never reach the base class's bind.
        return themes.get(position) == null ? EMPTY : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme_empty, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Theme theme = themes.get(position);
        if (theme == null) {
            return;
        }
        super.onBindViewHolder(holder, position);
        // Set on every bind, since holders are recycled.
        holder.favorite.setVisibility(theme.favorite ? View.VISIBLE : View.GONE);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Flipped before the listener runs, so it receives the new value to store.
                theme.favorite = !theme.favorite;
                listener.onThemeLongClicked(theme);
                // true consumes the long press, so the tap listener does not fire as well.
                return true;
            }
        });
    }
}
