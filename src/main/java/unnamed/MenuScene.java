package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.chocoarts.GameEngine;

/**
 * The first screen, with the cover music: the act that play starts at, from the saved profile,
 * or the first act once the last has been won; Play (fire or 5) starts it.
 */
public final class MenuScene extends Scene {

    public MenuScene(GameEngine game) {
        super(game);
    }

    public final void loadLevel() {
        GameScene state = (GameScene)this.game.getState();
        // A saved act outside 1 to 8 falls back to act 1.
        if (state.act < 1 || state.act > 8) {
            state.act = 1;
        }
        this.game.playMusic("cover", 1, true);
    }

    public final void paint(Graphics g) {
        int act = ((GameScene)this.game.getState()).act;
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // The text is centred on Display2.width at fixed heights of 120 and 160.
        g.drawString("Act " + act, Display2.width / 2, 120, Graphics.HCENTER | Graphics.TOP);
        g.setFont(Font.getDefaultFont());
        g.drawString("Play", Display2.width / 2, 160, Graphics.HCENTER | Graphics.TOP);
    }

    public final void keyPressed(int gameAction, int keyCode) {
        if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // Sounds are stopped before the battle is built, so the cover music does not carry
            // into it.
            this.game.stopAllSounds();
            this.changeScene(new BattleScene(this.game, ((GameScene)this.game.getState()).act));
        }
    }
}
