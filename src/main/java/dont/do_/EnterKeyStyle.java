package dont.do_;

/** The colours of the enter key. */
public class EnterKeyStyle {
    /**
     * Colours are kept as text, as Theme stores them.
     */
    public String normalColor;
    public String pressedColor;
    public String borderColor;
    public String textColor;
}
