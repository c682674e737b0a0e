/*
 * Scatters coins onto "one-way" and "roof" tiles near the camera and lets the player collect them.
 * spawn chooses positions above the screen. update drops each coin 10 pixels per call toward its
 * landing Y, counts its lifetime down, and detects pickups. A pickup increments BattleHero.combo
 * and starts one of ten pooled Coin2 effects. When no coins remain, the spawner deactivates itself
 * and hides the HUD coin display.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoinSpawner {
	
	public CoinSpawner(BattleScene context) throws IOException {
		game = context;
		level = game.stage;
		segments = game.stage.segments;
		tiles = game.stage.tiles;
		overlay = game.stage.overlay;
		player = game.player.body;
		tiledMap = game.tiledMap;
		coinImage = Image.createImage("/battle/coin.png");
		// The arrays are sized while coinCount is still 50, before the level switch lowers it.
		// Every per-level count therefore fits, and a level outside 1..7 keeps 50.
		coinX = new int[coinCount];
		coinY = new int[coinCount];
		startX = new int[coinCount];
		targetY = new int[coinCount];
		lifetime = new int[coinCount];
		collected = new boolean[coinCount];
		pool = new CoinPool(this, 10);
		
		Object[] objects = pool.getAllObjects();
		coins = new Coin2[objects.length];
		
		for (int i = (coins.length - 1); i >= 0; i--) {
			coins[i] = (Coin2)objects[i];
		}
		
		switch (game.level) {
			case 1: coinCount = 11; break;
			case 2: coinCount = 17; break;
			case 3: coinCount = 23; break;
			case 4: coinCount = 27; break;
			case 5: coinCount = 31; break;
			case 6: coinCount = 36; break;
			case 7: coinCount = 40; break;
		}
	}

	public final void spawn() {
		coinIndex = 0;
		topY = game.tiledMap.minY;
		// Positions scale by 11 pixels per tile. The scan covers 33 indices, from rowY + 32 down
		// to rowY.
		currentY = game.tiledMap.getOffsetX() - 100;
		
		if (currentY < topY) {
			currentY = topY;
		}
		
		rowY = currentY / 11;

		for (int i = rowY + 32; i >= rowY; i--) {
			if (i < 0) {
				continue;
			}
			
			if (i >= segments.length) {
				continue;
			}
			
			if (segments[i] == null) {
				continue;
			}
			
			activeRow = segments[i];
			
			int j = 1;
			while (j < activeRow.length) {
				if ((activeRow[j - 1] * 11) < game.tiledMap.minX) {
					j++;
					continue;
				}
				
				tileType = level.getTileType(tiles[activeRow[j - 1]][i]);
				
				// A single tile pair can yield two coins, one from the base layer and one from the
				// overlay.
				if (tileType != null && (tileType.equals("one-way") || tileType.equals("roof"))) {
					createAndPositionCoin(i, j);
					coinIndex++;
					
					// This break only leaves the while loop, so the outer loop needs the same
					// check.
					if (coinIndex == coinCount) {
						break;
					}
				}
				
				tileType = level.getTileType(overlay[activeRow[j - 1]][i]);
				if (tileType != null && (tileType.equals("one-way") || tileType.equals("roof"))) {
					createAndPositionCoin(i, j);
					coinIndex++;
					
					if (coinIndex == coinCount) {
						break;
					}
				}
				
				j++;
				continue;
			}
			
			if (coinIndex == coinCount) {
				break;
			}
		}
		
		Log.write("CandyCounter: " + coinIndex);
		
		// Unused slots are marked collected, so update and paint skip them.
		for (int i = 0; i < coinCount; i++) {
			if (i >= coinIndex) {
				collected[i] = true;
			} else {
				collected[i] = false;
			}
		}
		
		active = true;
	}

	public final void update(long timeMillis) {
		if (active) {
			playerBox = player.getBounds();
			anyUncollected = false;
			
			for (int i = coinCount - 1; i >= 0; --i) {
				if (!collected[i]) {
					anyUncollected = true;
					
					// Only coins within 50 pixels horizontally of the player are tested for a
					// pickup.
					if (Math.abs(player.x - coinX[i]) < 50) {
						coinBox.x = coinX[i];
						coinBox.y = coinY[i];
						
						if (coinBox.intersects(playerBox)) {
							collected[i] = true;
							BattleHero.combo++;
							Coin2 dm;
							
							// acquire returns null when all ten effects are in use. The coin still
							// counts, but no effect plays.
							if ((dm = (Coin2)pool.acquire()) != null) {
								dm.spawnAt(coinX[i], coinY[i]);
							}
						}
					}
					
					// Example: a coin spawned at Y -440 has lifetime 1640, which lasts 328
					// updates.
					lifetime[i] -= 5;
					if (lifetime[i] < 0) {
						collected[i] = true;
					}
				}
				
				// A coin falls 10 pixels per update and snaps to its target once it is within 5.
				if (targetY[i] > coinY[i]) {
					if ((coinY[i] + 5) >= targetY[i]) {
						coinY[i] = targetY[i];
					} else {
						coinY[i] += 10;
					}
				}
			}
			
			if (!anyUncollected) {
				active = false;
				// Once every coin is gone the HUD stops showing the coins.
				game.hud.showCoins = false;
			}
		}
		
		// The pooled effects run even after the spawner goes inactive. Each effect returns to the
		// pool once its coin stops being active.
		for (int i = coins.length - 1; i >= 0; --i) {
			if (!coins[i].coin.isActive()) {
				continue;
			}
			
			tiledMap.track(coins[i]);
			coins[i].update(timeMillis);
			
			if (!coins[i].coin.isActive()) {
				pool.release(coins[i]);
			}
		}
	}

	public final void paint(Graphics g) {
		if (active) {
			mapX = game.tiledMap.getOffsetX();
			mapY = game.tiledMap.getOffsetY();
			
			for (int i = coinCount - 1; i >= 0; --i) {
				// After lifetime drops to 180, a coin is drawn only when lifetime % 30 is below
				// 20, which is four of every six updates, so it blinks.
				if (!collected[i] && (lifetime[i] > 180 || (lifetime[i] % 30) < 20)) {
					g.drawImage(coinImage, coinX[i] - mapX, coinY[i] - mapY, 20);
				}
			}
		}
		
		for (int i = coins.length - 1; i >= 0; --i) {
			coins[i].paint(g);
		}
	}

	public final void stop() {
		active = false;
		// Puts all ten effects back into the free stack.
		pool.reset();
	}
	private void createAndPositionCoin(int row, int colIndex) {
		// X is the tile's left edge plus a random 0..10, less half the coin width.
		coinX[coinIndex] = startX[coinIndex] = (row * 11) + rnd.nextInt(11) - (coinBox.width / 2);
		targetY[coinIndex] = (activeRow[colIndex] * 11) - coinBox.height;
		coinY[coinIndex] = -300 - rnd.nextInt(300);
		// Integer division truncates toward zero, so the start Y becomes a multiple of 11 between
		// -594 and -297.
		coinY[coinIndex] = (coinY[coinIndex] / 11) * 11;
		// Coins that start higher get a longer lifetime, which covers their longer fall.
		lifetime[coinIndex] = 1200 + (-coinY[coinIndex]);
	}

	private BattleScene game;
	private Level level;
	
	private String tileType;
	
	private int[][] tiles;
	private int[][] overlay;
	
	private Image coinImage;
	
	private int coinCount = 50;
	private int coinIndex = 0;
	private int[] coinX;
	private int[] coinY;
	private int[] startX;
	private int[] targetY;
	private int[] lifetime;
	private boolean[] collected;
	private Random rnd = new Random();
	private boolean active;
	
	private Animation player;
	private boolean anyUncollected;
	
	private Coin2[] coins;
	private ObjectPool pool;
	private Rect coinBox = new Rect(0, 0, 11, 11);
	private Rect playerBox;
	
	private int mapX;
	private int mapY;
	private Camera tiledMap;
	
	private int currentY;
	private int rowY;
	private int topY;
	private int[] activeRow;
	private int[][] segments;
}
