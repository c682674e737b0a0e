package unnamed;

/**
 * A body the camera follows and places on screen: getX2 and getY2 are its world position, moveTo
 * where it is drawn.
 */
public interface Controllable {
    int getX2();

    int getY2();

    /**
     * Takes screen coordinates, already shifted by the camera.
     */
    void moveTo(int x, int y);
}
