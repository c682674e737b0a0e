package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's traps, one for each trap object of the map (x, y, image, width, height, layer).
 * Those of layer "lower" or "upper" are scenery drawn under or over the hero; any other is a trap
 * that hurts the hero who touches it.
 */
public final class CoinManager {
    public final Trap[] lowerLayer;
    public final Trap[] upperLayer;
    public final Trap[] traps;
    private final BattleScene battle;

    /** A trap or piece of scenery: an animated sprite at a world position. */
    public static final class Trap extends Actor {
        Trap(AnimatedSprite sprite) {
            super(sprite);
        }
    }

    public CoinManager(BattleScene battle) throws IOException {
        this.battle = battle;
        Vector lower = new Vector(), upper = new Vector(), hurting = new Vector();
        Vector data = battle.stage.trapData;
        for (int i = 0; i < data.size(); i++) {
            // Each trap object is a TileSet of its attributes. Width and height default to the
            // whole image, which makes a single-frame sprite.
            TileSet tag = (TileSet) data.elementAt(i);
            Image image = Image.createImage(tag.getAttribute("image"));
            Trap trap = new Trap(new AnimatedSprite(image, tag.getInt("width", image.getWidth()), tag.getInt("height", image.getHeight()), 100));
            trap.battle = battle;
            trap.x = tag.getInt("x", 0);
            trap.y = tag.getInt("y", 0);
            // Started at load, so every trap animates from its first update.
            trap.sprite.start();
            // A missing layer gives null, which matches neither name, so that object becomes a
            // hurting trap.
            String layer = tag.getAttribute("layer");
            ("lower".equals(layer) ? lower : "upper".equals(layer) ? upper : hurting).addElement(trap);
        }
        // Copied into arrays so the per-frame loops index them directly, without casts.
        lowerLayer = new Trap[lower.size()];
        lower.copyInto(lowerLayer);
        upperLayer = new Trap[upper.size()];
        upper.copyInto(upperLayer);
        traps = new Trap[hurting.size()];
        hurting.copyInto(traps);
    }

    private void place(Trap[] layer, long delta) {
        for (int i = 0; i < layer.length; i++) {
            layer[i].sprite.update(delta);
            // Placed on screen at its world position minus the map's scroll offset.
            layer[i].sprite.setPosition(layer[i].x - battle.tiledMap.getOffsetX(), layer[i].y - battle.tiledMap.getOffsetY());
        }
    }

    public final void update(long delta) {
        place(lowerLayer, delta);
        place(upperLayer, delta);
        BattleHero player = battle.player;
        for (int i = 0; i < traps.length; i++) {
            traps[i].sprite.update(delta);
            // No damage while the hero is down or still blinking from a hit. The test is
            // pixel-level, against the hero's current frame.
            if (player.hp > 0 && player.blinkCounter <= 0 && player.body.currentSprite().collidesWith(traps[i].sprite, true)) {
                // The second argument is true when the trap lies left of the hero's body.
                player.takeDamage(1, traps[i].x < player.body.x);
            }
        }
    }
}
