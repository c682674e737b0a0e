package unnamed;

import java.util.Hashtable;

/**
 * A start tag: the element's prefix, name and attributes, and the element it stands in.
 */
public final class TileSet extends Token {
    public final TileSet parent;
    public final String prefix;
    public final String name;
    private final Hashtable attributes;

    TileSet(TileSet parent, String prefix, String name, Hashtable attributes) {
        // A start tag carries no text.
        super(START_TAG, null);
        this.parent = parent;
        this.prefix = prefix;
        this.name = name;
        this.attributes = attributes;
    }

    /** The attribute's value, or null when the tag has none of that name. */
    public final String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    /** The attribute as a number, or fallback when the tag has none of that name. */
    public final int getInt(String name, int fallback) {
        String value = getAttribute(name);
        // A value present but empty, or not a number, throws NumberFormatException rather than
        // giving fallback.
        return value == null ? fallback : Integer.parseInt(value.trim());
    }
}
