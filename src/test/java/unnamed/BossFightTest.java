/*
 * Drives the boss fights of levels 2, 6 and 8 frame by frame, reusing LevelObjectsTest's scene
 * setup and frame stepping, and checks the dialogue script on its own. engage puts the hero at the
 * boss's x from the level data, which must start a cutscene with the menu panel up. readThrough
 * then finishes the script until that panel closes. strike and beat hit the boss with a fire tap
 * while a blink counter is set on the hero. minionsInPlay counts the boss's minions that are not
 * passive, reading its private array. Each boss test runs engage, then its strikes, then
 * readThrough.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obtalia.Emulator;
import com.obtalia.Monster;

/** The boss fights, on the levels built as the game builds them and run frame by frame. */
public class BossFightTest {

    @BeforeClass
    public static void host() throws Exception {
        // This shares LevelObjectsTest's setup, so the screen its frames helper paints to exists
        // before any fight.
        LevelObjectsTest.host();
    }

    /** Walks the hero to the boss, reads its dialogue through and checks the fight is on. */
    static SkillBox engage(BattleScene battle) {
        // bossManager is typed as a SkillBox, and its current is the boss being fought.
        SkillBox bosses = battle.bossManager;
        // The hero stands 5 past the boss's x from the level data, and two frames must be enough
        // to start the encounter.
        battle.player.body.x = bossX(battle) + 5;
        LevelObjectsTest.frames(battle, 2);
        assertTrue(battle.cutscene);
        assertTrue(battle.hud.menuPanel.visible);
        readThrough(battle);
        assertFalse(battle.cutscene);
        return bosses;
    }

    static int bossX(BattleScene battle) {
        // This loads the level data afresh and takes x from the first boss entry, or 0 when the
        // level lists none.
        return LevelLoader.load(battle.level).bossData.isEmpty() ? 0 : ((TileSet) LevelLoader.load(battle.level).bossData.firstElement()).getInt("x", 0);
    }

    static void readThrough(BattleScene battle) {
        // It runs up to 200 rounds of three frames, each round ending with finishScript. The
        // assert after the loop fails if the panel is still up.
        for (int i = 0; i < 200 && battle.hud.menuPanel.visible; i++) {
            LevelObjectsTest.frames(battle, 3);
            battle.hud.menuPanel.finishScript();
        }
        assertFalse(battle.hud.menuPanel.visible);
    }

    /** Puts the hero on the boss, safe from its blows, and strikes with fire; true when it hit. */
    static boolean strike(BattleScene battle, ActorBase boss) {
        int hp = boss.hp;
        battle.player.body.x = boss.animation.x + 10;
        battle.player.body.y = boss.animation.y + 10;
        // The blink counter is set to 10 before every strike.
        battle.player.blinkCounter = 10;
        LevelObjectsTest.frames(battle, 1);
        LevelObjectsTest.tapFire(battle);
        // Eight frames, 320 ms, give the swing time to land before hp is compared.
        LevelObjectsTest.frames(battle, 8);
        return boss.hp < hp;
    }

    /** Strikes the boss where it stands until it is beaten and its defeat dialogue shows. */
    static void beat(BattleScene battle, ActorBase boss) {
        // The loop stops when the defeat dialogue shows, not when hp reaches 0, and it is capped
        // at 400 strikes.
        for (int i = 0; i < 400 && !battle.hud.menuPanel.visible; i++) {
            strike(battle, boss);
        }
        assertTrue(boss.hp <= 0);
        assertTrue(battle.hud.menuPanel.visible);
    }

    @Test
    public void theTrollIsFoughtBeatenAndOpensTheDoor() throws Exception {
        BattleScene battle = LevelObjectsTest.level(2);
        SkillBox bosses = engage(battle);
        ActorBase troll = bosses.current;
        int hp = troll.hp, heroHp = battle.player.hp;
        // The hero is held 20 left of the troll for up to 150 frames until the troll hits. hp is
        // then put back so the rest of the fight starts full.
        for (int i = 0; i < 150 && battle.player.hp == heroHp; i++) {
            battle.player.body.x = troll.animation.x - 20;
            LevelObjectsTest.frames(battle, 1);
        }
        assertTrue(battle.player.hp < heroHp);
        battle.player.hp = heroHp;
        beat(battle, troll);
        assertTrue(troll.hp < hp);
        // The door stays shut until the defeat dialogue has been read through.
        assertFalse(battle.door.isOpen());
        readThrough(battle);
        assertTrue(battle.door.isOpen());
        // Set at the entrance and 40 above the door's floor, the hero must start winTimer within
        // 20 frames.
        battle.player.body.x = battle.door.entranceX - 5;
        battle.player.body.y = battle.door.floorY - 40;
        LevelObjectsTest.frames(battle, 20);
        assertTrue(battle.winTimer.isRunning());
    }

    static int minionsInPlay(ActorBase boss) throws Exception {
        // minions is private to the boss's class, so it is read by reflection. Every minion counts
        // unless it is passive.
        Enemy[] minions = (Enemy[]) LevelObjectsTest.field(boss, "minions");
        int inPlay = 0;
        for (int i = 0; i < minions.length; i++) {
            inPlay += minions[i].passive ? 0 : 1;
        }
        return inPlay;
    }

