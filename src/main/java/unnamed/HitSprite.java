package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The hero's picture while a hit flashes on it.
 */
public final class HitSprite extends Sprite {
    /**
     * The whole image is its single frame.
     */
    public HitSprite(Image image) {
        super(image);
    }
}
