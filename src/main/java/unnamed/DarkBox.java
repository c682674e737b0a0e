package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The boss fight's black box: while active it darkens one step each time its timer ticks until
 * it is ready (fully dark); inactive, it lightens back the same way.
 */
public final class DarkBox {
    private static final int STEP = 32;
    private static final int FULL = 254;

    public boolean active;
    public final Timer timer = new Timer(100);
    private int alpha;
    private final DimOverlay overlay = new DimOverlay();

    public DarkBox(BattleScene battle) {
        // Built stopped, so nothing darkens until the timer is started.
        timer.stop();
    }

    public final boolean isReady() {
        return alpha == FULL;
    }

    public final void update(long delta) {
        if (timer.update(delta)) {
            // Steps of 32 reach 224 in seven ticks; the eighth clamps at 254, so isReady turns
            // true on the eighth tick.
            alpha = active ? Math.min(FULL, alpha + STEP) : Math.max(0, alpha - STEP);
        }
    }

    public final void paint(Graphics g) {
        if (alpha > 0) {
            overlay.paint(g, alpha << 24);
        }
    }

    public final void reset() {
        active = false;
        alpha = 0;
        timer.stop();
    }
}
