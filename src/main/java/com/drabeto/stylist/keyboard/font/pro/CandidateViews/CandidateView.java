/*
 * Shows a horizontally scrolling strip of suggestion words and passes the one the user picks to
 * FancyKeyboard.pickSuggestion. setCandidates copies the list, resets the scroll and runs onDraw
 * with a null canvas, so item starts, widths and contentWidth are measured without drawing. A real
 * draw repeats that layout, paints each item and records the item under touchX as selectedIndex.
 * onTouchEvent sends scrolls to the gesture detector and otherwise updates touchX, so the next
 * draw chooses the index that a release or an upward drag hands to the service. Colors and item
 * backgrounds come from the theme that loadTheme reads from preferences.
 */
package com.drabeto.stylist.keyboard.font.pro.CandidateViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.FancyKeyboard;
import com.drabeto.stylist.keyboard.font.pro.LatinKeyboardView;
import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.Uitls.ColorUtils;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.theme.ThemeDatabaseHelper;

import dont.do_.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * This is View of Suggestions for Latin Keyboard.
 */
public class CandidateView extends View {

    /**
     * Must be assigned before loadTheme runs, because loadTheme reads the theme id, stroke width
     * and radius from it.
     */
    SharedPreferences prefs;
    /**
     * Receives picked indexes; it is only assigned through setService.
     */
    private FancyKeyboard service;
    /**
     * Null until clear or setCandidates first runs; onDraw returns early while it is null.
     */
    private List<String> candidates;

    /**
     * Read from the background once, on the first layout pass, and then cached.
     */
    private Rect padding;
    private Drawable itemBackground;

    /**
     * Text color from the theme, used for every item except a first item that is not bold.
     */
    private int accentColor;
    private int defaultColor;
    /**
     * When true, item 0 is drawn bold; when false, item 1 is.
     */
    private boolean boldFirst;

    private GestureDetector gestureDetector;
    /**
     * Right edge of the last item from the latest layout pass; it bounds manual scrolling and is
     * the reported scroll range.
     */
    private int contentWidth;

    private Drawable selector;
    /**
     * Set by onScroll and cleared on ACTION_DOWN; while it is true, no item is highlighted or
     * selected and a release picks nothing.
     */
    private boolean userScrolling;

    /**
     * Scroll position that onDraw keeps moving towards through animateScroll, 20 pixels per frame.
     */
    private int targetScrollX;

    /**
     * View-relative x of the last touch, with -1 marking no touch; onDraw adds the scroll offset
     * to it before hit-testing.
     */
    private int touchX = -1;
    /**
     * Index that the last layout pass found under the touch, or -1 after clear or after a pick.
     */
    private int selectedIndex;
    private Context context;

    private int verticalPadding;
    private Paint textPaint;

    /**
     * Ten slots match the ten-item cap in onDraw; slot i holds the width and the content-space
     * start of candidate i.
     */
    private int[] itemWidths = new int[10];
    private int[] itemStarts = new int[10];

    /**
     * Reused by onMeasure to receive the selector's padding.
     */
    Rect selectorPadding = new Rect();

    /**
     * Shared empty list that clear installs; candidates is only read, never added to.
     */
    private static final List<String> emptyList = new ArrayList<String>();

    /**
     * Construct a CandidateView for showing suggested words for completion.
     */
    public CandidateView(Context context) {

        super(context);

        this.context = context;
        prefs = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        // The selector is fixed in the pressed state, so it always draws the pressed look over the
        // touched item.
        selector = context.getResources().getDrawable(R.drawable.key_selector);
        selector.setState(new int[]{
                android.R.attr.state_enabled,
                android.R.attr.state_focused,
                android.R.attr.state_window_focused,
                android.R.attr.state_pressed
        });
        // Must stay after the prefs and context assignments, both of which it uses.
        loadTheme();

        Resources res = context.getResources();
        // The first candidate is drawn in this color unless it is the bold one.
        defaultColor = res.getColor(R.color.candidate_recommended);
        verticalPadding = res.getDimensionPixelSize(R.dimen.candidate_vertical_padding);

        textPaint = new Paint();
        textPaint.setColor(defaultColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.candidate_font_height));
        textPaint.setStrokeWidth(0);

