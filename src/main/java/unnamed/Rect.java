package unnamed;

public final class Rect {
    public int x, y, width, height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Rectangles that only touch at an edge do not intersect. */
    public final boolean intersects(Rect other) {
        // For example, (0,0,10,10) and (10,0,5,5) do not intersect, but (9,0,5,5) does.
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }
}
