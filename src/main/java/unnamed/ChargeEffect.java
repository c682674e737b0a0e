package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The glow of one charge level around the hero: it loops from its first frame once reset.
 */
public final class ChargeEffect {
    private final AnimatedSprite sprite;

    public ChargeEffect(Image image, int frameWidth, int frameHeight, long duration) {
        sprite = new AnimatedSprite(image, frameWidth, frameHeight, duration);
    }

    /**
     * Call when the level is reached so the glow starts again from its first frame rather than
     * mid-loop.
     */
    public final void reset() {
        sprite.restart();
    }

    public final void update(long delta) {
        sprite.update(delta);
    }

    public final void placeAt(int x, int y) {
        sprite.setPosition(x, y);
    }

    public final void paint(Graphics g) {
        sprite.paint(g);
    }
}
