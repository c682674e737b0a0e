package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level's boss, run by the boss manager (SkillBox).
 */
public abstract class ActorBase {
    /** Ends the fight once its defeat dialogue has been read. */
    public abstract void finish();

    public abstract void update(long delta);

    public abstract void paint(Graphics g);
}
