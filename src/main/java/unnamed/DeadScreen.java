package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The white box: shown, it whitens the screen one step each time its fade timer ticks; hidden, it
 * clears the same way.
 */
public final class DeadScreen {
    private static final int STEP = 51;

    public final Timer fade = new Timer(60);
    private boolean shown;
    private int alpha;
    private final DimOverlay overlay = new DimOverlay();

    public DeadScreen(BattleScene battle) {
        // Built stopped, so nothing whitens until show or hide restarts the timer.
        fade.stop();
    }

    public final void show() {
        shown = true;
        // Restarting from the current alpha lets show and hide reverse a fade midway.
        fade.restart();
    }

    public final void hide() {
        shown = false;
        fade.restart();
    }

    /** True while any white is on screen. */
    public final boolean isShowing() {
        return alpha > 0;
    }

    public final void update(long delta) {
        if (fade.update(delta)) {
            // Steps of 51 reach full white in five ticks: 51, 102, 153, 204, 255.
            alpha = shown ? Math.min(255, alpha + STEP) : Math.max(0, alpha - STEP);
        }
    }

    public final void paint(Graphics g) {
        if (alpha > 0) {
            // Alpha goes in the top byte, over white in the low 24 bits.
            overlay.paint(g, alpha << 24 | 0xffffff);
        }
    }

    public final void reset() {
        shown = false;
        alpha = 0;
        fade.stop();
    }
}
