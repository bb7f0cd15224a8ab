/*
 * Builds a horizontal tab bar in which child view i and packs.get(i) belong together. Every tab is
 * added through addTab, which appends one view and one pack at the same index and captures that
 * index for its click handler. The RECENT tab is an icon with a ThemeRecord carrying only that
 * name, sits at index 0, and is rebuilt by removeAllViews. A click calls setSelected, which
 * highlights the tab and passes its pack to the listener.
 */
package com.drabeto.stylist.keyboard.font.pro.Stickers.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.stylist.keyboard.font.pro.R;

import java.util.ArrayList;

import dont.do_.ThemeRecord;

/**
 * The keyboard's sticker tab bar: RECENT first, then a tab for each installed pack. Selecting a
 * tab hands its pack to the listener.
 */
public class StickerPackTab extends LinearLayout {

    public interface OnPackSelectedListener {
        void onPackSelected(ThemeRecord pack);
    }

    private final ArrayList<ThemeRecord> packs = new ArrayList<>();
    private OnPackSelectedListener listener;
    private ImageView recentTab;

    public StickerPackTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addRecentTab();
    }

    private void addRecentTab() {
        ThemeRecord recent = new ThemeRecord();
        recent.name = "RECENT";
        recentTab = new ImageView(getContext());
        recentTab.setImageResource(R.drawable.ic_recent);
        addTab(recentTab, recent);
    }

    private void addTab(View tab, ThemeRecord pack) {
        final int index = packs.size();
        packs.add(pack);
        // Tabs are 40 dp tall with a fifth of that as padding; at density 2.0 that is 80 px with
        // 16 px padding. Icon tabs are square, and text tabs are as wide as their text.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        tab.setPadding(size / 5, size / 5, size / 5, size / 5);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(index);
            }
        });
        addView(tab, new LayoutParams(tab instanceof TextView ? LayoutParams.WRAP_CONTENT : size, size));
    }

    /** Leaves only the RECENT tab. */
    @Override
    public void removeAllViews() {
        // Clearing packs together with the views keeps the indices aligned, and the new RECENT tab
        // takes index 0 again.
        super.removeAllViews();
        packs.clear();
        addRecentTab();
    }

    public void setListner(OnPackSelectedListener listener) {
        this.listener = listener;
    }

    public void addPack(ThemeRecord pack) {
        TextView tab = new TextView(getContext());
        tab.setText(pack.name);
        tab.setGravity(Gravity.CENTER);
        addTab(tab, pack);
    }

    /** Highlights the tab at this index and hands its pack to the listener. */
    public void setSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the chosen tab gets a translucent grey; every other tab is reset to
            // transparent.
            getChildAt(i).setBackgroundColor(i == index ? Color.argb(60, 128, 128, 128) : Color.TRANSPARENT);
        }
        // An index past the last pack highlights nothing and notifies no one.
        if (listener != null && index < packs.size()) {
            listener.onPackSelected(packs.get(index));
        }
    }

    public void setRecentIconColor(int color) {
        recentTab.setColorFilter(color);
    }
}
