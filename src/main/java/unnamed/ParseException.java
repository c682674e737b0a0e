package unnamed;

/**
 * XML that the parser cannot read, with the line and column where it stopped.
 */
public class ParseException extends RuntimeException {
    public final Exception nested;
    public final int lineNumber;
    public final int columnNumber;

    public ParseException(String message, Exception nested, int lineNumber, int columnNumber) {
        // The message always carries the line and column, and the nested exception only when there
        // is one.
        super(message + " at line " + lineNumber + ", column " + columnNumber
                + (nested == null ? "" : ": " + nested));
        this.nested = nested;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }
}
