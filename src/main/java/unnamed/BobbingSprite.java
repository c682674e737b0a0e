/*
 * Base class for pick-ups and hazards placed at an anchor point. Each one bobs its top edge up and
 * down through six pixels, one pixel per 100 ms timer tick, and checks for overlap with the
 * player's current sprite. On a hit it calls the subclass's onHit. PillowAttack and FixedItem skip
 * the bobbing, stay active after a hit and sit exactly on their anchor. attach must be called
 * before checkCollision, because that call supplies the player animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BobbingSprite implements Drawable {
	
	public BobbingSprite(int type, AnimatedSprite sprite, int x, int y) {
		this.sprite = sprite;
		
		anchorX = x;
		anchorY = y;
		
		// The anchor marks the bottom centre, shifted right by 6. For example, anchorX 100 with
		// width 20 gives left 96. minTop is the highest point of the bob.
		left = anchorX - (sprite.getWidth() / 2) + 6;
		top = anchorY - sprite.getHeight();
		minTop = top - 6;
		
		bounds = new Rect(0, 0, sprite.getWidth(), sprite.getHeight());
		
		placeSprite();
		active = true;
	}

	public final void attach(BattleScene eComp) {
		// checkCollision dereferences player, so this call must come before any collision check.
		player = (this.game = eComp).player.body;
	}

	public final int getX() {
		return left;
	}

	public final int getY() {
		return top;
	}

	public void setPosition(int x, int y) {
		sprite.setPosition(x, y);
	}
	
	void update(long timeMillis) {
		// top swings between minTop and minTop + 6 and turns at each end.
		if (bobTimer.update(timeMillis)) {
			if (movingUp) {
				top--;
				if (top == minTop) {
					movingUp = false;
				}
			} else {
				top++;
				if (top == (minTop + 6)) {
					movingUp = true;
				}
			}
		}
		
		sprite.update(timeMillis);
	}
	
	public abstract void onUpdate();

	public final void stop() {
		sprite.stop();
		bobTimer.stop();
	}

	void paintSprite(Graphics g) {
		sprite.paint(g);
	}
	
	public void paint(Graphics g) {
	}
	
	public abstract void onStart();

	final boolean checkCollision(Rect other) {
		// The test box follows the current bobbing position; the box is then confirmed by a
		// pixel-level test against the player's sprite.
		bounds.x = left;
		bounds.y = top;
		
		if (active) {
			if (other.intersects(bounds)) {
				if (player.currentSprite().collidesWith(sprite, true)) {
					onHit();
					
					// These two kinds stay active, so they can be hit again.
					if (!(this instanceof PillowAttack) && !(this instanceof FixedItem)) {
						active = false;
					}
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	public abstract void onHit();

	public void revive() {
		placeSprite();
		active = true;
		sprite.setVisible(true);
		sprite.reset();
		bobTimer.start();
	}

	private void placeSprite() {
		if ((this instanceof PillowAttack) || (this instanceof FixedItem)) {
			left = anchorX;
			top = anchorY - sprite.getHeight();
			
			return;
		}
		
		// Start the bobbing phase from the horizontal position so neighbours are out of step
		top = minTop + 6;
		// Example: anchorX 88 gives phase 8 (88 / 11 = 8). top becomes minTop + 2 and moves down.
		// anchorX 33 gives phase 3, so top is minTop + 3 and moves up.
		phase = (anchorX / 11) % 12;

		if (phase >= 6) {
			top -= (12 - phase);
			movingUp = false;
		} else {
			top -= phase;
			movingUp = true;
		}
		
		// Parks the sprite off-screen until setPosition places it.
		sprite.setPosition(-5000, -5000);
	}
	
	public boolean active;
	private boolean movingUp;

	public AnimatedSprite sprite;
	private Rect bounds;
		
	protected BattleScene game;
	private Animation player;
	
	public int left;
	public int top;
	
	private int anchorX;
	private int anchorY;
	
	private int minTop;
	private int phase;
	
	private Timer bobTimer = new Timer(100L);
}