    @Test
    public void dialoguesTurnPageByPage() {
        // In "Hi|#Yo|" with faces {0, 3}, pageCount is 1, yet advance reaches page 1, which shows
        // "Yo" with face 3. Ten 40 ms updates are enough to show "Hi" in full.
        DialogueText script = new DialogueText(1, "Hi|#Yo|", new int[] {0, 3});
        assertEquals(1, script.pageCount);
        for (int i = 0; i < 10; i++) {
            script.update(40);
        }
        assertEquals(0, script.page);
        assertEquals("Hi", script.fields[0]);
        script.advance();
        for (int i = 0; i < 10; i++) {
            script.update(40);
        }
        assertEquals(1, script.page);
        assertEquals(3, script.getFace());
        assertEquals("Yo", script.fields[0]);

        // With no '|', "Hello#World" still turns at '#'. Twenty updates show each five-letter
        // word.
        script = new DialogueText(1, "Hello#World", new int[] {0, 3});
        for (int i = 0; i < 20; i++) {
            script.update(40);
        }
        assertEquals(0, script.page);
        assertEquals("Hello", script.fields[0]);
        script.advance();
        for (int i = 0; i < 20; i++) {
            script.update(40);
        }
        assertEquals("World", script.fields[0]);

        // An advance made before any update does not skip page 0. One update later the script
        // still shows "Hi" on page 0.
        script = new DialogueText(1, "Hi#Yo|", new int[] {0, 3});
        script.advance();
        script.update(40);
        assertEquals(0, script.page);
        assertEquals("Hi", script.fields[0]);
    }

    @Test
    public void theHarpyIsBeatenAndFallsApart() throws Exception {
        // The harpy has no minions out until her first hit lands, and then two.
        BattleScene battle = LevelObjectsTest.level(6);
        SkillBox bosses = engage(battle);
        assertEquals(0, minionsInPlay(bosses.current));
        ActorBase harpy = bosses.current;
        assertTrue(strike(battle, harpy));
        assertEquals(2, minionsInPlay(harpy));
        // Her projectile lands some 14 s into the fight and shakes the screen once.
        for (int i = 0; i < 400; i++) {
            // hp is refilled every frame, so the 400 frames run without the hero dying.
            battle.player.hp = 5;
            LevelObjectsTest.frames(battle, 1);
        }
        // By then the screen shake, held in tiledMap's private shakeTimer, has stopped.
        assertFalse(((Timer) LevelObjectsTest.field(battle.tiledMap, "shakeTimer")).isRunning());
        beat(battle, harpy);
        readThrough(battle);
        // After the defeat dialogue, 400 frames are enough for the boss's private defeated flag to
        // become true.
        LevelObjectsTest.frames(battle, 400);
        assertEquals(Boolean.TRUE, LevelObjectsTest.field(bosses.current, "defeated"));
    }

    @Test
    public void draculaIsBeatenAndEndsTheLastLevel() throws Exception {
        BattleScene battle = LevelObjectsTest.level(8);
        SkillBox bosses = engage(battle);
        assertEquals(0, minionsInPlay(bosses.current));
        ActorBase dracula = bosses.current;
        // Up to 3000 frames, with hp refilled each one, wait for Dracula's animation state 4. Up
        // to 300 more wait until he has left state 4 with x no longer below 0.
        for (int i = 0; i < 3000 && dracula.animation.state != 4; i++) {
            battle.player.hp = 5;
            LevelObjectsTest.frames(battle, 1);
        }
        assertEquals(4, dracula.animation.state);
        for (int i = 0; i < 300 && (dracula.animation.state == 4 || dracula.animation.x < 0); i++) {
            battle.player.hp = 5;
            LevelObjectsTest.frames(battle, 1);
        }
        // He must come back in state 0 or 6, within 12 in x and 15 in y of one of his private
        // teleportSpots.
        assertTrue(dracula.animation.state == 0 || dracula.animation.state == 6);
        int[][] spots = (int[][]) LevelObjectsTest.field(dracula, "teleportSpots");
        boolean atSpot = false;
        for (int i = 0; i < spots.length; i++) {
            atSpot |= Math.abs(dracula.animation.x - spots[i][0]) <= 12 && Math.abs(dracula.animation.y - spots[i][1]) <= 15;
        }
        assertTrue(atSpot);
        // Strikes go on until minions appear, at most 100 of them, and then exactly two must be in
        // play.
        for (int i = 0; i < 100 && minionsInPlay(dracula) == 0; i++) {
            strike(battle, dracula);
        }
        assertEquals(2, minionsInPlay(dracula));
        beat(battle, dracula);
        readThrough(battle);
        LevelObjectsTest.frames(battle, 300);
        // After the defeat dialogue, 300 frames must start winTimer and 100 more bring the
        // ResultScreen. The engine's GameScene then reports act 0.
        assertTrue(battle.winTimer.isRunning());
        LevelObjectsTest.frames(battle, 100);
        assertTrue(Emulator.waitFor(() -> Emulator.scene() instanceof ResultScreen, 2000));
        assertEquals(0, ((GameScene) Monster.engine.getState()).act);
    }
}
