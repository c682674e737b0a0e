package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holo particles that fly from where they are emitted, slowing as they rise, and fade out after
 * a second.
 */
public final class FxEmitter {
    /**
     * A particle lasts 25 updates, then is dropped.
     */
    private static final int LIFE = 25;

    private final Vector particles = new Vector();
    private BattleScene battle;
    private Image image;

    public final void attach(BattleScene battle) throws IOException {
        this.battle = battle;
        // The image loads here, so paint needs attach to have run.
        image = Image.createImage("/battle/boss2/holo.png");
    }

    /** A particle at a world position, moving by the speed each frame: {x, y, speedX, speedY, life}. */
    public final void emit(int x, int y, int speedX, int speedY) {
        particles.addElement(new int[] {x, y, speedX, speedY, LIFE});
    }

    public final void update(long delta) {
        // Walks backwards, so removing an expired particle skips none.
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] particle = (int[]) particles.elementAt(i);
            particle[0] += particle[2];
            particle[1] += particle[3];
            // Only upward speed decays, by one per update until zero. Speed -3 rises 3, 2, 1 and
            // then stops. Sideways and downward speeds stay as they are.
            if (particle[3] < 0) {
                particle[3]++;
            }
            if (--particle[4] <= 0) {
                particles.removeElementAt(i);
            }
        }
    }

    public final void paint(Graphics g) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] particle = (int[]) particles.elementAt(i);
            g.drawImage(image, particle[0] - battle.tiledMap.getOffsetX(), particle[1] - battle.tiledMap.getOffsetY(),
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void reset() {
        particles.removeAllElements();
    }

    /**
     * Only clears the particles; the image stays loaded.
     */
    public final void release() {
        reset();
    }
}
