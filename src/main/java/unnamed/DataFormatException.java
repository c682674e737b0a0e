package unnamed;

/**
 * Compressed data that does not follow the deflate or gzip format.
 */
public final class DataFormatException extends Exception {
    /**
     * Thrown by Inflater for bad headers, codes, distances, truncation or checksums.
     */
    public DataFormatException() {
    }

    public DataFormatException(String message) {
        super(message);
    }
}
