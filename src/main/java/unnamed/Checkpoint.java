/*
 * Runs a stage checkpoint drawn as a flag with a bobbing paw. The first time the player touches
 * the flag, it snapshots BattleHero.combo, the HUD combo level, the player's mana and skill count,
 * each item's active flag and the pending scene. It also refills hp and skillLevel from those
 * values. restoreState puts the snapshot back when the player respawns. If the checkpoint was
 * never reached, it instead reloads the values from the host and applies per-level defaults. A
 * flag coordinate of zero means the stage has no checkpoint, and update and paint then do nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Checkpoint {

	public Checkpoint(BattleScene context) {
		game = context;
		
		tiledMap = game.tiledMap;
		flagX = game.stage.checkpointX;
		// The net effect places the flag 15 pixels above the stage's checkpoint Y.
		flagY = game.stage.checkpointY - 26 + 11;
		pawX = flagX + 8;
		pawY = flagY - 11;

		try {
			flagSprite = new Sprite(Image.createImage("/battle/checkpoint.png"));
			flagSprite.setPosition(-5000, -5000);
			pawSprite = new AnimatedSprite("/battle/checkpoint-paw.png", 24, 22, 1000L);
			pawSprite.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void update() {
		if ((flagX != 0) && (flagY != 0)) {
			// offset changes once every four calls. Starting at 0 while moving down, it runs 1, 2,
			// then turns and runs 1, 0, -1, -2, so it stays within -2..2.
			if ((frame++ % 4) == 0) {
				if (bobUp) {
					offset--;
					if (offset < -1) {
						bobUp = false;
					}
				} else {
					offset++;
					if (offset > 1) {
						bobUp = true;
					}
				}
			}

			// World coordinates become screen coordinates by subtracting the camera offset.
			flagSprite.setPosition(flagX - tiledMap.getOffsetX(), flagY - tiledMap.getOffsetY());
			pawSprite.setPosition(pawX - tiledMap.getOffsetX(), pawY - tiledMap.getOffsetY() + offset);

			// activated makes the snapshot a one-time event per stage attempt.
			if (!activated && (game.player.body.currentSprite().collidesWith(flagSprite, false))) {
				activated = true;
				this.savedCoins = BattleHero.combo;
				this.savedPlayerState = game.hud.comboLevel;
				this.savedSpawnX = game.player.mana;
				this.savedSpawnY = game.player.skillCount;
				game.player.lifeGetEffect.restart();
				game.player.hp = savedSpawnX;
				game.player.skillLevel = savedSpawnY;
				actors = game.itemManager.items;
				// The flags are stored by index and read back by the same index, so the item array
				// must keep its length and order.
				this.savedActive = new boolean[actors.length];
				this.savedMode = game.nextScene;

				for (int i = actors.length - 1; i >= 0; i--) {
					this.savedActive[i] = actors[i].active;
				}

				// Frame 1 marks the paw as reached, and restoreState shows the same frame.
				this.pawSprite.setFrame(1);
				game.game.playSound("potion", false, 1);
			}
		}
	}

	public final void paint(Graphics g) {
		if ((flagX == 0) || (flagY == 0)) {
			return;
		}

		this.pawSprite.paint(g);
		this.flagSprite.paint(g);
	}

	/** Nothing of it runs by time, so a pause leaves nothing to catch up. */
	public final void resume() {
	}

	public final void resetPaw() {
		pawSprite.stop();
	}

	public final void restoreState() {
		// The bob restarts from rest on every respawn.
		offset = 0;
		bobUp = true;
		frame = 0;

		if ((flagX != 0) && (flagY != 0) && (activated)) {
			// The player respawns 35 pixels right of the flag, standing at the flag's Y.
			game.player.body.setPosition(flagX + 35, flagY - game.player.body.currentSprite().getHeight());
			
			BattleHero.combo = savedCoins;
			
			game.hud.comboLevel = savedPlayerState;
			game.player.mana = savedSpawnX;
			game.player.skillCount = savedSpawnY;
			game.player.hp = savedSpawnX;
			game.player.skillLevel = savedSpawnY;

			actors = game.itemManager.items;
			game.nextScene = savedMode;

			for (int i = actors.length - 1; i >= 0; i--) {
				actors[i].active = savedActive[i];

				if (!savedActive[i]) {
					// Items that were inactive in the snapshot stay inactive and get onUpdate
					// called.
					actors[i].onUpdate();
				}
			}
		} else {
			// If the checkpoint was not reached, values come from the host. Level 1 then forces hp
			// 5 and zero skills, and level 2 forces a skill count of 1.
			BattleHero.combo = game.host.gold;
			game.player.mana = game.host.lives;
			game.player.skillCount = game.host.difficulty;

			if (game.level == 1) {
				game.player.hp = 5;
				game.player.skillCount = 0;
				game.player.skillLevel = 0;
			} else {
				if (game.level == 2) {
					game.player.skillCount = 1;
				}

				game.player.hp = game.player.mana;
				game.player.skillLevel = game.player.skillCount;
			}

			pawSprite.setFrame(0);

			return;
		}

		pawSprite.setFrame(1);
	}

	private int flagX;
	private int flagY;

	private Sprite flagSprite;
	private AnimatedSprite pawSprite;

	private BattleScene game;
	private Camera tiledMap;

	private int savedCoins;
	private int savedPlayerState;
	private boolean[] savedActive;
	private boolean activated;
	private int savedSpawnX;
	private int savedSpawnY;
	private int savedMode;
	
	private BobbingSprite[] actors;
	private boolean bobUp;
	private int offset;
	private int pawX;
	private int pawY;
	
	private int frame;
}
