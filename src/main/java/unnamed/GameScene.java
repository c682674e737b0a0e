package unnamed;

import com.chocoarts.GameEngine;
import com.obtalia.Profile;

/**
 * The game's state between screens, registered with the engine: the act that play starts at,
 * taken from the saved profile.
 */
public final class GameScene extends Scene {
    public int act;
    public int restartPoint;

    public GameScene(GameEngine game) {
        super(game);
        // The saved profile's level becomes the starting act. restartPoint starts at zero.
        this.act = ((Profile)game.getProfile()).level;
    }
}
