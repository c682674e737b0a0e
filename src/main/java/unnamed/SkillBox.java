package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The boss manager: runs the level's boss fight, and on a level without one ends the level when
 * the hero goes through the open door.
 */
public final class SkillBox {
    public final BattleScene scene;
    public ActorBase current;
    /** The boss's body, which the hero's skill sets moving. */
    public Animation animation;
    private boolean enabled = true;

    public SkillBox(BattleScene scene) {
        this.scene = scene;
    }

    /** Hits the boss; true when it was hit. */
    public final boolean hitAll(int damage) {
        return false;
    }

    public final void onDialogEnd() {
        scene.cutscene = false;
    }

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }

    public final void update(long delta) {
        if (current != null && enabled) {
            current.update(delta);
        }
        if (current == null && scene.bossManager.isEntered(scene.player.body.getBounds())) {
            scene.bossManager.ready = false;
            scene.onWin();
        }
    }

    public final void paint(Graphics g) {
    }

    public final void paintTop(Graphics g) {
    }

    public final void reset() {
        enabled = true;
    }

    public final void resume() {
    }
}
