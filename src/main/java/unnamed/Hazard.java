package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The dark box the skill is played in: while active it darkens one step each time its fade timer
 * ticks, up to type 254 (fully dark); inactive, it lightens back to 0 the same way, and the
 * skill's cutscene ends when it is clear.
 */
public final class Hazard {
    private static final int STEP = 32;

    public boolean active;
    public final Timer fade = new Timer(100);
    /** How dark it is, 0 to 254. */
    public int type;
    private final DimOverlay overlay = new DimOverlay();

    private final BattleScene battle;

    public Hazard(BattleScene battle) {
        this.battle = battle;
        // Built stopped, so nothing fades until fade is started.
        fade.stop();
    }

    public final void update(long delta) {
        if (fade.update(delta)) {
            if (active) {
                // Darkening never touches the cutscene flag.
                type = Math.min(254, type + STEP);
            } else if (type > 0) {
                type = Math.max(0, type - STEP);
                // Only lightening ends the cutscene, once fully clear: from 254, eight ticks reach
                // 0.
                battle.cutscene = type > 0;
            }
        }
    }

    public final void paint(Graphics g) {
        if (type > 0) {
            overlay.paint(g, type << 24);
        }
    }

    public final void reset() {
        active = false;
        type = 0;
        fade.stop();
    }
}