        // GestureDetector gives distanceX as the previous x minus the current x, so a leftward
        // swipe is positive and moves the content to show later items.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                userScrolling = true;
                int scrollX = (int) (getScrollX() + distanceX);
                if (scrollX < 0) scrollX = 0;
                // A step that would scroll past the content's right edge is undone; with width
                // 300, contentWidth 500 and scrollX 190, a distanceX of 20 gives 210, and 300 +
                // 210 > 500 restores 190.
                if (getWidth() + scrollX > contentWidth) scrollX -= distanceX;
                // Keeping the target equal to the manual position stops onDraw from animating the
                // scroll back.
                targetScrollX = scrollX;
                scrollTo(scrollX, getScrollY());
                invalidate();
                return true;
            }
        });

        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Forgets the touch position so no item is highlighted, then redraws.
     */
    private void clearTouch() {
        touchX = -1;
        invalidate();
    }

    /**
     * Moves the scroll position 20 pixels towards the target scroll position.
     */
    private void animateScroll() {
        // Each call moves one 20-pixel step; from 0 towards a target of 50 the frames land at 20
        // and 40, then 60 passes the target and the position snaps to 50.
        int currentX = getScrollX();
        if (targetScrollX > currentX) {
            currentX = currentX + 20;
            if (currentX < targetScrollX) {
                scrollTo(currentX, getScrollY());
            } else {
                scrollTo(targetScrollX, getScrollY());
                requestLayout();
            }
        } else {
            currentX = currentX - 20;
            if (currentX > targetScrollX) {
                scrollTo(currentX, getScrollY());
            } else {
                scrollTo(targetScrollX, getScrollY());
                requestLayout();
            }
        }
        // The redraw runs onDraw again, which calls this method once more while the target is not
        // reached, so the animation runs frame by frame.
        invalidate();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return contentWidth;
    }

    /**
     * This method clears all the touch and selectedIndex position. Also, clear all candidate words.
     */
    public void clear() {
        candidates = emptyList;
        touchX = -1;
        selectedIndex = -1;
        invalidate();
    }

    /**
     * It will replace/add candidate words.
     */
    @SuppressLint("WrongCall")
    public void setCandidates(List<String> candidateL, boolean keepXpos, boolean boldFirstCandidates) {
        // Clearing first drops the old touch and selectedIndex, so a stale index cannot pick from
        // the new list.
        clear();

        // A null list leaves the empty list installed by clear.
        if (candidateL != null)
            candidates = new ArrayList<String>(candidateL);
        boldFirst = boldFirstCandidates;
        // Setting the target to 0 as well means onDraw will not animate back to the old position.
        scrollTo(0, 0);
        targetScrollX = 0;
        // Measure item widths and content width without drawing
        onDraw(null);
        invalidate();
        requestLayout();
    }

    /**
     * Loads the item backgrounds and text color from the selected theme.
     */
    public void loadTheme() {
        ThemeDatabaseHelper helper = ThemeDatabaseHelper.getInstance(context);
        // Theme id 1 is used when no theme has been chosen.
        int selected_id = prefs.getInt(PrefKeys.KEY_THEME_ID, 1);
        Theme theme = helper.getTheme(selected_id);

        int normal = ColorUtils.parseColor(theme.normalKey.normalColor);
        int pressed = ColorUtils.parseColor(theme.normalKey.pressedColor);
        int stroke = ColorUtils.parseColor(theme.normalKey.borderColor);
        int stroke_width = prefs.getInt(PrefKeys.KEY_STROKE_WIDTH, PrefKeys.DEFAULT_STROKE_WIDTH);
        int accentColor = ColorUtils.parseColor(theme.normalKey.textColor);
        int radius = (int) prefs.getFloat(PrefKeys.KEY_RADIUS, PrefKeys.DEFAULT_RADIUS);


        // Stays fully opaque when the theme's alpha is missing or not a number.
        int alpha = 255;
        try {
            alpha = Integer.parseInt(theme.alpha);
        } catch (Exception e) {
            //ignore
        }

        Drawable idle = LatinKeyboardView.createKeyDrawable(normal, stroke, radius, stroke_width);
        idle.setAlpha(alpha);
        Drawable pressedDrawable = LatinKeyboardView.createKeyDrawable(pressed, stroke, radius, stroke_width);
        pressedDrawable.setAlpha(alpha);
        StateListDrawable selector = new StateListDrawable();
        // The pressed state is added before the empty catch-all set, because a StateListDrawable
        // uses the first state that matches.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        selector.addState(new int[]{}, idle);


        // The local accentColor shadows the field, so the field is only set here.
        this.accentColor = accentColor;
        this.itemBackground = selector;
    }

    /**
     * Lays out up to ten candidates side by side, recording their positions and widths.
     * With a canvas it also draws each item's background, the selector under the touched
     * item and the candidate text. The touched item becomes the selected index.
     */

    @Override
    protected void onDraw(Canvas canvas) {

        // The canvas is null during the measuring pass from setCandidates; every drawing step
        // below checks for it.
        if (canvas != null) {
            super.onDraw(canvas);
        }
        contentWidth = 0;
        if (candidates == null) return;

        if (padding == null) {
            padding = new Rect(0, 0, 0, 0);
            if (getBackground() != null) {
                getBackground().getPadding(padding);
            }
        }
        final int count = candidates.size();
        final int height = getHeight();
        final Rect padding = this.padding;
        final Paint paint = textPaint;
        final int touchX = this.touchX;
        final int scrollX = getScrollX();
        final boolean scrolled = userScrolling;
        final boolean typedWordValid = boldFirst;

        // Centers the text vertically; ascent is negative, so with height 100, size 40 and ascent
        // -37 the baseline is 30 + 37 = 67.
        final int y = (int) (((height - textPaint.getTextSize()) / 2) - textPaint.ascent());

        int x = 0;
        for (int i = 0; i < count; i++) {
            // Only the first ten candidates are laid out, matching the size of itemStarts and
            // itemWidths.
            if (i >= 10) {
                break;
            }
            String suggestion = candidates.get(i);
            if (suggestion == null) suggestion = " ";
            float textWidth = paint.measureText(suggestion);
            // Adds 50 pixels on each side of the text, which is drawn at x + 50; a width of 80.6
            // gives an item 180 wide.
            final int wordWidth = (int) textWidth + 100;
            itemStarts[i] = x;
            itemWidths[i] = wordWidth;
            paint.setColor(defaultColor);

            // Item background
            if (canvas != null) {
                canvas.translate(x, 0);
                itemBackground.setBounds(0, padding.top, wordWidth, height);
                itemBackground.draw(canvas);
                canvas.translate(-x, 0);
            }

            // If the word is touched, the selector highlights it
            if (touchX + scrollX >= x && touchX + scrollX < x + wordWidth && !scrolled) {
                if (canvas != null) {
                    canvas.translate(x, 0);
                    selector.setBounds(0, padding.top, wordWidth, height);
                    selector.draw(canvas);
                    canvas.translate(-x, 0);
                }
                selectedIndex = i;
            }

            if (canvas != null) {
                // Only item 0 keeps defaultColor, and only when it is not the bold one.
                if ((i == 1 && !typedWordValid) || (i == 0 && typedWordValid)) {
                    paint.setFakeBoldText(true);
                    paint.setColor(accentColor);
                } else if (i != 0) {
                    paint.setColor(accentColor);
                }
                canvas.drawText(suggestion, x + 50, y, paint);
                // Resets bold and color so they do not carry over to the next item.
                paint.setColor(accentColor);
                paint.setFakeBoldText(false);
            }
            x += wordWidth;
        }
        contentWidth = x;
        // Each frame continues a pending scroll animation.
        if (targetScrollX != getScrollX()) {
            animateScroll();
        }

    }

    /**
     * Change the Size of CandidateView.
     */
    @Override
    protected void onMeasure(int measuredWidth, int measuredHeight) {
        // The width is the parent's when the spec is exact or at-most; 50 applies only when the
        // spec is unspecified.
        int _measuredWidth = 50;
        int _measuredHeight;
        _measuredWidth = View.resolveSize(_measuredWidth, measuredWidth);
        selector.getPadding(selectorPadding);
        _measuredHeight = (int) textPaint.getTextSize() + verticalPadding;
        _measuredHeight += (selectorPadding.top + selectorPadding.bottom);
        // The height is text size plus vertical padding plus the selector's top and bottom padding
        // plus 25; a size of 40, padding of 10 and no selector padding give 75 before the spec is
        // applied.
        _measuredHeight = View.resolveSize(_measuredHeight + 25, measuredHeight);
        setMeasuredDimension(_measuredWidth, _measuredHeight);
    }

    /**
     * Picks the touched candidate on release, or when the touch moves above the view.
     * Scrolling is handled by the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // SimpleOnGestureListener.onDown returns false, so ACTION_DOWN reaches the code below; a
        // handled scroll returns here.
        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }
        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        // Each event that gets here updates the touch point, which the next onDraw uses to choose
        // selectedIndex.
        touchX = x;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                userScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up past the top edge picks at once; resetting the index keeps the later
                // ACTION_UP from picking a second time.
                if (y <= 0) {
                    if (selectedIndex >= 0) {
                        service.pickSuggestion(selectedIndex);
                        selectedIndex = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!userScrolling) {
                    if (selectedIndex >= 0)
                        service.pickSuggestion(selectedIndex);
                }
                selectedIndex = -1;
                clearTouch();
                requestLayout();
                return true;
            // Other actions, such as cancel, return without a redraw even though touchX was
            // updated.
            default:
                return true;
        }
        invalidate(); // Redraw after a press or move
        return true;
    }

    /**
     * Bridge the keyboard service class with the candidate view.
     */
    public void setService(FancyKeyboard service) {
        this.service = service;
    }

}
