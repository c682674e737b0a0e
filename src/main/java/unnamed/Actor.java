package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something placed in a level. Built on an Animation, it is a body that moves over the stage's
 * tiles: solid tiles stop it from every side; one-way and roof tiles, and whatever else the stage
 * holds up (its floating platforms), hold it up when its feet come down on them; it keeps inside
 * the map's width, and below the map it falls freely. Built on
 * a single sprite, it is a thing at a world position with a timer of its own. Tiles are 11
 * pixels.
 */
public abstract class Actor {
    private static final int TILE = 11;

    public Animation body;
    public StageInfo stageInfo;
    private int mapWidth;

    public AnimatedSprite sprite;
    public Timer timer;
    public int x, y;
    public BattleScene battle;

    public Actor(Animation body, StageInfo stageInfo, int mapWidth, int mapHeight) {
        this.body = body;
        this.stageInfo = stageInfo;
        this.mapWidth = mapWidth;
    }

    public Actor(AnimatedSprite sprite) {
        this.sprite = sprite;
        // A sprite actor gets an 8000 ms timer.
        this.timer = new Timer(8000);
    }

    /** Shows it in the level with its feet at a world position, its timer started. */
    public final void place(BattleScene battle, int x, int feetY) {
        this.battle = battle;
        this.x = x;
        // y is the sprite's top edge, so the feet land on feetY.
        this.y = feetY - sprite.getHeight();
        sprite.setVisible(true);
        timer.restart();
    }

    /** Draws the sprite where the camera puts its world position. */
    public void paint(Graphics g) {
        sprite.setPosition(x - battle.tiledMap.getOffsetX(), y - battle.tiledMap.getOffsetY());
        sprite.paint(g);
    }

    private int typeAt(int px, int py) {
        // Integer division rounds toward zero (-5 / 11 is 0), so the explicit negative checks are
        // what keep the area off the map empty. Past the last row the area is empty too, so the
        // body falls freely below the map.
        int row = py / TILE;
        int column = px / TILE;
        if (px < 0 || py < 0 || row >= stageInfo.tileTypes.length || column >= stageInfo.tileTypes[row].length) {
            return Level.TYPE_NONE;
        }
        return stageInfo.tileTypes[row][column];
    }

    /** True when a tile of the row under py, across the box's width, is of a blocking type. */
    private boolean rowBlocks(Rect box, int py, boolean standing) {
        // Samples one point per tile across the width, and the last point is clamped to the right
        // edge. For example, x 5 and width 20 test px 5, 16 and 24, which covers columns 0, 1 and
        // 2.
        for (int px = box.x; px < box.x + box.width + TILE - 1; px += TILE) {
            int type = typeAt(Math.min(px, box.x + box.width - 1), py);
            // && binds tighter than ||: a solid tile always blocks, and when standing, any tile
            // that is not empty blocks.
            if (type == Level.TYPE_SOLID || standing && type != Level.TYPE_NONE) {
                return true;
            }
        }
        return false;
    }

    /** Moves sideways up to dx pixels; returns how far it moved. */
    public final int moveX(int dx) {
        // A dx of 0 returns 0 at once.
        int step = dx > 0 ? 1 : -1;
        int moved = 0;
        while (moved != dx) {
            Rect box = body.getBounds();
            // This is the pixel column just outside the box on the side it moves toward.
            int edge = step > 0 ? box.x + box.width : box.x - 1;
            // The body moves one pixel at a time, so it stops flush against the map's side or a
            // solid column.
            if (edge < 0 || edge >= mapWidth || columnBlocks(box, edge)) {
                break;
            }
            body.x += step;
            moved += step;
        }
        return moved;
    }

    private boolean columnBlocks(Rect box, int px) {
        for (int py = box.y; py < box.y + box.height + TILE - 1; py += TILE) {
            if (typeAt(px, Math.min(py, box.y + box.height - 1)) == Level.TYPE_SOLID) {
                return true;
            }
        }
        return false;
    }

    /** Moves up (negative) or down up to dy pixels; returns how far it moved, with its sign. */
    public final int moveY(int dy) {
        int step = dy > 0 ? 1 : -1;
        int moved = 0;
        while (moved != dy) {
            Rect box = body.getBounds();
            if (step > 0) {
                int feet = box.y + box.height;
                // Only solid tiles block unless the feet sit exactly on a tile's top edge. A
                // one-way tile therefore holds only a body coming down onto it, never one passing
                // through.
                if (rowBlocks(box, feet, feet % TILE == 0) || stageInfo.holdsUp(box, feet)) {
                    break;
                }
            } else if (box.y % TILE == 0 && rowBlocks(box, box.y - 1, false)) {
                break;
            }
            body.y += step;
            moved += step;
        }
        return moved;
    }

    /** How far the body could fall, up to depth pixels; it does not move. */
    public final int checkGround(int depth) {
        int y = body.y;
        int fall = moveY(depth);
        // moveY changes only body.y, so restoring y undoes the trial move completely.
        body.y = y;
        return fall;
    }

    /**
     * Keeps the body's box inside the map's width, and lifts it out of a solid floor it sank
     * into (its box is another for each state).
     */
    public final void syncPosition() {
        // getBounds hands back one shared Rect refreshed on every call, so box changes whenever
        // getBounds is called again.
        Rect box = body.getBounds();
        if (box.x < 0) {
            body.x -= box.x;
        } else if (box.x + box.width > mapWidth) {
            body.x -= box.x + box.width - mapWidth;
        }
        // The lift is at most TILE pixels, one pixel per step.
        for (int lift = 0; lift < TILE && rowBlocks(body.getBounds(), box.y + box.height - 1 - lift, false); lift++) {
            body.y--;
        }
        // A platform that rose under the feet lifts the body with it.
        for (int lift = 1; lift < 4; lift++) {
            Rect feet = body.getBounds();
            if (stageInfo.holdsUp(feet, feet.y + feet.height - lift)) {
                body.y -= lift;
                break;
            }
        }
    }
}
