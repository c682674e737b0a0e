package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One level's map, as LevelLoader reads it: the tile layers (gids by row and column, 0 for none),
 * the tile types by name, the rooms the camera keeps to, the start and checkpoint points, and the
 * objects of each object group for the parts that place them. It draws its layers from the
 * tileset image, one row of 11-pixel tiles in gid order.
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
    /**
     * By column: for each of its one-way and roof tiles, top to bottom, the row tested and the row
     * landed on (the same).
     */
    public int[][] segments;
    /** The tileset image's path. */
    String tileset;
    private Image tileImage;
    private BattleScene battle;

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

    public final void setBattleScene(BattleScene battle) {
        this.battle = battle;
        try {
            // This must run before paint or holdsUp, and after the loader has set tileset. A
            // missing image becomes an unchecked exception naming the path.
            tileImage = Image.createImage(tileset);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot load " + tileset);
        }
    }

    /** A floating platform's top holds up a box whose feet are on it. */
    public final boolean holdsUp(Rect box, int feet) {
        HitManager platforms = battle.movingPlatformManager;
        for (int i = 0; platforms != null && i < platforms.platforms.length; i++) {
            HitManager.Platform platform = platforms.platforms[i];
            // The feet must sit exactly on the platform's offset. The overlap test is strict on
            // both sides, so boxes that only touch at an edge do not count.
            if (feet == platform.offset && box.x < platform.x + HitManager.WIDTH && platform.x < box.x + box.width) {
                return true;
            }
        }
        return false;
    }

    /** Keeps roomIndex on the room the hero is in. */
    public final void update(long delta) {
        Rect box = battle.player.body.getBounds();
        for (int i = 0; i < rooms.length; i++) {
            // Rooms are [left, right) by the hero's left edge. Where rooms overlap, the last one
            // wins. Outside every room, roomIndex keeps its last value.
            if (box.x >= rooms[i].left && box.x < rooms[i].right) {
                roomIndex = i;
            }
        }
    }

    public final void reset() {
        roomIndex = 0;
    }

    public final void paint(Graphics g) {
        int left = battle.tiledMap.getOffsetX(), top = battle.tiledMap.getOffsetY();
        // Only the tiles on screen are drawn. tileSize counts rows here (the loader sets it from
        // the map's height). For example, top 30 on a 160-pixel-high screen gives rows 2 to 17,
        // clamped to the map.
        int firstRow = Math.max(0, top / 11), lastRow = Math.min(tileSize - 1, (top + battle.game.getHeight()) / 11);
        int firstColumn = Math.max(0, left / 11), lastColumn = Math.min(columns - 1, (left + battle.game.getWidth()) / 11);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                // The base layer is drawn first, so the overlay's tile covers it in the same cell.
                drawTile(g, tiles[row][column], column * 11 - left, row * 11 - top);
                drawTile(g, overlay[row][column], column * 11 - left, row * 11 - top);
            }
        }
    }

    private void drawTile(Graphics g, int gid, int x, int y) {
        // Gid 0 means no tile, and gid n is the n-th 11-pixel cell, starting at x 0. A gid past
        // the image's right edge is skipped rather than drawn.
        if (gid > 0 && gid * 11 <= tileImage.getWidth()) {
            g.drawRegion(tileImage, (gid - 1) * 11, 0, 11, 11, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The type name of the tile with this gid ("solid", "one-way", "roof"), or null. */
    public final String getTileType(int gid) {
        // This gives null for any gid without a type, including 0.
        return (String) types.get(new Integer(gid));
    }
}
