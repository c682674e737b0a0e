package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A body of several animated sprites, one shown at a time by state. Each state maps to a sprite
 * (by default the sprite of its own number),
 * with the repeat and frame sequence it plays, and has its own collision box inside the frame. The
 * sprites face right; facing 0 (left) mirrors them and their boxes. The box is the body in the
 * world: a new state or facing keeps its left edge and its feet where they were.
 */
public class Animation implements Controllable {
    public AnimatedSprite[] animations;
    public int currentIndex;
    /** -1 before its first state. */
    public int state = -1;
    public int facing = 1;
    /** World position of the frame's top-left corner. */
    public int x, y;

    private final Rect[] boxes;
    private final int[] spriteIndex;
    private final int[] repeats;
    private final int[][] sequences;
    private final Rect bounds = new Rect();

    public Animation(int states, Rect[] boxes) {
        this.boxes = boxes;
        this.spriteIndex = new int[states];
        this.repeats = new int[states];
        this.sequences = new int[states][];
        for (int i = 0; i < states; i++) {
            // By default each state shows the sprite of its own number.
            spriteIndex[i] = i;
        }
    }

    /** The state shows that sprite, looping. */
    public final void mapState(int state, int sprite) {
        mapStateRepeat(state, sprite, 0);
    }

    public final void mapStateRepeat(int state, int sprite, int repeat) {
        spriteIndex[state] = sprite;
        repeats[state] = repeat;
    }

    /** The state shows that sprite once with its own frame sequence. */
    public final void mapStateSequence(int state, int sprite, int[] sequence) {
        mapStateRepeat(state, sprite, 1);
        sequences[state] = sequence;
    }

    private void keepBox(int left, int feet) {
        Rect box = getBounds();
        // Moves the frame so the current box's left edge and feet land on the given values. This
        // is needed because every state and facing has its own box inside the frame.
        x += left - box.x;
        y += feet - box.y - box.height;
    }

    /** Shows the state's sprite from its first frame, running; the state it is in already is kept. */
    public final void setState(int state) {
        if (state == this.state) {
            return;
        }
        show(state, state);
    }

    /** Shows that state's sprite from its first frame, running, and stays in the state it is in. */
    public final void switchState(int state) {
        // The box, offsets and later setState checks all follow the kept state, not the one that
        // is shown.
        show(state, this.state);
    }

    private void show(int shown, int state) {
        int left = 0, feet = 0;
        // Before the first state there is no box to keep, so the position stays as it was set.
        if (this.state >= 0) {
            Rect box = getBounds();
            left = box.x;
            feet = box.y + box.height;
        }
        // The old state is taken before it changes; it decides whether the box is kept.
        int from = this.state;
        this.state = state;
        currentIndex = spriteIndex[shown];
        AnimatedSprite sprite = currentSprite();
        if (sequences[shown] != null) {
            sprite.setFrameSequence(sequences[shown]);
        }
        sprite.setRepeat(repeats[shown]);
        sprite.setTransform(facing == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        sprite.restart();
        if (from >= 0) {
            keepBox(left, feet);
        }
    }

    public final void setFacing(int facing) {
        // Before the first state only the facing is stored, since boxes[-1] does not exist.
        if (state < 0) {
            this.facing = facing;
            return;
        }
        Rect box = getBounds();
        int left = box.x, feet = box.y + box.height;
        this.facing = facing;
        currentSprite().setTransform(facing == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        keepBox(left, feet);
    }

    public final AnimatedSprite currentSprite() {
        return animations[currentIndex];
    }

    public final void update(long delta) {
        currentSprite().update(delta);
    }

    public final void paint(Graphics g) {
        currentSprite().paint(g);
    }

    public final void start() {
        currentSprite().start();
    }

    public final void stop() {
        currentSprite().stop();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX2() {
        return x;
    }

    public final int getY2() {
        return y;
    }

    /** Draws every sprite of the body at that screen position. */
    public void moveTo(int x, int y) {
        // These are screen coordinates; the world position x, y is left unchanged.
        for (int i = animations.length - 1; i >= 0; i--) {
            animations[i].setPosition(x, y);
        }
    }

    /** The state's box inside the frame, from the left edge as the frame is shown. */
    public final int offsetX() {
        Rect box = boxes[state];
        // Mirrored, the box is measured from the frame's right side. A frame 40 wide with box x 5
        // and width 20 gives an offset of 15.
        return facing == 0 ? currentSprite().getWidth() - box.x - box.width : box.x;
    }

    public final int offsetY() {
        return boxes[state].y;
    }

    /** The state's box in the world. */
    public final Rect getBounds() {
        // This returns one shared Rect; copy its fields to keep them across another getBounds
        // call.
        bounds.x = x + offsetX();
        bounds.y = y + offsetY();
        bounds.width = boxes[state].width;
        bounds.height = boxes[state].height;
        return bounds;
    }
}
