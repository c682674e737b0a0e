package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.obtalia.Emulator;
import com.obtalia.Monster;

public class BattleTest {
    @Test
    public void levelPlaysFromTheMenu() throws Exception {
        Emulator.clearRecords();
        Emulator.start();
        Emulator.press(-5);
        Thread.sleep(1500);
        Scene scene = Monster.engine.getCurrent();
        System.out.println("scene " + scene);
        BattleScene battle = (BattleScene) scene;
        int x = battle.player.body.x;
        System.out.println("hero at " + x + "," + battle.player.body.y + " state " + battle.player.body.state);
        System.out.println("cutscene " + battle.cutscene + " active " + battle.player.body.currentSprite().isActive() + " frame " + battle.player.body.currentSprite().getFrame() + " idx " + battle.player.body.currentIndex);
        Emulator.press(-5);
        Thread.sleep(300);
        System.out.println("cutscene " + battle.cutscene + " state " + battle.player.body.state);
        Emulator.hold(-4, 1000);
        System.out.println("hero at " + battle.player.body.x + "," + battle.player.body.y + " state " + battle.player.body.state);
        assertTrue(battle.player.body.x > x);
    }
}
