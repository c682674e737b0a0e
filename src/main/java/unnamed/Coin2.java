package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sparkle where a coin or a candy was picked up; pooled, it plays once at a world position.
 */
public final class Coin2 implements Drawable {
    public final AnimatedSprite coin;
    private int x, y;

    public Coin2() {
        try {
            // The image loads when the sparkle is built, so a pooled sparkle that cannot load
            // fails at once with an IllegalStateException.
            coin = new AnimatedSprite(Image.createImage("/battle/coin-get-animated.png"), 26, 30, 80, 1);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load the pickup sparkle");
        }
        coin.setVisible(false);
    }

    /** Plays at the world position, centred on it. */
    public final void spawnAt(int x, int y) {
        // Shifts the world point up and left by 7 and 14 before drawing: spawnAt(100, 50) stores
        // 93, 36.
        this.x = x - 7;
        this.y = y - 14;
        coin.setVisible(true);
        coin.restart();
    }

    public final void update(long delta) {
        coin.update(delta);
        // Hidden once its single play ends, so an idle pooled sparkle draws nothing until the next
        // spawnAt.
        if (!coin.isActive()) {
            coin.setVisible(false);
        }
    }

    public final void paint(Graphics g) {
        coin.paint(g);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setPosition(int x, int y) {
        coin.setPosition(x, y);
    }
}
