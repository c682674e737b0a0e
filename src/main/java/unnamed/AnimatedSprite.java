package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite that steps through its frame sequence, one frame each duration, while it runs. With
 * a repeat of 0 or less it loops forever; otherwise it stops on the last frame after that many
 * runs. A new sprite stands still until it is started.
 */
public class AnimatedSprite extends Sprite {
    private final Timer timer;
    private final Rect bounds = new Rect();
    private int repeat;
    private int loopCount;
    private boolean running;

    public AnimatedSprite(Image image, int frameWidth, int frameHeight, long duration) {
        this(image, frameWidth, frameHeight, duration, 0);
    }

    public AnimatedSprite(Image image, int frameWidth, int frameHeight, long duration, int loops) {
        super(image, frameWidth, frameHeight);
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
        if (!running || !timer.update(delta)) {
            return;
        }
        int next = getFrame() + 1;
        if (next < getFrameSequenceLength()) {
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

    /** The area the current frame covers. */
    public final Rect getBounds() {
        bounds.x = getX();
        bounds.y = getY();
        bounds.width = getWidth();
        bounds.height = getHeight();
        return bounds;
    }
}
