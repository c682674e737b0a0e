/*
 * Checks the level's objects on scenes built by loadLevel: pickups, bells and candy rain, the
 * door, traps, platforms, the checkpoint, enemies, the landslide and object pools. level builds a
 * scene and runs one frame. frames steps a scene by fixed 40 ms updates, each followed by a paint
 * to an offscreen image. stand moves the hero and gives the level ten frames to react. Tests set
 * hero fields and call key handlers on the scene directly, and read private state by reflection
 * through field. BossFightTest calls these helpers after running host, which creates the screen
 * they paint to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obtalia.Emulator;
import com.obtalia.Monster;

/** The level's objects, on a scene built as the game builds it and run frame by frame. */
public class LevelObjectsTest {
    static Graphics screen;

    @BeforeClass
    public static void host() throws Exception {
        Emulator.clearRecords();
        Emulator.start();
        // A 240x320 offscreen image gives frames a Graphics, so the scene's paint code runs as it
        // would on screen.
        screen = Image.createImage(240, 320).getGraphics();
    }

    static BattleScene level(int number) throws Exception {
        BattleScene battle = new BattleScene(Monster.engine, number);
        battle.loadLevel();
        // One frame runs before the scene is returned, so every test starts one update past
        // loading.
        frames(battle, 1);
        return battle;
    }

    static void frames(BattleScene battle, int count) {
        for (int i = 0; i < count; i++) {
            // At a fixed 40 ms per frame, 25 frames make one second of play.
            battle.update(40);
            battle.paint(screen);
        }
    }

    static void stand(BattleScene battle, int x) {
        battle.player.body.x = x;
        // Ten frames, 400 ms, give pickups, traps and enemies time to act on the hero.
        frames(battle, 10);
    }

    /** The hero's fire key, pressed and let go as a tap. */
    static void tapFire(BattleScene battle) {
        // Press and release use the same game action and key code -5, the fire code of the
        // emulator's default device.
        battle.keyPressed(Canvas.FIRE, -5);
        battle.keyReleased(Canvas.FIRE, -5);
    }

