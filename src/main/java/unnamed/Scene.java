package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.chocoarts.GameEngine;

/**
 * A screen the engine runs: loadLevel runs once when it becomes current, then update and paint
 * run each frame.
 */
public abstract class Scene {
    public final GameEngine game;

    public Scene(GameEngine game) {
        this.game = game;
    }

    /**
     * By default nothing is loaded. A scene that reads resources overrides this and may throw
     * IOException.
     */
    public void loadLevel() throws IOException {
    }

    public void update(long time) {
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int gameAction, int keyCode) {
    }

    public void keyReleased(int gameAction, int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    /**
     * The switch is done by the engine. The scene only asks for it.
     */
    public final void changeScene(Scene scene) {
        this.game.changeScene(scene);
    }
}
