/*
 * Turns raw touches on the keyboard view into key events for a ColorChangeListener. On ACTION_DOWN
 * the key under the finger is found through keyAt, marked pressed and announced with onPress and a
 * preview, and then a repeat timer or a long-press timer is posted on the handler. ACTION_UP
 * either reports a swipe or sends the key through releaseKey, and ACTION_CANCEL drops it.
 * currentKey, repeated and the down position are the state shared between these steps and the two
 * timer runnables. setKeyboard, closing and the swipe paths all go through releaseKey(false).
 */
package com.drabeto.stylist.keyboard.font.pro.CustomKeyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drabeto.stylist.keyboard.font.pro.ActionKeyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.XmlKeyboard.Key;

/**
 * A view that holds a keyboard, finds the key under a touch and reports presses, keys, releases,
 * swipes and long presses to its listener. Subclasses draw the keys.
 */
public abstract class KeyboardCallbacks extends View {
    /**
     * Delays are in milliseconds. A repeatable key first repeats after 400 ms and then every 50
     * ms; any other key reports a long press after 500 ms. Example: holding a repeatable key for
     * 480 ms sends it at 400 ms and again at 450 ms.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;
    private static final int LONG_PRESS_DELAY = 500;

    /**
     * Only the first seven methods must be implemented; the rest default to doing nothing, so a
     * listener overrides just the events it needs.
     */
    public interface ColorChangeListener {
        void onKey(int primaryCode, int[] keyCodes);

        void onPress(int primaryCode);

        void onText(CharSequence text);

        void swipeLeft();

        void swipeRight();

        void swipeUp();

        void swipeDown();

        default void onRelease(int primaryCode) {
        }

        default void onCancel() {
        }

        default void showPreview(Key key) {
        }

        default void hidePreview() {
        }

        default void onLongPress(Key key) {
        }

        default void onDone() {
        }

        default void onKeySelected(Key key) {
        }

        default void onAction(int action) {
        }
    }

    /**
     * Bound to the main looper, so the repeat and long-press runnables run on the UI thread, in
     * step with touch handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActionKeyKeyboard keyboard;
    private ColorChangeListener listener;
    private boolean previewEnabled = true;
    private Key currentKey;
    private float downX, downY;
    /**
     * Set once a repeat has fired during the current press, so releaseKey does not send the key
     * one more time on release.
     */
    private boolean repeated;

    /**
     * Reposts itself every REPEAT_INTERVAL; only releaseKey removes it and ends the loop.
     */
    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            repeated = true;
            sendKey(currentKey);
            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    /**
     * Posted only for non-repeatable keys. It does not end the press, so a later plain release
     * still sends the key.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (listener != null && currentKey != null) {
                listener.onLongPress(currentKey);
            }
        }
    };

    public KeyboardCallbacks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Applies the saved look to the keys. */
    public abstract void applyTheme();

    public ActionKeyKeyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Any held key is released unsent first, so a pending repeat or long press cannot act on a key
     * of the old keyboard.
     */
    public void setKeyboard(ActionKeyKeyboard keyboard) {
        releaseKey(false);
        this.keyboard = keyboard;
        applyKeyboard(true);
    }

    public void setOnKeyboardActionListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    /**
     * Returns true only when the keyboard reports that its shift state changed, and only then
     * redraws.
     */
    public boolean setShifted(boolean shifted) {
        if (keyboard != null && keyboard.setShifted(shifted)) {
            invalidateAllKeys();
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return keyboard != null && keyboard.isShifted();
    }

    /** The label that the preview shows: upper case while the keyboard is shifted. */
    public CharSequence getPreviewLabel(Key key) {
        if (key.label == null) {
            return "";
        }
        return isShifted() ? key.label.toString().toUpperCase() : key.label;
    }

    /** Lays the keyboard out again; with redraw, every key is drawn again too. */
    public void applyKeyboard(boolean redraw) {
        requestLayout();
        if (redraw) {
            invalidateAllKeys();
        }
    }

    /** Applies the saved look again and redraws the keys. */
    public void redrawKeys() {
        applyTheme();
        invalidateAllKeys();
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    /** The keyboard is going away: a key held down is let go without being sent. */
    public void closing() {
        releaseKey(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = keyboard.getWidth() + getPaddingLeft() + getPaddingRight();
        // The width is the keyboard's width plus horizontal padding, capped by the parent unless
        // the spec is UNSPECIFIED. Example: an 1100 px keyboard in an AT_MOST 1080 spec measures
        // 1080. The height is never capped.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    private Key keyAt(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        // Only the nearest keys are tested, and the first one whose bounds contain the point wins.
        // The result is null when no key contains the point. x and y are keyboard coordinates with
        // the padding already removed.
        for (int index : keyboard.getNearestKeys(x, y)) {
            Key key = keyboard.getKeys().get(index);
            if (key.containsPoint(x, y)) {
                return key;
            }
        }
        return null;
    }

    private void sendKey(Key key) {
        if (listener != null && key != null && key.codes != null) {
            listener.onKey(key.codes[0], key.codes);
        }
    }

    private void releaseKey(boolean send) {
        // Both timers are removed first, so neither can fire after the key is let go.
        handler.removeCallbacks(repeatKey);
        handler.removeCallbacks(longPress);
        Key key = currentKey;
        // currentKey is cleared before any listener call, so a callback that reaches releaseKey
        // again returns at once.
        currentKey = null;
        if (key == null) {
            return;
        }
        key.toggleWithLatch(send);
        if (listener != null) {
            listener.hidePreview();
            if (send && !repeated) {
                sendKey(key);
            }
            listener.onRelease(key.codes[0]);
        }
        invalidateAllKeys();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x and y lose the padding for key lookup. downX and downY keep raw coordinates, which
        // still give correct swipe deltas.
        int x = (int) event.getX() - getPaddingLeft();
        int y = (int) event.getY() - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                repeated = false;
                currentKey = keyAt(x, y);
                // A touch outside every key, or on a key without codes, is consumed but starts
                // nothing.
                if (currentKey == null || currentKey.codes == null) {
                    currentKey = null;
                    return true;
                }
                currentKey.togglePressed();
                if (listener != null) {
                    listener.onPress(currentKey.codes[0]);
                    if (previewEnabled) {
                        listener.showPreview(currentKey);
                    }
                }
                if (currentKey.isRepeatable) {
                    handler.postDelayed(repeatKey, REPEAT_START_DELAY);
                } else {
                    handler.postDelayed(longPress, LONG_PRESS_DELAY);
                }
                invalidateAllKeys();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A release is a swipe when the dominant axis of movement passes a fraction of the
                // view: a quarter of the width sideways (270 px on a 1080 px view) or a third of
                // the height vertically (200 px on a 600 px view). A swipe drops the key unsent. A
                // shorter move, or any release with no listener, sends the key.
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                if (listener != null && horizontal && Math.abs(dx) > getWidth() / 4f) {
                    releaseKey(false);
                    if (dx > 0) {
                        listener.swipeRight();
                    } else {
                        listener.swipeLeft();
                    }
                } else if (listener != null && !horizontal && Math.abs(dy) > getHeight() / 3f) {
                    releaseKey(false);
                    if (dy > 0) {
                        listener.swipeDown();
                    } else {
                        listener.swipeUp();
                    }
                } else {
                    releaseKey(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseKey(false);
                if (listener != null) {
                    listener.onCancel();
                }
                return true;
            // Moves and other actions are consumed but ignored, so sliding off a key does not
            // change currentKey.
            default:
                return true;
        }
    }
}
