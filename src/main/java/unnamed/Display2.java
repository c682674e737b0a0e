package unnamed;

/**
 * The screen the game draws for.
 */
public final class Display2 {
    /**
     * Screen width in pixels. It is fixed, not read from the device.
     */
    public static final int width = 240;

    private Display2() {
    }
}
