/*
 * Feeds a grid of font choices. Each cell is a TextView whose text is the label at that position,
 * passed through FontManager.convert with the "fontvalue" entry of the font at the same position.
 * A tap reports the position to OnFontSelectedListener. labels and fonts are matched by index, and
 * the count comes from labels, so fonts must be at least as long.
 */
package dont.do_;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeto.stylist.keyboard.font.pro.Uitls.FontManager;

import java.util.ArrayList;
import java.util.HashMap;

/** The font grid: each font's name written in that font; a tap picks it. */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> labels;
    private final ArrayList<HashMap<String, String>> fonts;
    private final OnFontSelectedListener listener;

    public FontAdapter(Context context, ArrayList<String> labels, ArrayList<HashMap<String, String>> fonts,
                       OnFontSelectedListener listener) {
        this.context = context;
        this.labels = labels;
        this.fonts = fonts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Sizing, centering and text size are set only when a view is first made; recycled
        // TextViews already carry them, so each bind changes only the text and the click handler.
        if (view == null) {
            view = new TextView(context);
            // 48 dp in pixels: at density 2.0 the row is 96 px tall, and the cast drops any
            // fraction.
            int height = (int) (48 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(18);
        }
        view.setText(FontManager.convert(fonts.get(position).get("fontvalue"), labels.get(position)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFontSelected(position);
            }
        });
        return view;
    }
}
