package unnamed;

/**
 * What an actor needs of the stage it moves on: the map's size in pixels and its height in tiles,
 * where the hero starts, and the type of every tile (Level's TYPE_ values), by row and column.
 */
public class StageInfo {
    public int mapWidth;
    public int mapHeight;
    public int tileSize;
    public int startX;
    public int startY;
    public int[][] tileTypes;

    /** Whether something besides the tiles holds up a box whose feet are at that height. */
    public boolean holdsUp(Rect box, int feet) {
        // The base answer is always false, so only the tiles hold anything up.
        return false;
    }
}
