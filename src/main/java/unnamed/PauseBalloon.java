/*
 * Keeps one selected index, set to the first item by show. keyPressed moves it with up and down
 * and acts on fire or the 5 key, and paint highlights it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The pause menu: Resume goes back to the level, Quit to the menu screen.
 */
public final class PauseBalloon {
    private static final String[] ITEMS = {"Resume", "Quit"};

    private final BattleScene battle;
    private int selection;

    public PauseBalloon(BattleScene battle) {
        this.battle = battle;
    }

    public final void show() {
        // Each opening starts on Resume, whatever was chosen last time.
        selection = 0;
    }

    public final void keyPressed(int gameAction, int keyCode) {
        if (gameAction == Canvas.UP) {
            selection = 0;
        } else if (gameAction == Canvas.DOWN) {
            // With two items, up and down jump straight to one end, so repeated presses stay in
            // range.
            selection = 1;
        } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            if (selection == 0) {
                battle.togglePause();
            } else {
                // Sounds stop before the menu scene replaces the battle.
                battle.game.stopAllSounds();
                battle.changeScene(new MenuScene(battle.game));
            }
        }
    }

    public final void paint(Graphics g) {
        g.setFont(Font.getDefaultFont());
        for (int i = 0; i < ITEMS.length; i++) {
            // Yellow marks the selected item and white the other; rows sit 20 pixels apart from y
            // 130.
            g.setColor(i == selection ? 0xffff00 : 0xffffff);
            g.drawString(ITEMS[i], Display2.width / 2, 130 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
