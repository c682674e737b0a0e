/*
 * Checks the battle's core rules without the running game loop: how a body collides with a
 * hand-built tile grid, how damage, blinking and death change the hero, and that winning a level
 * saves values the next level reads back. The class setup clears stored records and starts the
 * emulator once, because BattleScene is built on Monster.engine and the win test reads
 * Monster.monsterProfile. body() builds a fresh stage for every collision check. The win test
 * relies on the save made earlier in the same method.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obtalia.Emulator;
import com.obtalia.Monster;

/** The rules the battle rests on, run on a level built as the scene builds it, frame by frame. */
public class BattleRulesTest {

    @BeforeClass
    public static void host() throws Exception {
        // Records are cleared before the start, so the profile read by the win test begins from
        // what this run writes.
        Emulator.clearRecords();
        Emulator.start();
    }

    /** A 10x10 stage: solid floor on row 8, a one-way tile at row 5 column 2, a wall at column 7. */
    static Actor body() {
        StageInfo stage = new StageInfo();
        // The grid is indexed [row][column]. The floor loop fills row 8 across all ten columns,
        // and the wall loop fills column 7 in rows 0 to 7.
        stage.tileTypes = new int[10][10];
        for (int column = 0; column < 10; column++) {
            stage.tileTypes[8][column] = Level.TYPE_SOLID;
        }
        stage.tileTypes[5][2] = Level.TYPE_ONE_WAY;
        for (int row = 0; row < 8; row++) {
            stage.tileTypes[row][7] = Level.TYPE_SOLID;
        }
        // There is one state with a single 5x10 box and a 5x10 sprite, so the body has the same
        // size in every check below.
        Animation animation = new Animation(1, new Rect[] {new Rect(0, 0, 5, 10)});
        animation.animations = new AnimatedSprite[] {new AnimatedSprite(Image.createImage(5, 10), 5, 10, 100)};
        animation.setState(0);
        // Actor is instantiated as an empty anonymous subclass, so only its own movement and
        // ground checks run.
        return new Actor(animation, stage, 110, 110) {
        };
    }

    @Test
    public void bodiesLandOnFloorsAndOneWayTilesAndStopAtWalls() {
        Actor actor = body();
        actor.body.setPosition(22, 20);
        // A fall of 40 from y 20 is cut to 25 and ends at y 45. Once the body rests there,
        // checkGround(2) returns 0.
        assertEquals(25, actor.moveY(40));
        assertEquals(45, actor.body.y);
        assertEquals(0, actor.checkGround(2));

        actor.body.setPosition(22, 60);
        // A rise of 20 from y 60 comes back in full. Here checkGround(2) returns all 2, against 0
        // when resting, so it reports the free fall below the body capped at the distance asked.
        assertEquals(-20, actor.moveY(-20));
        assertEquals(2, actor.checkGround(2));

        // At y 76 only 2 of the 5 asked are free, and moveY(5) stops after those same 2.
        actor.body.setPosition(10, 76);
        assertEquals(2, actor.checkGround(5));
        assertEquals(2, actor.moveY(5));

        // From x 60, a move of 30 right is cut to 12 by the wall, leaving the body at 72. A move
        // of 60 left goes through in full to 12, and the next 20 left is cut to 12, stopping the
        // body at the stage's left edge 0.
        actor.body.setPosition(60, 10);
        assertEquals(12, actor.moveX(30));
        assertEquals(-60, actor.moveX(-60));
        assertEquals(-12, actor.moveX(-20));
    }

    @Test
    public void hitsHurtBlinkAndKill() throws Exception {
        // Level 2 is loaded as the scene loads it, so the hero starts with the level's real hp.
        BattleScene battle = new BattleScene(Monster.engine, 2);
        battle.loadLevel();
        BattleHero hero = battle.player;
        int hp = hero.hp;
        // A hit of 1 takes one hp and sets blinkCounter to 48. A hit of 0 then leaves hp
        // unchanged.
        hero.takeDamage(1, true);
        assertEquals(hp - 1, hero.hp);
        assertEquals(48, hero.blinkCounter);
        hero.takeDamage(0, true);
        assertEquals(hp - 1, hero.hp);

        // With body state 8 and the blink still counting, a hit of 5 leaves hp where it was.
        hero.body.setState(8);
        hero.takeDamage(5, true);
        assertEquals(hp - 1, hero.hp);

        hero.body.setState(0);
        // A hit equal to the remaining hp, with false as the second argument, takes effect even
        // though blinkCounter was left at 48. It puts hp at 0 and the body in state 11.
        hero.takeDamage(hero.hp, false);
        assertEquals(0, hero.hp);
        assertEquals(11, hero.body.state);
    }

    @Test
    public void theWinSavesWhatTheNextLevelRestores() throws Exception {
        BattleScene battle = new BattleScene(Monster.engine, 2);
        battle.loadLevel();
        // combo is static, so it outlives the scene. It is zeroed before the next load, so the
        // check afterwards can only pass if level 3 restored it.
        BattleHero.combo = 5;
        battle.player.mana = 9;
        battle.player.skillCount = 2;
        battle.onWin();
        // One 4000 ms update lets what the win started run its course, after which the profile's
        // level has moved from 2 to 3.
        battle.update(4000);
        assertEquals(3, Monster.monsterProfile.level);

        BattleHero.combo = 0;
        // Loading level 3 brings back combo 5, mana 9 and skillCount 2, and also gives hp 9 and
        // skillLevel 2, although the test never set those two itself.
        BattleScene next = new BattleScene(Monster.engine, 3);
        next.loadLevel();
        assertEquals(5, BattleHero.combo);
        assertEquals(9, next.player.mana);
        assertEquals(9, next.player.hp);
        assertEquals(2, next.player.skillCount);
        assertEquals(2, next.player.skillLevel);
    }
}
