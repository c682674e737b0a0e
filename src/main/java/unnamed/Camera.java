package unnamed;

/**
 * The view over the level: it follows the player inside the room the player is in and the map,
 * keeping the player at the mode's screen x, and shakes for a while when asked. Its offset turns
 * world positions into screen positions.
 */
public final class Camera {
    /** Screen x the player is kept at: centred, or further right to show what chases from behind. */
    public static final int MODE_FAR = 120;
    public static final int MODE_MID = 140;
    public static final int MODE_CLOSE = 160;
    public static final int SHAKE = 0;
    public static final int SHAKE_SIDE = 1;
    public static final int SHAKE_DOWN = 2;

    public int mode = MODE_FAR;
    /** The least offsets the room allows. */
    public int minX, minY;

    private final BattleScene battle;
    private final Level level;
    private BattleHero player;
    private int offsetX, offsetY;
    private int maxX, maxY;
    private final Timer modeTimer = new Timer(0);
    private final Timer shakeTimer = new Timer(0);
    private int shakeType;
    private int shakeStep;

    public Camera(BattleScene battle) {
        this.battle = battle;
        this.level = battle.stage;
        // Both timers start stopped, so there is no mode change and no shake until one is asked
        // for.
        modeTimer.stop();
        shakeTimer.stop();
    }

    public final void setPlayer(BattleHero player) {
        this.player = player;
    }

    /** Keeps the player at the mode's screen x and in the lower half, inside the room and map. */
    public final void followPlayer() {
        Rect box = player.body.getBounds();
        minX = level.rooms[level.roomIndex].left;
        // A room narrower than the screen keeps the view pinned to its left edge.
        maxX = Math.max(minX, level.rooms[level.roomIndex].right - battle.game.getWidth());
        minY = 0;
        maxY = Math.max(0, level.mapHeight - battle.game.getHeight());
        // The box's centre sits at the mode's screen x. For example, centre 300 with MODE_FAR
        // gives offset 180 before the clamp.
        offsetX = Math.max(minX, Math.min(maxX, box.x + box.width / 2 - mode));
        // The feet sit two thirds down the screen; on a screen 320 high that is y 213.
        offsetY = Math.max(minY, Math.min(maxY, box.y + box.height - battle.game.getHeight() * 2 / 3));
    }

    public final void update(long delta) {
        if (modeTimer.update(delta)) {
            modeTimer.stop();
            // A timed mode falls back to MODE_FAR when its timer fires.
            mode = MODE_FAR;
        }
        if (shakeTimer.update(delta)) {
            shakeTimer.stop();
        }
        // Counts frames. Bit 2 flips every two frames, so the jitter runs -3, -3, 3, 3.
        shakeStep++;
    }

    /** Uses the mode for the given milliseconds, then goes back to MODE_FAR. */
    public final void setMode(long duration, int mode) {
        this.mode = mode;
        modeTimer.setDelay(duration);
        modeTimer.restart();
    }

    /** Ends the mode in use: MODE_FAR for the given milliseconds. */
    public final void stop(long duration) {
        setMode(duration, MODE_FAR);
    }

    public final void shake(long duration, int type) {
        shakeType = type;
        shakeTimer.setDelay(duration);
        shakeTimer.restart();
    }

    private int jitter(boolean side) {
        // SHAKE moves both axes, SHAKE_SIDE only x and SHAKE_DOWN only y.
        if (!shakeTimer.isRunning() || (side ? shakeType == SHAKE_DOWN : shakeType == SHAKE_SIDE)) {
            return 0;
        }
        return (shakeStep & 2) == 0 ? -3 : 3;
    }

    public final int getOffsetX() {
        return offsetX + jitter(true);
    }

    public final int getOffsetY() {
        return offsetY + jitter(false);
    }

    /** Draws the body where its world position falls on screen. */
    public final void track(Controllable body) {
        // The world position comes from getX2 and getY2; only the drawn position changes.
        body.moveTo(body.getX2() - getOffsetX(), body.getY2() - getOffsetY());
    }

    public final void track(Drawable drawable) {
        drawable.setPosition(drawable.getX() - getOffsetX(), drawable.getY() - getOffsetY());
    }

    public final void reset() {
        shakeTimer.stop();
        followPlayer();
    }

    /** Frame time stands still while paused, so only the view is brought back to the player. */
    public final void resume() {
        followPlayer();
    }
}
