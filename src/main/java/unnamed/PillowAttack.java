/*
 * Shows a pillow on a BobbingSprite base, with an effect sprite kept 2 px right and 9 px above it
 * by setPosition. Both start stopped. onHit restarts them only when game.player.tryDodge() returns
 * true. update advances the effect only while it is active and hides it otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PillowAttack extends BobbingSprite {
    private AnimatedSprite effectSprite;
    
    public PillowAttack(int x, int y) throws IOException {
        super(0, new AnimatedSprite(Image.createImage("/battle/pillow.png"), 33, 15, 100L, 1), x, y);
        sprite.stop();
        effectSprite = new AnimatedSprite(Image.createImage("/battle/effect-bantal.png"), 30, 14, 80L, 1);
        effectSprite.setVisible(false);
        effectSprite.stop();
    }

    public final void update(long delta) {
        sprite.update(delta);
        // Stays hidden and is not advanced unless its animation is running.
        if (!effectSprite.isActive()) {
            effectSprite.setVisible(false);
            return;
        }
        effectSprite.update(delta);
    }

    public final void setPosition(int x, int y) {
        effectSprite.setPosition(x + 2, y - 9);
        super.setPosition(x, y);
    }

    public final void paintSprite(Graphics g) {
        super.paintSprite(g);
        effectSprite.paint(g);
    }

    public final void onStart() {
    }

    public final void onHit() {
        if (game.player.tryDodge()) {
            sprite.restart();
            // Uses a 20 px rise here, but the next setPosition call moves the effect back to 9 px.
            effectSprite.setPosition(sprite.getX() + 2, sprite.getY() - 20);
            effectSprite.setVisible(true);
            effectSprite.restart();
        }
    }

    public final void onUpdate() {
    }
}
