/*
 * Builds a Level from a Tiled map resource in one pass over the parser's tokens. It then derives
 * from the layers the type of each tile, the one-way and roof rows of each column, the rooms, the
 * start and checkpoint, and each part's object list. The map tag must come before the layer data,
 * since each layer is decoded with the row and column counts that tag sets. load finds and closes
 * the resource and turns read and decode failures into IllegalArgumentException; a ParseException
 * from the parser passes through unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a level's map, /level/level<n>.tmx: a Tiled map whose tile layers are base64 gzip data of
 * little-endian gids, whose tileset's tiles name their type, and whose object groups place the
 * start, the checkpoint, the rooms and every part's objects.
 */
public final class LevelLoader {
    private LevelLoader() {
    }

    /**
     * Opens the map of that number from the classpath and reads it as UTF-8; for example, 3 gives
     * /level/level3.tmx.
     */
    public static Level load(int number) {
        String path = "/level/level" + number + ".tmx";
        InputStream input = LevelLoader.class.getResourceAsStream(path);
        if (input == null) {
            throw new IllegalArgumentException("No map " + path);
        }
        try {
            return read(new Parser(new InputStreamReader(input, "UTF-8")));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + path + ": " + e);
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("Bad layer data in " + path + ": " + e.getMessage());
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * State is kept across tokens: the object group being filled, the name of the last layer, the
     * layer text being collected (null outside a data element) and the firstgid of the last
     * tileset. Tile sizes default to 11 pixels when the map tag gives none.
     */
    static Level read(Parser parser) throws DataFormatException {
        Level level = new Level();
        Hashtable groups = new Hashtable();
        Vector group = null;
        String layer = null;
        StringBuffer data = null;
        int firstGid = 1, tileWidth = 11, tileHeight = 11;
        for (Token token = parser.read(); token.type != Token.END_DOCUMENT; token = parser.read()) {
            if (token.type == Token.TEXT) {
                // Text outside a data element, such as the whitespace between tags, is dropped.
                if (data != null) {
                    data.append(token.text);
                }
            } else if (token.type == Token.END_TAG) {
                if (((EndTag) token).getName().equals("data")) {
                    // Rows come from level.tileSize and columns from level.columns, both set by
                    // the map tag.
                    int[][] gids = decodeLayer(data.toString(), level.tileSize, level.columns);
                    // A layer named overlay fills overlay and any other layer fills tiles, so of
                    // several other layers the last one read wins.
                    if ("overlay".equals(layer)) {
                        level.overlay = gids;
                    } else {
                        level.tiles = gids;
                    }
                    data = null;
                }
            } else {
                TileSet tag = (TileSet) token;
                if (tag.name.equals("map")) {
                    level.columns = tag.getInt("width", 0);
                    level.tileSize = tag.getInt("height", 0);
                    tileWidth = tag.getInt("tilewidth", tileWidth);
                    tileHeight = tag.getInt("tileheight", tileHeight);
                } else if (tag.name.equals("tileset")) {
                    firstGid = tag.getInt("firstgid", 1);
                    level.tileset = tag.getAttribute("image");
                } else if (tag.name.equals("tile") && tag.getAttribute("type") != null) {
                    // A tile's gid is its id plus the latest tileset's firstgid; for example, id 4
                    // with firstgid 1 is gid 5. Tiles without a type are not stored.
                    level.types.put(new Integer(firstGid + tag.getInt("id", 0)), tag.getAttribute("type"));
                } else if (tag.name.equals("layer")) {
                    layer = tag.getAttribute("name");
                } else if (tag.name.equals("data")) {
                    // Only base64 text of gzip data is accepted; any other encoding stops the
                    // load.
                    if (!"base64".equals(tag.getAttribute("encoding")) || !"gzip".equals(tag.getAttribute("compression"))) {
                        throw new DataFormatException("Layer " + layer + " is not base64 gzip data");
                    }
                    data = new StringBuffer();
                } else if (tag.name.equals("objectgroup")) {
                    group = new Vector();
                    groups.put(tag.getAttribute("name"), group);
                } else if (tag.name.equals("object") && group != null) {
                    // Objects join the most recently opened group; an object before any group is
                    // dropped.
                    group.addElement(tag);
                }
            }
        }
        level.mapWidth = level.columns * tileWidth;
        level.mapHeight = level.tileSize * tileHeight;
        // A map without an overlay layer gets an all-zero one, so later code can index it just
        // like tiles.
        if (level.overlay == null) {
            level.overlay = new int[level.tileSize][level.columns];
        }
        level.tileTypes = new int[level.tileSize][level.columns];
        for (int row = 0; row < level.tileSize; row++) {
            for (int column = 0; column < level.columns; column++) {
                int type = typeOf(level, level.tiles[row][column]);
                // The base layer's type wins, and the overlay's type counts only where the base
                // tile has none; for example, an untyped base tile under a one-way overlay tile
                // gives TYPE_ONE_WAY.
                level.tileTypes[row][column] = type != Level.TYPE_NONE ? type : typeOf(level, level.overlay[row][column]);
            }
        }
        // Each column lists the rows of its one-way and roof tiles from top to bottom, each row
        // twice. A column with such tiles at rows 3 and 7 gives {3, 3, 7, 7}, and a column with
        // none gives an empty array.
        level.segments = new int[level.columns][];
        for (int column = 0; column < level.columns; column++) {
            Vector rows = new Vector();
            for (int row = 0; row < level.tileSize; row++) {
                if (level.tileTypes[row][column] == Level.TYPE_ONE_WAY || level.tileTypes[row][column] == Level.TYPE_ROOF) {
                    rows.addElement(new Integer(row));
                    rows.addElement(new Integer(row));
                }
            }
            level.segments[column] = new int[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                level.segments[column][i] = ((Integer) rows.elementAt(i)).intValue();
            }
        }

        Vector rooms = group(groups, "room");
        // There is always at least one room. With no room objects, room 0 spans the whole map
        // width; otherwise the loop replaces it, and room i spans x to x plus width, so x 88 and
        // width 176 give 88 to 264.
        level.rooms = new Level.Span[Math.max(1, rooms.size())];
        level.rooms[0] = new Level.Span(0, level.mapWidth);
        for (int i = 0; i < rooms.size(); i++) {
            TileSet room = (TileSet) rooms.elementAt(i);
            level.rooms[i] = new Level.Span(room.getInt("x", 0), room.getInt("x", 0) + room.getInt("width", 0));
        }
        // The start and the checkpoint are the first objects of their groups; a map lacking either
        // fails here.
        TileSet start = first(groups, "start");
        level.startX = start.getInt("x", 0);
        level.startY = start.getInt("y", 0);
        TileSet checkpoint = first(groups, "checkpoint");
        level.checkpointX = checkpoint.getInt("x", 0);
        level.checkpointY = checkpoint.getInt("y", 0);

        // A group absent from the map becomes an empty Vector, so none of these fields is null.
        level.enemyData = group(groups, "enemy");
        level.itemData = group(groups, "item");
        level.coinData = group(groups, "coin");
        level.trapData = group(groups, "trap");
        level.spikeData = group(groups, "spike");
        level.platformData = group(groups, "platform");
        level.doorData = group(groups, "door");
        level.checkpointData = group(groups, "checkpoint");
        level.bossData = group(groups, "boss");
        level.dialogData = group(groups, "dialog");
        level.hitData = group(groups, "hit");
        level.balloonData = group(groups, "balloon");
        level.slideData = group(groups, "slide");
        level.spawnData = group(groups, "spawn");
        level.layerData = group(groups, "layer");
        level.collisionData = group(groups, "collision");
        level.tileData = group(groups, "tile");
        level.objectData = group(groups, "object");
        return level;
    }

    /**
     * Untyped gids and unknown type names give TYPE_NONE.
     */
    private static int typeOf(Level level, int gid) {
        String name = level.getTileType(gid);
        if ("solid".equals(name)) {
            return Level.TYPE_SOLID;
        } else if ("one-way".equals(name)) {
            return Level.TYPE_ONE_WAY;
        } else if ("roof".equals(name)) {
            return Level.TYPE_ROOF;
        }
        return Level.TYPE_NONE;
    }

    private static Vector group(Hashtable groups, String name) {
        Vector group = (Vector) groups.get(name);
        return group != null ? group : new Vector();
    }

    private static TileSet first(Hashtable groups, String name) {
        Vector group = group(groups, name);
        if (group.isEmpty()) {
            throw new IllegalArgumentException("The map has no " + name + " object");
        }
        return (TileSet) group.firstElement();
    }

    /**
     * The text is trimmed, base64-decoded and gunzipped; the result must hold exactly four bytes
     * per tile.
     */
    private static int[][] decodeLayer(String text, int rows, int columns) throws DataFormatException {
        byte[] bytes = Inflater.gunzip(Base64Codec.decode(text.trim().getBytes()));
        if (bytes.length != rows * columns * 4) {
            throw new DataFormatException("Layer holds " + bytes.length / 4 + " tiles, not " + rows * columns);
        }
        int[][] gids = new int[rows][columns];
        // Gids run row by row, with four little-endian bytes each, so with 20 columns tile 45
        // lands at row 2, column 5. The top four bits of the last byte are masked off, so the
        // bytes 05 00 00 80 give gid 5.
        for (int i = 0; i < bytes.length; i += 4) {
            gids[i / 4 / columns][i / 4 % columns] = (bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8
                    | (bytes[i + 2] & 0xff) << 16 | (bytes[i + 3] & 0x0f) << 24;
        }
        return gids;
    }
}
