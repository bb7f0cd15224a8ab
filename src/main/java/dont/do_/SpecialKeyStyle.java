package dont.do_;

/** The colours of the function keys (shift, delete, layout switches). */
public class SpecialKeyStyle {
    /**
     * Colours are kept as text, as Theme stores them.
     */
    public String normalColor;
    public String pressedColor;
    public String borderColor;
    public String textColor;
}
