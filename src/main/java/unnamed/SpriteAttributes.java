package unnamed;

/**
 * A sprite's placement values in a screen layout.
 */
public final class SpriteAttributes {
    private final int[] values;

    public SpriteAttributes(int[] values) {
        this.values = values;
    }

    public final int getValue(int index) {
        // The array is read directly. An index past its end throws ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