    /** Some seconds into the level the hero taps fire at each bell until it rings. */
    static void ringBells(BattleScene battle) {
        tapFire(battle);
        // 150 frames at 40 ms each are six seconds.
        frames(battle, 150);
        BobbingSprite[] items = battle.itemManager.items;
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof FixedItem) {
                // Only FixedItem entries are rung. The hero stands 10 left of each one and taps up
                // to 8 times, 10 frames apart, until it goes inactive.
                stand(battle, items[i].left - 10);
                for (int tries = 0; tries < 8 && items[i].active; tries++) {
                    tapFire(battle);
                    frames(battle, 10);
                }
                assertFalse(items[i].active);
            }
        }
    }

    @Test
    public void coinsAndPotionsArePickedUp() throws Exception {
        BattleScene battle = level(3);
        // Standing 8 left of the first coin collects it: the static combo goes from 0 to 1 and one
        // coin fewer remains.
        Coin coin = (Coin) battle.monsterManager.items.firstElement();
        int coins = battle.monsterManager.items.size();
        BattleHero.combo = 0;
        stand(battle, coin.x - 8);
        assertEquals(1, BattleHero.combo);
        assertEquals(coins - 1, battle.monsterManager.items.size());

        // With skillCount 2 and skillLevel 1, two drops placed at the hero's feet are picked up
        // within two frames. They raise skillLevel to 2 and leave drops empty.
        battle.player.skillCount = 2;
        battle.player.skillLevel = 1;
        Rect box = battle.player.body.getBounds();
        battle.itemManager.drop(box.x + 4, box.y + box.height);
        battle.itemManager.drop(box.x + 4, box.y + box.height);
        frames(battle, 2);
        assertEquals(2, battle.player.skillLevel);
        assertEquals(0, battle.itemManager.drops.size());
    }

    @Test
    public void threeBellsRainCandyOntoTheSurfacesUntilItExpires() throws Exception {
        BattleScene battle = level(3);
        // Ringing all three bells must set bellCount to 3 and nextScene to 2, and show the coin
        // counter.
        ringBells(battle);
        assertEquals(3, battle.hud.bellCount);
        assertEquals(2, battle.nextScene);
        assertTrue(battle.hud.showCoins);

        frames(battle, 100);
        // The candy rain's arrays are private and read by reflection. They are the scene's own
        // arrays, so the collected flags seen later change as the hero picks candy up.
        int[] landed = (int[]) field(battle.candyRain, "coinY");
        int[] target = (int[]) field(battle.candyRain, "targetY");
        boolean[] collected = (boolean[]) field(battle.candyRain, "collected");
        // Every one of the 11 candies not yet taken rests at most 4 below its target, and every
        // target is a multiple of 11.
        for (int i = 0; i < 11; i++) {
            if (!collected[i]) {
                assertTrue(landed[i] >= target[i] && landed[i] < target[i] + 5);
                assertEquals(0, (target[i] + 11) % 11);
            }
        }
        int[] x = (int[]) field(battle.candyRain, "coinX");
        int candy = 0;
        // This finds the first uncollected candy whose target is 11 above the stage's startY.
        while (collected[candy] || target[candy] != battle.stage.startY - 11) {
            candy++;
        }
        int combo = BattleHero.combo;
        stand(battle, x[candy] - 4);
        assertTrue(collected[candy]);
        assertTrue(BattleHero.combo > combo);
        // 500 frames, 20 s, later the rain has ended and the coin counter is hidden.
        frames(battle, 500);
        assertFalse(battle.hud.showCoins);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones, and setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theBellsKeyOpensTheDoorAtTheBalloon() throws Exception {
        BattleScene battle = level(1);
        assertFalse(battle.door.isOpen());
        ringBells(battle);
        // With the bells rung, standing at the balloon's x opens the door and sets nextScene to
        // -1.
        stand(battle, battle.balloon.getX());
        assertTrue(battle.door.isOpen());
        assertEquals(-1, battle.nextScene);
    }

    @Test
    public void trapsHurtAndPlatformsHoldTheHeroUp() throws Exception {
        BattleScene battle = level(3);
        int hp = battle.player.hp;
        // trapManager is private and typed as CoinManager. Standing 8 left of the first trap costs
        // the hero hp.
        stand(battle, ((CoinManager) field(battle, "trapManager")).traps[0].x - 8);
        assertTrue(battle.player.hp < hp);

        HitManager.Platform platform = battle.movingPlatformManager.platforms[0];
        battle.player.body.x = platform.x + 10;
        // The hero is dropped from 80 above the first platform's offset with no blink. After 40
        // frames, the bottom of its bounds must be within 3 of that offset.
        battle.player.body.y = platform.offset - 80;
        battle.player.blinkCounter = 0;
        frames(battle, 40);
        Rect box = battle.player.body.getBounds();
        assertEquals(platform.offset, box.y + box.height, 3);
    }

    @Test
    public void theCheckpointIsWhereTheHeroComesBack() throws Exception {
        BattleScene battle = level(3);
        int flag = battle.stage.checkpointX;
        // Mana is 8 when the flag is passed and 9 afterwards. After the reset, hp is 8, not 9, and
        // the hero stands within 4 of 35 past the flag.
        battle.player.mana = 8;
        stand(battle, flag - 10);
        battle.player.mana = 9;
        battle.needsReset = true;
        frames(battle, 1);
        assertEquals(flag + 35, battle.player.body.x, 4);
        assertEquals(8, battle.player.hp);
    }

    @Test
    public void enemiesComeForTheHeroAndStrike() throws Exception {
        BattleScene battle = level(3);
        Enemy club = battle.enemyManager.enemies[0];
        int x = club.animation.x, hp = battle.player.hp;
        // Standing 100 left of the first enemy draws it left, facing 0. Within 100 more frames it
        // hits the hero.
        stand(battle, x - 100);
        assertTrue(club.animation.x < x);
        assertEquals(0, club.animation.facing);
        frames(battle, 100);
        assertTrue(battle.player.hp < hp);

        // A fresh level 3 scene starts the archer check unharmed, so the first scene's starting hp
        // still applies. The second enemy is a GoblinArcher, turned to face 0 with the hero 120 to
        // its left.
        BattleScene archers = level(3);
        Enemy archer = archers.enemyManager.enemies[1];
        assertTrue(archer instanceof GoblinArcher);
        archer.animation.setFacing(0);
        archers.player.body.x = archer.animation.x - 120;
        for (int i = 0; i < 200 && archers.player.hp == hp; i++) {
            frames(archers, 1);
        }
        assertTrue(archers.player.hp < hp);
    }

    @Test
    public void theLandslideChasesTheHeroDown() throws Exception {
        BattleScene battle = level(7);
        // Left alone on level 7, the hero's hp must reach 0 within 400 frames, 16 s.
        for (int i = 0; i < 400 && battle.player.hp > 0; i++) {
            frames(battle, 1);
        }
        assertEquals(0, battle.player.hp);
    }

    @Test
    public void poolsHandOutWhatTheyHoldAndNoMore() {
        // A pool of 2 hands out two Coin2 objects and then null. A released object is the next one
        // handed out. reset makes both available again without growing the pool.
        CoinPool pool = new CoinPool(null, 2);
        Object first = pool.acquire();
        assertTrue(first instanceof Coin2 && pool.acquire() instanceof Coin2);
        assertNull(pool.acquire());
        pool.release(first);
        assertSame(first, pool.acquire());
        pool.reset();
        assertTrue(pool.acquire() != null && pool.acquire() != null);
        assertEquals(2, pool.getAllObjects().length);
    }
}
