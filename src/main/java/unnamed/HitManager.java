package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's floating platforms, one for each platform object of the map (x, y, moving): the
 * scene swings each moving one 15 pixels up and down around where it was placed. Their tops hold
 * the hero up.
 */
public final class HitManager {
    /** A platform's left edge and its top, which the scene moves. */
    public static final class Platform {
        public int x;
        public int offset;
    }

    /** A platform's width, that of its image. */
    public static final int WIDTH = 44;

    /**
     * Parallel arrays, indexed like platforms.
     */
    public final Platform[] platforms;
    public final boolean[] moving;
    public final boolean[] descending;
    public final int[] current;
    public final int[] origin;
    private final BattleScene battle;
    private final Image image;

    public HitManager(BattleScene battle) throws IOException {
        this.battle = battle;
        image = Image.createImage("/battle/platform.png");
        Vector data = battle.stage.platformData;
        platforms = new Platform[data.size()];
        moving = new boolean[platforms.length];
        descending = new boolean[platforms.length];
        current = new int[platforms.length];
        origin = new int[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            TileSet platform = (TileSet) data.elementAt(i);
            platforms[i] = new Platform();
            platforms[i].x = platform.getInt("x", 0);
            // The drawn top, current and origin all start at the map's y. The swing is measured
            // from origin.
            platforms[i].offset = current[i] = origin[i] = platform.getInt("y", 0);
            // Only the exact string "true" makes a platform move; a missing or other value leaves
            // it still.
            moving[i] = "true".equals(platform.getAttribute("moving"));
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < platforms.length; i++) {
            // Drawn at its world position minus the scroll offset, anchored at the top-left.
            g.drawImage(image, platforms[i].x - battle.tiledMap.getOffsetX(), platforms[i].offset - battle.tiledMap.getOffsetY(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
