package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Font drawn from one image, path + ".png": a row of equal cells, one for each character of its
 * char list in order. Without a list it holds the printable ASCII characters, space to '~'.
 */
public final class BitmapFont {
    private static final String ASCII;

    static {
        StringBuffer chars = new StringBuffer();
        // 95 characters in all.
        for (char c = ' '; c <= '~'; c++) {
            chars.append(c);
        }
        ASCII = chars.toString();
    }

    private final Image image;
    private final String chars;
    private final int charWidth;

    public BitmapFont(String path) throws IOException {
        // The path is given without ".png".
        this(Image.createImage(path + ".png"), ASCII);
    }

    public BitmapFont(String path, String chars, int charWidth) throws IOException {
        this.image = Image.createImage(path + ".png");
        this.chars = chars;
        this.charWidth = charWidth;
    }

    private BitmapFont(Image image, String chars) {
        this.image = image;
        this.chars = chars;
        // Each cell is the image width divided by the number of characters. An image 950 wide with
        // 95 characters gives cells 10 pixels wide.
        this.charWidth = image.getWidth() / chars.length();
    }

    private int stringWidth(String text) {
        return text.length() * charWidth;
    }

    /**
     * Anchors as Graphics.drawString: LEFT, HCENTER or RIGHT with TOP, BOTTOM or BASELINE. A
     * line not yet typed (null) draws nothing.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // The width counts one cell for every character, including those missing from the
            // list.
            x -= stringWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        int height = image.getHeight();
        // BASELINE is treated like BOTTOM: the whole image height is the cell.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length(); i++, x += charWidth) {
            // A character missing from the list leaves a blank cell.
            int index = chars.indexOf(text.charAt(i));
            if (index >= 0) {
                g.drawRegion(image, index * charWidth, 0, charWidth, height, Sprite.TRANS_NONE, x, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
