/*
 * Builds a keyboard model from an XML layout resource. The constructor takes defaults from the
 * screen size, then a single pass over the parser turns Keyboard, Row and Key tags into
 * KeyboardContext rows and Key objects. Keys are placed left to right within a row and rows top to
 * bottom, and the subclass creates each key through createKey. Keyboard attributes supply row
 * defaults, and row attributes supply key defaults. Keys with code -1 or -6 are also collected in
 * modifierKeyList, and the first two -1 keys follow the shift state. A 10 by 5 grid of nearby-key
 * lists is built on the first getNearestKeys call.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlKeyboard {
    /**
     * Bit flags combined in Key.edgeFlags. A key's own flags are ORed with its row's, and
     * containsPoint uses them to stretch hit areas past the keyboard edges.
     */
    static final int EDGE_BOTTOM = 0x08;
    static final int EDGE_LEFT = 0x01;
    static final int EDGE_RIGHT = 0x02;
    static final int EDGE_TOP = 0x04;
    /**
     * The touch lookup grid is 10 cells across and 5 down, 50 cells in all.
     */
    private static final int GRID_WIDTH = 10;
    private static final int GRID_HEIGHT = 5;
    private static final int GRID_SIZE = GRID_WIDTH * GRID_HEIGHT;
    /**
     * Nearby radius as a multiple of the default key width. A 108 px width gives (int)194.4 = 194,
     * squared to 37636.
     */
    private static float nearbyRadiusFactor = 1.8f;
    /**
     * The first two keys with code -1 fill these slots and are latched by setShifted. Later
     * -1 keys only go into modifierKeyList.
     */
    private Key[] modifierKeys = new Key[2];
    /**
     * Shift state returned by isShifted. It changes only through setShifted.
     */
    private boolean modifierActive;
    /**
     * For each grid cell, the indices into keys of the keys close to that cell. It stays null
     * until the first getNearestKeys call builds it.
     */
    private int[][] nearbyKeyIndices;
    private int displayWidth;
    private int displayHeight;
    private int defaultHorizontalGap;
    private int defaultKeyWidth;
    private int defaultVerticalGap;
    private int defaultKeyHeight;
    private int nearbyRadiusSquared;
    /**
     * keyboardHeight is the total height of the rows, and keyboardWidth is the right end of the
     * widest row, or the width last passed to resize.
     */
    private int keyboardHeight;
    private int keyboardWidth;
    /**
     * Index in keys of each modifierKeys slot, or -1 while that slot is empty.
     */
    private int[] modifierKeyIndices = {-1, -1};
    private List<Key> keys;
    private List<Key> modifierKeyList;
    private int cellWidth;
    private int cellHeight;
    /**
     * Chooses which rows with a nonzero rowKeyboardMode are kept during parsing.
     */
    private int keyboardMode;
    private ArrayList<KeyboardContext> rows = new ArrayList<KeyboardContext>();

    public XmlKeyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    /**
     * Until a Keyboard tag overrides them, keys default to a tenth of the display width and are
     * square. A 1080 px wide screen gives 108 by 108.
     */
    public XmlKeyboard(Context context, int layoutTemplateResId, int mode) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        defaultHorizontalGap = 0;
        defaultKeyWidth = displayWidth / 10;
        defaultVerticalGap = 0;
        defaultKeyHeight = defaultKeyWidth;

        keys = new ArrayList<Key>();
        modifierKeyList = new ArrayList<Key>();
        keyboardMode = mode;
        XmlResourceParser parser = context.getResources().getXml(layoutTemplateResId);
        parseLayout(context, parser);
        // parseLayout catches its own exceptions, so the parser is closed even when the layout is
        // malformed.
        parser.close();
    }

    /**
     * parseLayout reads codes[0] of the returned key, so it must carry at least one code. Its
     * width and horizontalGap decide where the next key in the row starts.
     */
    protected abstract Key createKey(Resources res, KeyboardContext row, int x, int y, XmlResourceParser parser);

    protected KeyboardContext createRow(Resources res, XmlResourceParser parser) {
        return new KeyboardContext(res, this, parser);
    }

    /**
     * Cell sizes are rounded up so that 10 by 5 cells cover the whole keyboard. A 1080 by 270
     * layout gives 108 by 54 cells. A key is listed for a cell when its center is within the
     * nearby radius of any of the cell's four corners.
     */
    private void buildKeyIndex() {
        cellWidth = (getWidth() + GRID_WIDTH - 1) / GRID_WIDTH;
        cellHeight = (getHeight() + GRID_HEIGHT - 1) / GRID_HEIGHT;
        nearbyKeyIndices = new int[GRID_SIZE][];
        // Scratch buffer sized to the key count. A key is added at most once per cell, so it
        // cannot overflow.
        int[] indices = new int[keys.size()];
        int gridWidth = GRID_WIDTH * cellWidth;
        int gridHeight = GRID_HEIGHT * cellHeight;
        for (int x = 0; x < gridWidth; x += cellWidth) {
            for (int y = 0; y < gridHeight; y += cellHeight) {
                int count = 0;
                for (int i = 0; i < keys.size(); i++) {
                    Key key = keys.get(i);
                    if (key.squaredDistance(x, y) < nearbyRadiusSquared
                            || key.squaredDistance(x + cellWidth - 1, y) < nearbyRadiusSquared
                            || key.squaredDistance(x + cellWidth - 1, y + cellHeight - 1)
                            < nearbyRadiusSquared
                            || key.squaredDistance(x, y + cellHeight - 1) < nearbyRadiusSquared) {
                        indices[count++] = i;
                    }
                }
                int[] cell = new int[count];
                System.arraycopy(indices, 0, cell, 0, count);
                // Cells are stored row-major, so the cell at column c and row r is at r * 10 + c.
                nearbyKeyIndices[(y / cellHeight) * GRID_WIDTH + (x / cellWidth)] = cell;
            }
        }
    }

    /**
     * A dimension value is converted to pixels. A fraction value is taken of base, so "10%p" of a
     * 1080 px width is 108, and "10%" gives the same because base serves for both. A missing
     * attribute or any other value type yields defValue.
     */
    static int getDimensionPixels(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) return defValue;
        int type = value.type;
        if (type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * x goes back to 0 at each Row tag and y accumulates across kept rows. A key's x and y are
     * fixed when its start tag is read.
     */
    private void parseLayout(Context context, XmlResourceParser parser) {
        KeyboardContext currentRow = null;
        Resources res = context.getResources();
        boolean skipRow = false;
        int y = 0;
        try {
            int event;
            Key key = null;
            boolean inKey = false;
            boolean inRow = false;
            int x = 0;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Row".equals(tag)) {
                        inRow = true;
                        x = 0;
                        currentRow = createRow(res, parser);
                        rows.add(currentRow);
                        // A row with rowKeyboardMode 0 is always kept. A nonzero one is kept only
                        // when it equals the mode passed in. Skipped rows still go into rows, but
                        // they hold no keys.
                        skipRow = currentRow.rowKeyboardMode == 0 ? false : currentRow.rowKeyboardMode != keyboardMode;
                        if (skipRow) {
                            skipToNextRow(parser);
                            inRow = false;
                        }
                    } else if ("Key".equals(tag)) {
                        inKey = true;
                        // The Key constructor adds the key's own horizontal gap to this x.
                        key = createKey(res, currentRow, x, y, parser);
                        keys.add(key);
                        // Only the first two -1 keys take a modifierKeys slot, and later ones stop
                        // at the break-free loop without finding a free slot. Every -1 and -6 key
                        // goes into modifierKeyList.
                        if (key.codes[0] == -1) {
                            for (int i = 0; i < modifierKeys.length; i++) {
                                if (modifierKeys[i] == null) {
                                    modifierKeys[i] = key;
                                    modifierKeyIndices[i] = keys.size() - 1;
                                    break;
                                }
                            }
                            modifierKeyList.add(key);
                        } else if (key.codes[0] == -6) {
                            modifierKeyList.add(key);
                        }
                        currentRow.keys.add(key);
                    } else if ("Keyboard".equals(tag)) {
                        parseAttributes(res, parser);
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    // The flags decide which tag just closed. A Key end moves x past the key's
                    // width and gap, and a Row end moves y down. Other end tags, such as Keyboard,
                    // change nothing.
                    if (inKey) {
                        inKey = false;
                        // With 108 px keys and no gaps, keys land at x = 0, 108 and 216, and the
                        // row's width becomes 324.
                        x += key.width + key.horizontalGap;
                        if (x > keyboardWidth) {
                            keyboardWidth = x;
                        }
                    } else if (inRow) {
                        inRow = false;
                        y += currentRow.rowVerticalGap;
                        y += currentRow.rowKeyHeight;
                    }
                }
            }
        } catch (Exception e) {
            // Parsing stops at the first error. Keys and rows read so far are kept, and the height
            // is still computed below.
            Log.e("Keyboard", "Parse error:" + e);
            e.printStackTrace();
        }
        // Removes one default vertical gap from the total. Four rows of 54 px with gap 0 give a
        // height of 216.
        keyboardHeight = y - defaultVerticalGap;
    }

    private void parseAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
        // Key height falls back to 50 px. The nearby radius is set only here, so
        // without a Keyboard tag it stays 0 and no key is near any cell.
        defaultKeyWidth = getDimensionPixels(a, R.styleable.Keyboard_keyWidth, displayWidth, displayWidth / 10);
        defaultKeyHeight = getDimensionPixels(a, R.styleable.Keyboard_keyHeight, displayHeight, 50);
        defaultHorizontalGap = getDimensionPixels(a, R.styleable.Keyboard_horizontalGap, displayWidth, 0);
        defaultVerticalGap = getDimensionPixels(a, R.styleable.Keyboard_verticalGap, displayHeight, 0);
        nearbyRadiusSquared = (int) (defaultKeyWidth * nearbyRadiusFactor);
        // Squared in place, so the value is later compared with squared distances without needing
        // a square root.
        nearbyRadiusSquared *= nearbyRadiusSquared;
        a.recycle();
    }

    /**
     * Reads forward through the next Row end tag, or to the end of the document. Keys inside are
     * never created, and y is not advanced for the skipped row.
     */
    private void skipToNextRow(XmlResourceParser parser) throws IOException, XmlPullParserException {
        int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG && parser.getName().equals("Row")) {
                return;
            }
        }
    }

    public int getHeight() {
        return keyboardHeight;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getWidth() {
        return keyboardWidth;
    }

    /**
     * Points outside the keyboard get an empty array. A point at x 500 and y 100 with 108 by 54
     * cells falls in column 4 and row 1, which is cell 14. The grid's own array is returned, so
     * changes by a caller would persist for later lookups.
     */
    public int[] getNearestKeys(int x, int y) {
        if (nearbyKeyIndices == null) {
            buildKeyIndex();
        }
        if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
            return new int[0];
        }
        int index = (y / cellHeight) * GRID_WIDTH + (x / cellWidth);
        // Guards against an index past the 50 cells, in which case an empty array is returned.
        if (index < GRID_SIZE) {
            return nearbyKeyIndices[index];
        }
        return new int[0];
    }

    public boolean isShifted() {
        return modifierActive;
    }

    /**
     * Only rows whose key widths plus the gaps between keys exceed newWidth are changed. The first
     * key's gap is not counted. Widths are scaled so that widths plus gaps fit. With ten 100 px
     * keys and no gaps, newWidth 800 gives a factor of 0.8, widths of 80 and x positions 0, 80 and
     * 160. Key heights and y are untouched. An existing nearby-key grid keeps its old cell sizes.
     */
    public final void resize(int newWidth, int newHeight) {
        int numRows = rows.size();
        for (int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
            KeyboardContext context = rows.get(rowIndex);
            int numKeys = context.keys.size();
            int totalWidth = 0;
            int totalGap = 0;
            for (int keyIndex = 0; keyIndex < numKeys; ++keyIndex) {
                Key key = context.keys.get(keyIndex);
                if (keyIndex > 0) {
                    totalGap += key.horizontalGap;
                }
                totalWidth += key.width;
            }
            if (totalGap + totalWidth > newWidth) {
                int x = 0;
                float scaleFactor = (float) (newWidth - totalGap) / totalWidth;
                for (int keyIndex = 0; keyIndex < numKeys; ++keyIndex) {
                    Key key = context.keys.get(keyIndex);
                    // The compound assignment truncates the scaled width back to int.
                    key.width *= scaleFactor;
                    key.x = x;
                    x += key.width + key.horizontalGap;
                }
            }
        }
        keyboardWidth = newWidth;
    }

    /**
     * The latched state of the filled modifier slots is set on every call. The method returns true
     * only when the shift state actually changed.
     */
    public boolean setShifted(boolean modifierActive) {
        for (Key k : modifierKeys) {
            if (k != null) {
                k.latched = modifierActive;
            }
        }
        if (this.modifierActive != modifierActive) {
            this.modifierActive = modifierActive;
            return true;
        }
        return false;
    }

    /**
     * One key. Position, size and gap are in pixels, and codes lists what the key sends, with
     * codes[0] as its primary code.
     */
    public static class Key {
        /**
         * Fixed state sets handed to drawables by getCurrentDrawableState. They are shared, so
         * callers must not modify them.
         */
        private static final int[] CHECKED_STATE = {android.R.attr.state_checkable, android.R.attr.state_checked};
        private static final int[] PRESSED_CHECKED_STATE = {android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked};
        private static final int[] CHECKABLE_STATE = {android.R.attr.state_checkable};
        private static final int[] PRESSED_CHECKABLE_STATE = {android.R.attr.state_pressed, android.R.attr.state_checkable};
        private static final int[] EMPTY_STATE = new int[0];
        private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
        public boolean pressed;
        public boolean latched;
        public CharSequence label, text;

        public int[] codes;
        public int x, y;
        public int width, height;
        public int horizontalGap;

        public Drawable icon, previewIcon;
        public CharSequence popupCharacters;

        public int edgeFlags;
        public boolean isRepeatable;
        public boolean isSticky;
        private XmlKeyboard parentLayout;

        /**
         * Starts from the row's defaults, then overrides them with the key's own attributes.
         */
        public Key(Resources res, KeyboardContext parent, int x, int y, XmlResourceParser parser) {
            this(parent);

            this.x = x;
            this.y = y;

            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard);

            width = getDimensionPixels(a, R.styleable.Keyboard_keyWidth,
                    parentLayout.displayWidth, parent.rowKeyWidth);
            height = getDimensionPixels(a, R.styleable.Keyboard_keyHeight,
                    parentLayout.displayHeight, parent.rowKeyHeight);
            horizontalGap = getDimensionPixels(a, R.styleable.Keyboard_horizontalGap,
                    parentLayout.displayWidth, parent.rowHorizontalGap);

            a.recycle();

            a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard_Key);

            this.x += horizontalGap;
            TypedValue codesValue = new TypedValue();
            a.getValue(R.styleable.Keyboard_Key_codes, codesValue);
            // An integer codes value gives a single code, and a string such as "97,98" is split
            // into {97, 98}. Any other type leaves codes null until the label fallback below.
            if (codesValue.type == TypedValue.TYPE_INT_DEC
                    || codesValue.type == TypedValue.TYPE_INT_HEX) {
                codes = new int[]{codesValue.data};
            } else if (codesValue.type == TypedValue.TYPE_STRING) {
                codes = parseKeyCodes(codesValue.string.toString());
            }

            icon = a.getDrawable(R.styleable.Keyboard_Key_iconKey);
            if (icon != null) {
                icon.setBounds(0, 0,
                        icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight());
            }
            popupCharacters = a.getText(R.styleable.Keyboard_Key_popupCharacters);

            a.getResourceId(R.styleable.Keyboard_Key_popupKeyboard, 0);
            isRepeatable = a.getBoolean(R.styleable.Keyboard_Key_isRepeatable, false);
            a.getBoolean(R.styleable.Keyboard_Key_isModifier, false);
            isSticky = a.getBoolean(R.styleable.Keyboard_Key_isSticky, false);
            edgeFlags = a.getInt(R.styleable.Keyboard_Key_keyEdgeFlags, 0);
            // Row edge flags are always added to the key's own flags.
            edgeFlags |= parent.rowEdgeFlags;

            previewIcon = a.getDrawable(R.styleable.Keyboard_Key_keyIconPreview);
            if (previewIcon != null) {
                previewIcon.setBounds(0, 0,
                        previewIcon.getIntrinsicWidth(),
                        previewIcon.getIntrinsicHeight());
            }
            label = a.getText(R.styleable.Keyboard_Key_keyLabel);
            text = a.getText(R.styleable.Keyboard_Key_keyOutputText);

            // With no codes, the first label character becomes the code, so the label "q" gives
            // {113}.
            if (codes == null && !TextUtils.isEmpty(label)) {
                codes = new int[]{label.charAt(0)};
            }
            a.recycle();
        }

        public Key(KeyboardContext parent) {
            parentLayout = parent.parentLayout;
            height = parent.rowKeyHeight;
            width = parent.rowKeyWidth;
            horizontalGap = parent.rowHorizontalGap;
            edgeFlags = parent.rowEdgeFlags;
        }

        /**
         * latched takes priority over isSticky, which takes priority over pressed alone. A latched
         * key that is pressed reports PRESSED_CHECKED_STATE.
         */
        public int[] getCurrentDrawableState() {
            int[] states = EMPTY_STATE;
            if (latched) {
                states = pressed ? PRESSED_CHECKED_STATE : CHECKED_STATE;
            } else if (isSticky) {
                states = pressed ? PRESSED_CHECKABLE_STATE : CHECKABLE_STATE;
            } else if (pressed) {
                states = PRESSED_STATE;
            }
            return states;
        }

        /**
         * The normal hit area is half-open, from x to x + width and from y to y + height. An edge
         * flag removes the limit on that side, so a left-edge key at x 0 also accepts x = -5.
         */
        public boolean containsPoint(int x, int y) {
            boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
            if ((x >= this.x || (leftEdge && x <= this.x + width))
                    && (x < this.x + width || (rightEdge && x >= this.x))
                    && (y >= this.y || (topEdge && y <= this.y + height))
                    && (y < this.y + height || (bottomEdge && y >= this.y))) {
                return true;
            }
            return false;
        }

        public void togglePressed() {
            pressed = !pressed;
        }

        /**
         * Pressed always flips. latched flips only for sticky keys when latch is true.
         */
        public void toggleWithLatch(boolean latch) {
            pressed = !pressed;
            if (isSticky && latch) {
                latched = !latched;
            }
        }

        /**
         * The array length is one plus the number of commas after index 0. A token that fails to
         * parse is logged, but its slot still counts and keeps 0, so "10,abc,32" gives {10, 0,
         * 32}. StringTokenizer skips empty tokens, so any unused trailing slots also stay 0.
         */
        int[] parseKeyCodes(String codes) {
            int count = 0;
            int end = codes.length();
            if (end > 0) {
                count++;
                int pos = 0;
                while ((pos = codes.indexOf(",", pos + 1)) > 0) {
                    ++count;
                }
            }
            int[] values = new int[count];
            int index = 0;

            StringTokenizer st = new StringTokenizer(codes, ",");
            while (st.hasMoreTokens()) {
                try {
                    values[index++] = Integer.parseInt(st.nextToken());
                } catch (NumberFormatException nfe) {
                    Log.e("Keyboard", "Error parsing keycodes " + codes);
                }
            }
            return values;
        }

        /**
         * Measured from the key's center, using integer halves of width and height.
         */
        public int squaredDistance(int x, int y) {
            int xDist = this.x + width / 2 - x;
            int yDist = this.y + height / 2 - y;
            return xDist * xDist + yDist * yDist;
        }
    }

    /**
     * Row attributes default to the keyboard's defaults. rowKeyboardMode 0 means the row applies in
     * every mode.
     */
    public static class KeyboardContext {
        public int rowKeyWidth;
        public int rowKeyHeight;
        public int rowHorizontalGap;
        public int rowVerticalGap;
        public int rowEdgeFlags;
        public int rowKeyboardMode;
        /**
         * The keys of this row in left-to-right order. resize walks this list, and a skipped row
         * leaves it empty.
         */
        ArrayList<Key> keys = new ArrayList<Key>();
        private XmlKeyboard parentLayout;

        /**
         * Each size falls back to the keyboard-wide default. Fractions are taken of the display
         * width for widths and gaps across, and of the display height for heights and vertical
         * gaps.
         */
        public KeyboardContext(Resources res, XmlKeyboard parent, XmlResourceParser parser) {
            parentLayout = parent;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard);

            rowKeyWidth = getDimensionPixels(a, R.styleable.Keyboard_keyWidth,
                    parentLayout.displayWidth, parentLayout.defaultKeyWidth);

            rowKeyHeight = getDimensionPixels(a, R.styleable.Keyboard_keyHeight,
                    parentLayout.displayHeight, parentLayout.defaultKeyHeight);
            rowHorizontalGap = getDimensionPixels(a, R.styleable.Keyboard_horizontalGap,
                    parentLayout.displayWidth, parentLayout.defaultHorizontalGap);
            rowVerticalGap = getDimensionPixels(a, R.styleable.Keyboard_verticalGap,
                    parentLayout.displayHeight, parentLayout.defaultVerticalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard_Row);
            rowEdgeFlags = a.getInt(R.styleable.Keyboard_Row_rowEdgeFlags, 0);
            // The mode is read as a resource id and compared with the mode passed to the
            // XmlKeyboard constructor, where 0 means the row is kept in every mode.
            rowKeyboardMode = a.getResourceId(R.styleable.Keyboard_Row_keyboardMode, 0);
            a.recycle();
        }
    }
}
