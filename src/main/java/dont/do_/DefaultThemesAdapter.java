/*
 * Binds Theme objects to item_theme rows in a RecyclerView. Each row gets the theme's name, a
 * preview image and a click handler that passes that Theme to the ThemeClickListener. Previews
 * named white or black are read from the assets as white.jpg or black.jpg, and any other value is
 * handed to Glide as its load source. Subclasses use the protected context, listener and list
 * directly.
 */
package dont.do_;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drabeto.stylist.keyboard.font.pro.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** The built-in themes: each shows its preview image and its name; a tap opens it. */
public class DefaultThemesAdapter extends RecyclerView.Adapter<DefaultThemesAdapter.ViewHolder> {
    protected final Context context;
    protected final ThemeClickListener listener;
    protected final ArrayList<Theme> themes = new ArrayList<>();

    public DefaultThemesAdapter(Context context, ThemeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clear() {
        themes.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list, so
     * later adds or removals by the caller do not reach the adapter.
     */
    public void setThemes(ArrayList<Theme> themes) {
        this.themes.clear();
        this.themes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Theme theme = themes.get(position);
        holder.name.setText(theme.name);
        showPreview(holder.preview, theme.preview);
        // The handler is replaced on every bind, so a recycled row reports the theme now bound to
        // it, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThemeClicked(theme);
            }
        });
    }

    /** "white" and "black" are the bundled previews of the built-in themes; others are files. */
    protected void showPreview(ImageView view, String preview) {
        if ("white".equals(preview) || "black".equals(preview)) {
            // try-with-resources closes the asset stream once the drawable is built; on
            // IOException the view keeps whatever image it showed before.
            try (InputStream in = context.getAssets().open(preview + ".jpg")) {
                view.setImageDrawable(Drawable.createFromStream(in, null));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(context).load(preview).into(view);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;
        final ImageView favorite;

        /**
         * favorite is looked up for every row, but only MyThemesAdapter sets its visibility; an id
         * missing from the inflated layout leaves that field null.
         */
        ViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.theme_preview);
            name = view.findViewById(R.id.theme_name);
            favorite = view.findViewById(R.id.theme_favorite);
        }
    }
}
