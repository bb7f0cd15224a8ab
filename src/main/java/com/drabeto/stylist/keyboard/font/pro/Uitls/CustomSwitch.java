package com.drabeto.stylist.keyboard.font.pro.Uitls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener. On is a green track with the knob on
 * the right, off a grey track with the knob on the left.
 */
public class CustomSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnChangeListener listener;

    public interface OnChangeListener {
        void onChange(boolean state);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is clickable so that a tap reaches performClick, where the state flips.
        setClickable(true);
    }

    /**
     * This does not call the listener; only a tap does.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangeListner(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // super.performClick calls any OnClickListener before the flip, so that listener sees the
        // old state.
        super.performClick();
        setChecked(!checked);
        if (listener != null) {
            listener.onChange(checked);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, which makes the track a pill. The knob has radius 0.8r and sits r
        // from the end. Example: at 60 px high, r is 30, the knob radius is 24, and an off knob is
        // centred at x 30.
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(checked ? Color.rgb(76, 175, 80) : Color.rgb(158, 158, 158));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r * 0.8f, paint);
    }
}
