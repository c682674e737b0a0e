package unnamed;

/**
 * One step of an XML document as Parser reads it: a start tag (TileSet), an end tag (EndTag), the
 * text between tags, or the end of the document.
 */
public class Token {
    /**
     * These are the values of type.
     */
    public static final int START_TAG = 1;
    public static final int END_TAG = 2;
    public static final int TEXT = 3;
    public static final int END_DOCUMENT = 4;

    public final int type;
    /** The characters of a text token, entities replaced. */
    public final String text;

    public Token(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
