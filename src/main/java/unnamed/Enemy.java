package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy of the level: it stands at its spawn point (x, its foot line y), decides and acts
 * each frame unless it is stunned or the hero's skill holds it, takes hits until its hp is gone,
 * then plays its death and stays down until the level is reset. Its target is the hero's body.
 */
public abstract class Enemy implements Controllable {
    public final BattleScene battle;
    public final Animation animation;
    public int hp;
    protected final int maxHp;
    protected final int range;
    protected final int damage;
    public boolean dead;
    /** Held still by the hero's skill. */
    public boolean disabled;
    public Animation target;
    /** Runs between two of its attacks. */
    public final Timer chargeTimer = new Timer(1000);
    protected int spawnX, spawnY;
    /** Frames it is still stunned for. */
    protected int stun;

    protected Enemy(BattleScene battle, Animation animation, int hp, int range, int damage) {
        this.battle = battle;
        this.animation = animation;
        this.maxHp = hp;
        this.range = range;
        this.damage = damage;
    }

    protected abstract void decide();

    protected abstract void updateAi(long delta);

    public final int getX2() {
        return animation.x;
    }

    public final int getY2() {
        return animation.y;
    }

    public final void moveTo(int x, int y) {
        animation.moveTo(x, y);
    }

    /** A hit pushes it back from the hero and stuns it; the last one beats it. */
    public final void takeDamage(int damage) {
        if (dead) {
            return;
        }
        hp -= damage;
        stun = 8;
        if (hp <= 0) {
            dead = true;
            battle.enemyManager.drop(animation.x + animation.currentSprite().getWidth() / 2,
                    animation.y + animation.currentSprite().getHeight());
        }
    }

    public final void applyHitStun(int frames) {
        stun = frames;
    }

    public void update(long delta) {
        if (dead) {
            return;
        }
        if (stun > 0) {
            stun--;
        } else if (!disabled) {
            decide();
            updateAi(delta);
        }
        animation.update(delta);
    }

    /** Back at its spawn point with its hp, standing. */
    public void resetState() {
        hp = maxHp;
        dead = false;
        disabled = false;
        stun = 0;
        animation.setState(0);
        animation.setPosition(spawnX, spawnY - animation.currentSprite().getHeight());
    }

    public void paint(Graphics g) {
        if (!dead) {
            battle.tiledMap.track(this);
            animation.paint(g);
        }
    }

    /** Nothing of it runs by time. */
    public final void resume() {
    }
}
