package unnamed;

import java.util.Vector;

/**
 * The level's spikes, one area for each spike object of the map (x, y, width, height); they are
 * drawn with the tiles. A hero who touches one takes a hit, unless still blinking from the last.
 */
public final class ScrollCamera {
    private final Rect[] spikes;
    private BattleHero player;

    public ScrollCamera(BattleScene battle) {
        Vector data = battle.stage.spikeData;
        spikes = new Rect[data.size()];
        for (int i = 0; i < spikes.length; i++) {
            TileSet spike = (TileSet) data.elementAt(i);
            // A spike object without width or height gets 11 for each.
            spikes[i] = new Rect(spike.getInt("x", 0), spike.getInt("y", 0), spike.getInt("width", 11), spike.getInt("height", 11));
        }
    }

    public final void setPlayer(BattleHero player) {
        this.player = player;
    }

    public final void update() {
        // A hero who is down, or still blinking, is skipped entirely, so a spike cannot hurt again
        // during the blink.
        if (player.hp <= 0 || player.blinkCounter > 0) {
            return;
        }
        Rect box = player.body.getBounds();
        for (int i = 0; i < spikes.length; i++) {
            if (spikes[i].intersects(box)) {
                // Only the first spike touched counts in a frame. The flag is true when the
                // spike's centre lies left of the hero's centre.
                player.takeDamage(1, spikes[i].x + spikes[i].width / 2 < box.x + box.width / 2);
                return;
            }
        }
    }
}
