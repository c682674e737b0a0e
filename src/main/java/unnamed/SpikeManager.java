package unnamed;

import java.util.Vector;

/**
 * The level's enemies, one for each enemy object of the map (x, y, hp, range). The hero's skill
 * holds them all still until its cutscene ends.
 */
public final class SpikeManager {
    public final Enemy[] spikes;
    public final int count;
    private final BattleScene battle;
    private boolean held;

    public SpikeManager(BattleScene battle) {
        this.battle = battle;
        Vector data = battle.stage.enemyData;
        count = data.size();
        spikes = new Enemy[count];
        for (int i = 0; i < count; i++) {
            TileSet enemy = (TileSet) data.elementAt(i);
            spikes[i] = new MeleeMinion(battle, enemy.getInt("hp", 3), enemy.getInt("range", 120), enemy.getInt("x", 0), enemy.getInt("y", 0));
        }
    }

    /** Holds every enemy still. */
    public final void stop() {
        held = true;
        for (int i = 0; i < count; i++) {
            spikes[i].disabled = true;
        }
    }

    public final void update(long delta) {
        if (held && !battle.cutscene) {
            held = false;
            for (int i = 0; i < count; i++) {
                spikes[i].disabled = false;
            }
        }
        for (int i = 0; i < count; i++) {
            spikes[i].update(delta);
        }
    }
}
