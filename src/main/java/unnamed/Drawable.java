package unnamed;

/**
 * Something the camera places on screen: its world position, and setPosition for where it is
 * drawn.
 */
public interface Drawable {
    int getX();

    int getY();

    /**
     * Takes screen coordinates, while getX and getY stay in the world.
     */
    void setPosition(int x, int y);
}
