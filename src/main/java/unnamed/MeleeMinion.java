package unnamed;

/**
 * A goblin with a club: it walks toward the hero once the hero comes within its range, keeping
 * to its floor, and strikes when close; its strike reaches a hero within the club's reach.
 */
public final class MeleeMinion extends Enemy {
    /**
     * There is one box for each of the two states, walk (0) and attack (1).
     */
    private static final Rect[] BOXES = {new Rect(8, 6, 16, 26), new Rect(8, 6, 16, 26)};
    private static final int REACH = 20;

    public MeleeMinion(BattleScene battle, int hp, int range, int x, int y) {
        super(battle, new Animation(2, BOXES), hp, range, 1);
        animation.animations = new AnimatedSprite[] {battle.loadSprite("/battle/goblin-melee-walk.png"),
                battle.loadSprite("/battle/goblin-melee-attack.png")};
        animation.mapStateRepeat(1, 1, 1);
        spawnX = x;
        spawnY = y;
        resetState();
    }

    private int distance() {
        return target.x - animation.x;
    }

    public final void decide() {
        // When the attack sprite ends, the goblin walks again and the charge timer restarts, so
        // the next strike waits for it.
        if (animation.state == 1 && !animation.currentSprite().isActive()) {
            animation.setState(0);
            chargeTimer.restart();
        }
        int distance = distance();
        // This fires only while the hero is within range on the side the goblin is not facing.
        // Facing 0 is left, as the step and the strike box show.
        if (animation.state == 0 && Math.abs(distance) < range && (distance < 0) != (animation.facing == 0)) {
            startAttack();
        }
        // The goblin strikes only within REACH and once the charge timer has stopped.
        if (animation.state == 0 && Math.abs(distance) < REACH && !chargeTimer.isRunning()) {
            animation.setState(1);
        }
    }

    public final void updateAi(long delta) {
        if (!recover(delta)) {
            if (chargeTimer.update(delta)) {
                chargeTimer.stop();
            }
            int distance = distance();
            // It walks only between REACH and range, so it halts when close enough to strike.
            if (animation.state == 0 && Math.abs(distance) < range && Math.abs(distance) >= REACH && isSolid(1, footX)
                    && !isSolid(-1, footX)) {
                animation.x += animation.facing == 0 ? -1 : 1;
            }
            // The hit counts only in the attack state, against a living hero.
            attacking = animation.state == 1 && battle.player.hp > 0 && strike().intersects(battle.player.body.getBounds());
        }
        animation.update(delta);
    }

    /** Its body and the reach of its club before it. */
    private Rect strike() {
        Rect box = animation.getBounds();
        // The body is widened by REACH toward the facing side. For example, a 16-wide body gives a
        // 36-wide strike, shifted 20 left when facing 0.
        Rect strike = new Rect(box.x, box.y, box.width + REACH, box.height);
        if (animation.facing == 0) {
            strike.x -= REACH;
        }
        return strike;
    }
}
