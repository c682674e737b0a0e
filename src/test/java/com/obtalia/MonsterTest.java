/*
 * Tests that boot the game headless through Emulator and check which scene shows and what the
 * profile holds. Before each test, freshProfile clears the saved records and resets the profile.
 */
package com.obtalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.BattleScene;
import unnamed.GameScene;
import unnamed.MenuScene;

public class MonsterTest {

    @Before
    public void freshProfile() {
        Emulator.clearRecords();
        Monster.monsterProfile.initDefaults();
    }

    @Test
    public void startShowsTheMenuAtTheFirstAct() throws Exception {
        Emulator.start();

        assertTrue(Emulator.scene() instanceof MenuScene);
        assertEquals(1, ((GameScene)Monster.engine.getState()).act);
    }

    @Test
    public void pauseAndResumeKeepTheGameWhereItWas() throws Exception {
        Emulator.start();
        // This key is expected to lead from the menu to a battle within three seconds.
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> Emulator.scene() instanceof BattleScene, 3000));
        Object engine = Monster.engine, battle = Emulator.scene();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(200);
        // Pausing and starting again must keep the same engine and scene objects rather than
        // rebuild them.
        assertSame(engine, Monster.engine);
        assertSame(battle, Emulator.scene());
    }

    @Test
    public void profileIsSavedOnExitAndLoadedOnTheNextStart() throws Exception {
        Monster monster = Emulator.start();
        Monster.monsterProfile.level = 4;
        Monster.monsterProfile.gold = 120;
        monster.destroyApp(true);

        // The profile is reset in memory, so the level and gold can only come back from the
        // records written by destroyApp.
        Monster.monsterProfile.initDefaults();
        Emulator.start();

        assertEquals(4, Monster.monsterProfile.level);
        assertEquals(120, Monster.monsterProfile.gold);
        assertEquals(4, ((GameScene)Monster.engine.getState()).act);
    }

    @Test
    public void afterTheLastActTheMenuShowsAndPlaysTheFirst() throws Exception {
        Monster monster = Emulator.start();
        // A saved level past the last act is expected to start again at act 1, and the battle
        // started from the menu at level 1.
        Monster.monsterProfile.level = 9;
        monster.destroyApp(true);
        Emulator.start();

        assertEquals(1, ((GameScene)Monster.engine.getState()).act);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> Emulator.scene() instanceof BattleScene, 3000));
        assertEquals(1, ((BattleScene)Emulator.scene()).level);
    }
}
