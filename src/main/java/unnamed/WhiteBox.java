package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The signs of the level, one for each dialog object of the map (x, y, text): a white box with
 * the sign's text shows above it while the hero stands near.
 */
public final class WhiteBox {
    private static final int NEAR = 40;

    private final BattleScene battle;
    private final int[] x, y;
    private final String[] text;
    /**
     * -1 means no sign is shown.
     */
    private int shown = -1;

    public WhiteBox(BattleScene battle) {
        this.battle = battle;
        Vector data = battle.stage.dialogData;
        x = new int[data.size()];
        y = new int[x.length];
        text = new String[x.length];
        for (int i = 0; i < x.length; i++) {
            TileSet sign = (TileSet) data.elementAt(i);
            x[i] = sign.getInt("x", 0);
            y[i] = sign.getInt("y", 0);
            text[i] = sign.getAttribute("text");
        }
    }

    public final void update(long delta) {
        Rect box = battle.player.body.getBounds();
        shown = -1;
        for (int i = 0; i < x.length; i++) {
            // A sign is near when both the hero's horizontal centre and the hero's feet are within
            // 40 pixels of it. When several are near, the last one wins.
            if (Math.abs(box.x + box.width / 2 - x[i]) < NEAR && Math.abs(box.y + box.height - y[i]) < NEAR) {
                shown = i;
            }
        }
    }

    public final void paint(Graphics g) {
        if (shown < 0) {
            return;
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = font.stringWidth(text[shown]) + 8;
        // World coordinates become screen coordinates, and the box is centred on the sign.
        int left = x[shown] - battle.tiledMap.getOffsetX() - width / 2;
        // The box sits 60 pixels above the sign's point.
        int top = y[shown] - battle.tiledMap.getOffsetY() - 60;
        g.setColor(0xffffff);
        // The padding is 4 pixels at each side (the +8) and 3 above and below (the +6).
        g.fillRoundRect(left, top, width, font.getHeight() + 6, 6, 6);
        g.setColor(0);
        g.setFont(font);
        g.drawString(text[shown], left + 4, top + 3, Graphics.TOP | Graphics.LEFT);
    }

    public final void reset() {
        shown = -1;
    }

    /** Nothing of it runs by time. */
    public final void resume() {
    }
}
