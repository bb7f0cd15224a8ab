package dont.do_;

/** One emoji, kept as the String that is typed when it is picked. */
public class Emoji {
    private final String value;

    private Emoji(String value) {
        this.value = value;
    }

    /**
     * A code point above 0xFFFF becomes two chars, e.g. 0x1F600 gives a surrogate pair.
     */
    public static Emoji ofCodePoint(int codePoint) {
        return new Emoji(new String(Character.toChars(codePoint)));
    }

    public static Emoji ofChar(char ch) {
        return new Emoji(Character.toString(ch));
    }

    public String getValue() {
        return value;
    }
}
