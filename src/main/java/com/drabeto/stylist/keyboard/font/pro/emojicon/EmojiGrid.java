/*
 * Shows every entry of Emojis.EMOJIS as a text cell in an eight-column grid, through an adapter
 * built in the constructor. Each cell's click handler passes its emoji to whichever listener is
 * set at click time, so the listener may be set after construction.
 */
package com.drabeto.stylist.keyboard.font.pro.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import dont.do_.Emoji;
import dont.media.Emojis;

/** A grid of the emoji set; a tap hands the emoji to the listener. */
public class EmojiGrid extends GridView {

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);
    }

    private OnEmojiClickListener listener;

    public EmojiGrid(Context context) {
        super(context);
        setNumColumns(8);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // getCount, getItem and the cells all read the same array, so positions match
                // emojis one to one.
                return Emojis.EMOJIS.length;
            }

            @Override
            public Object getItem(int position) {
                return Emojis.EMOJIS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled. Layout is set only on new TextViews, but text and click
                // handler are set on every bind, so a reused cell never reports the emoji it
                // showed before.
                TextView view = (TextView) convertView;
                if (view == null) {
                    view = new TextView(getContext());
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(24);
                    // Rows are 44 dp tall (132 px at density 3.0), and the text is 24 sp.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) (44 * getResources().getDisplayMetrics().density)));
                }
                final Emoji emoji = Emojis.EMOJIS[position];
                view.setText(emoji.getValue());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmojiClick(emoji);
                        }
                    }
                });
                return view;
            }
        });
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }
}
