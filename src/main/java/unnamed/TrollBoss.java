/*
 * Runs as a three-state actor (walk, swing, down) on one Animation. update steers it by the
 * horizontal gap between its centre and the hero's, and a 1.5 s timer paces the swings while it is
 * within reach. A separate swing-effect sprite deals the damage and is drawn by paintTop. takeHit
 * applies the hero's blows and switches to the down state at zero hp, after which update only
 * plays the animation until finish opens the door.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Level 2's troll: it stomps toward the hero and swings its club when close; a swing that reaches
 * the hero hurts. Hit while it stands or walks, it flashes and loses hp; beaten, it falls, and
 * once its defeat dialogue is read it opens the door on.
 */
public final class TrollBoss extends ActorBase {
    private static final int WALK = 0, SWING = 1, DOWN = 2;
    private static final int REACH = 30;
    /**
     * One hit box per state in WALK, SWING, DOWN order; the down box starts 20 pixels lower and is
     * 20 shorter.
     */
    private static final Rect[] BOXES = {new Rect(14, 10, 36, 54), new Rect(14, 10, 36, 54), new Rect(14, 30, 36, 34)};

    private final BattleScene battle;
    private final int spawnX, spawnY;
    private final Timer swingTimer = new Timer(1500);
    private final AnimatedSprite swingEffect;

    public TrollBoss(BattleScene battle, int x, int y) {
        super(new Animation(3, BOXES), battle.stage, battle.stage.tileTypes, battle.stage.tiles);
        this.battle = battle;
        this.spawnX = x;
        this.spawnY = y;
        animation.animations = new AnimatedSprite[] {battle.loadSprite("/battle/boss1/stand.png"),
                battle.loadSprite("/battle/boss1/attack.png"), battle.loadSprite("/battle/boss1/dead.png")};
        // update leaves SWING only once its sprite stops being active, so swing and down are
        // mapped to a single repeat.
        animation.mapStateRepeat(SWING, SWING, 1);
        animation.mapStateRepeat(DOWN, DOWN, 1);
        swingEffect = new AnimatedSprite("/battle/boss1/effect-attack-2.png", 79, 58, 100, 1);
        reset();
    }

    public final void reset() {
        hp = 20;
        finished = false;
        hitFlash = false;
        animation.setFacing(0);
        animation.setState(WALK);
        // spawnY is the floor, so the body is raised by its sprite height to stand on it.
        animation.setPosition(spawnX, spawnY - animation.currentSprite().getHeight());
        // Restarting makes a fresh fight wait a whole period before the first swing.
        swingTimer.restart();
        swingEffect.reset();
        swingEffect.setVisible(false);
    }

    private int gap() {
        Rect hero = battle.player.body.getBounds(), body = animation.getBounds();
        // Positive when the hero is to the right. For example, a hero centre of 200 and a troll
        // centre of 170 give 30, which is within REACH, so the troll stops walking.
        return hero.x + hero.width / 2 - (body.x + body.width / 2);
    }

    public final void update(long delta) {
        super.update(delta);
        if (finished || hp <= 0) {
            animation.update(delta);
            return;
        }
        int gap = gap();
        if (animation.state == WALK) {
            // Facing 0 is toward a negative gap, the left; the swing effect is mirrored for it.
            animation.setFacing(gap < 0 ? 0 : 1);
            if (Math.abs(gap) > REACH) {
                // It moves one pixel per frame, however long the frame took.
                animation.x += gap < 0 ? -1 : 1;
            } else if (swingTimer.update(delta)) {
                animation.setState(SWING);
                swingEffect.setTransform(animation.facing == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                swingEffect.setVisible(true);
                swingEffect.restart();
            }
        } else if (!animation.currentSprite().isActive()) {
            animation.setState(WALK);
        }
        swingEffect.update(delta);
        // The swing hurts within 50 pixels, 20 more than the walking reach. The blink check keeps
        // one swing from hitting on every frame of the effect.
        if (swingEffect.isActive() && Math.abs(gap) <= REACH + 20 && battle.player.blinkCounter <= 0 && battle.player.hp > 0) {
            battle.player.takeDamage(2, gap > 0);
        } else if (!swingEffect.isActive()) {
            swingEffect.setVisible(false);
        }
        battle.tiledMap.track(animation);
        animation.update(delta);
    }

    /** The hero's blow lands on its body, unless it is swinging. */
    final boolean takeHit(int damage) {
        // A swinging troll takes no blow, and the blow must overlap the hero's sprite at pixel
        // level.
        if (finished || hp <= 0 || animation.state == SWING
                || !animation.currentSprite().collidesWith(battle.player.body.currentSprite(), true)) {
            return false;
        }
        super.takeHit(damage);
        hp -= damage;
        battle.player.effectPlayer.hitAt(animation.x + animation.currentSprite().getWidth() / 2,
                animation.y + animation.currentSprite().getHeight() / 2);
        battle.hud.registerHit();
        if (hp <= 0) {
            animation.setState(DOWN);
            // SkillBox marks the boss beaten once hp is at zero and the down sprite has played
            // out.
            battle.cutscene = true;
        }
        return true;
    }

    /** Beaten: the door on opens. */
    public final void finish() {
        battle.door.openDoor();
        release();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        battle.tiledMap.track(animation);
        animation.paint(g);
    }

    public final void paintTop(Graphics g) {
        // The effect sits 50 pixels left of the body when facing left, otherwise 30 right, and 8
        // pixels down.
        swingEffect.setPosition(animation.currentSprite().getX() + (animation.facing == 0 ? -50 : 30), animation.currentSprite().getY() + 8);
        swingEffect.paint(g);
    }
}
