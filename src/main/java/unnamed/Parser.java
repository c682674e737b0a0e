/*
 * Turns a character stream into tokens one at a time: runs of text, start tags as TileSet with
 * their attributes, EndTag tokens and a final END_DOCUMENT. Nesting is tracked in open, the
 * innermost unclosed tag; each new tag takes it as its parent, and each end tag restores that
 * parent. An empty-element tag yields its start tag and then, on the next read, a queued end tag.
 * All input goes through peek and next, which give one character of lookahead and count the line
 * and column that errors report.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A small XML pull parser, enough for the level maps: tags with attributes, empty-element tags,
 * text with the five named and the numeric entities; the declaration, comments and DOCTYPE are
 * skipped.
 */
public final class Parser {
    /**
     * Lines count from 1; the column counts the characters read on the current line and resets to
     * 0 after each newline.
     */
    int lineNumber = 1;
    int columnNumber;

    private final Reader reader;
    /**
     * -2 means no character is held, since -1 is the reader's end of input.
     */
    private int peeked = -2;
    private TileSet open;
    private EndTag pendingEnd;

    public Parser(Reader reader) {
        this.reader = reader;
    }

    /** The next token; END_DOCUMENT once the input is read. */
    public final Token read() {
        // An empty-element tag's end is handed out before any more input is read.
        if (pendingEnd != null) {
            Token end = pendingEnd;
            pendingEnd = null;
            return end;
        }
        int c = peek();
        if (c == -1) {
            if (open != null) {
                throw error("Unclosed <" + open.name + ">");
            }
            return new Token(Token.END_DOCUMENT, null);
        }
        // Everything up to the next '<', even whitespace between tags, comes back as one TEXT
        // token.
        if (c != '<') {
            return new Token(Token.TEXT, readText());
        }
        next();
        c = peek();
        // Declarations, comments and DOCTYPE yield no token, so the next token is read instead.
        if (c == '?' || c == '!') {
            skipMarkup();
            return read();
        }
        if (c == '/') {
            next();
            return endTag(readName());
        }
        return startTag();
    }

    private Token startTag() {
        String name = readName();
        Hashtable attributes = new Hashtable();
        while (true) {
            skipSpace();
            int c = peek();
            // For <name/> the tag is not made open: it takes the current open tag as its parent,
            // and a matching end tag is queued.
            if (c == '/') {
                next();
                expect('>');
                TileSet tag = tag(name, attributes);
                pendingEnd = new EndTag(Token.END_TAG, tag, tag.prefix, name);
                return tag;
            }
            if (c == '>') {
                next();
                open = tag(name, attributes);
                return open;
            }
            String attribute = readName();
            skipSpace();
            expect('=');
            skipSpace();
            // A value may use single or double quotes. A '<' or the end of input before the
            // closing quote is an error, and entities in the value are decoded.
            int quote = next();
            if (quote != '"' && quote != '\'') {
                throw error("Attribute " + attribute + " has no quoted value");
            }
            StringBuffer value = new StringBuffer();
            while ((c = next()) != quote) {
                if (c == -1 || c == '<') {
                    throw error("Unterminated value of " + attribute);
                }
                append(value, c);
            }
            // A repeated attribute keeps its last value.
            attributes.put(attribute, value.toString());
        }
    }

    private TileSet tag(String name, Hashtable attributes) {
        // The prefix is the part before the first colon, so tmx:map gives prefix tmx and name map.
        // Without a colon, substring(0) keeps the whole name.
        int colon = name.indexOf(':');
        return new TileSet(open, colon < 0 ? null : name.substring(0, colon), name.substring(colon + 1), attributes);
    }

    private Token endTag(String name) {
        skipSpace();
        expect('>');
        // The closing name must equal the open tag's full name, prefix included.
        if (open == null || !name.equals((open.prefix == null ? "" : open.prefix + ":") + open.name)) {
            throw error("Unexpected </" + name + ">");
        }
        TileSet owner = open;
        open = owner.parent;
        return new EndTag(Token.END_TAG, owner, owner.prefix, owner.name);
    }

    private String readText() {
        StringBuffer text = new StringBuffer();
        int c;
        while ((c = peek()) != -1 && c != '<') {
            append(text, next());
        }
        return text.toString();
    }

    /** Adds the character, or the one its entity stands for. */
    private void append(StringBuffer text, int c) {
        if (c != '&') {
            text.append((char) c);
            return;
        }
        // An entity name may hold up to 9 characters before its ';'.
        StringBuffer entity = new StringBuffer();
        while ((c = next()) != ';') {
            if (c == -1 || entity.length() > 8) {
                throw error("Unterminated entity &" + entity);
            }
            entity.append((char) c);
        }
        String name = entity.toString();
        if (name.equals("lt")) {
            text.append('<');
        } else if (name.equals("gt")) {
            text.append('>');
        } else if (name.equals("amp")) {
            text.append('&');
        } else if (name.equals("quot")) {
            text.append('"');
        } else if (name.equals("apos")) {
            text.append('\'');
        } else if (name.startsWith("#x")) {
            // A numeric reference becomes one char; both &#x41; and &#65; give A.
            text.append((char) number(name.substring(2), 16));
        } else if (name.startsWith("#")) {
            text.append((char) number(name.substring(1), 10));
        } else {
            throw error("Unknown entity &" + name + ";");
        }
    }

    private int number(String digits, int radix) {
        try {
            return Integer.parseInt(digits, radix);
        } catch (NumberFormatException e) {
            // A reference such as &#xzz; fails with a WrappedException, not a ParseException.
            throw new WrappedException(this, "Bad character reference", e);
        }
    }

    /** Skips <?...?>, <!--...--> and <!...>. */
    private void skipMarkup() {
        // This is called with '?' or '!' next. A comment is a '!' followed by '-', and it ends
        // only at a '>' right after two '-'; other markup ends at the first '>'.
        boolean comment = next() == '!' && peek() == '-';
        int before = 0, last = 0, c;
        while ((c = next()) != '>' || (comment && (before != '-' || last != '-'))) {
            if (c == -1) {
                throw error("Unterminated markup");
            }
            before = last;
            last = c;
        }
    }

    private String readName() {
        StringBuffer name = new StringBuffer();
        int c;
        while ((c = peek()) != -1 && (Character.isLetterOrDigit((char) c) || c == '_' || c == '-' || c == '.' || c == ':')) {
            name.append((char) next());
        }
        if (name.length() == 0) {
            // An empty name, as in '< a>' or '</>', is an error.
            throw error("Name expected");
        }
        return name.toString();
    }

    private void skipSpace() {
        int c;
        while ((c = peek()) == ' ' || c == '\n' || c == '\r' || c == '\t') {
            next();
        }
    }

    private void expect(int expected) {
        if (next() != expected) {
            throw error("'" + (char) expected + "' expected");
        }
    }

    /**
     * Returns rather than throws, so callers write throw error(...); the position is where reading
     * stopped.
     */
    private ParseException error(String message) {
        return new ParseException(message, null, lineNumber, columnNumber);
    }

    private int peek() {
        if (peeked == -2) {
            try {
                // Read failures become an unchecked WrappedException, so read() declares no
                // checked exception.
                peeked = reader.read();
            } catch (IOException e) {
                throw new WrappedException(this, "Cannot read", e);
            }
        }
        return peeked;
    }

    private int next() {
        int c = peek();
        peeked = -2;
        if (c == '\n') {
            lineNumber++;
            columnNumber = 0;
        } else if (c != -1) {
            columnNumber++;
        }
        return c;
    }
}
