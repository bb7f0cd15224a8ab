package dont.do_;

/** The colours of the letter keys. */
public class KeyColors {
    /**
     * Colours are kept as text, as Theme stores them.
     */
    public String normalColor;
    public String pressedColor;
    public String borderColor;
    public String textColor;
    public String subTextColor;
}
