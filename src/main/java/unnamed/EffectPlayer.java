package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The hero's movement effects (run, sprint, slide, jump, land, dodge: effects 1 to 6, four frames
 * each of /battle/effect-move.png), played once at the hero's feet, and the spark of each hit.
 * Any other effect number stops the one playing.
 */
public final class EffectPlayer {
    private static final int EFFECTS = 6;

    private final BattleScene battle;
    private final BattleHero hero;
    private final AnimatedSprite move;
    private final AnimatedSprite spark;
    private int sparkX, sparkY;

    public EffectPlayer(BattleScene battle, BattleHero hero) throws IOException {
        this.battle = battle;
        this.hero = hero;
        move = new AnimatedSprite(Image.createImage("/battle/effect-move.png"), 32, 16, 80, 1);
        move.setVisible(false);
        spark = new AnimatedSprite(Image.createImage("/battle/effect-hit.png"), 24, 24, 60, 1);
        spark.setVisible(false);
    }

    public final void play(int effect) {
        // Effect 0, which stop uses, or any out-of-range number hides and halts the current
        // effect.
        if (effect < 1 || effect > EFFECTS) {
            move.setVisible(false);
            move.stop();
            return;
        }
        // Each effect has four consecutive frames, so effect 3 uses frames 8 to 11.
        int first = (effect - 1) * 4;
        move.setFrameSequence(new int[] {first, first + 1, first + 2, first + 3});
        // When facing 0, the effect is drawn mirrored.
        move.setTransform(hero.body.facing == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        move.setVisible(true);
        move.restart();
    }

    /** A spark at a world position. */
    public final void hitAt(int x, int y) {
        // Kept as a world top-left corner so the spark stays on the hit spot while the map
        // scrolls. paint turns it into screen coordinates.
        sparkX = x - spark.getWidth() / 2;
        sparkY = y - spark.getHeight() / 2;
        spark.setVisible(true);
        spark.restart();
    }

    public final void stop() {
        play(0);
        spark.setVisible(false);
        spark.stop();
    }

    /** Keeps the movement effect under the hero, drawn at x, y on screen. */
    public final void follow(int x, int y) {
        Rect box = hero.body.getBounds();
        // Centred under the hero's bounds and bottom-aligned to its feet. With x 100, offset 0 and
        // a 20-wide box, the 32-wide effect sits at 94.
        move.setPosition(x + hero.body.offsetX() + box.width / 2 - move.getWidth() / 2,
                y + hero.body.offsetY() + box.height - move.getHeight());
    }

    public final void update(long delta) {
        move.update(delta);
        // Hidden after its single play, so nothing lingers on its last frame.
        if (!move.isActive()) {
            move.setVisible(false);
        }
        spark.update(delta);
        if (!spark.isActive()) {
            spark.setVisible(false);
        }
    }

    public final void paint(Graphics g) {
        move.paint(g);
        // Placed just before drawing, from the current map offset, so the spark follows scrolling.
        spark.setPosition(sparkX - battle.tiledMap.getOffsetX(), sparkY - battle.tiledMap.getOffsetY());
        spark.paint(g);
    }
}
