/*
 * Plays the game end to end through the emulator by pressing and holding device keys, while the
 * game runs on its own instead of being stepped frame by frame. play resets the stored records and
 * the profile, restarts the MIDlet at the chosen act, and leaves the menu with fire. It then waits
 * for a BattleScene and for the hero to reach body state 0, closing the level 1 intro on the way.
 * Each test then reads hero and scene fields while the game keeps running, so most checks poll
 * with a timeout instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.obtalia.Emulator;
import com.obtalia.Monster;
import com.obtalia.Profile;

/** The battle as a user plays it, with the keys of MicroEmulator's default device. */
public class BattleTest {
    /**
     * These are key codes as the emulator's default device reports them: negative codes for the
     * directions and fire, and 42, the character code of '*', for star.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42;

    BattleScene battle;
    BattleHero hero;

    /** Starts the game at the act given, plays from the menu and closes level 1's intro. */
    void play(int act) throws Exception {
        Emulator.clearRecords();
        // The MIDlet is started once so the act can be written into the profile. It is then
        // destroyed and started again, so the game comes up with that act set.
        Monster.monsterProfile.initDefaults();
        Monster monster = Emulator.start();
        Monster.monsterProfile.level = act;
        monster.destroyApp(true);
        Emulator.start();
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> Emulator.scene() instanceof BattleScene, 3000));
        battle = (BattleScene) Emulator.scene();
        hero = battle.player;
        // Only act 1 gets the extra fire press, which closes the intro cutscene before play
        // begins.
        if (act == 1) {
            assertTrue(Emulator.waitFor(() -> battle.cutscene, 1000));
            Emulator.press(FIRE);
        }
        // Every test starts from body state 0, the state the hero returns to between actions in
        // these checks.
        assertTrue(Emulator.waitFor(() -> !battle.cutscene && hero.body.state == 0, 3000));
    }

    @Test
    public void heroRunsJumpsAndAttacks() throws Exception {
        play(1);
        int x = hero.body.x, y = hero.body.y;
        // Holding right for 600 ms must carry the hero more than 20 past where it stood.
        Emulator.hold(RIGHT, 600);
        assertTrue(hero.body.x > x + 20);
        assertTrue(Emulator.waitFor(() -> hero.body.state == 0, 1000));
        // A 150 ms up tap must put the body in state 4 and lift it more than 10 above its start.
        Emulator.hold(UP, 150);
        assertTrue(Emulator.waitFor(() -> hero.body.state == 4, 1000));
        assertTrue(Emulator.waitFor(() -> hero.body.y < y - 10, 300));
        // Fire in the air gives state 5 and fire on the ground gives state 3. The hero is let back
        // to state 0 in between.
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> hero.body.state == 5, 500));
        assertTrue(Emulator.waitFor(() -> hero.body.state == 0, 3000));
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> hero.body.state == 3, 500));
    }

    @Test
    public void pauseStopsTheLevelUntilResumed() throws Exception {
        play(1);
        Emulator.press(STAR);
        // The short sleep lets the pause take hold before the position is read.
        Thread.sleep(100);
        int x = hero.body.x;
        Emulator.hold(RIGHT, 400);
        assertEquals(x, hero.body.x);
        // Fire resumes play, and the same right hold then moves the hero.
        Emulator.press(FIRE);
        Emulator.hold(RIGHT, 400);
        assertTrue(hero.body.x > x);
    }

    @Test
    public void attacksBeatAnEnemy() throws Exception {
        play(1);
        Enemy enemy = battle.enemyManager.enemies[0];
        // The hero is set 22 left of the first enemy and gets at most 12 fire presses, 300 ms
        // apart, to beat it.
        hero.body.x = enemy.animation.x - 22;
        for (int i = 0; i < 12 && !enemy.dead; i++) {
            Emulator.press(FIRE);
            Thread.sleep(300);
        }
        assertTrue(enemy.dead);
        // The beaten enemy leaves exactly one drop in the item manager.
        assertEquals(1, battle.itemManager.drops.size());
    }

    @Test
    public void chargedSkillStrikesInTheDarkAndGivesControlBack() throws Exception {
        play(2);
        Enemy enemy = battle.enemyManager.enemies[0];
        // The hero walks right in 200 ms holds, at most 10 of them, until within 180 of the first
        // enemy.
        for (int i = 0; i < 10 && hero.body.x < enemy.animation.x - 180; i++) {
            Emulator.hold(RIGHT, 200);
        }
        assertTrue(Emulator.waitFor(() -> hero.body.state == 0, 1000));
        // A 1300 ms fire hold must lead to state 8 with the cutscene on, then to black box type
        // 254, and then to a hit that takes the enemy below 3 hp.
        Emulator.hold(FIRE, 1300);
        assertTrue(Emulator.waitFor(() -> hero.body.state == 8 && battle.cutscene, 1000));
        assertTrue(Emulator.waitFor(() -> battle.blackBox.type == 254, 3000));
        assertTrue(Emulator.waitFor(() -> enemy.hp < 3, 6000));
        // While the skill is out, the sword hitbox is 152 wide.
        assertEquals(152, hero.swordHitbox.width);
        // Control returns only when all three hold: state 0, no cutscene and black box type 0.
        assertTrue(Emulator.waitFor(() -> hero.body.state == 0 && !battle.cutscene && battle.blackBox.type == 0, 3000));
        int x = hero.body.x;
        Emulator.hold(RIGHT, 400);
        assertTrue(hero.body.x > x);
    }

    @Test
    public void deathOffersTryAgainAndQuit() throws Exception {
        play(1);
        // With 1 hp and 30 left of the first enemy, the hero must be killed within 5 s, which
        // leaves the body in state 11.
        hero.hp = 1;
        hero.body.x = battle.enemyManager.enemies[0].animation.x - 30;
        assertTrue(Emulator.waitFor(() -> battle.gameOver, 5000));
        assertEquals(11, hero.body.state);
        // Fire takes the first choice: play goes on with hp 5 and the hero within 20 of the
        // stage's startX.
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> !battle.gameOver && hero.hp == 5, 1000));
        assertEquals(battle.stage.startX, hero.body.x, 20);

        hero.hp = 1;
        hero.body.x = battle.enemyManager.enemies[0].animation.x - 30;
        assertTrue(Emulator.waitFor(() -> battle.gameOver, 5000));
        // Down then fire takes the second choice, which leads to the MenuScene.
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> Emulator.scene() instanceof MenuScene, 1000));
    }

    @Test
    public void goingThroughTheDoorSavesAndLoadsTheNextLevel() throws Exception {
        play(3);
        // Starting 40 before the door's entrance, an 800 ms right hold must start winTimer, and
        // the scene that follows must be level 4.
        hero.body.x = battle.door.entranceX - 40;
        Emulator.hold(RIGHT, 800);
        assertTrue(Emulator.waitFor(() -> battle.winTimer.isRunning(), 1000));
        assertTrue(Emulator.waitFor(() -> Emulator.scene() != battle, 6000));
        assertEquals(4, ((BattleScene) Emulator.scene()).level);
        // A fresh Profile loaded under the game's save name must read level 4, which shows the
        // door also saved.
        Profile saved = new Profile();
        saved.setSaveName("WELLMONSTER");
        saved.load();
        assertEquals(4, saved.level);
    }
}
