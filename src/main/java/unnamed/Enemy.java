package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An enemy of the level, standing at its spawn point (x, its foot line y). Each frame it decides
 * and acts unless the hero's skill holds it; a hit stuns it and knocks it back from the hero for
 * a while, after which an enemy without hp dies: its death plays, a mana potion drops, and it
 * stays down until the level is reset. Its target is the hero's body. Off the floor, it falls.
 */
public abstract class Enemy implements Controllable {
    /**
     * The most pixels an enemy falls in one update.
     */
    private static final int FALL = 4;

    public final BattleScene battle;
    public final Animation animation;
    public int hp;
    protected final int maxHp;
    protected final int range;
    protected final int damage;
    public boolean dead;
    /** Held still by the hero's skill. */
    public boolean disabled;
    public boolean stunned, knockedBack, alerted, grounded = true;
    /** Out of play: it stands where it is and does nothing (a boss's minion before it joins). */
    public boolean passive;
    /** Its strike reached the hero this frame; whoever runs it deals the damage. */
    public boolean attacking;
    /** Moved by a push this frame. */
    public boolean pushed;
    /** Held at zero while it is out of play. */
    public final Timer respawnTimer = new Timer(3000);
    public Animation target;
    /** Runs between two of its attacks. */
    public final Timer chargeTimer = new Timer(1000);
    protected final Timer hitTimer = new Timer(300);
    /** How often a walking enemy looks at the floor ahead. */
    protected final Timer attackTimer = new Timer(200);
    protected final Timer deathTimer = new Timer(600);
    protected final AnimatedSprite deathSprite;
    protected AnimatedSprite hitSprite;
    protected int spawnX, spawnY;
    /** The x just ahead of its feet. */
    protected int footX;

    protected Enemy(BattleScene battle, Animation animation, int hp, int range, int damage) {
        this.battle = battle;
        this.animation = animation;
        this.maxHp = hp;
        this.range = range;
        this.damage = damage;
        // Each enemy has its own death sprite, so several can die at the same time.
        this.deathSprite = new AnimatedSprite("/battle/enemies-out.png", 64, 41, 100, 1);
    }

    public abstract void decide();

    public abstract void updateAi(long delta);

    public final int getX2() {
        return animation.x;
    }

    public final int getY2() {
        return animation.y;
    }

    public final void moveTo(int x, int y) {
        animation.moveTo(x, y);
        if (hitSprite != null) {
            hitSprite.setPosition(x, y);
        }
    }

    public final void activate() {
        passive = false;
    }

    public final void deactivate() {
        passive = true;
    }

    /** Holds it still. */
    public final void stop() {
        disabled = true;
    }

    public final void setFacing(int facing) {
        animation.setFacing(facing);
    }

    /** Pushed sideways, along its floor. */
    public final void knockBack(int dx) {
        Rect box = animation.getBounds();
        // Tests the floor one pixel below the leading edge after the move. With no floor there it
        // stays put, so a push never carries it off a ledge.
        if (isSolid(1, dx > 0 ? box.x + box.width + dx : box.x + dx)) {
            animation.x += dx;
        }
        // Set even when blocked, so that update adds no push of its own this frame.
        pushed = true;
    }

    /** Not stunned by a hit. */
    public final boolean canAttack() {
        return !stunned && !knockedBack;
    }

    /** Turns it round. */
    public final void startAttack() {
        animation.setFacing(animation.facing == 0 ? 1 : 0);
    }

    /** Whether the tile at x, dy pixels below its feet, holds it up. */
    public final boolean isSolid(int dy, int x) {
        Rect box = animation.getBounds();
        // Tiles are 11 pixels square. With a foot line at 54 and dy 1, the row is 5; x 30 is
        // column 2.
        int row = (box.y + box.height + dy) / 11, column = x / 11;
        int[][] types = battle.stage.tileTypes;
        // Left of the map, above it, below it or past a row's end, nothing holds it up.
        return x >= 0 && row >= 0 && row < types.length && column < types[row].length && types[row][column] != Level.TYPE_NONE;
    }

    /** The gid of the tile right under its feet at x; 0 for none. */
    public final int tileAt(int x) {
        Rect box = animation.getBounds();
        int row = (box.y + box.height) / 11, column = x / 11;
        int[][] tiles = battle.stage.tiles;
        return x < 0 || row >= tiles.length || column >= tiles[row].length ? 0 : tiles[row][column];
    }

