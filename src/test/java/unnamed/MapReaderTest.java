/*
 * Checks map loading and the format code beneath it: Level data from LevelLoader, a raw DEFLATE
 * and gzip decoder, a Huffman table, a Base64 decoder and a streaming XML parser. Compressed input
 * is made on the spot with java.util.zip, and the test asserts each block's type before decoding
 * it. Every decoder is given good data and data broken in one known way. The parser is read one
 * token at a time, which fixes the order in which start tags, end tags, text and the end of the
 * document come out.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class MapReaderTest {

    @Test
    public void levelMapLoadsWithItsTilesTypesAndPoints() {
        // In level 1, tileSize 25 is the row count, as the later loop's check on tiles.length
        // shows. So 120 columns and 25 rows of 11-pixel tiles give mapWidth 1320 and mapHeight
        // 275.
        Level level = LevelLoader.load(1);
        assertEquals(120, level.columns);
        assertEquals(25, level.tileSize);
        assertEquals(1320, level.mapWidth);
        assertEquals(275, level.mapHeight);
        // tiles is indexed [row][column]. getTileType gives a type's name, or null for none, and
        // tileTypes holds the same types as constants.
        assertEquals("roof", level.getTileType(level.tiles[20][0]));
        assertEquals("solid", level.getTileType(level.tiles[21][0]));
        assertArrayEquals(new int[] {15, 15, 20, 20}, level.segments[12]);
        assertEquals("one-way", level.getTileType(level.tiles[15][12]));
        assertNull(level.getTileType(level.tiles[14][12]));
        assertEquals(Level.TYPE_ROOF, level.tileTypes[11][18]);
        assertEquals(Level.TYPE_NONE, level.tileTypes[11][17]);
        assertEquals(22, level.startX);
        assertEquals(220, level.startY);
        // The checkpoint at 660 is half the map's 1320 width, and the single room reaches the
        // right edge.
        assertEquals(660, level.checkpointX);
        assertEquals(1, level.rooms.length);
        assertEquals(1320, level.rooms[0].right);

        // Levels 2 to 8 are checked only for shape: the row count equals tileSize and the overlay
        // width equals columns.
        for (int i = 2; i <= 8; i++) {
            Level other = LevelLoader.load(i);
            assertEquals(other.tileSize, other.tiles.length);
            assertEquals(other.columns, other.overlay[0].length);
        }
    }

    private static byte[] deflate(byte[] data, int level) {
        // Passing true gives raw DEFLATE with no zlib header. The first byte then holds the first
        // block's header: bit 0 is the final flag and bits 1 and 2 the block type.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
        byte[] small = "tile tile tile".getBytes();
        StringBuffer text = new StringBuffer();
        // The fixed seed gives the same 4000 letters every run. The tests below confirm that this
        // text makes best compression use dynamic tables, while the 14-byte text gets fixed ones.
        Random random = new Random(7);
        for (int i = 0; i < 4000; i++) {
            text.append("abcdefghij".charAt(random.nextInt(10)));
        }
        byte[] large = text.toString().getBytes();

        byte[] stored = deflate(large, Deflater.NO_COMPRESSION);
        byte[] fixed = deflate(small, Deflater.BEST_COMPRESSION);
        byte[] dynamic = deflate(large, Deflater.BEST_COMPRESSION);
        // Types 0, 1 and 2 are DEFLATE's stored, fixed Huffman and dynamic Huffman blocks.
        assertEquals(0, (stored[0] >> 1) & 3);
        assertEquals(1, (fixed[0] >> 1) & 3);
        assertEquals(2, (dynamic[0] >> 1) & 3);

        assertArrayEquals(large, Inflater.inflate(stored, 0, stored.length));
        assertArrayEquals(small, Inflater.inflate(fixed, 0, fixed.length));
        assertArrayEquals(large, Inflater.inflate(dynamic, 0, dynamic.length));
        // gunzip is also given the gzip wrapping of the large text.
        assertArrayEquals(large, Inflater.gunzip(gzip(large)));
    }

    @Test
    public void badCompressedDataIsRefused() throws Exception {
        byte[] data = gzip("0123456789".getBytes());
        // A gzip trailer is the CRC-32 and then the length, 4 bytes each, so length - 8 is the
        // CRC's first byte. One flipped bit there must be refused.
        data[data.length - 8] ^= 1;
        try {
            Inflater.gunzip(data);
            fail("checksum not checked");
        } catch (DataFormatException expected) {
        }
        try {
            // Three codes of length 1 cannot exist, since a length of 1 leaves room for only two
            // codes.
            new HuffmanTree(new byte[] {1, 1, 1});
            fail("over-full code lengths accepted");
        } catch (DataFormatException expected) {
        }
        // Cutting the last two bytes must make the decoder fail rather than return short output.
        byte[] truncated = deflate("some text to cut short".getBytes(), Deflater.BEST_COMPRESSION);
        try {
            Inflater.inflate(truncated, 0, truncated.length - 2);
            fail("truncated data accepted");
        } catch (DataFormatException expected) {
        }
    }

    @Test
    public void base64DecodesAcrossWhiteSpaceAndPadding() {
        // White space between groups is skipped, and input with two, one or no '=' pads is
        // accepted.
        assertEquals("tile", new String(Base64Codec.decode("dGls\n ZQ==".getBytes())));
        assertEquals("tiles", new String(Base64Codec.decode("dGlsZXM=".getBytes())));
        assertEquals("map", new String(Base64Codec.decode("bWFw".getBytes())));
        try {
            // '*' is outside the Base64 alphabet, so decoding must throw.
            Base64Codec.decode("bW*w".getBytes());
            fail("bad character accepted");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void parserReadsTagsAttributesAndText() {
        Parser parser = new Parser(new StringReader(
                "<?xml version=\"1.0\"?><map w=\"3\" name='a &lt;b&gt;'><!-- note -->"
                        + "<object x=\"1\"/>one &amp; two&#33;</map>"));
        // The declaration and the comment give no tokens. The first read is the map start tag,
        // with the entities in its single-quoted attribute already decoded.
        TileSet map = (TileSet) parser.read();
        assertEquals("map", map.name);
        assertEquals(3, map.getInt("w", 0));
        assertEquals("a <b>", map.getAttribute("name"));
        assertNull(map.getAttribute("h"));
        TileSet object = (TileSet) parser.read();
        assertEquals(map, object.parent);
        // The self-closing object tag gives its start tag and then an EndTag whose owner is that
        // start tag.
        EndTag end = (EndTag) parser.read();
        assertEquals("object", end.getName());
        assertEquals(object, end.owner);
        // Named and numeric character references in text are decoded, so &#33; becomes '!'.
        assertEquals("one & two!", parser.read().text);
        assertEquals("map", ((EndTag) parser.read()).getName());
        assertEquals(Token.END_DOCUMENT, parser.read().type);
    }

    @Test
    public void malformedXmlReportsWhereItStopped() {
        String[] documents = {"<map>\n  <layer></map>", "<map>\n <object x=1/>", "<map>\n\n<a>&nbsp;</a>", "<map><a>"};
        // Each pair is the line and column where the parser must stop, counting lines from 1. The
        // documents have a mismatched close tag, an unquoted attribute value, the undefined entity
        // &nbsp; and tags left open at the end.
        int[][] places = {{2, 15}, {2, 12}, {3, 9}, {1, 8}};
        for (int i = 0; i < documents.length; i++) {
            Parser parser = new Parser(new StringReader(documents[i]));
            try {
                while (parser.read().type != Token.END_DOCUMENT) {
                }
                fail(documents[i] + " accepted");
            } catch (ParseException e) {
                assertEquals(documents[i], places[i][0], e.lineNumber);
                assertEquals(documents[i], places[i][1], e.columnNumber);
            }
        }
    }
}
