package unnamed;

/**
 * A goblin with a club: it walks toward the hero once the hero comes within its range, keeping
 * to its floor, and strikes when close; a hero touched by a strike takes its damage.
 */
public final class MeleeMinion extends Enemy {
    private static final Rect[] BOXES = {new Rect(8, 6, 16, 26), new Rect(8, 6, 16, 26)};
    private static final int REACH = 20;

    public MeleeMinion(BattleScene battle, int hp, int range, int x, int y) {
        super(battle, new Animation(2, BOXES), hp, range, 1);
        animation.animations = new AnimatedSprite[] {battle.loadSprite("/battle/goblin-melee-walk.png"),
                battle.loadSprite("/battle/goblin-melee-attack.png")};
        animation.mapState(0, 0);
        animation.mapStateRepeat(1, 1, 1);
        spawnX = x;
        spawnY = y;
        resetState();
    }

    private int distance() {
        return target.x - animation.x;
    }

    protected final void decide() {
        if (animation.state == 1 && !animation.currentSprite().isActive()) {
            animation.setState(0);
            chargeTimer.restart();
        }
        int distance = distance();
        if (animation.state == 0 && Math.abs(distance) < REACH && !chargeTimer.isRunning()) {
            animation.setFacing(distance < 0 ? 0 : 1);
            animation.setState(1);
        }
    }

    protected final void updateAi(long delta) {
        if (chargeTimer.update(delta)) {
            chargeTimer.stop();
        }
        int distance = distance();
        if (animation.state == 0 && Math.abs(distance) < range && Math.abs(distance) >= REACH) {
            int step = distance < 0 ? -1 : 1;
            animation.setFacing(step < 0 ? 0 : 1);
            if (floorAhead(step)) {
                animation.x += step;
            }
        }
        BattleHero player = battle.player;
        if (animation.state == 1 && player.blinkCounter <= 0 && player.hp > 0 && strike().intersects(player.body.getBounds())) {
            player.takeDamage(damage, distance > 0);
        }
    }

    /** Its body and the reach of its club before it. */
    private Rect strike() {
        Rect box = animation.getBounds();
        Rect strike = new Rect(box.x, box.y, box.width + REACH, box.height);
        if (animation.facing == 0) {
            strike.x -= REACH;
        }
        return strike;
    }

    /** True when the floor goes on and no wall stands one step ahead. */
    private boolean floorAhead(int step) {
        Rect box = animation.getBounds();
        int edge = step < 0 ? box.x - 1 : box.x + box.width;
        int[][] types = battle.stage.tileTypes;
        int column = edge / 11;
        int feetRow = (box.y + box.height) / 11;
        int bodyRow = (box.y + box.height - 1) / 11;
        if (edge < 0 || column >= battle.stage.columns || feetRow >= types.length) {
            return false;
        }
        return types[feetRow][column] != Level.TYPE_NONE && types[bodyRow][column] != Level.TYPE_SOLID;
    }
}