    /** How many of the depth pixels under its feet hold it up; 0 or less when it stands on none. */
    public final int heightAt(int depth) {
        // Scans down from the foot line at both bottom corners. The first solid dy gives depth
        // minus dy, so heightAt(1) is 1 on ground and 0 in the air.
        for (int dy = 0; dy < depth; dy++) {
            if (isSolid(dy, animation.getBounds().x) || isSolid(dy, animation.getBounds().x + animation.getBounds().width - 1)) {
                return depth - dy;
            }
        }
        return 0;
    }

    public final void takeDamage(int damage) {
        if (dead) {
            return;
        }
        // hp may go below zero here. Death waits for recover, after the stun ends.
        hp -= damage;
        stunned = knockedBack = true;
        // The delay is reset because applyHitStun may have left a different one.
        hitTimer.setDelay(300);
        hitTimer.restart();
    }

    public final void applyHitStun(int frames) {
        stunned = true;
        // frames is used as the timer's delay. This stuns without damage or knockback.
        hitTimer.setDelay(frames);
        hitTimer.restart();
    }

    /**
     * Ends a hit's stun once its time is up; an enemy without hp then dies. True while still
     * stunned.
     */
    protected final boolean recover(long delta) {
        // Stun and knockback end together. Only then is a beaten enemy marked dead, so its
        // knockback plays out first.
        if (hitTimer.update(delta)) {
            hitTimer.stop();
            stunned = knockedBack = false;
            if (hp <= 0) {
                dead = true;
                deathTimer.start();
                deathSprite.restart();
            }
        }
        return stunned;
    }

    public void update(long delta) {
        if (dead) {
            // A dead enemy only plays its death, and does nothing else until resetState.
            deathSprite.update(delta);
            if (deathTimer.update(delta)) {
                deathTimer.stop();
            }
            return;
        }
        if (disabled || passive) {
            return;
        }
        Rect box = animation.getBounds();
        // One pixel past its front edge: left of the box when facing 0, right otherwise.
        footX = animation.facing == 0 ? box.x - 1 : box.x + box.width;
        // A stunned enemy still runs updateAi, but makes no new decisions.
        if (!stunned) {
            decide();
        }
        updateAi(delta);
        // Unless something else pushed it this frame, a knocked-back enemy slides 2 pixels away
        // from its target each update.
        if (knockedBack && target != null && !pushed) {
            knockBack(target.x < animation.x ? 2 : -2);
        }
        // Cleared every update, so a push counts only for the frame it happened in.
        pushed = false;
        if (!grounded) {
            int fall = FALL;
            // Falls a pixel at a time, up to FALL pixels, and stops at the first floor under its
            // left edge.
            while (fall-- > 0 && !isSolid(0, animation.getBounds().x)) {
                animation.y++;
            }
            grounded = heightAt(1) > 0;
        }
        // dead can only be true here if it died during this update, since a dead enemy returns at
        // the top. So the potion drops at most once per death.
        if (dead) {
            // Drops at the middle of its feet, in world coordinates.
            battle.itemManager.drop(animation.x + animation.currentSprite().getWidth() / 2,
                    animation.y + animation.currentSprite().getHeight());
        }
    }

    /** Back at its spawn point with its hp, standing. */
    public void resetState() {
        hp = maxHp;
        dead = disabled = stunned = knockedBack = attacking = pushed = false;
        grounded = true;
        // Stops leftover hit and death timers, so a reset enemy neither dies late nor plays a late
        // death.
        hitTimer.stop();
        attackTimer.restart();
        deathTimer.stop();
        animation.setState(0);
        // spawnY is the foot line, so the top goes one frame height above it.
        animation.setPosition(spawnX, spawnY - animation.currentSprite().getHeight());
    }

    public void paint(Graphics g) {
        // The camera places it on screen before anything is drawn.
        battle.tiledMap.track(this);
        if (dead) {
            // The death shows only while its timer runs. After that, a dead enemy draws nothing.
            if (deathTimer.isRunning()) {
                deathSprite.setPosition(animation.currentSprite().getX(), animation.currentSprite().getY());
                deathSprite.paint(g);
            }
        } else if (stunned && hitSprite != null) {
            hitSprite.setTransform(animation.facing == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
            hitSprite.paint(g);
        } else {
            animation.paint(g);
        }
    }

    /** Nothing of it runs by time. */
    public final void resume() {
    }
}
