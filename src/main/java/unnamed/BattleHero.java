/*
 * Runs the player fighter in a side-scrolling battle as a state machine keyed on the shared body
 * animation's state number. update reads key bits, moves the body through Actor's moveX and moveY,
 * and runs one step per state: standing, running, sprinting, the ground combo, airborne motion,
 * the jump attack, sliding, charging, a multi-phase special skill, landing, death and item pickup.
 * onKeyPressed and onKeyReleased feed the same machine with attack presses, which queue combo
 * follow-ups, time a charge or launch the skill. Hits are found by sprite overlap in checkComboHit
 * and by rectangles in updateSkillBox, and both strike the battle's enemies and its boss manager.
 * paint draws the body and effects and also advances the skill sword's growth, so the skill's
 * damage timing depends on paint calls; create builds the thirteen-state animation and is the way
 * to get an instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleHero extends Actor implements Controllable {
    /**
     * Frame sequence given to the airborne (state 4) sprite when a rise begins, from fallDown,
     * skill phase 1 or tryDodge; repeat is set to 1 beside it, so it plays once.
     */
    private static final int[] IDLE_FRAMES = {0, 0, 1, 1, 2, 2, 7, 7, 7, 7, 8, 8, 9, 9};
    /**
     * Set for the extra mid-air jump, and after a tryDodge bounce once the upward speed has
     * decayed to -14.
     */
    private static final int[] RECOVER_FRAMES = {2, 3, 4, 5, 5, 6, 6, 7, 7, 7, 8, 8, 9, 9};
    /**
     * Looped (repeat -1) by beginCharge while the body drops from rest.
     */
    private static final int[] STUN_FRAMES = {10, 10, 11, 11};
    /**
     * Upward speeds for the extra mid-air jump, indexed by the negated current y speed. Example:
     * fallDown sets -12, one tick of gravity makes it -10, and a jump press then gives
     * HUMP_ARRAY[10] = -14.
     */
    private static final int[] HUMP_ARRAY = {-9, -9, -9, -9, -10, -11, -11, -11, -12, -13, -14, -15, -15, -16, -17, -18};
    private final BattleScene battle;
    private final Enemy[] enemies;
    /**
     * Same array as the battle item manager's items; obstacleCount below is taken once, when the
     * hero is built.
     */
    private final BobbingSprite[] obstacles;
    /**
     * Camera whose offsets turn world anchors into screen coordinates for the skill sword; track
     * is called after state changes so it follows the body.
     */
    private final Camera spriteManager;
    private final int enemyCount;
    private final int obstacleCount;
    /**
     * Scratch sprite fields reused by checkComboHit and updateSkillBox on every pass.
     */
    private AnimatedSprite animSprite;
    private AnimatedSprite enemySprite;
    /**
     * Indexed by chargeLevel, 0 to 2; in state 7 only the current level's effect is updated and
     * drawn.
     */
    private final ChargeEffect[] chargeEffects;
    private final AnimatedSprite circleEffect;
    private int chargeLevel;
    private final HitSprite hitEffect;
    private Image skillSwordImage;
    public final AnimatedSprite lifeGetEffect;
    public final AnimatedSprite manaGetEffect;
    /**
     * Reset by startAttack; in state 0 with no key held, a running stateTimer starts an attack.
     */
    private final Timer stateTimer = new Timer(300L);
    /**
     * How long the hit flash replaces the body in paint.
     */
    private final Timer hitFlashTimer = new Timer(200L);
    private final Timer chargeTimer = new Timer(20L);
    private final Timer blinkTimer = new Timer(33L);
    /**
     * Started by an attack press in states 0, 1, 2, 6 and 10. When its update returns true in
     * state 0 the charge state 7 begins; a release while it still runs gives a plain attack
     * instead.
     */
    private final Timer attackCooldown = new Timer(1000L);
    /**
     * Remaining recoil push; while above zero, update skips all key handling.
     */
    private int recoilTimer;
    /**
     * Slide countdown for state 6, set to 10 when a sprint ends with no key held.
     */
    private int fallCounter;
    /**
     * Ticks spent in the run state; jump clears it.
     */
    private int idleCounter;
    /**
     * Charge progress in state 7, raised by 3 per tick to 300; 90 and 180 are the level
     * thresholds, and more than 6 on release or on a hit launches the skill.
     */
    private int chargeTime;
    /**
     * Set to 48 by a damaging hit and counted down once per paint; paint hides the body whenever
     * the counter mod 6 is 4 or 5.
     */
    public int blinkCounter;
    /**
     * Animation frame that last landed a hit, so a frame shown over several ticks strikes once; -1
     * means none yet.
     */
    private int lastHitFrame;
    /**
     * Fed to moveX in the run and sprint states: the x step per tick, ±5 when running and ±8 when
     * sprinting.
     */
    private int verticalSpeed;
    /**
     * Fed to moveY in state 4 and added straight to y in skill phase 2: the vertical velocity,
     * negative going up, raised each tick up to 10.
     */
    private int horizontalSpeed;
    /**
     * Set after movement; update then syncs position and checks the ground, except in state 4.
     */
    public boolean needsRefresh = true;
    /**
     * In state 4, true once the body is descending or dropping from rest; tryDodge acts only while
     * it is set.
     */
    public boolean moving;
    /**
     * True while the jump bit is held, so a mid-air jump needs a fresh press.
     */
    private boolean attackHeld;
    /**
     * Grants one extra mid-air jump; set when a jump starts from the ground or when the body loses
     * its ground, cleared when spent or by tryDodge.
     */
    private boolean attackQueued;
    private boolean facingLeft;
    /**
     * Set by tryDodge's bounce; while set, reaching speed -14 switches the airborne sprite to
     * RECOVER_FRAMES.
     */
    private boolean knockedDown;
    /**
     * While true, paint draws the hit sprite in place of the body and attack keys are ignored.
     */
    private boolean hitFlashing;
    /**
     * Set by an attack press during a ground combo or jump attack; with hitConnected it lets the
     * combo pass its checkpoint frames.
     */
    private boolean counterReady;
    /**
     * Set whenever checkComboHit connects; cleared at fixed combo frames so each checkpoint needs
     * a fresh hit.
     */
    private boolean hitConnected;
    /**
     * Set when the ground combo stops at frame 9; frame 18 then skips the falling finish.
     */
    private boolean skillDone;
    public int hp;
    public int mana = 7;
    /**
     * Static, so one value for every instance; reset sets it back to 0.
     */
    public static int combo;
    /**
     * Highest charge reachable: above 0 allows charging, 2 or more allows level 1 at chargeTime
     * 90, 3 or more allows level 2 at 180.
     */
    public int skillLevel = 1;
    public int skillCount = 1;
    public EffectPlayer effectPlayer;
    /**
     * Holds the pickup state 12 until its 3000 ms run out.
     */
    private Timer itemGetTimer = new Timer(3000L);
    private Image maxHpImage;
    private Image maxMpImage;
    private Image maxHpUpImage;
    private Image maxMpUpImage;
    private AnimatedSprite itemGetEffect;
    /**
     * 0 shows the max-HP images during a pickup; any other value shows the max-MP ones.
     */
    public int isMana;
    /**
     * Step 0 to 5 of the state-8 special skill.
     */
    private int skillPhase;
    /**
     * Paint calls since the current sword stage began; past 30 the sword disappears.
     */
    private int phaseTick = 0;
    private AnimatedSprite swordEffect;
    /**
     * Body position saved when the stage-2 sword drops; the ground-wave box and sword effects are
     * placed from it.
     */
    private int skillX;
    private int skillY;
    /**
     * Fixed from facing (anything but 0) when the skill starts; flips the skill's horizontal
     * movement and the sword's direction.
     */
    private boolean mirrored;
    private int animFrame;
    private int collisionResult;
    /**
     * Air steering: -5, 5 or 0 px per airborne tick from the left and right bits.
     */
    private int dragSpeed = 0;
    /**
     * Whether the current checkComboHit pass struck anything; decides the slash sound.
     */
    private boolean hitThisFrame;
    /**
     * Screen-space box of the fully grown skill sword, built in updateSkillBox.
     */
    public Rect swordHitbox = new Rect();
    /**
     * Ground-wave box of sword stage 2; moved to x -2000 when a skill starts, away from the
     * stage-1 test that also checks it.
     */
    public Rect skillHitbox = new Rect();
    /**
     * Key bits read once per update; bit 4 acts as left, 0x20 as right and 2 as jump, and a
     * cutscene forces 0.
     */
    private int keyStates;
    private boolean movingLeft;
    private AnimatedSprite currentSprite;
    private boolean visible = true;
    /**
     * Set when skill phase 0 finds too little screen room for the leap; the grab then starts at
     * sequence position 8, skipping the leap and the slide.
     */
    private boolean stopAnim;
    /**
     * World anchor of the sword image; paint subtracts the camera offset before drawing.
     */
    private int skillAnchorX;
    private int skillAnchorY;
    /**
     * Drawn length of the sword, grown by 30 per paint and clamped to 152; reaching 152 triggers
     * the single damage pass.
     */
    private int skillWidth;
    /**
     * 1 for the horizontal sword thrown in phase 4, 2 for the upright sword and ground wave of
     * phase 5.
     */
    private int skillStage;
    private boolean skillActive;
    private Rect[] hitboxes;
    private boolean[] hitFlags;
    private Vector<Rect> listeners;
    /** Cleared when the level is won; the win's cutscene then holds the keys. */
    public boolean inputEnabled = true;
    private int frameIndex;
    /**
     * Windup sequence played once in skill phase 0.
     */
    private int[] deadFrames = {0, 1, 2, 3, 4};
    /**
     * Phase 4 sequence; positions 3 to 8, as getFrame reports them, slide the body and position 9
     * throws the stage-1 sword.
     */
    private int[] hurtFrames0 = {4, 4, 4, 5, 6, 5, 6, 5, 6, 7, 8, 9};
    /**
     * Phase 5 sequence of 29 entries at 100 ms; positions 3 to 14 lift the body, 21 to 23 drop it
     * and 24 strikes.
     */
    private int[] skillFrames = {10, 10, 10, 11, 12, 13, 12, 13, 12, 13, 14, 15, 16, 16, 16, 16, 16, 17, 18, 19, 20, 20, 20, 20, 21, 22, 22, 22, 22};
    /**
     * Ground y saved before a skill leap or rise, restored when the move ends.
     */
    private int skillStartY;

    /**
     * Loads every effect image and links the hero to the battle's enemies, items and camera;
     * create supplies the built animation.
     */
    private BattleHero(BattleScene battle, Camera camera, Animation animation, StageInfo info, Enemy[] enemies) throws IOException {
        // Actor gets the map width and height, which bound the body's movement.
        super(animation, info, info.mapWidth, info.mapHeight);
        this.stateTimer.reset();
        this.verticalSpeed = 5;
        this.spriteManager = camera;
        this.battle = battle;
        this.enemies = enemies;
        this.enemyCount = enemies.length;
        this.obstacles = battle.itemManager.items;
        this.obstacleCount = this.obstacles.length;
        this.effectPlayer = new EffectPlayer(this.battle, this);
        // The sword effect ends by holding frame 4, so a restart replays the slash once.
        this.swordEffect = new AnimatedSprite(Image.createImage("/battle/sword-effect.png"), 66, 34, 5L * 16L, 1);
        this.swordEffect.setFrameSequence(new int[]{0, 1, 2, 3, 4, 4, 4, 4});
        this.swordEffect.start();
        this.itemGetEffect = new AnimatedSprite(Image.createImage("/battle/effect-get-item.png"), 38, 38, 7L * 16L + 8L);
        this.itemGetEffect.start();
        this.lifeGetEffect = new AnimatedSprite(Image.createImage("/battle/life-to-get.png"), 37, 44, 5L * 16L, 1);
        this.lifeGetEffect.start();
        this.manaGetEffect = new AnimatedSprite(Image.createImage("/battle/mana-to-get.png"), 37, 44, 5L * 16L, 1);
        this.manaGetEffect.start();
        this.chargeEffects = new ChargeEffect[]{new ChargeEffect(Image.createImage("/battle/effect-charge-2.png"), 15, 15, 5L * 16L),
                new ChargeEffect(Image.createImage("/battle/effect-charge-1.png"), 15, 15, 5L * 16L),
                new ChargeEffect(Image.createImage("/battle/effect-charge-0.png"), 15, 15, 5L * 16L)};
        this.circleEffect = new AnimatedSprite("/battle/circle-effect.png", 32, 32, 100L, 1);
        this.circleEffect.start();
        this.maxHpImage = Image.createImage("/battle/max-hp.png");
        this.maxMpImage = Image.createImage("/battle/max-mp.png");
        this.maxHpUpImage = Image.createImage("/battle/max-hp-up.png");
        this.maxMpUpImage = Image.createImage("/battle/max-mp-up.png");
        this.skillSwordImage = Image.createImage("/battle/skill-sword.png");
        Scene scene = this.battle;
        String path = "/battle/hitted.png";
        HitSprite hitSprite = new HitSprite(Image.createImage(path));
        // place the sprite from its layout attributes when layouts are in use
        if (scene.game.useLayout) {
            SpriteAttributes attributes;
            if ((attributes = scene.game.getAttributes(path)) != null) {
                // Values 2 and 3 of the layout attributes serve as the hit sprite's x and y.
                hitSprite.setPosition(attributes.getValue(2), attributes.getValue(3));
            } else {
                Log.debug("Sprite " + path + ", attributes is null");
            }
        }
        this.hitEffect = hitSprite;
        // Starts the charge timer from zero so no charge is pending at spawn.
        this.attackCooldown.reset();
    }

    /**
     * Puts the body in airborne state 4 at rest with the looping STUN_FRAMES, so gravity in update
     * starts a drop from speed 0; moving is set at once, letting tryDodge act during that drop.
     */
    private void beginCharge() {
        this.moving = true;
        this.horizontalSpeed = 0;
        this.body.setState(4);
        this.body.currentSprite().setFrameSequence(STUN_FRAMES);
        this.body.currentSprite().setRepeat(-1);
        this.effectPlayer.play(9);
    }

    /** Nothing of it runs by time, so a pause leaves nothing to catch up. */
    public final void resume() {
    }

    /**
     * Stops the body animation at its last frame.
     */
    public final void onAnimationEnd() {
        this.body.stop();
    }

    /**
     * Starts a 10-tick push; update moves recoilTimer / 2 px per tick, toward negative x when
     * facingLeft is true: 5, 4, 4, 3, 3, 2, 2, 1, 1, 0 on the ground, or 5, 4, 3, 2, 1 in the air.
     */
    private void startRecoil(boolean facingLeft) {
        this.facingLeft = facingLeft;
        this.recoilTimer = 10;
    }

    /**
     * Resolves one attack tick. On an active frame (ground 3, 7, 11, 16; heavy 1, 5, 7, 12) other
     * than lastHitFrame, it deals 1 to each live enemy whose sprite collides with the hero's,
     * triggers each active FixedItem it touches, hits the boss, and plays one slash sound if
     * anything connected.
     */
    private void checkComboHit(boolean heavy) {
        this.animSprite = this.body.currentSprite();
        int frame = this.animSprite.getFrame();
        if (this.lastHitFrame != frame && (!heavy && (frame == 3 || frame == 7 || frame == 11 || frame == 16)
                || heavy && (frame == 1 || frame == 5 || frame == 7 || frame == 12))) {
            // Cleared per pass so the slash sound reflects only this frame's hits.
            this.hitThisFrame = false;
            // No break: a single active frame can strike every overlapping enemy, obstacle and
            // the boss at once.
            for (int i1 = 0; i1 < this.enemyCount; i1++) {
                this.enemySprite = this.enemies[i1].animation.currentSprite();
                if (!this.enemies[i1].dead && this.animSprite.collidesWith(this.enemySprite, true)) {
                    this.effectPlayer.hitAt(this.enemies[i1].animation.x + this.enemies[i1].animation.currentSprite().getWidth() / 2,
                            this.enemies[i1].animation.y + this.enemies[i1].animation.currentSprite().getHeight() / 2);
                    this.enemies[i1].takeDamage(1);
                    this.hitConnected = true;
                    this.hitThisFrame = true;
                    // The frame is recorded only on a hit, so an active frame that misses keeps
                    // testing on later ticks while it is shown.
                    this.lastHitFrame = frame;
                    this.battle.hud.registerHit();
                }
            }
            for (int i1 = 0; i1 < this.obstacleCount; ++i1) {
                if (this.obstacles[i1] instanceof FixedItem && this.obstacles[i1].active && this.animSprite.collidesWith(this.obstacles[i1].sprite, true)) {
                    this.effectPlayer.hitAt(this.obstacles[i1].left + this.obstacles[i1].sprite.getWidth() / 2, ((BobbingSprite) this.obstacles[i1]).top + this.obstacles[i1].sprite.getHeight() / 2);
                    this.obstacles[i1].onStart();
                    this.lastHitFrame = frame;
                    this.hitConnected = true;
                    this.battle.hud.registerHit();
                    this.hitThisFrame = true;
                }
            }
            // hitAll reports whether the boss was struck; it counts as a connection for the combo
            // checkpoints.
            if (this.battle.bossManager.hitAll(1)) {
                this.hitThisFrame = true;
                this.lastHitFrame = frame;
                this.hitConnected = true;
            }
            if (this.hitThisFrame) {
                this.battle.game.playEffect("slash");
            }
        }
    }

    /**
     * Deals the skill sword's damage of 8 once; paint calls it when skillWidth clamps to 152, and
     * the width test makes any other call do nothing.
     */
    private void updateSkillBox() {
        if (this.skillActive && this.skillWidth == 152) {
            // Screen coordinates are the world anchor minus the camera offset. Unmirrored, the
            // 152-px blade extends left of the anchor (x - 152), matching paint's right-center
            // anchor; mirrored, it starts at the anchor. Height 58 is centered on the anchor y.
            this.swordHitbox.x = this.skillAnchorX - this.spriteManager.getOffsetX() + (this.mirrored ? 0 : -this.skillWidth);
            this.swordHitbox.y = this.skillAnchorY - this.spriteManager.getOffsetY() - 29;
            this.swordHitbox.width = this.skillWidth;
            this.swordHitbox.height = 58;
            if (this.skillStage == 2) {
                // The 132-px span runs from skillX - 51 to skillX + 81, the outer edges of the two
                // 66-px sword effects paint draws at -51 and +15.
                this.skillHitbox.x = this.skillX - 51 - this.spriteManager.getOffsetX();
                this.skillHitbox.y = this.skillY + 13 - this.spriteManager.getOffsetY();
                this.skillHitbox.width = 132;
                this.skillHitbox.height = 34;
            }
            for (int i1 = 0; i1 < this.enemyCount; i1++) {
                this.enemySprite = this.enemies[i1].animation.currentSprite();
                // Either box touching a live enemy's sprite bounds deals the hit; the spawn marks
                // its center.
                if (!this.enemies[i1].dead && (this.swordHitbox.intersects(this.enemySprite.getBounds()) || this.skillHitbox.intersects(this.enemySprite.getBounds()))) {
                    this.battle.hitManager.spawn(this.enemies[i1].animation.x + this.enemies[i1].animation.currentSprite().getWidth() / 2,
                            this.enemies[i1].animation.y + this.enemies[i1].animation.currentSprite().getHeight() / 2);
                    this.enemies[i1].takeDamage(8);
                    this.battle.hud.registerHit();
                }
            }
            if (this.battle.bossManager.hitAll(8)) {
                this.battle.hud.registerHit();
            }
        }
    }

    /**
     * One game tick: read keys, advance body and sword animations, apply recoil or handle held
     * keys, run the current state's step, then settle position and timers. Key handling comes
     * first, so a state it sets is stepped in the same tick.
     */
    public final void update(long delta) {
        this.keyStates = this.battle.game.getKeyStates();
        this.battle.game.getKeyStates();
        // A cutscene zeroes the keys, so the no-key branch below still runs for the current state.
        if (this.battle.cutscene) {
            this.keyStates = 0;
        }
        this.body.update(delta);
        this.swordEffect.update(delta);
        // During recoil, held keys are ignored, and a ground combo (state 3) cancels the push
        // outright.
        if (this.recoilTimer > 0) {
            BattleHero self = this;
            // In the air the recoil count falls by 2 per tick, so it ends in half the ticks.
            if (this.body.state == 4) {
                self.moveX(self.recoilTimer / (self.facingLeft ? -2 : 2));
                self.recoilTimer -= 2;
            } else if (self.body.state != 3) {
                self.moveX(self.recoilTimer / (self.facingLeft ? -2 : 2));
                self.recoilTimer--;
            } else {
                self.recoilTimer = 0;
            }
            self.needsRefresh = true;
        } else {
            // Left bit: from standing it starts a run toward negative x with facing 0; while
            // running or sprinting facing the other way it drops to idle, so turning around needs
            // a stop first.
            if ((this.keyStates & 4) != 0) {
                BattleHero self = this;
                switch (this.body.state) {
                    case 0:
                        self.jump(true);
                        break;
                    case 1:
                    case 2:
                        if (self.body.facing != 0) {
                            self.resetToIdle();
                        }
                        break;
                    default:
                        break;
                }
            }
            // Right bit, the mirror of the left branch: a run toward positive x with facing 1.
            if ((this.keyStates & 0x20) != 0) {
                BattleHero self = this;
                switch (this.body.state) {
                    case 0:
                        self.jump(false);
                        break;
                    case 1:
                    case 2:
                        if (self.body.facing != 1) {
                            self.resetToIdle();
                        }
                        break;
                    default:
                        break;
                }
            }
            if ((this.keyStates & 2) != 0) {
                BattleHero self = this;
                switch (this.body.state) {
                    // From standing or running, a jump goes through the pre-jump state 9, whose
                    // end calls fallDown; the extra mid-air jump is granted here.
                    case 0:
                    case 1:
                        {
                            BattleHero hero = self;
                            self.body.setState(9);
                            hero.attackQueued = true;
                            hero.moving = false;
                            break;
                        }
                    // A sprint skips the pre-jump and rises at once.
                    case 2:
                        self.attackQueued = true;
                        self.moving = false;
                        self.fallDown();
                        break;
                    // Mid-air second jump, needing the granted jump and a fresh press. A rising
                    // body gets a HUMP_ARRAY boost by its current speed; a falling or resting one
                    // gets -10.
                    case 4:
                        if (self.attackQueued && !self.attackHeld) {
                            BattleHero hero = self;
                            self.moving = false;
                            hero.knockedDown = false;
                            if (hero.horizontalSpeed < 0) {
                                hero.horizontalSpeed = -hero.horizontalSpeed;
                                hero.horizontalSpeed = HUMP_ARRAY[hero.horizontalSpeed];
                            } else {
                                hero.horizontalSpeed = -10;
                            }
                            hero.body.currentSprite().setFrameSequence(RECOVER_FRAMES);
                            hero.body.currentSprite().setRepeat(1);
                            hero.attackQueued = false;
                            hero.effectPlayer.play(9);
                        }
                        break;
                    default:
                        break;
                }
                self.attackHeld = true;
            } else {
                this.attackHeld = false;
            }
            // No key at all: a run stops, and a sprint goes into the slide state 6 with a count of
            // 10.
            if (this.keyStates == 0) {
                BattleHero self = this;
                switch (this.body.state) {
                    case 0:
                        if (self.stateTimer.isRunning()) {
                            self.startAttack();
                        }
                        break;
                    case 1:
                        self.resetToIdle();
                        break;
                    case 2:
                        {
                            BattleHero hero = self;
                            self.fallCounter = 10;
                            hero.body.setState(6);
                            hero.effectPlayer.play(3);
                            hero.spriteManager.track(hero.body);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        this.movingLeft = this.body.facing == 0;
        stateSwitch: switch (this.body.state) {
            case 0:
                // Holding attack long enough while standing starts the charge at level 0, showing
                // frame 4 of the pre-skill sprite at once.
                if (this.attackCooldown.update(delta) && this.skillLevel > 0) {
                    this.chargeTime = 0;
                    this.attackCooldown.reset();
                    this.body.setState(7);
                    this.body.currentSprite().setFrame(4);
                    this.chargeLevel = 0;
                    this.chargeEffects[this.chargeLevel].reset();
                    this.circleEffect.restart();
                    this.battle.hud.comboLevel = 1;
                }
                break;
            case 1:
                // idleCounter++ > 20 compares the old value, so the switch to a sprint at ±8
                // happens on the 22nd running tick.
                if (this.idleCounter++ > 20) {
                    BattleHero self = this;
                    this.body.setState(2);
                    self.effectPlayer.play(2);
                    if (self.body.facing == 0) {
                        self.verticalSpeed = -8;
                    } else {
                        self.verticalSpeed = 8;
                    }
                }
                if (moveX(this.verticalSpeed) != 0) {
                    this.needsRefresh = true;
                }
                break;
            case 2:
                if (moveX(this.verticalSpeed) != 0) {
                    this.needsRefresh = true;
                }
                break;
            // Ground combo driven by the current frame. Frames 4 and 9 are checkpoints: the combo
            // goes on only if an attack was pressed (counterReady) and a hit landed (hitConnected)
            // since the flags were cleared at frame 0, or at frames 5 and 6 for the second
            // checkpoint.
            case 3:
                {
                    BattleHero self = this;
                    self.animFrame = self.body.currentSprite().getFrame();
                    switch (self.animFrame) {
                        case 0:
                            self.counterReady = false;
                            self.hitConnected = false;
                            break;
                        case 1:
                        case 2:
                            {
                                self.moveX(self.movingLeft ? -2 : 2);
                                break;
                            }
                        case 3:
                            {
                                self.moveX(self.movingLeft ? -4 : 5);
                                break;
                            }
                        // Without both flags at frame 4, the attack ends here.
                        case 4:
                            if (self.counterReady && self.hitConnected) {
                                break;
                            }
                            self.resetToIdle();
                            break;
                        case 5:
                            self.counterReady = false;
                            break;
                        case 6:
                            self.hitConnected = false;
                            break;
                        case 7:
                            {
                                self.moveX(self.movingLeft ? -4 : 5);
                                break;
                            }
                        case 8:
                            {
                                self.moveX(self.movingLeft ? -2 : 2);
                                break;
                            }
                        // Stopping at frame 9 sets skillDone and jumps to frame 18, which then
                        // ends the attack instead of running the drop.
                        case 9:
                            if (self.counterReady && self.hitConnected) {
                                break;
                            }
                            self.skillDone = true;
                            self.body.animations[self.body.currentIndex].setFrame(18);
                            break;
                        case 10:
                            {
                                self.moveX(self.movingLeft ? -2 : 2);
                                break;
                            }
                        case 11:
                            {
                                self.moveX(self.movingLeft ? -4 : 5);
                                self.moveY(-5);
                                break;
                            }
                        case 16:
                            {
                                self.moveX(self.movingLeft ? -4 : 5);
                                self.moveY(11);
                                break;
                            }
                        // Full-combo finish: keep dropping 11 px per tick, setting frame 17 so
                        // that 18 comes round again, until moveY returns 0 or less, then go idle.
                        case 18:
                            if (!self.skillDone) {
                                if (self.moveY(11) <= 0) {
                                    self.resetToIdle();
                                    self.needsRefresh = true;
                                    break;
                                }
                                self.body.animations[self.body.currentIndex].setFrame(17);
                            }
                            break;
                        default:
                            break;
                    }
                    // The negated test means the animation has ended.
                    if (!self.body.animations[self.body.currentIndex].isActive()) {
                        self.resetToIdle();
                    }
                    this.checkComboHit(false);
                    break;
                }
            // Airborne: left and right steer by 5 px, then the vertical speed goes through moveY,
            // whose return decides blocking and landing.
            case 4:
                {
                    int keys = this.keyStates;
                    BattleHero self = this;
                    if ((keys & 4) != 0) {
                        self.dragSpeed = -5;
                    } else if ((keys & 0x20) != 0) {
                        self.dragSpeed = 5;
                    } else {
                        self.dragSpeed = 0;
                    }
                    self.moveX(self.dragSpeed);
                    self.collisionResult = self.moveY(this.horizontalSpeed);
                    // Falling lower than 11 tiles asks the battle for a reset.
                    if (self.body.y > self.stageInfo.tileSize * 11) {
                        self.battle.needsReset = true;
                    }
                    // Rising but moveY returned 0 or more, which is taken as blocked: the body
                    // restarts from rest through beginCharge.
                    if (this.horizontalSpeed < 0 && this.collisionResult >= 0) {
                        this.beginCharge();
                    }
                    // Falling and moveY returned less than asked: the body has landed, so the
                    // landing state 10 plays.
                    if (this.horizontalSpeed > 0 && this.collisionResult < this.horizontalSpeed) {
                        BattleHero hero = self;
                        self.body.setState(10);
                        hero.effectPlayer.play(5);
                        hero.horizontalSpeed = 0;
                    }
                    // After a tryDodge bounce from -24, gravity reaches -14 on the sixth tick, and
                    // the recovery sequence starts then.
                    if (this.knockedDown && this.horizontalSpeed == -14) {
                        this.body.currentSprite().setFrameSequence(RECOVER_FRAMES);
                        this.body.currentSprite().setRepeat(1);
                        this.effectPlayer.play(9);
                    }
                    // Gravity of +2 per tick up to 10; from -12 it reaches 10 after 11 ticks.
                    if (this.horizontalSpeed < 10) {
                        this.horizontalSpeed += 2;
                    }
                    this.moving = this.horizontalSpeed > 0;
                    break;
                }
            // Jump attack: each frame drifts the body, and frames 3 and 7 are checkpoints that
            // drop it back into a plain fall through beginCharge unless a press and a hit both
            // happened since the last clear.
            case 5:
                {
                    BattleHero self = this;
                    self.currentSprite = self.body.currentSprite();
                    self.animFrame = self.currentSprite.getFrame();
                    switch (self.animFrame) {
                        case 0:
                            {
                                self.moveY(1);
                                self.counterReady = false;
                                self.hitConnected = false;
                                break;
                            }
                        case 1:
                        case 2:
                            {
                                self.moveY(3);
                                self.moveX(self.movingLeft ? -4 : 4);
                                break;
                            }
                        case 3:
                            {
                                self.moveY(-1);
                                if (self.counterReady && self.hitConnected) {
                                    break;
                                }
                                self.beginCharge();
                                break;
                            }
                        case 4:
                            {
                                self.moveY(-3);
                                self.counterReady = false;
                                self.hitConnected = false;
                                break;
                            }
                        case 5:
                            {
                                self.moveY(5);
                                self.moveX(self.movingLeft ? -2 : 2);
                                break;
                            }
                        case 6:
                            {
                                self.moveY(1);
                                break;
                            }
                        case 7:
                            {
                                self.moveY(-2);
                                self.moveX(self.movingLeft ? -2 : 2);
                                if (self.counterReady && self.hitConnected) {
                                    break;
                                }
                                self.beginCharge();
                                break;
                            }
                        case 10:
                            {
                                self.moveY(-1);
                                break;
                            }
                        case 11:
                            {
                                self.moveX(self.movingLeft ? -2 : 2);
                                self.moveY(-1);
                                break;
                            }
                        case 12:
                            {
                                self.moveY(11);
                                break;
                            }
                        // Landing at frame 13: moveY 0 or less ends the attack once the sequence
                        // is over; otherwise frame 12 is set again to keep dropping 11 px per
                        // tick.
                        case 13:
                            if (self.moveY(11) <= 0) {
                                if (!self.currentSprite.isActive()) {
                                    self.resetToIdle();
                                }
                                break;
                            }
                            self.currentSprite.setFrame(12);
                            break;
                        default:
                            break;
                    }
                    this.checkComboHit(true);
                    break;
                }
            // Slide: fallCounter starts at 10 and is decremented first, so moves of 5, 4 and 3 px
            // happen at counts 9, 8 and 7, and count 6 returns to idle.
            case 6:
                if (--this.fallCounter > 6) {
                    this.moveX((this.fallCounter - 4) * (this.body.facing == 0 ? -1 : 1));
                    this.needsRefresh = true;
                } else {
                    this.resetToIdle();
                }
                break;
            // Charge: chargeTime rises by 3 to 300, so it hits exactly 90 after 30 ticks and 180
            // after 60, where level 1 and level 2 begin if skillLevel allows, each restarting the
            // charge visuals.
            case 7:
                if (this.skillLevel >= 2 && this.chargeTime == 90) {
                    this.battle.hud.comboLevel = 2;
                    this.chargeLevel = 1;
                    this.chargeEffects[this.chargeLevel].reset();
                    this.body.currentSprite().restart();
                    this.circleEffect.restart();
                } else if (this.skillLevel >= 3 && this.chargeTime == 180) {
                    this.battle.hud.comboLevel = 3;
                    this.chargeLevel = 2;
                    this.chargeEffects[this.chargeLevel].reset();
                    this.body.currentSprite().restart();
                    this.circleEffect.restart();
                }
                if (this.chargeTime < 300) {
                    this.chargeTime += 3;
                }
                this.circleEffect.update(delta);
                this.chargeEffects[this.chargeLevel].update(delta);
                break;
            // Special skill, one phase per skillPhase. A labelled break skips the endSkill call
            // after the inner switch; a plain break only leaves the inner switch and so reaches
            // endSkill.
            case 8:
                {
                    int phase = this.skillPhase;
                    BattleHero self = this;
                    switch (phase) {
                        case 0:
                            // Phase 0 waits for the windup, darkens the scene, then checks the
                            // body's screen x: with room for the leap (above 75 when mirrored,
                            // below width - 95 otherwise) it goes to the pre-jump, without room it
                            // starts the grab at once.
                            if (!self.body.currentSprite().isActive()) {
                                if (!self.battle.blackBox.active) {
                                    self.battle.toDark();
                                } else {
                                    Hazard hazard;
                                    if (((hazard = self.battle.blackBox).active && hazard.type == 254 ? 1 : 0) != 0) {
                                        if (self.mirrored && self.body.currentSprite().getX() > 75 || !self.mirrored && self.body.currentSprite().getX() < Display2.width - 95) {
                                            self.stopAnim = false;
                                            BattleHero hero = self;
                                            self.skillPhase = 1;
                                            hero.body.switchState(9);
                                            hero.spriteManager.track(hero.body);
                                        } else {
                                            self.stopAnim = true;
                                            self.startGrab();
                                        }
                                    }
                                }
                            }
                            break stateSwitch;
                        // Phase 1: when the pre-jump ends, leap at -12 from the recorded ground y.
                        case 1:
                            if (!self.body.currentSprite().isActive()) {
                                BattleHero hero = self;
                                self.skillPhase = 2;
                                hero.horizontalSpeed = -12;
                                hero.body.switchState(4);
                                hero.skillStartY = hero.body.y;
                                hero.effectPlayer.play(4);
                                hero.body.currentSprite().setFrameSequence(IDLE_FRAMES);
                                hero.body.currentSprite().setRepeat(1);
                                hero.spriteManager.track(hero.body);
                            }
                            break stateSwitch;
                        // Phase 2 moves y directly, not through moveY, and x by 3 px per tick.
                        // Speed -12 rising by 1 to a cap of 10 gives -33 after 22 ticks, then +10
                        // per tick, so y reaches the start again on the 26th tick, where it is
                        // clamped and landing plays.
                        case 2:
                            self.body.x -= self.mirrored ? 3 : -3;
                            self.body.y += self.horizontalSpeed;
                            if (self.body.y >= self.skillStartY) {
                                self.body.y = self.skillStartY;
                                BattleHero hero = self;
                                self.skillPhase = 3;
                                hero.body.switchState(10);
                                hero.effectPlayer.play(5);
                                hero.horizontalSpeed = 0;
                            }
                            if (self.horizontalSpeed < 10) {
                                self.horizontalSpeed++;
                            }
                            break stateSwitch;
                        // Phase 3: after landing, the grab of phase 4 starts; with stopAnim set,
                        // the plain break ends the skill instead.
                        case 3:
                            if (!self.body.currentSprite().isActive()) {
                                if (self.stopAnim) {
                                    break;
                                }
                                this.startGrab();
                            }
                            break stateSwitch;
                        // Phase 4 slides the body 3 px, then 5 px per tick, and at position 9
                        // throws the horizontal sword, anchored 25 px from the body and 30 px
                        // below its top.
                        case 4:
                            this.frameIndex = this.body.currentSprite().getFrame();
                            if (this.frameIndex > 2) {
                                if (this.frameIndex <= 3) {
                                    self.body.x += self.mirrored ? 3 : -3;
                                } else if (this.frameIndex <= 6) {
                                    self.body.x += self.mirrored ? 5 : -5;
                                } else if (this.frameIndex <= 8) {
                                    self.body.x += self.mirrored ? 5 : -5;
                                } else if (this.frameIndex == 9) {
                                    this.skillActive = true;
                                    this.phaseTick = 0;
                                    this.skillWidth = 0;
                                    this.skillStage = 1;
                                    this.skillAnchorX = self.body.x - (self.mirrored ? 25 : -25);
                                    this.skillAnchorY = self.body.y + 30;
                                }
                            }
                            if (!self.body.currentSprite().isActive()) {
                                // Combo level above 1 means charge level 2 or 3 was reached, which
                                // unlocks phase 5.
                                if (self.battle.hud.comboLevel > 1) {
                                    BattleHero hero = self;
                                    self.skillPhase = 5;
                                    hero.body.switchState(8);
                                    hero.body.currentSprite().setFrameSequence(hero.skillFrames);
                                    hero.body.currentSprite().setDuration(100);
                                    hero.body.currentSprite().setRepeat(1);
                                    hero.spriteManager.track(hero.body);
                                } else {
                                    if (self.stopAnim) {
                                        break;
                                    }
                                    this.endSkill();
                                }
                            }
                            break stateSwitch;
                        // Phase 5 rises in steps of 6, 4, then 2 px, drops 12 px per tick at
                        // positions 21 to 23, and at 24 restores the start y and drops the upright
                        // sword with the ground wave.
                        case 5:
                            this.frameIndex = this.body.currentSprite().getFrame();
                            switch (this.frameIndex) {
                                case 0:
                                case 1:
                                case 2:
                                    this.skillStartY = this.body.y;
                                    break;
                                case 3:
                                case 4:
                                    this.body.y -= 6;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    this.body.y -= 4;
                                    break;
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    this.body.y -= 2;
                                    break;
                                case 21:
                                case 22:
                                case 23:
                                    this.body.y += 12;
                                    break;
                                case 24:
                                    this.skillActive = true;
                                    this.phaseTick = 0;
                                    this.skillWidth = 0;
                                    this.skillStage = 2;
                                    this.skillAnchorX = this.body.x - 15;
                                    this.skillAnchorY = this.body.y - 70;
                                    this.body.y = this.skillStartY;
                                    this.skillX = this.body.x;
                                    this.skillY = this.body.y;
                                    this.swordEffect.restart();
                                    break;
                                default:
                                    break;
                            }
                            // When the sequence ends, the plain break leads to endSkill.
                            if (!self.body.currentSprite().isActive()) {
                                boolean stop = self.stopAnim;
                                break;
                            }
                            break stateSwitch;
                        default:
                            break stateSwitch;
                    }
                    this.endSkill();
                }
                break;
            // Pre-jump over: the rise itself begins.
            case 9:
                if (!this.body.currentSprite().isActive()) {
                    this.fallDown();
                }
                break;
            case 10:
                if (!this.body.currentSprite().isActive()) {
                    this.resetToIdle();
                }
                break;
            case 11:
                // Death animation over: the dead screen and sound run only while battle.gameOver
                // is false.
                if (!this.body.currentSprite().isActive() && !this.battle.gameOver) {
                    this.battle.showDeadScreen();
                    this.battle.game.playSound("lose", true, 1);
                }
                break;
            case 12:
                // Pickup pose held until itemGetTimer reports done, then idle.
                this.itemGetEffect.update(delta);
                if (this.itemGetTimer.update(delta)) {
                    this.itemGetTimer.reset();
                    this.resetToIdle();
                }
                break;
            default:
                break;
        }
        // Outside the airborne state, movement re-syncs position and checks the ground; when
        // checkGround returns more than 0, the body starts to fall and gets one extra jump.
        if (this.needsRefresh && this.body.state != 4) {
            this.syncPosition();
            if (checkGround(2) > 0 && this.body.state != 4) {
                this.beginCharge();
                this.attackQueued = true;
            }
            this.needsRefresh = false;
        }
        if (this.body.state == 0) {
            this.effectPlayer.play(9);
        }
        // The flash ends once its 200 ms timer reports done.
        if (this.hitFlashing && this.hitFlashTimer.update(delta)) {
            this.hitFlashTimer.reset();
            this.hitFlashing = false;
        }
        this.effectPlayer.update(delta);
        this.lifeGetEffect.update(delta);
        this.manaGetEffect.update(delta);
        this.syncPosition();
    }

    /**
     * Draws the hero and also advances per-call counters: blinkCounter and the skill sword's
     * growth and lifetime change once per paint.
     */
    public final void paint(Graphics graphics) {
        if (this.blinkCounter > 0) {
            this.blinkCounter--;
        }
        // The hit sprite replaces the body, mirrored with transform 2 when facing 0, placed 15 px
        // left and 7 px up of the body.
        if (this.hitFlashing) {
            if (this.body.facing == 0) {
                this.hitEffect.setTransform(2);
            } else {
                this.hitEffect.setTransform(0);
            }
            this.hitEffect.setPosition(this.body.currentSprite().getX() + this.body.offsetX() - 15,
                    this.body.currentSprite().getY() + this.body.offsetY() - 7);
            if (this.visible) {
                this.hitEffect.paint(graphics);
            }
        } else {
            // Body and effects are skipped on two of every six paints while blinking.
            if (this.blinkCounter % 6 < 4 && this.visible) {
                this.body.paint(graphics);
                // The charge ring and the current level's charge effect sit on the pre-skill
                // sprite.
                if (this.body.state == 7) {
                    if (this.circleEffect.isActive()) {
                        this.circleEffect.setPosition(this.body.currentSprite().getX(), this.body.currentSprite().getY() + 2);
                        this.circleEffect.paint(graphics);
                    }
                    this.chargeEffects[this.chargeLevel].placeAt(this.body.currentSprite().getX() + 16, this.body.currentSprite().getY() + 3);
                    this.chargeEffects[this.chargeLevel].paint(graphics);
                }
                if (this.body.state != 11) {
                    this.effectPlayer.paint(graphics);
                }
            }
            // Pickup shows the glow and the max-HP or max-MP images chosen by isMana.
            if (this.body.state == 12 && this.visible) {
                this.itemGetEffect.setPosition(this.body.currentSprite().getX() - 15, this.body.currentSprite().getY() - 15);
                this.itemGetEffect.paint(graphics);
                if (this.isMana == 0) {
                    graphics.drawImage(this.maxHpImage, this.body.currentSprite().getX() + 3, this.body.currentSprite().getY() + 10, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawImage(this.maxHpUpImage, this.body.currentSprite().getX() + 17, this.body.currentSprite().getY() - 10, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    graphics.drawImage(this.maxMpImage, this.body.currentSprite().getX() + 3, this.body.currentSprite().getY() + 10, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawImage(this.maxMpUpImage, this.body.currentSprite().getX() + 17, this.body.currentSprite().getY() - 10, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
        }
        if (this.skillActive) {
            // Grows by 30 per paint: 30, 60, 90, 120, 150, then 180 clamps to 152 on the sixth
            // paint, the one time updateSkillBox deals damage, the sound plays and the map shakes
            // sideways. Each step also shifts the anchor 3 px.
            if (this.skillStage == 1) {
                if (this.skillWidth < 152) {
                    this.skillWidth += 30;
                    this.skillAnchorX += 3;
                    if (this.skillWidth > 152) {
                        this.skillWidth = 152;
                        this.updateSkillBox();
                        this.battle.game.playSound("phase4", false, 1);
                        this.battle.tiledMap.shake(1000L, Camera.SHAKE_SIDE);
                    }
                }
                // Unmirrored, the image is flipped (transform 2) and anchored by its right-center
                // (VCENTER | RIGHT = 10), so the blade extends left; mirrored, it is drawn as is
                // from its left-center (6).
                graphics.drawRegion(this.skillSwordImage, 0, 0, this.skillWidth, 58, this.mirrored ? 0 : 2,
                        this.skillAnchorX - this.spriteManager.getOffsetX(),
                        this.skillAnchorY - this.spriteManager.getOffsetY(), this.mirrored ? 6 : 10);
                // The sword vanishes on the 32nd paint, when phaseTick++ first sees 31.
                if (this.phaseTick++ > 30) {
                    this.skillActive = false;
                }
            } else if (this.skillStage == 2) {
                if (this.phaseTick++ > 30) {
                    this.skillActive = false;
                }
                if (this.skillWidth < 152) {
                    this.skillWidth += 30;
                    this.skillAnchorY += 3;
                    if (this.skillWidth > 152) {
                        this.skillWidth = 152;
                        this.updateSkillBox();
                        this.battle.tiledMap.shake(1000L, Camera.SHAKE_DOWN);
                        this.battle.game.playSound("phase5a", false, 1);
                    }
                }
                // Transform 5 rotates the image 90 degrees and anchor 20 is TOP | LEFT, so the
                // blade is drawn upright.
                graphics.drawRegion(this.skillSwordImage, 0, 0, this.skillWidth, 58, 5,
                        this.skillAnchorX - this.spriteManager.getOffsetX(),
                        this.skillAnchorY - this.spriteManager.getOffsetY(), 20);
                // The sword effect is drawn twice, plain at skillX - 51 and flipped at skillX +
                // 15, covering the same span as skillHitbox.
                if (this.swordEffect.isActive()) {
                    this.swordEffect.setTransform(0);
                    this.swordEffect.setPosition(this.skillX - 51 - this.spriteManager.getOffsetX(), this.skillY + 13 - this.spriteManager.getOffsetY());
                    this.swordEffect.paint(graphics);
                    this.swordEffect.setTransform(2);
                    this.swordEffect.setPosition(this.skillX + 15 - this.spriteManager.getOffsetX(), this.skillY + 13 - this.spriteManager.getOffsetY());
                    this.swordEffect.paint(graphics);
                }
            }
        }
        if (this.lifeGetEffect.isActive() && this.visible) {
            this.lifeGetEffect.paint(graphics);
        }
        if (this.manaGetEffect.isActive() && this.visible) {
            this.manaGetEffect.paint(graphics);
        }
    }

    /**
     * Applies a hit. State 8 ignores it; otherwise hp drops and zero or less kills. A survivor
     * flashes, recoils away from fromLeft and blinks for 48 paints when damage is nonzero, except
     * that a charge above 6 is released as the skill instead.
     */
    public final void takeDamage(int damage, boolean fromLeft) {
        if (this.body.state == 8) {
            return;
        }
        // The groan plays only if not already blinking.
        if (this.hp > 0 && this.blinkCounter <= 0) {
            this.battle.game.playSound("groan", false, 1);
        }
        this.hp -= damage;
        if (this.hp <= 0) {
            this.body.setState(11);
            this.spriteManager.track(this.body);
            this.hp = 0;
            return;
        }
        // Hit while charging: a short charge turns into a plain attack with the flash, no recoil.
        if (this.body.state == 7) {
            if (this.chargeTime > 6) {
                this.resetSkill();
                return;
            }
            this.startAttack();
            this.battle.hud.hitsTimer = 0;
            this.hitFlashing = true;
            this.hitFlashTimer.start();
            if (damage != 0) {
                this.blinkCounter = 48;
                return;
            }
        } else if (this.body.state == 9 || this.body.state == 2) {
            this.resetToIdle();
            this.startRecoil(!fromLeft);
            this.battle.hud.hitsTimer = 0;
            this.hitFlashing = true;
            this.hitFlashTimer.start();
            this.attackCooldown.reset();
            if (damage != 0) {
                this.blinkCounter = 48;
                return;
            }
        } else {
            this.startRecoil(!fromLeft);
            this.battle.hud.hitsTimer = 0;
            this.hitFlashing = true;
            this.hitFlashTimer.start();
            this.attackCooldown.reset();
            if (damage != 0) {
                this.blinkCounter = 48;
            }
        }
    }

    /**
     * Handles an attack press, given as any of the listed key types or codes, ignored during a hit
     * flash.
     */
    public final void onKeyPressed(int keyType, int keyCode) {
        if ((keyType == 8 || keyCode == 53 || keyCode == -5 || keyCode == 103 || keyCode == 71) && !this.hitFlashing) {
            switch (this.body.state) {
                case 0:
                case 1:
                case 2:
                case 6:
                case 10:
                    // Begin timing a possible charge; the release then picks attack or charge.
                    this.attackCooldown.start();
                    return;
                case 3:
                    // During a combo, the press is remembered for the next checkpoint.
                    this.counterReady = true;
                    return;
                case 4:
                    // In the air, a press starts the jump attack with no frame yet counted as hit.
                    this.body.setState(5);
                    this.spriteManager.track(this.body);
                    this.lastHitFrame = -1;
                    return;
                case 5:
                    this.counterReady = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-attack releases, or any release during a flash: letting go of the direction a run or
     * sprint faces (type 2 with facing 0, type 5 with facing 1) stops it. Attack releases: while
     * attackCooldown still runs in state 0, 1, 2, 6 or 10 it is a quick attack; in the charge
     * state a chargeTime above 6 fires the skill, else a plain attack.
     */
    public final void onKeyReleased(int keyType, int keyCode) {
        if (keyType != 8 && keyCode != 53 && keyCode != -5 && keyCode != 103 && keyCode != 71 || this.hitFlashing) {
            if (keyType == 2) {
                if (this.body.facing == 0 && (this.body.state == 1 || this.body.state == 2)) {
                    this.resetToIdle();
                    return;
                }
            } else if (keyType == 5 && this.body.facing == 1 && (this.body.state == 1 || this.body.state == 2)) {
                this.resetToIdle();
            }
        } else if (this.body.state != 0 && this.body.state != 10 && this.body.state != 1
                && this.body.state != 2 && this.body.state != 6 || !this.attackCooldown.isRunning()) {
            if (this.body.state == 7) {
                if (this.chargeTime > 6) {
                    this.resetSkill();
                    return;
                }
                this.startAttack();
                return;
            }
        } else {
            this.skillDone = false;
            int state = this.body.state;
            this.startAttack();
            if (state == 1 || state == 2) {
                // Attacks started from a run or sprint skip to frame 1.
                this.body.currentSprite().setFrame(1);
                return;
            }
        }
    }

    public final int getX2() {
        return this.body.getX2();
    }

    public final int getY2() {
        return this.body.getY2();
    }

    /**
     * Places the body and its attached effects; jump-attack frames 12 and 13 sit 8 px lower. The
     * pickup effects are bottom-aligned with the body sprite, 3 px left of x.
     */
    public final void moveTo(int x, int y) {
        this.body.moveTo(x, y);
        if (this.body.state == 5 && (this.body.currentSprite().getFrame() == 12 || this.body.currentSprite().getFrame() == 13)) {
            this.body.moveTo(x, y + 8);
        }
        this.effectPlayer.follow(x, y);
        this.lifeGetEffect.setPosition(x - 3, this.body.currentSprite().getY() + this.body.currentSprite().getHeight() - this.lifeGetEffect.getHeight());
        this.manaGetEffect.setPosition(x - 3, this.body.currentSprite().getY() + this.body.currentSprite().getHeight() - this.manaGetEffect.getHeight());
    }

    /**
     * Builds the thirteen-state animation: state i uses sprite i and collision rect i, states 3,
     * 5, 7, 9, 10 and 11 play once, and state 12 shows only frame 0 of the pickup sprite. The body
     * starts standing, facing 1, with its bottom on the stage start point.
     */
    public static BattleHero create(BattleScene battle) throws IOException {
        Rect[] rects = {new Rect(8, 8, 10, 22), new Rect(12, 5, 10, 22), new Rect(13, 2, 10, 22), new Rect(22, 24, 10, 22),
                new Rect(10, 12, 10, 22), new Rect(17, 30, 10, 22), new Rect(7, 4, 10, 22),
                new Rect(10, 10, 10, 22), new Rect(9, 25, 10, 22), new Rect(7, 4, 10, 22),
                new Rect(6, 5, 10, 22), new Rect(10, 10, 10, 22), new Rect(7, 7, 10, 22)};
        Animation anim = new Animation(13, rects);
        AnimatedSprite[] sprites = {battle.loadSprite("/battle/stand-side.png"), battle.loadSprite("/battle/run.png"), battle.loadSprite("/battle/sprint.png"),
                battle.loadSprite("/battle/attack.png"), battle.loadSprite("/battle/jump.png"), battle.loadSprite("/battle/jump-attack.png"),
                battle.loadSprite("/battle/rem.png"), battle.loadSprite("/battle/pre-skill.png"), battle.loadSprite("/battle/skill.png"),
                battle.loadSprite("/battle/pre-jump.png"), battle.loadSprite("/battle/post-jump.png"),
                battle.loadSprite("/battle/dead.png"), new AnimatedSprite(Image.createImage("/battle/get-item.png"), 25, 29, 5L * 16L, 1)};
        anim.animations = sprites;
        anim.mapState(0, 0);
        anim.mapState(1, 1);
        anim.mapState(2, 2);
        anim.mapStateRepeat(3, 3, 1);
        anim.mapState(4, 4);
        anim.mapStateRepeat(5, 5, 1);
        anim.mapState(6, 6);
        anim.mapStateRepeat(7, 7, 1);
        anim.mapState(8, 8);
        anim.mapStateRepeat(9, 9, 1);
        anim.mapStateRepeat(10, 10, 1);
        anim.mapStateRepeat(11, 11, 1);
        anim.mapStateSequence(12, 12, new int[]{0});
        anim.setState(0);
        anim.setFacing(1);
        anim.setPosition(battle.stage.startX, battle.stage.startY - anim.currentSprite().getHeight());
        return new BattleHero(battle, battle.tiledMap, anim, battle.stage, battle.enemyManager.enemies);
    }

    /**
     * Bottom edge of the body in world y.
     */
    public final int getBottom() {
        return this.body.y + this.body.currentSprite().getHeight();
    }

    /**
     * In the airborne state while moving, launches a bounce at -24 and clears the extra jump;
     * returns whether it did.
     */
    public final boolean tryDodge() {
        if (this.body.state == 4 && this.moving) {
            this.knockedDown = true;
            this.horizontalSpeed = -24;
            this.body.currentSprite().setFrameSequence(IDLE_FRAMES);
            this.body.currentSprite().setRepeat(1);
            this.spriteManager.track(this.body);
            this.effectPlayer.play(6);
            this.attackQueued = false;
            return true;
        }
        return false;
    }

    /**
     * Returns the hero to a fresh start: timers stopped, flags and speeds cleared, hp 5, the
     * static combo 0, idle at the stage start facing 1.
     */
    public final void reset() {
        this.stateTimer.stop();
        this.hitFlashTimer.stop();
        this.chargeTimer.stop();
        this.blinkTimer.stop();
        this.effectPlayer.stop();
        this.chargeEffects[0].reset();
        this.chargeEffects[1].reset();
        this.chargeEffects[2].reset();
        this.verticalSpeed = 5;
        this.recoilTimer = 0;
        this.fallCounter = 0;
        this.horizontalSpeed = 0;
        this.needsRefresh = true;
        this.knockedDown = false;
        this.facingLeft = false;
        this.moving = false;
        this.attackQueued = false;
        this.hitFlashing = false;
        this.skillDone = false;
        this.chargeTime = 0;
        this.attackCooldown.reset();
        this.hp = 5;
        this.lastHitFrame = -1;
        combo = 0;
        this.blinkCounter = 0;
        this.visible = true;
        this.resetToIdle();
        this.body.setFacing(1);
        this.body.setPosition(this.stageInfo.startX,
                this.stageInfo.startY - this.body.currentSprite().getHeight());
    }

    /**
     * Starts a run (state 1) at 5 px per tick, toward negative x with facing 0 when toLeft, else
     * toward positive x with facing 1, and restarts the sprint count.
     */
    private void jump(boolean toLeft) {
        if (toLeft) {
            this.verticalSpeed = -5;
            this.body.setFacing(0);
        } else {
            this.verticalSpeed = 5;
            this.body.setFacing(1);
        }
        this.attackCooldown.reset();
        this.body.setState(1);
        this.spriteManager.track(this.body);
        this.effectPlayer.play(1);
        this.idleCounter = 0;
    }

    /**
     * Launches an airborne rise at -12 with no air steering and the one-shot IDLE_FRAMES.
     */
    private void fallDown() {
        this.dragSpeed = 0;
        this.horizontalSpeed = -12;
        this.effectPlayer.play(4);
        this.body.setState(4);
        this.body.currentSprite().setFrameSequence(IDLE_FRAMES);
        this.body.currentSprite().setRepeat(1);
        this.knockedDown = false;
    }

    /**
     * Standing state; needsRefresh makes the next update re-check the ground.
     */
    public final void resetToIdle() {
        this.body.setState(0);
        this.needsRefresh = true;
        this.spriteManager.track(this.body);
    }

    /**
     * Begins the ground combo, resetting both timers so no charge follows, and clearing
     * lastHitFrame so the first active frame can hit.
     */
    private void startAttack() {
        this.stateTimer.reset();
        this.attackCooldown.reset();
        this.body.setState(3);
        this.effectPlayer.play(9);
        this.spriteManager.track(this.body);
        this.lastHitFrame = -1;
    }

    /**
     * Stores the given arrays as they are passed.
     */
    public final void setHitboxes(Rect[] hitboxes, boolean[] hitFlags) {
        this.hitboxes = hitboxes;
        this.hitFlags = hitFlags;
    }

    /**
     * Safe before any listener is added, since the vector is created lazily.
     */
    public final void clearListeners() {
        if (this.listeners != null) {
            this.listeners.removeAllElements();
        }
    }

    public final void addListener(Rect listener) {
        if (this.listeners == null) {
            this.listeners = new Vector<Rect>();
        }
        this.listeners.addElement(listener);
    }

    /**
     * Pickup pose: state 12 facing 1 until itemGetTimer runs out in update.
     */
    public final void collectItem() {
        this.body.setState(12);
        this.body.setFacing(1);
        this.effectPlayer.play(9);
        this.battle.game.playSound("get-item", true, 1);
        this.itemGetTimer.start();
        this.itemGetEffect.restart();
        this.spriteManager.track(this.body);
    }

    /**
     * paint then skips the body, flash, pickup and gain effects.
     */
    public final void setVisible(boolean visible) {
        this.visible = false;
    }

    /**
     * Starts the special skill: fixes mirrored from facing, sets the battle's cutscene (update
     * then sees no keys), stops the enemies, starts the boss animation if there is one, and plays
     * the windup once in state 8, phase 0.
     */
    private void resetSkill() {
        this.mirrored = this.body.facing != 0;
        this.battle.cutscene = true;
        this.battle.enemyManager.stop();
        SkillBox bossManager;
        if ((bossManager = this.battle.bossManager).animation != null) {
            bossManager.animation.start();
        }
        this.skillHitbox.x = -2000;
        this.effectPlayer.play(9);
        this.body.setState(8);
        this.battle.game.playSound("phase0", false, 1);
        BattleHero self = this;
        self.skillPhase = 0;
        self.skillActive = false;
        self.body.currentSprite().setFrameSequence(self.deadFrames);
        self.body.currentSprite().setRepeat(1);
        self.spriteManager.track(self.body);
    }

    /**
     * Phase 4 with the slower 150 ms sequence; with stopAnim set it begins at position 8, past
     * most of the slide frames.
     */
    private void startGrab() {
        this.skillPhase = 4;
        this.body.switchState(8);
        this.body.currentSprite().setFrameSequence(this.hurtFrames0);
        this.body.currentSprite().setDuration(150);
        this.body.currentSprite().setRepeat(1);
        if (this.stopAnim) {
            this.body.currentSprite().setFrame(8);
        }
        this.spriteManager.track(this.body);
    }

    /**
     * Turns off the dark overlay, starts its fade with delay 1, and returns to idle.
     */
    private void endSkill() {
        Hazard hazard;
        (hazard = this.battle.blackBox).active = false;
        hazard.fade.setDelay(1);
        hazard.fade.start();
        this.resetToIdle();
    }

    /**
     * Sets a 20-tick recoil in the direction left by the last startRecoil; on the ground that
     * pushes 10, 9, 9, 8 px and so on.
     */
    public final void applyHitStun(int frames) {
        this.recoilTimer = 20;
    }
}
