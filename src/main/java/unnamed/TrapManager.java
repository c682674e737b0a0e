package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The special hits' sparks: each plays once where a hit landed, from a pool of eight.
 */
public final class TrapManager {
    public final Vector list = new Vector();
    private final BattleScene battle;
    /**
     * The pool holds at most eight sparks. acquire gives null once all are in use.
     */
    private final ObjectPool pool = new ObjectPool(8) {
        public Object createObject() {
            return new HitEffect();
        }
    };

    public TrapManager(BattleScene battle) {
        this.battle = battle;
    }

    /** A spark centred on the world position; none when all eight are playing. */
    public final void spawn(int x, int y) {
        HitEffect hit = (HitEffect) pool.acquire();
        if (hit != null) {
            // Centred on the point. For example, a 32-pixel-wide spark at x 100 starts at 84.
            hit.x = x - hit.effect.getWidth() / 2;
            hit.y = y - hit.effect.getHeight() / 2;
            // A spark taken from the pool may have played before, so it is replayed from its
            // start.
            hit.effect.restart();
            list.addElement(hit);
        }
    }

    public final void update(long delta) {
        // The loop runs backwards so that removeElementAt does not skip the element after a
        // removed one.
        for (int i = list.size() - 1; i >= 0; i--) {
            HitEffect hit = (HitEffect) list.elementAt(i);
            hit.effect.update(delta);
            if (!hit.effect.isActive()) {
                list.removeElementAt(i);
                // A spark goes back to the pool only after it leaves the list, so it is never in
                // both.
                pool.release(hit);
            }
        }
    }

    public final void paint(Graphics g) {
        for (int i = list.size() - 1; i >= 0; i--) {
            HitEffect hit = (HitEffect) list.elementAt(i);
            // Each spark is tracked right before it is painted, so it is placed relative to the
            // map.
            battle.tiledMap.track(hit);
            hit.effect.paint(g);
        }
    }

    /** Nothing of it runs by time. */
    public final void resume() {
    }
}
