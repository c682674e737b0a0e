/*
 * Loads one sheet image and precomputes the top-left pixel offset of each equal-sized frame, row
 * by row, so that a frame index maps directly to a source rectangle in the image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public SpriteSheet(String name, String path, int frameWidth, int frameHeight, int sheetWidth, int sheetHeight, int frameDelay) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameDelay = frameDelay;

        try {
            Log.write("Image source: " + path);
            this.image = Image.createImage(path);
        } catch (IOException e) {
            // A failed load becomes an IllegalArgumentException that names the path, so
            // construction never succeeds with no image.
            throw new IllegalArgumentException("Cannot load " + path);
        }

        // The grid comes from the sheetWidth and sheetHeight arguments, not the image, and integer
        // division drops partial cells. For example, 100x64 with 32x32 frames gives 3 columns, 2
        // rows and 6 frames, and frame 4 sits at (32, 32).
        int columns = sheetWidth / frameWidth;
        int rows = sheetHeight / frameHeight;
        this.frameCount = columns * rows;
        this.frameOffsets = new int[this.frameCount][2];

        for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
                this.frameOffsets[row * columns + column][0] = column * this.frameWidth;
                this.frameOffsets[row * columns + column][1] = row * this.frameHeight;
            }
        }

    }

    public int[][] frameOffsets;
    public final int frameWidth;
    public final int frameHeight;
    private final int frameCount;
    public final int frameDelay;
    public Image image;
}
