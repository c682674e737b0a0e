package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The level's exit door, placed by the map's door object (x: the entrance, y: the floor it
 * stands on, height: in tiles, flipped: facing left). Closed it is drawn over the hero; once
 * opened (with the key's sound) the hero walks in front of it, and going through it ends the level
 * while it is ready.
 */
public final class Room implements Drawable {
    public int entranceX;
    public int floorY;
    public int tileCount;
    public boolean flipped;
    /** Not yet gone through. */
    public boolean ready = true;
    private boolean open;
    private final AnimatedSprite sprite;
    private final Rect bounds;

    private final BattleScene battle;

    public Room(BattleScene battle) throws IOException {
        this.battle = battle;
        // Only the first door object is used. A map with none makes firstElement throw
        // NoSuchElementException.
        TileSet door = (TileSet) battle.stage.doorData.firstElement();
        entranceX = door.getInt("x", 0);
        floorY = door.getInt("y", 0);
        tileCount = door.getInt("height", 4);
        // Only the exact value "true" flips the door. A missing attribute or any other value
        // leaves it unflipped.
        flipped = "true".equals(door.getAttribute("flipped"));
        sprite = new AnimatedSprite(Image.createImage("/battle/door.png"), 22, 44, 100);
        sprite.setTransform(flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        // The bounds are fixed here from the entrance and the floor. setPosition moves only the
        // drawing, never the box that isEntered tests.
        bounds = new Rect(getX(), getY(), sprite.getWidth(), sprite.getHeight());
    }

    public final void openDoor() {
        // The key sound plays only on the first opening. Later calls just set the open frame
        // again.
        if (!open) {
            battle.game.playEffect("key");
        }
        open = true;
        sprite.setFrame(1);
    }

    public final boolean isOpen() {
        return open;
    }

    /** True when the box reaches into the open doorway. */
    public final boolean isEntered(Rect box) {
        return open && ready && box.intersects(bounds);
    }

    public final int getX() {
        // The door is centred on the entrance. For example, a 22-pixel-wide frame with entrance
        // 100 gives 89.
        return entranceX - sprite.getWidth() / 2;
    }

    public final int getY() {
        // The door's bottom rests on the floor. For example, floor 200 with a 44-pixel-tall frame
        // gives 156.
        return floorY - sprite.getHeight();
    }

    public final void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    public final void paint(Graphics g) {
        // On each frame exactly one of paint and paintTop draws the door, chosen by open.
        if (open) {
            sprite.paint(g);
        }
    }

    public final void paintTop(Graphics g) {
        if (!open) {
            sprite.paint(g);
        }
    }
}
