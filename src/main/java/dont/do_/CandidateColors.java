package dont.do_;

/** The colours of the key preview popup. */
public class CandidateColors {
    /**
     * Colours are kept as text, as Theme stores them.
     */
    public String backgroundColor;
    public String borderColor;
    public String textColor;
}
