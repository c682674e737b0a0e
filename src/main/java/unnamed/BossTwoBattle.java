/*
 * A boss fight actor that runs idle, dive, wind and death phases, drives four minion enemies,
 * fires timed projectile volleys and raises a wall once it is beaten. update moves the boss and
 * minions and resolves contact damage. paint and paintTop draw the wall, the boss, the defeat
 * sequence and the wind gusts. takeHit applies player hits to the minions and the boss and starts
 * a retreat to the other side. The flags moving, chargingAttack, readyToAttack, hitLatched and
 * dying are shared by update and takeHit and decide which phase runs next; finish starts the burst
 * sequence that paint then advances step by step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BossTwoBattle extends ActorBase {
	/**
	 * Each state is also the sprite index that create maps it to, except DEAD, which replays the
	 * STAND_BY_HURT sheet once.
	 */
	private final static int STAND_BY = 0;
	private final static int ATTACK = 1;
	private final static int STAND_BY_HURT = 2;
	private final static int ATTACK2 = 3;
	private final static int DEAD = 4;
	/**
	 * Stays null until burst step 13 in paint creates it; update writes its y only while
	 * wallMoving, which is set in that same step, and reset clears it again.
	 */
	private Rect wallRect;
	private final static int[] X_POINTS = new int[] { 0, 1, 2 };
	private final static int[] Y_POINTS = new int[] { 3, 4, 5 };
	private BattleScene game;
	private Camera camera;
	/**
	 * Four enemies that start passive, so update only animates them; takeHit wakes them a few at a
	 * time.
	 */
	private Enemy[] minions;
	private AnimatedSprite attackEffect;
	private AnimatedSprite attackEffect2;
	private AnimatedSprite burstEffect;
	private AnimatedSprite windEffect;
	private Sprite hitSprite;
	/**
	 * A 40 by 21 box kept in world coordinates, moved every update to sit 48 and 22 pixels into
	 * attackEffect.
	 */
	private Rect hitBox = new Rect(0, 0, 40, 21);
	private Image holoImage;
	private FxEmitter holoFx;
	/**
	 * On firing in an idle state it either starts the wind attack or arms the dive; the delay is
	 * randomized after each wind attack.
	 */
	private final Timer attackTimer = new Timer(2000);
	/**
	 * Each firing seen by update spawns a random volley of one to four projectiles from the boss's
	 * feet.
	 */
	private final Timer wallTimer = new Timer(600);
	/**
	 * World position of the attack effects; x moves right by 5 per update while attackEffect is
	 * active and is clamped at 1671.
	 */
	private int effectX, effectY;
	/**
	 * Rises from 0 to 30 after defeat, lifting the holo image one pixel every fifth paint.
	 */
	private int holoOffset;
	private int animTick;
	/**
	 * Counts wall timer firings; from the seventh on, each firing also emits a holo particle and
	 * restarts the timer.
	 */
	private int hitCount;
	private int introX, introY;
	private int targetX, targetY;
	/**
	 * moveTarget is the retreat goal; moveSpeed is shared, 1 for beginRetreat, 4 for the retreats
	 * and 8 for the dive charge.
	 */
	private int moveTargetX, moveTargetY, moveSpeed = 1;
	/**
	 * Pixels the boss rose during dive wind-up frames 2 and 3, paid back downward during the
	 * charge.
	 */
	private int pauseCounter;
	private boolean facingLeft;
	private boolean introActive, defeated;
	private boolean moving, chargingAttack = false;
	/**
	 * Set when attackTimer fires without choosing the wind attack; the dive alignment in update
	 * consumes it.
	 */
	private boolean readyToAttack;
	/**
	 * Stops a second retreat-on-hit until a retreat arrives, where update clears it.
	 */
	private boolean hitLatched;
	/**
	 * Set when hp reaches zero; the next retreat arrival then switches the boss to DEAD.
	 */
	private boolean dying;

	private Timer logTimer = new Timer(2000);
	/**
	 * Counts bursts finished since finish; paint reacts at steps 4, 11, 12 and 13.
	 */
	private int introStep;
	/**
	 * Minions woken by the current hit; takeHit resets it before each wake loop.
	 */
	private int hitStreak;
	private Image wallImage;
	/**
	 * The wall starts at 485 and, once wallMoving, rises 4 per update while at or below 347, so it
	 * stops at 345 (485 minus 34 steps gives 349, one more gives 345).
	 */
	private int wallX, wallY;
	private boolean wallMoving;

	/**
	 * Use create, which builds the animation. An IOException stops loading at the failing image
	 * and is printed, while hp and both timers are still set.
	 */
	private BossTwoBattle(Animation animation, Level level, int[][] tileTypes,
			int[][] tiles, BattleScene game) {
		super(animation, level, tileTypes, tiles);

		this.game = game;
		// The tiled map doubles as the camera for screen offsets and tracking.
		camera = game.tiledMap;
		try {
			moving = false;

			holoFx = new FxEmitter();
			holoFx.attach(game);

			holoImage = Image.createImage("/battle/boss2/holo.png");
			burstEffect = new AnimatedSprite(
					Image.createImage("/battle/enemies-out.png"), 128 / 2,
					82 / 2, 120, 1);
			burstEffect.start();

			windEffect = new AnimatedSprite(Image
					.createImage("/battle/boss2/wind.png"), 499 / 6, 28,
					80);

			// Melee and archer minions alternate at x 1034 to 1166, 44 pixels apart on row 396,
			// all aimed at the player's body.
			minions = new Enemy[4];
			minions[0] = new MeleeMinion(game, 1001, -1, 1034, 396);
			minions[1] = new GoblinArcher(game, 1003, -1, 1078, 396);

			minions[2] = new MeleeMinion(game, 1004, -1, 1122, 396);
			minions[3] = new GoblinArcher(game, 1002, -1, 1166, 396);
			for (int i = minions.length - 1; i >= 0; --i) {
				minions[i].target = game.player.body;
				minions[i].passive = true;
			}

			hitSprite = new Sprite(Image.createImage("/battle/boss2/hitted.png"));

			attackEffect = new AnimatedSprite("/battle/boss1/effect-attack.png",
					445 / 5, 144 / 3, 100);
			attackEffect2 = new AnimatedSprite(
					"/battle/boss1/effect-attack-2.png", 158 / 2, 58, 100, 1);

			attackEffect.start();
			attackEffect2.start();

			// The same start position that reset restores.
			wallImage = Image.createImage("/battle/boss2/moving-wall-2.png");
			wallX = 1276;
			wallY = 485;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The hurt thresholds in update and takeHit compare against this starting health of 30.
		hp = 30;
		attackTimer.start();
		wallTimer.start();
	}

	/**
	 * Builds one hit rectangle per state and four sprite sheets whose frame sizes are the sheet
	 * dimensions divided by their column and row counts, then places the boss with its sprite
	 * bottom at y 380.
	 */
	public static BossTwoBattle create(BattleScene scene) {
		BossTwoBattle battle;
		Rect[] hitArea = new Rect[5];
		hitArea[0] = new Rect(40, 25, 30, 40);
		hitArea[1] = new Rect(36, 43, 30, 40);
		hitArea[2] = new Rect(40, 25, 30, 40);
		hitArea[3] = new Rect(40, 20, 30, 40);
		hitArea[4] = new Rect(40, 25, 30, 40);

		Animation anim = new Animation(5, hitArea);

		AnimatedSprite[] sprite = new AnimatedSprite[4];
		sprite[0] = new AnimatedSprite("/battle/boss2/stand-by.png", 155 / 2,
				156 / 2, 150);
		sprite[1] = new AnimatedSprite("/battle/boss2/attack-1.png", 163 / 2,
				384 / 4, 100);
		sprite[2] = new AnimatedSprite("/battle/boss2/stand-by-hurt.png",
				155 / 2, 228 / 3, 150);
		sprite[3] = new AnimatedSprite("/battle/boss2/attack-2.png", 164 / 2,
				67, 100);

		anim.animations = sprite;

		anim.mapState(STAND_BY, STAND_BY);

		// Frame 3 is listed twice; update replaces this with 0 to 4 when a dive begins.
		anim.mapStateSequence(ATTACK, ATTACK, new int[] { 0, 1, 2, 3, 3, 4 });
		
		anim.mapState(STAND_BY_HURT, STAND_BY_HURT);
		anim.mapState(ATTACK2, ATTACK2);

		anim.mapStateRepeat(DEAD, STAND_BY_HURT, 1);
		anim.setState(STAND_BY);
		anim.setFacing(0);
		// With the 78 pixel stand-by frame height this puts the boss at y 302.
		anim.setPosition(1150, 380 - anim.currentSprite().getHeight());
		battle = new BossTwoBattle(anim, scene.stage, scene.stage.tileTypes,
				scene.stage.tiles, scene);
		return battle;
	}

	/**
	 * Order matters: minions and phase logic run before super.update, camera tracking and the
	 * animation update, and the attack effects update last.
	 */
	public final void update(long elapsedTime) {
		if (finished) {
			return;
		}

		// Every 2000 ms the state name and phase flags are written to the log.
		if (logTimer.update(elapsedTime)) {
			String state = "";
			switch (animation.state) {
			case STAND_BY:
				state = "STAND_BY";
				break;
			case ATTACK:
				state = "ATTACK";
				break;
			case STAND_BY_HURT:
				state = "STAND_BY_HURT";
				break;
			case ATTACK2:
				state = "ATTACK2";
				break;
			case DEAD:
				state = "DEAD";
				break;
			}

			Log.write(state + " " + moving + " " + chargingAttack + " "
					+ readyToAttack + " " + hitLatched + " " + hitFlash);
		}

		if (wallMoving) {
			if (wallY >= 347) {
				wallY -= 4;
				wallRect.y = wallY;
			} else {
				wallMoving = false;
			}
		}

		// An attacking minion deals 1 damage only while the player is not blinking, then its
		// attacking flag is cleared so that one attack hits once.
		for (int i = minions.length - 1; i >= 0; --i) {
			minions[i].update(elapsedTime);
			camera.track(minions[i]);
			if (minions[i].attacking &&
			 game.player.blinkCounter <= 0	) {
				game.player.takeDamage(1, (minions[i].animation.facing == 1));
				minions[i].attacking = false;
			}
			if (minions[i].passive) {
				minions[i].animation.update(elapsedTime);
			}
		}

		// The dive is lined up once a retreat has arrived; a dive begun on the way would charge
		// against the retreat, step for step, and neither would ever end.
		if (((animation.state == STAND_BY) || (animation.state == STAND_BY_HURT))
				&& readyToAttack && (!chargingAttack) && (!moving)) {
			// Aims at the player's horizontal centre, 23 pixels left of it or 27 right depending
			// on side, at height 340.
			targetX = game.player.body.x
					+ (game.player.body.currentSprite().getWidth() >> 1)
					+ (facingLeft ? -23 : 27);
			targetY = 340;
			
			// x is horizontal distance minus vertical distance, so stepping y by 3 lines the boss
			// up on a 45 degree diagonal. Example: dx 100, dy 70 gives 30; y rises 3 per update,
			// making 27, 24 and so on down to 0. The window of -1 to 1 is three wide, so 3-pixel
			// steps cannot skip it while the target holds still.
			int x = Math.abs(targetX - (animation.x + 90 / 2)) - (targetY - animation.y);
			if (Math.abs(x) < 2) {
				animation.setState(ATTACK);
				pauseCounter = 0;
				chargingAttack = false;
				readyToAttack = false;
				animation.currentSprite().setFrameSequence(new int[] { 0, 1, 2, 3, 4 });
				animation.currentSprite().setRepeat(1);
			} else {
				if (x < 0) {
					animation.y += 3;
				} else {
					animation.y -= 3;
				}
			}
		}

		// The wind animation nudges the boss only on frames 0 to 5; higher frames leave it still.
		if (animation.state == ATTACK2) {
			if (animation.currentSprite().isActive()) {
				switch (animation.currentSprite().getFrame()) {
				case 0:
					animation.y += 2;
					break;
				case 1:
					animation.x += (facingLeft ? 1 : -1);
					++animation.y;
					break;
				case 2:
					animation.x += (facingLeft ? 1 : -1);
					++animation.y;
					break;
				case 3:
					animation.x += (facingLeft ? 1 : -1);
					break;
				case 4:
					animation.x += (facingLeft ? -2 : 2);
					animation.y -= 3;
					break;
				case 5:
					animation.x += (facingLeft ? -1 : 1);
					--animation.y;
					break;
				}

				// The push grows with the animation index: index 0 pushes 1 pixel and index 13
				// pushes 7.
				int jumpLength = animation.currentSprite().getFrame();

				// the wind pushes the player and the active minions away from the boss
				if (facingLeft) {
					if (game.player.hp > 0) {
						game.player.moveX((jumpLength / 2) + 1);
						game.player.needsRefresh = true;
					}

					for (int i = minions.length - 1; i >= 0; --i) {

						if (!minions[i].passive) {
							minions[i].knockBack((jumpLength / 2) + 1);
							minions[i].pushed = true;
						}
						if (minions[i] instanceof GoblinArcher) {
							((GoblinArcher) minions[i]).arrowSpeed = (jumpLength / 2) + 1;
						}
					}
				} else {
					if (game.player.hp > 0) {
						game.player.moveX(-((jumpLength / 2) + 1));
						game.player.needsRefresh = true;
					}

					for (int i = minions.length - 1; i >= 0; --i) {
						if (!minions[i].passive) {
							minions[i].knockBack(-((jumpLength / 2) + 1));
							minions[i].pushed = true;
						}
						if (minions[i] instanceof GoblinArcher) {
							((GoblinArcher) minions[i]).arrowSpeed = -((jumpLength / 2) + 1);
						}
					}
				}

				int speed = (int) windEffect.getTimer().getDuration();
				// The wind animation speeds up from 150 to 80 ms per frame as the animation index
				// rises. The duration is set only when the remaining time differs, so an unchanged
				// value does not restart the timer.
				switch (animation.currentSprite().getFrame()) {
				case 0:
				case 1:
				case 2:
					if (speed != 150) {
						windEffect.getTimer().setDelay(150);
					}
					break;

				case 3:
					if (speed != 140) {
						windEffect.getTimer().setDelay(140);
					}
					break;
				case 4:
				case 5:
					if (speed != 130) {
						windEffect.getTimer().setDelay(130);
					}
					break;

				case 6:
				case 7:
					if (speed != 120) {
						windEffect.getTimer().setDelay(120);
					}
					break;
				case 8:
				case 9:
					if (speed != 110) {
						windEffect.getTimer().setDelay(110);
					}
					break;
				case 10:
				case 11:
					if (speed != 100) {
						windEffect.getTimer().setDelay(100);
					}
					break;
				case 12:
					if (speed != 90) {
						windEffect.getTimer().setDelay(90);
					}
					break;
				case 13:
					if (speed != 80) {
						windEffect.getTimer().setDelay(80);
					}
					break;
				}
			} else {
				if (facingLeft) {
					moveTargetX = 1200;
					moveTargetY = 270;
					facingLeft = false;
				} else {
					moveTargetX = 935;
					moveTargetY = 270;
					facingLeft = true;
				}
				moveSpeed = 4;
				if (hp <= 8) {
					animation.setState(STAND_BY_HURT);
				} else {
					animation.setState(STAND_BY);
				}
				moving = true;
				chargingAttack = false;
				readyToAttack = false;

				for (int i = minions.length - 1; i >= 0; --i) {
					if (minions[i] instanceof GoblinArcher) {
						((GoblinArcher) minions[i]).arrowSpeed = 0;
					}
				}

				attackTimer.setDelay(1 + game.random.nextInt(2000));

				attackTimer.start();
			}
		}

		// Firings outside the idle states are ignored; one in three picks the wind attack, the
		// rest arm the dive.
		if (attackTimer.update(elapsedTime)) {
			if (((animation.state == STAND_BY) || (animation.state == STAND_BY_HURT))) {
				if (game.random.nextInt(3) == 2) {
					readyToAttack = false;
					animation.setState(ATTACK2);
					animation.setFacing(facingLeft ? 1 : 0);
					// The wind sheet plays 5 to 13 times.
					animation.currentSprite().setRepeat(
							5 + game.random.nextInt(9));

					// Matches the 150 ms delay that frames 0 to 2 expect.
					windEffect.setDuration(150);
					if (facingLeft) {
						windEffect.setTransform(Sprite.TRANS_MIRROR);
					} else {
						windEffect.setTransform(Sprite.TRANS_NONE);
					}
				} else {
					readyToAttack = true;
				}

				attackTimer.start();
			}
		}

		// Retreat movement is frozen while hitFlash is on. Each axis steps moveSpeed only while at
		// least that far away, so arrival is within moveSpeed minus one; from x 1160 to 1200 at
		// speed 4 takes 10 updates.
		if (moving && (!hitFlash)) {
			boolean pos1Changed = false;

			if (Math.abs(animation.x - moveTargetX) >= moveSpeed) {
				if (animation.x < moveTargetX) {
					animation.x += moveSpeed;
					pos1Changed = true;
				} else if (animation.x > moveTargetX) {
					animation.x -= moveSpeed;
					pos1Changed = true;
				}
			}

			boolean pos2Changed = false;

			if (Math.abs(animation.y - moveTargetY) >= moveSpeed) {
				if (animation.y > moveTargetY) {
					animation.y -= moveSpeed;
					pos2Changed = true;
				} else if (animation.y < moveTargetY) {
					animation.y += moveSpeed;
					pos2Changed = true;
				}
			}

			// Arrival needs both axes to have stopped.
			if (!pos2Changed && !pos1Changed) {
				moving = false;
				if (dying) {
					// DEAD takes over at the same frame index so the hurt animation does not jump.
					int frame = animation.currentSprite().getFrame();
					animation.setState(DEAD);
					animation.currentSprite().start();
					animation.currentSprite().setFrame(frame);
					for (int i = minions.length - 1; i >= 0; --i) {
						minions[i].deactivate();
					}
					game.bossManager.disable();
					game.hud.reset();
					game.cutscene = true;
				} else {
					// Clearing hitLatched lets the next hit trigger a retreat again.
					attackTimer.stop();
					hitLatched = false;
				}
			}
		}

		if (wallTimer.update(elapsedTime)) {
			int index = 0;

			index = game.random.nextInt(6);

			// Volleys start 33 pixels into the boss and 11 above its sprite bottom: indexes 0 and
			// 1 fire one shot straight up, 2 and 3 two, 4 three and 5 four.
			int x = animation.x + 33;
			int y = (animation.y + animation.currentSprite().getHeight());
			switch (index) {
			case 0:
			case 1:
				game.monsterManager.spawnProjectile(x, y - 11, 0, -7);
				break;
			case 2:
			case 3:
				game.monsterManager.spawnProjectile(x, y - 11, -5, -7);
				game.monsterManager.spawnProjectile(x, y - 11, 5, -7);
				break;
			case 4:
				game.monsterManager.spawnProjectile(x, y - 11, 0, -7);
				game.monsterManager.spawnProjectile(x, y - 11, -6, -7);
				game.monsterManager.spawnProjectile(x, y - 11, 6, -7);
				break;
			case 5:
				game.monsterManager.spawnProjectile(x, y - 11, -8, -5);
				game.monsterManager.spawnProjectile(x, y - 11, 8, -5);
				game.monsterManager.spawnProjectile(x, y - 11, -5, -7);
				game.monsterManager.spawnProjectile(x, y - 11, 5, -7);
				break;
			}

			++hitCount;

			if (hitCount >= 7) {
				holoFx.emit(x, y - 22, 0, -9);
				wallTimer.start();
			}
		}

		if (burstEffect.isActive()) {
			burstEffect.update(elapsedTime);
		}

		// In idle states the boss turns toward the player, using a 25 pixel offset from its x.
		if (animation.state == STAND_BY || animation.state == STAND_BY_HURT) {
			if (animation.x + 25 < game.player.body.x) {
				if (animation.facing == 0) {
					animation.setFacing(1);
				}
			} else if (animation.x + 25 > game.player.body.x) {
				if (animation.facing == 1) {
					animation.setFacing(0);
				}
			}
		} else if (animation.state == ATTACK) {
			// The charge uses the same per-axis rule as the retreat, at speed 8.
			if (chargingAttack) {
				boolean pos1Changed = false;
				int x = animation.x
						+ (animation.currentSprite().getWidth() >> 1);
				if (Math.abs(x - targetX) >= moveSpeed) {
					if (x < targetX) {
						animation.x += moveSpeed;
						pos1Changed = true;
					} else if (x > targetX) {
						animation.x -= moveSpeed;
						pos1Changed = true;
					}
				}

				boolean pos2Changed = false;

				if (Math.abs(animation.y - targetY) >= moveSpeed) {
					if (animation.y > targetY) {
						animation.y -= moveSpeed;
						pos2Changed = true;
					} else if (animation.y < targetY) {
						animation.y += moveSpeed;
						pos2Changed = true;
					}
				}

				// pauseCounter is repaid 5 at a time while at least 10, then 2 at a time; 14 goes
				// to 9, 7, 5, 3 and stops at 1.
				if (pauseCounter >= 10) {
					animation.y += 5;
					pauseCounter -= 5;
				} else if (pauseCounter >= 2) {
					animation.y += 2;
					pauseCounter -= 2;
				}

				// Unlike the retreat, the charge ends as soon as either axis stops, and the boss
				// then retreats to the other side.
				if ((!pos1Changed) || (!pos2Changed)) {

					moving = true;
					if (facingLeft) {
						moveTargetX = 1200;
						moveTargetY = 270;
						facingLeft = false;
					} else {
						moveTargetX = 935;
						moveTargetY = 270;
						facingLeft = true;
					}
					moveSpeed = 4;
					if (hp <= 8) {
						animation.setState(STAND_BY_HURT);
					} else {
						animation.setState(STAND_BY);
					}
					chargingAttack = false;
					readyToAttack = false;

					attackTimer.start();
				} else {
					// Contact during the charge costs the player 2, and only while not blinking.
					if (animation.currentSprite().collidesWith(
							game.player.body.currentSprite(),
							true)
						&& game.player.blinkCounter <= 0 ) {
						game.player.takeDamage(2, facingLeft);
					}
				}
			} else {
				// When the one-shot wind-up animation ends, the boss loops frames 5 and 6 and
				// charges at speed 8.
				if (!animation.currentSprite().isActive()) {
					animation.currentSprite().setFrameSequence(
							new int[] { 5, 6 });
					animation.currentSprite().setRepeat(-1);
					chargingAttack = true;
					moveSpeed = 8;
				} else if (animation.currentSprite().getFrame() == 2) {
					animation.y -= 5;
					pauseCounter += 5;
				} else if (animation.currentSprite().getFrame() == 3) {
					animation.y -= 2;
					pauseCounter += 2;
				}
			}
		}

		windEffect.update(elapsedTime);

		super.update(elapsedTime);

		camera.track(animation);
		animation.update(elapsedTime);
		holoFx.update(elapsedTime);
		// The effect travels right 5 per update; at 1671 it gives way to attackEffect2 one row of
		// 15 pixels higher, with a screen shake.
		if (attackEffect.isActive()) {
			effectX += 5;
			if (effectX >= 1671) {
				attackEffect.start();
				attackEffect2.restart();
				attackEffect2.setTransform(Sprite.TRANS_NONE);
				effectX = 1671;
				effectY -= 15;
				attackEffect.stop();
				game.tiledMap.shake(100, Camera.SHAKE);
			}
			attackEffect.setPosition(effectX - camera.getOffsetX(), effectY
					- camera.getOffsetY());

			hitBox.x = attackEffect.getX() + 48 + camera.getOffsetX();
			hitBox.y = attackEffect.getY() + 22 + camera.getOffsetY();
			// Damage needs both the box overlap and pixel collision with the player's sprite.
			if (hitBox.intersects(game.player.body.getBounds())
					&& attackEffect
							.collidesWith(game.player.body.currentSprite(), true)
					&& game.player.blinkCounter <= 0	
				) {
				game.player.takeDamage(1, effectX < game.player.body.x);
			}
		}

		if (attackEffect2.isActive()) {
			attackEffect2.setPosition(effectX - camera.getOffsetX(), effectY
					- camera.getOffsetY());
		}
		attackEffect.update(elapsedTime);
		attackEffect2.update(elapsedTime);
	}

	/**
	 * The wall is drawn first so the boss and the effects cover it.
	 */
	public final void paint(Graphics graphics) {
		graphics.drawImage(wallImage, wallX - camera.getOffsetX(), wallY
				- camera.getOffsetY(), Graphics.TOP | Graphics.LEFT);
		super.paint(graphics);

		// During a hit flash the hit sprite replaces the intro and holo drawing, offset 15 left
		// and 24 up and mirrored when facing 0.
		if (hitFlash) {
			if (animation.facing == 0) {
				hitSprite.setTransform(Sprite.TRANS_MIRROR);
			} else {
				hitSprite.setTransform(Sprite.TRANS_NONE);
			}
			hitSprite.setPosition(
					animation.currentSprite().getX()
							+ animation.offsetX() - 15, animation
							.currentSprite().getY()
							+ animation.offsetY() - 24);
			hitSprite.paint(graphics);
		} else {
			// Burst-based intro: each finished burst moves to a random spot near the boss. At step
			// 4 the shake and dead screen start, at step 11 the dead screen stops, and at step 13
			// minions die, the boss manager is enabled and the wall begins to rise.
			if (introActive) {
				boolean active = burstEffect.isActive();
				if (!active) {
					++introStep;
					// nextInt(50) - 25 gives -25 to 24, and the vertical spread is -20 to 19 plus
					// 10.
					int val = game.random.nextInt(50) - 25;
					introX = animation.x
							+ (animation.currentSprite().getWidth() >> 1)
							- 27 + val;
					val = game.random.nextInt(40) - 20;
					introY = animation.y + val + 10;
					if (introStep == 4) {
						burstEffect.setDuration(200);
						game.tiledMap.shake(100000, Camera.SHAKE);
						game.showDeadOverlay();
					}
					if (introStep == 11) {
						game.hideDeadOverlay();
					}
					// The wall rect starts 22 by 140 at 1276, 346 and is registered with the
					// player; minions are activated so that the 1000 damage lands.
					if (introStep >= 13) {
						game.bossManager.enable();
						defeated = true;
						introActive = false;
						game.whiteBox.show();
						wallTimer.stop();
						for (int i = minions.length - 1; i >= 0; --i) {
							minions[i].activate();
							minions[i].takeDamage(1000);
						}
						wallMoving = true;
						wallRect = new Rect(1276, 346, 22, 140);
						game.player.addListener(wallRect);
					} else {
						burstEffect.restart();
					}
				}
			}
			// Drawn only while holoOffset is under 30, so the rising image vanishes after about
			// 150 paints.
			if (defeated && holoOffset < 30) {
				graphics.drawImage(holoImage, animation.x
						+ (animation.currentSprite().getWidth() >> 1)
						- camera.getOffsetX(), animation.y - camera.getOffsetY()
						+ 40 - holoOffset, Graphics.HCENTER | Graphics.VCENTER);

				++animTick;
				if (animTick % 5 == 0) {
					animTick = 0;
					if (holoOffset < 30) {
						++holoOffset;
					}
				}
			}

			// Between step 11 and defeat the holo replaces the boss sprite; after defeat the boss
			// sprite is not drawn here.
			if (!defeated && introStep >= 11) {
				graphics.drawImage(holoImage, animation.x
						+ (animation.currentSprite().getWidth() >> 1)
						- camera.getOffsetX(), animation.y - camera.getOffsetY()
						+ 40 - holoOffset, Graphics.HCENTER | Graphics.VCENTER);
			} else if (!defeated) {
				animation.paint(graphics);
			}

			// Bursts stop showing from step 12, one step before defeat.
			if (burstEffect.isActive() && introStep < 12) {
				burstEffect.setPosition(introX - camera.getOffsetX(), introY
						- camera.getOffsetY());

				burstEffect.paint(graphics);
			}
		}

		if (attackEffect.isActive()) {
			attackEffect.paint(graphics);
		}

		if (attackEffect2.isActive()) {
			attackEffect2.paint(graphics);
		}

		// Minions and particles are drawn after the boss so they appear on top.
		for (int i = minions.length - 1; i >= 0; --i) {
			minions[i].paint(graphics);
		}
		holoFx.paint(graphics);
	}

	/**
	 * Draws over everything else: the intro burst while the white box shows, and the wind gusts
	 * during ATTACK2.
	 */
	public final void paintTop(Graphics graphics) {
		if (game.whiteBox.isShowing() && burstEffect.isActive()
				&& introStep < 12) {
			burstEffect.paint(graphics);
		}
		if (animation.state == ATTACK2) {
			// higher animation indexes fall through and draw every lower gust as well
			switch (animation.currentSprite().getFrame()) {
			case 0:
			case 1:
			case 2:
				break;
			case 13:
				windEffect.setPosition(1178 - camera.getOffsetX(), 360
						- camera.getOffsetY());
				windEffect.paint(graphics);
			case 12:
				windEffect.setPosition(909 - camera.getOffsetX(), 343
						- camera.getOffsetY());
				windEffect.paint(graphics);
			case 10:
			case 11:
				windEffect.setPosition(989 - camera.getOffsetX(), 403
						- camera.getOffsetY());
				windEffect.paint(graphics);
			case 8:
			case 9:
				windEffect.setPosition(1070 - camera.getOffsetX(), 375
						- camera.getOffsetY());
				windEffect.paint(graphics);
			case 6:
			case 7:
				windEffect.setPosition(1039 - camera.getOffsetX(), 323
						- camera.getOffsetY());
				windEffect.paint(graphics);
			case 4:
			case 5:
				windEffect.setPosition(1080 - camera.getOffsetX(), 415
						- camera.getOffsetY());
				windEffect.paint(graphics);
			case 3:
				windEffect
						.setPosition(979 - camera.getOffsetX(), 363
								- camera.getOffsetY());
				windEffect.paint(graphics);
				break;
			default:
				return;
			}
			// Frames 3 to 13 reach this last gust. Frame 8, for example, draws five gusts: four
			// from the fall-through and this one; frame 13 draws eight.
			windEffect.setPosition(1144 - camera.getOffsetX(), 385
					- camera.getOffsetY());
			windEffect.paint(graphics);
		}
	}

	/**
	 * A slow retreat at speed 1 to the right side; the next side switch then heads to 935.
	 */
	public final void beginRetreat() {
		moving = true;
		moveTargetX = 1200;
		moveTargetY = 270;
		moveSpeed = 1;
		facingLeft = false;
	}

	public final void reset() {
		finished = false;
		defeated = false;
		hp = 30;
		// Setting -1 first means the setState(STAND_BY) call below is never a same-state call.
		animation.state = -1;
		dying = false;
		animation.setFacing(0);
		moving = false;
		hitFlash = false;
		attackTimer.start();
		wallTimer.start();
		animation.setState(STAND_BY);
		// Placed after setState because the position uses the new sprite's height.
		animation.setPosition(1150, 380 - animation.currentSprite().getHeight());
		hitCount = 0;
		holoOffset = 0;
		hitStreak = 0;
		introActive = false;
		introStep = 0;
		chargingAttack = false;
		readyToAttack = false;
		for (int i = minions.length - 1; i >= 0; --i) {
			minions[i].resetState();
			minions[i].passive = true;
			if (minions[i] instanceof GoblinArcher) {
				((GoblinArcher) minions[i]).arrowSpeed = 0;
			}
		}
		wallMoving = false;
		wallX = 1276;
		wallY = 485;
		game.player.reset();
		holoFx.reset();
		wallRect = null;
	}

	/**
	 * Returns true if the player hit any minion or the boss. Body state 8 tests the sword and
	 * skill hitboxes and deals 8 to minions; any other state needs pixel collision and deals 1.
	 */
	final boolean takeHit(int damage) {
		boolean hitted = false;
		for (int i = minions.length - 1; i >= 0; --i) {
			AnimatedSprite minionSprite = minions[i].animation.currentSprite();

			if (!minions[i].passive) {
				if (game.player.body.state == 8) {
					if ((game.player.swordHitbox.intersects(minionSprite.getBounds()))
							|| (game.player.skillHitbox.intersects(minionSprite.getBounds()))) {
						game.hitManager
								.spawn(
										minions[i].animation.x
												+ (minions[i].animation
														.currentSprite()
														.getWidth() >> 1),
										minions[i].animation.y
												+ (minions[i].animation
														.currentSprite()
														.getHeight() >> 1));

						minions[i].takeDamage(8);
						game.hud.registerHit();
						hitted = true;
					}
				} else if (game.player.body
						.currentSprite().collidesWith(minionSprite, true)) {
					minions[i].takeDamage(1);
					game.hud.registerHit();
					hitted = true;
				}
			}
		}

		// Grouping is: not DEAD, and either body contact outside ATTACK or a state 8 hitbox
		// overlap, so touching the charging boss alone does not hurt it.
		if ((animation.state != DEAD)
				&& ((animation.state != ATTACK) && (animation
						.currentSprite().collidesWith(
								game.player.body
										.currentSprite(), true)) || ((game.player.body.state == 8) && ((game.player.swordHitbox
						.intersects(animation.currentSprite().getBounds())) || (game.player.skillHitbox
						.intersects(animation.currentSprite().getBounds())))))) {

			if (game.player.body.state == 8) {
				game.hitManager
						.spawn(animation.x
								+ (animation.currentSprite().getWidth() >> 1),
								animation.y
										+ (animation.currentSprite()
												.getHeight() >> 1));
			} else {
				game.player.effectPlayer.hitAt(animation.x
						+ (animation.currentSprite().getWidth() >> 1),
						animation.y
								+ (animation.currentSprite()
										.getHeight() >> 1));
			}

			hitted = true;

			int dmg = damage;
			{
				BossTwoBattle b = this;
				game.hud.registerHit();
				super.takeHit(dmg);

				b.hp -= dmg;
				b.hitStreak = 0;
				// The death retreat goes to 1065, 331; its arrival in update enters DEAD.
				if (b.hp <= 0) {
					b.dying = true;
					b.moveTargetX = 1065;
					b.moveTargetY = 331;
					b.moveSpeed = 4;
					b.moving = true;
					b.hitFlash = false;
					b.attackTimer.start();
					b.wallTimer.start();
					b.chargingAttack = false;
					b.readyToAttack = false;
				} else {
					// A retreat follows only a state 8 hit or a hit while the boss is not
					// attacking.
					if ((b.game.player.body.state == 8)
							|| ((b.animation.state != ATTACK) && (b.animation.state != ATTACK2))) {
						if (!b.hitLatched) {
							b.hitLatched = true;
							// A hit in the wind attack calms the arrows it pushed, before the
							// boss leaves ATTACK2.
							if (b.animation.state == ATTACK2) {
								for (int i = b.minions.length - 1; i >= 0; --i) {
									if (b.minions[i] instanceof GoblinArcher) {
										((GoblinArcher) b.minions[i]).arrowSpeed = 0;
									}
								}
							}
							if (b.hp <= 8) {
								b.animation.setState(STAND_BY_HURT);
							} else {
								b.animation.setState(STAND_BY);
							}
							if (b.facingLeft) {
								b.moveTargetX = 1200;
								b.moveTargetY = 270;
								b.facingLeft = false;
							} else {
								b.moveTargetX = 935;
								b.moveTargetY = 270;
								b.facingLeft = true;
							}
							b.moveSpeed = 4;
							b.moving = true;
							b.chargingAttack = false;
							b.readyToAttack = false;
							b.attackTimer.start();

							// Passive minions are woken one by one. hitStreak is reset on every
							// hit, so above 10 hp two wake per hit and at 8 or less three.
							for (int i = b.minions.length - 1; i >= 0; --i) {
								if (!b.minions[i].passive) {
									continue;
								}

								b.minions[i].activate();
								if (b.game.player.body.x > b.minions[i].animation.x) {
									b.minions[i].setFacing(1);
								} else {
									b.minions[i].setFacing(0);
								}

								++b.hitStreak;

								// At hp 9 or 10 neither test can pass, so every passive minion
								// left is woken.
								if (((b.hp > 10) && (b.hitStreak >= 2))
										|| ((b.hp <= 8) && (b.hitStreak >= 3))) {
									break;
								}
							}
						}
					}
				}

				b.camera.track(b.animation);

				String state = "";
				switch (animation.state) {
				case STAND_BY:
					state = "STAND_BY";
					break;
				case ATTACK:
					state = "ATTACK";
					break;
				case STAND_BY_HURT:
					state = "STAND_BY_HURT";
					break;
				case ATTACK2:
					state = "ATTACK2";
					break;
				case DEAD:
					state = "DEAD";
					break;
				}

				Log.write("Get HIT: " + state + " " + moving + " "
						+ chargingAttack + " " + readyToAttack + " "
						+ hitLatched + " " + hitFlash);
			}

		}
		return hitted;
	}

	/**
	 * The boss manager is shown and hidden together with this actor.
	 */
	public final void onHide() {
		super.onHide();
		game.bossManager.disable();
	}

	public final void onShow() {
		super.onShow();
		game.bossManager.enable();
	}

	/**
	 * Starts the burst sequence at 120 ms per frame; paint advances it each time a burst ends.
	 */
	public final void finish() {
		burstEffect.setDuration(120);
		burstEffect.restart();
		introActive = true;
	}

	/**
	 * Stops the minions, effects, particles and both timers after the base release.
	 */
	final void release() {
		super.release();

		for (int i = minions.length - 1; i >= 0; --i) {
			minions[i].stop();
		}
		attackEffect.stop();
		attackEffect2.stop();
		burstEffect.stop();
		windEffect.stop();
		holoFx.release();
		attackTimer.stop();
		wallTimer.stop();
	}
}
