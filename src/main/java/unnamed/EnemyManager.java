package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level's items, one for each item object of the map (x, y, type: coin, pillow or bell):
 * each is picked up, or acts, when the hero touches it. It also runs the mana potions dropped by
 * beaten enemies.
 */
public final class EnemyManager {
    public final BobbingSprite[] items;
    /** The mana potions lying in the level. */
    public final Vector drops = new Vector();
    public final Vector effects = new Vector();
    private BattleScene battle;

    public EnemyManager(BattleScene battle) throws IOException {
        Vector data = battle.stage.itemData;
        items = new BobbingSprite[data.size()];
        for (int i = 0; i < items.length; i++) {
            TileSet item = (TileSet) data.elementAt(i);
            int x = item.getInt("x", 0), y = item.getInt("y", 0);
            String type = item.getAttribute("type");
            // Any type other than pillow or bell, including a missing one, becomes a coin.
            if ("pillow".equals(type)) {
                items[i] = new PillowAttack(x, y);
            } else if ("bell".equals(type)) {
                items[i] = new FixedItem(x, y);
            } else {
                items[i] = new CoinPickup(x, y);
            }
        }
    }

    /**
     * Must run before update, paint or drop, which all read the scene; the constructor does not
     * keep it.
     */
    public final void setBattleScene(BattleScene battle) {
        this.battle = battle;
        for (int i = 0; i < items.length; i++) {
            items[i].attach(battle);
        }
    }

    /** Drops a mana potion at a world position, where it lies until picked up. */
    public final void drop(int x, int y) {
        ManaPotion potion = new ManaPotion();
        potion.place(battle, x, y);
        drops.addElement(potion);
    }

    public final void update(long delta) {
        Rect box = battle.player.body.getBounds();
        for (int i = 0; i < items.length; i++) {
            items[i].update(delta);
            items[i].checkCollision(box);
        }
        // Walks backwards, so removing the current element leaves the potions still to visit in
        // place.
        for (int i = drops.size() - 1; i >= 0; i--) {
            ManaPotion potion = (ManaPotion) drops.elementAt(i);
            potion.sprite.update(delta);
            Rect spot = new Rect(potion.x, potion.y, potion.sprite.getWidth(), potion.sprite.getHeight());
            // A pickup wins over expiry in the same frame, because the timer is advanced only when
            // the potion is untouched.
            if (spot.intersects(box)) {
                potion.collect();
                potion.remove();
            } else if (potion.timer.update(delta)) {
                potion.remove();
            }
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < items.length; i++) {
            // The camera places each item on screen before it is drawn.
            battle.tiledMap.track(items[i]);
            items[i].paintSprite(g);
        }
    }

    /** The potions lie over everything but the hero. */
    public final void paintTop(Graphics g) {
        for (int i = drops.size() - 1; i >= 0; i--) {
            ((ManaPotion) drops.elementAt(i)).paint(g);
        }
    }

    /** Nothing of it runs by time. */
    public final void resume() {
    }
}
