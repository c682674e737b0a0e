package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One level's map, as LevelLoader reads it: the tile layers (gids by row and column, 0 for none),
 * the tile types by name, the rooms the camera keeps to, the start and checkpoint points, and the
 * objects of each object group for the parts that place them.
 */
public final class Level extends StageInfo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SOLID = 1;
    public static final int TYPE_ONE_WAY = 2;
    public static final int TYPE_ROOF = 3;

    /** The tile layer actors stand on, and the one drawn over it. */
    public int[][] tiles;
    public int[][] overlay;
    public int columns;
    public Span[] rooms;
    public int roomIndex;
    public int checkpointX;
    public int checkpointY;

    /** Each holds the object tags (TileSet) of the object group of that name. */
    public Vector enemyData, itemData, coinData, trapData, spikeData, platformData, doorData,
            checkpointData, bossData, dialogData, hitData, balloonData, slideData, spawnData,
            layerData, collisionData, tileData, objectData;

    /** Type names by gid. */
    final Hashtable types = new Hashtable();

    /** A room's left and right edges, in pixels. */
    public static final class Span {
        public final int left;
        public final int right;

        Span(int left, int right) {
            this.left = left;
            this.right = right;
        }
    }

    /** The type name of the tile with this gid ("solid", "one-way", "roof"), or null. */
    public final String getTileType(int gid) {
        return (String) types.get(new Integer(gid));
    }
}
