package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.chocoarts.GameEngine;

/**
 * Shown after the last level: the ending, with the coins the hero carries; any key goes back to
 * the menu screen.
 */
public final class ResultScreen extends Scene {
    private final int kind;

    /** Kind 2 is the ending, after the last level is won. */
    public ResultScreen(GameEngine game, int kind) {
        super(game);
        this.kind = kind;
    }

    public final void loadLevel() {
        // Every kind other than 2 plays the plain "win" music.
        this.game.playMusic(this.kind == 2 ? "win-last" : "win", 1, false);
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("The End", Display2.width / 2, 120, Graphics.HCENTER | Graphics.TOP);
        g.setFont(Font.getDefaultFont());
        // The count is read from the static BattleHero.combo each time this is painted, so it
        // shows whatever that field holds at that moment.
        g.drawString("Coins x" + BattleHero.combo, Display2.width / 2, 160, Graphics.HCENTER | Graphics.TOP);
    }

    public final void keyPressed(int gameAction, int keyCode) {
        // Any key leaves. Sounds are stopped first so the ending music does not carry into the
        // menu.
        this.game.stopAllSounds();
        this.changeScene(new MenuScene(this.game));
    }
}
