package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A bell hung in the level: struck by the hero it rings once and counts on the HUD; the third
 * bell rung starts the candy rain and gives the key the balloon asks for.
 */
public final class FixedItem extends BobbingSprite {
    private static final int BELLS = 3;

    public FixedItem(int x, int y) throws IOException {
        super(0, new AnimatedSprite(Image.createImage("/battle/bell.png"), 16, 20, 80, 1), x, y);
    }

    /** A bell keeps its place. */
    public final void update(long delta) {
        sprite.update(delta);
    }

    public final void onStart() {
        // Only an unrung bell counts. onUpdate marks it rung first, so a second strike does
        // nothing.
        if (!active) {
            return;
        }
        onUpdate();
        sprite.restart();
        game.game.playEffect("bell");
        // Only the third ring in total starts the rain; any later ring fails the equality test.
        if (++game.hud.bellCount == BELLS) {
            game.game.playEffect("coin-frenzy");
            game.hud.show();
            game.candyRain.spawn();
            game.requestNextScene();
        }
    }

    public final void onHit() {
    }

    /** Rung already. */
    public final void onUpdate() {
        active = false;
    }
}
