package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level's boss, run by the boss manager (SkillBox): its body, the stage it fights on, its hp
 * with a bar at the top of the screen, and the flash of the last hit. Once released (the fight is
 * over) it no longer acts.
 */
public abstract class ActorBase {
    private static final int BAR_WIDTH = 100;

    public final Animation animation;
    protected final Level level;
    protected final int[][] tileTypes;
    protected final int[][] tiles;
    public int hp;
    public boolean finished;
    public boolean hitFlash;
    private final Timer flashTimer = new Timer(200);
    private int fullHp;
    /**
     * The bar stays hidden until onShow.
     */
    private boolean hidden = true;

    protected ActorBase(Animation animation, Level level, int[][] tileTypes, int[][] tiles) {
        this.animation = animation;
        this.level = level;
        this.tileTypes = tileTypes;
        this.tiles = tiles;
    }

    /** Ends the fight once its defeat dialogue has been read. */
    public abstract void finish();

    public abstract void reset();

    /** What is drawn over the hero. */
    public abstract void paintTop(Graphics g);

    /** Bosses whose attacks wait for the fight to begin start them here. */
    public void startAttackTimer() {
    }

    public void update(long delta) {
        // The flash clears once its 200 ms timer fires.
        if (hitFlash && flashTimer.update(delta)) {
            hitFlash = false;
        }
    }

    /** The hp bar, while the fight is on. */
    public void paint(Graphics g) {
        // The bar's full width stands for the highest hp seen so far. While that is 0 nothing is
        // drawn, which also avoids dividing by zero below.
        fullHp = Math.max(fullHp, hp);
        if (hidden || finished || fullHp == 0) {
            return;
        }
        int left = (Display2.width - BAR_WIDTH) / 2;
        g.setColor(0x400000);
        g.fillRect(left, 300, BAR_WIDTH, 6);
        g.setColor(0xe02020);
        // For example, hp 30 of 120 fills 25 pixels; negative hp draws an empty bar.
        g.fillRect(left, 300, BAR_WIDTH * Math.max(0, hp) / fullHp, 6);
    }

    /** A hit lands: the boss flashes. True when it was hit. */
    boolean takeHit(int damage) {
        hitFlash = true;
        // Every hit restarts the flash, so the latest hit always shows for the full time.
        flashTimer.restart();
        return true;
    }

    void release() {
        finished = true;
    }

    public void onHide() {
        hidden = true;
    }

    public void onShow() {
        hidden = false;
    }
}
