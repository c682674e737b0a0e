package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite that steps through its frame sequence, one frame each duration, while it runs. With
 * a repeat of 0 or less it loops forever; otherwise it stops on the last frame after that many
 * runs. A new sprite stands still until it is started. It is drawn by a MIDP Sprite; collisions
 * are its own (MicroEmulator's pixel test reads the other sprite's image at this one's frame).
 */
public class AnimatedSprite {
    private final Sprite sprite;
    private final Image image;
    private final int frameWidth, frameHeight, columns;
    private int[] sequence;
    private int transform;
    private final Timer timer;
    private final Rect bounds = new Rect();
    private int repeat;
    private int loopCount;
    private boolean running;

    public AnimatedSprite(Image image, int frameWidth, int frameHeight, long duration) {
        this(image, frameWidth, frameHeight, duration, 0);
    }

    public AnimatedSprite(Image image, int frameWidth, int frameHeight, long duration, int loops) {
        this.sprite = new Sprite(image, frameWidth, frameHeight);
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Frames are laid out left to right, then row by row. An image 96 wide with frames 32 wide
        // has 3 columns, so frame 4 sits at (32, 32).
        this.columns = image.getWidth() / frameWidth;
        this.timer = new Timer(duration);
        this.repeat = loops;
    }

    public AnimatedSprite(String path, int frameWidth, int frameHeight, long duration) {
        this(load(path), frameWidth, frameHeight, duration, 0);
    }

    public AnimatedSprite(String path, int frameWidth, int frameHeight, long duration, int loops) {
        this(load(path), frameWidth, frameHeight, duration, loops);
    }

    private static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot load " + path);
        }
    }

    public final void update(long delta) {
        // At most one frame advances per call, however large the delta.
        if (!running || !timer.update(delta)) {
            return;
        }
        // This is an index into the frame sequence, not a raw frame number.
        int next = getFrame() + 1;
        if (next < sprite.getFrameSequenceLength()) {
            setFrame(next);
        } else if (repeat > 0 && ++loopCount >= repeat) {
            running = false;
        } else {
            setFrame(0);
        }
    }

    /** Runs on from the frame it stands on. */
    public final void start() {
        running = true;
        timer.start();
    }

    public final void stop() {
        running = false;
    }

    /** Runs again from the first frame. */
    public final void restart() {
        setFrame(0);
        loopCount = 0;
        running = true;
        timer.restart();
    }

    /** Back to the first frame, stopped. */
    public final void reset() {
        setFrame(0);
        loopCount = 0;
        running = false;
        timer.reset();
    }

    public final boolean isActive() {
        return running;
    }

    public final void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** Milliseconds each frame is shown. */
    public final void setDuration(int duration) {
        timer.setDelay(duration);
    }

    public final Timer getTimer() {
        return timer;
    }

    public final void setFrameSequence(int[] sequence) {
        this.sequence = sequence;
        sprite.setFrameSequence(sequence);
    }

    public final void setFrame(int index) {
        sprite.setFrame(index);
    }

    public final int getFrame() {
        return sprite.getFrame();
    }

    public final void setTransform(int transform) {
        this.transform = transform;
        sprite.setTransform(transform);
    }

    public final void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    public final int getX() {
        return sprite.getX();
    }

    public final int getY() {
        return sprite.getY();
    }

    public final int getWidth() {
        return sprite.getWidth();
    }

    public final int getHeight() {
        return sprite.getHeight();
    }

    public final void setVisible(boolean visible) {
        sprite.setVisible(visible);
    }

    public final boolean isVisible() {
        return sprite.isVisible();
    }

    public final void paint(Graphics g) {
        sprite.paint(g);
    }

    /** The area the current frame covers. */
    public final Rect getBounds() {
        bounds.x = getX();
        bounds.y = getY();
        bounds.width = getWidth();
        bounds.height = getHeight();
        return bounds;
    }

    /** Overlapping frames; at pixel level, a pixel opaque in both. Hidden sprites never collide. */
    public final boolean collidesWith(AnimatedSprite other, boolean pixelLevel) {
        // A hidden sprite never collides.
        if (!isVisible() || !other.isVisible()) {
            return false;
        }
        // This is the overlap of the two frames on screen. Spans 0 to 20 and 15 to 40 give left 15
        // and width 5.
        int left = Math.max(getX(), other.getX()), top = Math.max(getY(), other.getY());
        int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
        int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        // Both arrays cover the same screen area, so index i is the same pixel in each.
        int[] mine = pixels(left, top, width, height), theirs = other.pixels(left, top, width, height);
        for (int i = 0; i < mine.length; i++) {
            // A pixel counts as opaque when its alpha byte is not zero.
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Overlapping frame and sprite bounds. */
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        // Strict comparisons, so frames that only touch at an edge do not collide.
        return isVisible() && other.isVisible() && getX() < other.getX() + other.getWidth() && other.getX() < getX() + getWidth()
                && getY() < other.getY() + other.getHeight() && other.getY() < getY() + getHeight();
    }

    /** The current frame's pixels under a screen area inside it, mirrored as it is drawn. */
    private int[] pixels(int left, int top, int width, int height) {
        // With a frame sequence set, getFrame is a sequence index; this maps it to the frame's
        // place in the image.
        int frame = sequence == null ? getFrame() : sequence[getFrame()];
        int frameX = (frame % columns) * frameWidth, frameY = (frame / columns) * frameHeight;
        int[] pixels = new int[width * height];
        int x = left - getX(), y = top - getY();
        // Only TRANS_MIRROR is flipped here; every other transform is read unflipped.
        if (transform != Sprite.TRANS_MIRROR) {
            image.getRGB(pixels, 0, width, frameX + x, frameY + y, width, height);
            return pixels;
        }
        // Mirrored, screen column c of the frame shows image column frameWidth - 1 - c, so the
        // mirrored span is read and then each row is reversed. With frameWidth 20, x 2 and width
        // 5, source columns 13 to 17 are read.
        image.getRGB(pixels, 0, width, frameX + frameWidth - x - width, frameY + y, width, height);
        for (int row = 0; row < height; row++) {
            // Swaps from both ends toward the middle of each row.
            for (int i = row * width, j = i + width - 1; i < j; i++, j--) {
                int swap = pixels[i];
                pixels[i] = pixels[j];
                pixels[j] = swap;
            }
        }
        return pixels;
    }
}
