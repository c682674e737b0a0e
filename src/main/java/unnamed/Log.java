package unnamed;

/**
 * Console log of the game's steps; progress names each part as a level is built.
 */
public final class Log {
    private Log() {
    }

    public static void debug(String message) {
        write("[debug] " + message);
    }

    public static void info(String message) {
        write("[info] " + message);
    }

    public static void log(String message) {
        write(message);
    }

    public static void progress(String label) {
        write("[loading] " + label);
    }

    /**
     * Every kind of message ends here as one line on standard output. debug, info and progress
     * differ only by their prefix.
     */
    public static void write(String message) {
        System.out.println(message);
    }
}
