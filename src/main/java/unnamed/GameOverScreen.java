/*
 * Shows the game-over overlay. A 400 ms timer darkens the screen in three steps, then the screen
 * shows a "Try Again"/"Quit" menu with a dot beside the chosen entry. Confirming "Try Again" sets
 * needsReset on the battle scene. Confirming "Quit" clears the game scene's restartPoint and
 * switches to a new MenuScene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameOverScreen {
	
	public GameOverScreen(BattleScene game) {
		this.game = game;
		
		try {
			dimmer = new DimOverlay();
			dimmer.fillColor(0x00000000);
			menuFont = new BitmapFont("/font/calibri10White");
			deadImage = Image.createImage("/battle/you-dead.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		stageTimer.restart();
	}

	public final void update(long timeMillis) {
		if (stageTimer.update(timeMillis)) {
			// Stages 0 to 2 each set a darker fill. After that, stage keeps counting up but the
			// colour stays the same.
			if (stage == 3) {
				stageTimer.restart();
			}
			
			switch (stage) {
				case 0: dimmer.fillColor(0x55000000); break;
				case 1: dimmer.fillColor(0x88000000); break;
				case 2: dimmer.fillColor(0xaa000000); break;
			}
			
			stage++;
		}
	}

	public final void paint(Graphics g) {
		dimmer.paint(g);
		g.drawImage(deadImage, Display2.width / 2, 74, 17);
		menuFont.drawString(g, "Try Again", 120, 104, Graphics.HCENTER | Graphics.TOP);
		menuFont.drawString(g, "Quit", 120, 117, Graphics.HCENTER | Graphics.TOP);
		
		g.setColor(0xffffff);
		
		switch (selection) {
			case 0:
				// The x offsets place the dot just right of each label's centred text.
				g.fillArc(120 + 24, 104 + 5, 4, 4, 0, 360);
				break;
			case 1:
				g.fillArc(120 + 12, 117 + 5, 4, 4, 0, 360);
				break;
		}
	}

	public final void reset() {
		stage = 0;
		dimmer.fillColor(0);
		stageTimer.reset();
	}

	public final void start() {
		stageTimer.restart();
		dimmer.fillColor(0);
		stage = 0;
	}

	public final void pause() {
		stageTimer.stop();
	}

	public final void resume() {
		stageTimer.start();
	}

	public final void handleKey(int action, int keyCode) {
		// Actions 1 and 6 match Canvas.UP and Canvas.DOWN. The checks keep selection within 0..1.
		if (action == 1) {
			if (selection > 0)
				selection--;
		} else if (action == 6) {
			if (selection <= 0)
				selection++;
		} else if (action == Canvas.FIRE || keyCode == 53 || keyCode == 103 || keyCode == 71) {
			switch (selection) {
				case 0: game.needsReset = true; break;
				case 1:
					((GameScene)game.game.getState()).restartPoint = 0;
					game.changeScene(new MenuScene(game.game));
					break;
			}
		}
	}
	
	private DimOverlay dimmer;
	private BitmapFont menuFont;
	private Image deadImage;
	private BattleScene game;
		
	private int stage = 0;
	private Timer stageTimer = new Timer(400);
	private int selection;
}
