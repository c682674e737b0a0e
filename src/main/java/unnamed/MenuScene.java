package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.chocoarts.GameEngine;

/**
 * The first screen: the act that play starts at, from the saved profile.
 */
public final class MenuScene extends Scene {

    public MenuScene(GameEngine game) {
        super(game);
    }

    public final void paint(Graphics g) {
        int act = ((GameScene)this.game.getState()).act;
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("Act " + act, Display2.width / 2, 120, Graphics.HCENTER | Graphics.TOP);
        g.setFont(Font.getDefaultFont());
        g.drawString("Play", Display2.width / 2, 160, Graphics.HCENTER | Graphics.TOP);
    }
}
