package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The coins: one lying for each coin object of the map (x, y), and the ones thrown out in the
 * fights, which fly, fall onto the floor and vanish after a while. The hero picks a coin up by
 * touching it; a sparkle from the pool plays where it was.
 */
public final class MonsterManager {
    private static final int GRAVITY = 1;

    public final Vector items = new Vector();
    public final Vector effects = new Vector();
    public final ObjectPool pool = new ObjectPool(10) {
        public Object createObject() {
            return new Coin2();
        }
    };
    private final BattleScene battle;
    /** Speeds of the thrown coins, {x, y}, by coin. */
    private final Hashtable speeds = new Hashtable();

    public MonsterManager(BattleScene battle) {
        this.battle = battle;
        Vector data = battle.stage.coinData;
        for (int i = 0; i < data.size(); i++) {
            TileSet coin = (TileSet) data.elementAt(i);
            // Map coins have their timer stopped, so they never time out. Thrown coins keep theirs
            // and vanish when it fires.
            place(coin.getInt("x", 0), coin.getInt("y", 0)).timer.stop();
        }
    }

    private Coin place(int x, int y) {
        Coin coin = new Coin();
        coin.place(battle, x, y);
        coin.sprite.start();
        items.addElement(coin);
        return coin;
    }

    /** Throws a coin from a world position with a speed in pixels a frame. */
    public final void spawnProjectile(int x, int y, int speedX, int speedY) {
        // A coin keeps flying while it has an entry in speeds, and landing removes that entry.
        speeds.put(place(x, y), new int[] {speedX, speedY});
    }

    public final void update(long delta) {
        Rect box = battle.player.body.getBounds();
        // This walks from the end, so a coin dropped from items during the pass does not shift the
        // ones still to visit.
        for (int i = items.size() - 1; i >= 0; i--) {
            Coin coin = (Coin) items.elementAt(i);
            coin.sprite.update(delta);
            int[] speed = (int[]) speeds.get(coin);
            if (speed != null) {
                fly(coin, speed);
            }
            // Pickup is tested every frame, even while a coin is still flying.
            if (box.intersects(new Rect(coin.x, coin.y, coin.sprite.getWidth(), coin.sprite.getHeight()))) {
                coin.collect();
                coin.remove();
                speeds.remove(coin);
            } else if (coin.timer.update(delta)) {
                coin.remove();
                speeds.remove(coin);
            }
        }
        // The sparkles the coins took from the pool play until they end, then go back to it.
        effects.removeAllElements();
        Object[] sparkles = pool.getAllObjects();
        for (int i = 0; i < sparkles.length; i++) {
            Coin2 effect = (Coin2) sparkles[i];
            if (effect.coin.isVisible()) {
                effect.update(delta);
                // A sparkle that turns invisible during its update goes back to the pool at once
                // and is not painted.
                if (effect.coin.isVisible()) {
                    effects.addElement(effect);
                } else {
                    pool.release(effect);
                }
            }
        }
    }

    /** Moves a thrown coin; it stops on the first floor tile it falls onto. */
    private void fly(Coin coin, int[] speed) {
        // Horizontal motion is not tested against tiles.
        coin.x += speed[0];
        int feet = coin.y + coin.sprite.getHeight();
        // This is the row the feet reach after this step. For example, feet at 40 falling 5 reach
        // 45, which is row 4 (top 44); since 40 <= 44 the coin lands with its feet at 44.
        int row = (feet + speed[1]) / 11;
        int column = (coin.x + coin.sprite.getWidth() / 2) / 11;
        int[][] types = battle.stage.tileTypes;
        // A coin lands only while falling, on any typed tile, one-way and roof included. Feet
        // already below the tile's top fall on through.
        if (speed[1] > 0 && row >= 0 && row < types.length && column >= 0 && column < types[row].length
                && types[row][column] != Level.TYPE_NONE && feet <= row * 11) {
            coin.y = row * 11 - coin.sprite.getHeight();
            speeds.remove(coin);
            return;
        }
        coin.y += speed[1];
        // Gravity is added after the move, so it takes effect next frame.
        speed[1] += GRAVITY;
    }

    public final void paint(Graphics g) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ((Coin) items.elementAt(i)).paint(g);
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Coin2 effect = (Coin2) effects.elementAt(i);
            // Each sparkle is tracked to the map before it is painted.
            battle.tiledMap.track(effect);
            effect.paint(g);
        }
    }
}
