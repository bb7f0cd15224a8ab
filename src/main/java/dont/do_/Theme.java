package dont.do_;

/**
 * A keyboard colour theme as ThemeDatabaseHelper stores it: one row, its colours as text.
 */
public class Theme {
    public String id;
    public String name;
    public String author;
    public String backgroundColor;
    public String backgroundImage;
    public String preview;
    public String shadow;
    public String alpha;
    public String type;
    /**
     * Flipped by a long press in MyThemesAdapter.
     */
    public boolean favorite;
    /**
     * The style objects start non-null, so their fields can be set directly.
     */
    public KeyColors normalKey = new KeyColors();
    public SpecialKeyStyle specialKey = new SpecialKeyStyle();
    public EnterKeyStyle enterKey = new EnterKeyStyle();
    public CandidateColors previewColors = new CandidateColors();
}
