/*
 * Parse exception that wraps a nested exception and records the parser's current line and column.
 */
package unnamed;

final class WrappedException extends ParseException {
    WrappedException(Parser parser, String message,
                     Exception nested) {

        super(message, nested, parser.lineNumber, parser.columnNumber);

    }

}
