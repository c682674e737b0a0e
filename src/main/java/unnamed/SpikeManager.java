package unnamed;

import java.util.Vector;

/**
 * The level's enemies, one for each enemy object of the map (x, y, hp, range; type archer for a
 * goblin archer, else a goblin with a club); a strike that reaches the hero hurts unless the hero
 * is still blinking. The hero's skill holds them all still until its cutscene ends.
 */
public final class SpikeManager {
    public final Enemy[] enemies;
    public final int count;
    private final BattleScene battle;
    private boolean held;

    public SpikeManager(BattleScene battle) {
        this.battle = battle;
        Vector data = battle.stage.enemyData;
        count = data.size();
        enemies = new Enemy[count];
        for (int i = 0; i < count; i++) {
            TileSet enemy = (TileSet) data.elementAt(i);
            // An enemy object without hp gets 3, and without range gets 120.
            int hp = enemy.getInt("hp", 3), range = enemy.getInt("range", 120), x = enemy.getInt("x", 0), y = enemy.getInt("y", 0);
            // Only the exact type "archer" makes an archer. The cast gives the conditional the
            // type Enemy, since its two branches are different classes.
            enemies[i] = "archer".equals(enemy.getAttribute("type")) ? (Enemy) new GoblinArcher(battle, hp, range, x, y)
                    : new MeleeMinion(battle, hp, range, x, y);
        }
    }

    /** Every enemy is ready to strike at once. */
    public final void trigger() {
        for (int i = 0; i < count; i++) {
            enemies[i].chargeTimer.stop();
        }
    }

    /** Holds every enemy still. */
    public final void stop() {
        held = true;
        for (int i = 0; i < count; i++) {
            enemies[i].disabled = true;
        }
    }

    public final void update(long delta) {
        // The hold is lifted on the first frame with no cutscene running. This is the only place
        // where enemies are enabled again.
        if (held && !battle.cutscene) {
            held = false;
            for (int i = 0; i < count; i++) {
                enemies[i].disabled = false;
            }
        }
        BattleHero player = battle.player;
        for (int i = 0; i < count; i++) {
            enemies[i].update(delta);
            // Damage is taken only while the hero is not blinking.
            if (enemies[i].attacking && player.blinkCounter <= 0) {
                // The flag is true when the enemy stands left of the hero.
                player.takeDamage(enemies[i].damage, enemies[i].animation.x < player.body.x);
            }
            // attacking is cleared every frame, so a strike counts only in the frame it is
            // flagged, even one that missed a blinking hero.
            enemies[i].attacking = false;
        }
    }
}
