/*
 * Runs one battle level. loadLevel builds the stage, camera, managers, player, HUD and overlays in
 * a fixed order, then drops the stage's load data. Each update frame may first apply a queued
 * reset. If the win timer has fired, it saves progress and switches to the next level or the
 * results screen; otherwise it steps every system, applies a queued pause toggle and starts the
 * level's music once. paint layers everything back to front. The input methods route keys to the
 * pause menu, the dead screen, the player or the dialogue according to the shared paused, cutscene
 * and gameOver flags.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.chocoarts.GameEngine;
import com.obtalia.Profile;

public final class BattleScene extends Scene {
    /**
     * -1 means no scene change is requested. requestNextScene sets 2, and a reset sets -1 again.
     */
    public int nextScene;
    public int level;
    public SpikeManager enemyManager;
    public Camera tiledMap;
    public Level stage;
    public BattleHero player;
    public Room door;
    public EnemyManager itemManager;
    private ScrollCamera spikeManager;
    private CoinManager trapManager;
    public MonsterManager monsterManager;
    public SkillBox bossManager;
    public TrapManager hitManager;
    private DimOverlay dimOverlay;
    public Hazard blackBox;
    public DarkBox darkBox;
    public DeadScreen whiteBox;
    private WhiteBox dialog;
    public Hud hud;
    public CoinSpawner candyRain;
    public Balloon balloon;
    private PauseBalloon pauseMenu;
    public HitManager movingPlatformManager;
    private GameOverScreen deadScreen;
    private Checkpoint checkPoint;
    public Profile host;
    private Landslide landSlide;
    private boolean paused;
    private boolean pauseRequested;
    public boolean cutscene;
    /**
     * Created once for the class with a time-based seed and shared by every battle.
     */
    public static final Random random = new Random(System.currentTimeMillis());
    public boolean gameOver;
    /**
     * Starts true so the first update starts the level's music. A reset sets it true again.
     */
    private boolean levelStart = true;
    /**
     * Runs 4000 ms from onWin. When update sees it fire, progress is saved and the scene changes.
     */
    public Timer winTimer = new Timer(4000L);
    /**
     * Checked at the start of update, so a reset always happens between frames and never in the
     * middle of one.
     */
    public boolean needsReset;

    public BattleScene(GameEngine game, int level) {
        super(game);
        this.nextScene = -1;
        this.host = (Profile)game.getProfile();
        this.level = level;
        Log.debug("ActNumber: " + level);
    }

    public final void loadLevel() throws IOException {
        Log.progress("BattleScene");
        // The stage is loaded first because the objects built after it take this scene and read
        // its data. The player is created only after the spike, enemy and item managers exist.
        this.stage = LevelLoader.load(this.level);
        Log.progress("TiledMap");
        this.tiledMap = new Camera(this);
        Log.progress("Camera");
        this.spikeManager = new ScrollCamera(this);
        Log.progress("SpikeManager");
        this.enemyManager = new SpikeManager(this);
        Log.progress("Enemy");
        this.itemManager = new EnemyManager(this);
        Log.progress("ItemManager");
        this.player = BattleHero.create(this);
        Log.progress("Player");
        this.stage.setBattleScene(this);
        Log.progress("tiledMap.setBattleScene");
        this.itemManager.setBattleScene(this);
        Log.progress("itemManager.setBattleScene");
        this.spikeManager.setPlayer(this.player);
        Log.progress("spikeManager.setPlayer");
        // Every enemy starts out targeting the player's body, so the player must be created before
        // this loop.
        for (int i = 0; i < this.enemyManager.count; i++) {
            this.enemyManager.enemies[i].target = this.player.body;
        }
        Log.progress("enemyManager.setPlayer");
        this.monsterManager = new MonsterManager(this);
        Log.progress("Coin Manager");
        this.trapManager = new CoinManager(this);
        Log.progress("Trap Manager");
        this.hitManager = new TrapManager(this);
        Log.progress("Hit Manager");
        this.movingPlatformManager = new HitManager(this);
        Log.progress("MovingPlatform");
        this.bossManager = new SkillBox(this);
        Log.progress("Boss Manager");
        this.door = new Room(this);
        Log.progress("Door");
        this.hud = new Hud(this);
        Log.progress("Hud");
        this.candyRain = new CoinSpawner(this);
        Log.progress("Candy Rain");
        this.dimOverlay = new DimOverlay();
        Log.progress("Black Box");
        this.blackBox = new Hazard(this);
        Log.progress("Dark Box");
        this.darkBox = new DarkBox(this);
        Log.progress("Boss Black Box");
        this.deadScreen = new GameOverScreen(this);
        Log.progress("Dead Screen");
        this.whiteBox = new DeadScreen(this);
        Log.progress("White Box");
        this.dialog = new WhiteBox(this);
        Log.progress("Dialog");
        this.balloon = new Balloon(this);
        Log.progress("Balloon");
        this.pauseMenu = new PauseBalloon(this);
        Log.progress("PauseMenu");
        this.checkPoint = new Checkpoint(this);
        Log.progress("Check Point");
        this.landSlide = new Landslide(this);
        Log.progress("Land Slide");
        // the map's loading data is no longer needed once everything is built
        this.stage.enemyData = null;
        this.stage.itemData = null;
        this.stage.coinData = null;
        this.stage.trapData = null;
        this.stage.spikeData = null;
        this.stage.platformData = null;
        this.stage.doorData = null;
        this.stage.checkpointData = null;
        this.stage.bossData = null;
        this.stage.dialogData = null;
        this.stage.hitData = null;
        this.stage.balloonData = null;
        this.stage.slideData = null;
        this.stage.spawnData = null;
        this.stage.layerData = null;
        this.stage.collisionData = null;
        this.stage.tileData = null;
        this.stage.objectData = null;
        Log.progress("tiledMap.clearMemory");
        // The camera snaps to the player before checkpoint state is restored. The win timer is
        // then stopped, so onWin's isRunning check can start it later.
        this.tiledMap.setPlayer(this.player);
        this.tiledMap.followPlayer();
        this.checkPoint.restoreState();
        this.winTimer.stop();
    }

    public final void togglePause() {
        // Unpausing goes through resume, which restarts the timers of every timed object.
        this.paused = !this.paused;
        if (this.paused) {
            this.pauseMenu.show();
        } else {
            this.resume();
        }

    }

    public final void update(long time) {
        if (this.needsReset) {
            this.nextScene = -1;
            // Puts the level back to its starting state. The stage and camera are reset, every
            // enemy is reset, every item is revived, and transient drop and effect lists are
            // cleared. The door is made ready and the HUD coin display and bell count are zeroed.
            // The overlays are reset, the paused, cutscene and gameOver flags are cleared, and
            // checkpoint state is restored last, as in loadLevel.
            this.stage.reset();
            this.tiledMap.reset();
            for (int i = 0; i < this.enemyManager.count; i++) {
                this.enemyManager.enemies[i].resetState();
            }
            for (int i = 0; i < this.itemManager.items.length; i++) {
                this.itemManager.items[i].revive();
            }
            this.itemManager.drops.clear();
            this.itemManager.effects.clear();
            this.monsterManager.items.clear();
            this.monsterManager.effects.clear();
            this.bossManager.reset();
            this.hitManager.list.clear();
            this.player.reset();
            if (!this.door.ready) {
                this.door.ready = true;
            }
            this.hud.showCoins = false;
            this.hud.bellCount = 0;
            this.hud.menuPanel.hide();
            this.candyRain.stop();
            this.whiteBox.reset();
            this.blackBox.reset();
            this.darkBox.reset();
            this.dialog.reset();
            this.deadScreen.reset();
            this.landSlide.reset();
            this.levelStart = true;
            this.clearFlags();
            this.checkPoint.restoreState();
            this.needsReset = false;
        }

        // On the frame the win timer fires, the rest of the frame is skipped. The profile gets
        // gold from the static BattleHero.combo, the next level number, lives from the player's
        // mana and difficulty from skillCount. A failed save is only printed and the scene still
        // changes. For example, level 3 sets act 4 and opens BattleScene level 4, while level 8
        // resets act to 0 and opens ResultScreen 2.
        if (this.winTimer.update(time)) {
            Log.debug("winTimer.update()");

            try {
                this.host.gold = BattleHero.combo;
                this.host.level = this.level + 1;
                this.host.lives = this.player.mana;
                this.host.difficulty = this.player.skillCount;
                this.host.save();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (this.level == 8) {
                this.game.stopAllSounds();
                ((GameScene)this.game.getState()).act = 0;
                this.changeScene(new ResultScreen(this.game, 2));
            } else {
                this.game.stopAllSounds();
                ((GameScene)this.game.getState()).act = this.level + 1;
                this.changeScene(new BattleScene(this.game, this.level + 1));
            }

        } else {
            // While paused, the whole simulation is skipped. The pause request, the dead screen
            // and level-start music still run.
            if (!this.paused) {
                this.dialog.update(time);
                // enemyManager.update is called twice per unpaused frame, here and again below.
                this.enemyManager.update(time);
                this.spikeManager.update();
                // swing each active entry back and forth within 15 of its origin
                HitManager hits = this.movingPlatformManager;
                // Each step moves one unit per unpaused frame. With origin 100, a descending entry
                // turns at 84 and then climbs until it turns at 116.
                for (int i = hits.platforms.length - 1; i >= 0; i--) {
                    if (hits.moving[i]) {
                        if (hits.descending[i]) {
                            if (--hits.current[i] < hits.origin[i] - 15) {
                                hits.descending[i] = false;
                            }
                        } else if (++hits.current[i] > hits.origin[i] + 15) {
                            hits.descending[i] = true;
                        }
                        hits.platforms[i].offset = hits.current[i];
                    }
                }
                this.hitManager.update(time);
                this.player.update(time);
                this.stage.update(time);
                // During a cutscene the camera is not pulled back to the player each frame.
                if (!this.cutscene) {
                    this.tiledMap.followPlayer();
                }

                this.tiledMap.update(time);
                this.tiledMap.track((Controllable)this.player);
                this.tiledMap.track(this.balloon);
                this.tiledMap.track(this.door);
                this.monsterManager.update(time);
                this.enemyManager.update(time);
                this.itemManager.update(time);
                this.trapManager.update(time);
                this.bossManager.update(time);
                this.candyRain.update(time);
                this.hud.update(time);
                this.whiteBox.update(time);
                this.blackBox.update(time);
                this.darkBox.update(time);
                this.balloon.checkPlayer();
                this.checkPoint.update();
                this.landSlide.update(time);
            }

            // Input only queues the toggle, so pausing happens after a complete simulation step
            // rather than partway through one.
            if (this.pauseRequested) {
                this.pauseRequested = false;
                this.togglePause();
            }

            this.deadScreen.update(time);
            // Stops sound 1 and starts the level's music. Level 1 also opens the intro dialogue
            // and sets cutscene, which blocks player keys until that dialogue finishes. Levels
            // outside 1–8 start no music.
            if (this.levelStart) {
                this.game.stopSound(1);
                switch(this.level) {
                    case 1:
                        this.game.playMusic("lv1", 1, true);
                        this.hud.menuPanel.startIntro();
                        this.cutscene = true;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        this.game.playMusic("lv2", 1, true);
                        break;
                    case 5:
                    case 6:
                        this.game.playMusic("lv5", 1, true);
                        break;
                    case 7:
                        this.game.playMusic("lv7", 1, true);
                        break;
                    case 8:
                        this.game.playMusic("lv8", 1, true);
                }

                this.levelStart = false;
            }

        }
    }

    /**
     * Drawn back to front: the stage, background effects, the lower trap layer, scenery and
     * bosses, then enemies, the current boss and the player, then the upper trap layer, the HUD
     * and the overlays. The pause overlay takes precedence over the dead screen.
     */
    public final void paint(Graphics g) {
        this.stage.paint(g);
        this.dialog.paint(g);
        this.candyRain.paint(g);
        this.itemManager.paint(g);
        for (int i = 0; i < this.trapManager.lowerLayer.length; i++) {
            this.trapManager.lowerLayer[i].sprite.paint(g);
        }
        for (int i = 0; i < this.trapManager.traps.length; i++) {
            this.trapManager.traps[i].paint(g);
        }
        this.movingPlatformManager.paint(g);
        this.door.paint(g);
        this.bossManager.paint(g);
        this.checkPoint.paint(g);
        this.blackBox.paint(g);
        this.darkBox.paint(g);
        for (int i = 0; i < this.enemyManager.count; i++) {
            this.enemyManager.enemies[i].paint(g);
        }
        if (this.bossManager.current != null) {
            this.bossManager.current.paint(g);
        }
        this.player.paint(g);
        this.monsterManager.paint(g);
        this.itemManager.paintTop(g);
        for (int i = 0; i < this.trapManager.upperLayer.length; i++) {
            this.trapManager.upperLayer[i].sprite.paint(g);
        }
        this.door.paintTop(g);
        this.balloon.paint(g);
        this.landSlide.paint(g);
        this.hitManager.paint(g);
        this.hud.paintBattle(g);
        this.whiteBox.paint(g);
        this.bossManager.paintTop(g);
        // On any level but 8, the player is drawn again above the white box so it stays visible
        // under the overlay.
        if (this.whiteBox.isShowing() && this.level != 8) {
            this.player.paint(g);
        }

        if (this.paused) {
            this.dimOverlay.paint(g);
            this.pauseMenu.paint(g);
        } else if (this.gameOver) {
            this.deadScreen.paint(g);
        }

    }

    public final void keyPressed(int gameAction, int keyCode) {
        // These keys queue a pause toggle even while already paused, so the same key also unpauses
        // on the next update. After game over they are ignored.
        if ((keyCode == 42 || keyCode == -7 || keyCode == 117 || keyCode == 85) && !this.gameOver) {
            this.pauseRequested = true;
        }

        if (!this.paused && !this.gameOver) {
            if (!this.cutscene) {
                this.player.onKeyPressed(gameAction, keyCode);
            }

            // Only FIRE (gameAction 8) or keyCode 53, 103 or 71 reaches finishScript. This is how
            // cutscene dialogue advances while the player's own keys are blocked.
            if (gameAction != 8 && keyCode != 53 && keyCode != 103 && keyCode != 71) {
                return;
            }

            this.hud.menuPanel.finishScript();
        } else if (this.paused) {
            // While paused, keys also go to the pause menu, and after game over they go only to
            // the dead screen.
            this.pauseMenu.keyPressed(gameAction, keyCode);
        } else if (this.gameOver) {
            this.deadScreen.handleKey(gameAction, keyCode);
        }

    }

    public final void pointerPressed(int x, int y) {
        // A tap in the bottom-right region, x above 200 and y above 280, queues a pause toggle
        // unless the game is over.
        if (x > 200 && y > 280 && !this.gameOver) {
            this.pauseRequested = true;
        }

    }

    /**
     * Resumes every timed object after a pause; checkPoint.resume is called twice.
     */
    public final void resume() {
        this.itemManager.resume();
        for (int i = 0; i < this.enemyManager.count; i++) {
            this.enemyManager.enemies[i].resume();
        }
        this.player.resume();
        this.bossManager.resume();
        this.checkPoint.resume();
        this.tiledMap.resume();
        this.hitManager.resume();
        this.hud.resume();
        // These overlays restart their fade or timer directly instead of through a resume method.
        this.whiteBox.fade.start();
        this.blackBox.fade.start();
        this.darkBox.timer.start();
        this.dialog.resume();
        this.deadScreen.resume();
        this.landSlide.resume();
        this.checkPoint.resume();
    }

    public final void keyReleased(int gameAction, int keyCode) {
        this.player.onKeyReleased(gameAction, keyCode);
    }

    /**
     * A sprite sheet of the battle: one row of square frames as tall as the image, each shown
     * 80 ms.
     */
    public final AnimatedSprite loadSprite(String path) {
        try {
            // Frame width equals the image height; for example, a 40-pixel-high strip gives 40x40
            // frames. A load failure is rethrown as IllegalArgumentException naming the path.
            Image image = Image.createImage(path);
            return new AnimatedSprite(image, image.getHeight(), image.getHeight(), 80L);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot load " + path);
        }
    }

    public final void requestNextScene() {
        this.nextScene = 2;
    }

    public final void clearFlags() {
        // The reset path in update calls this, so a reset always returns to unpaused, non-cutscene
        // play.
        this.paused = false;
        this.cutscene = false;
        this.gameOver = false;
    }

    public final void showDeadScreen() {
        Log.debug("showDeadScreen");
        // Setting gameOver sends all further keys to the dead screen, makes paint draw it, and
        // blocks pausing.
        this.gameOver = true;
        this.deadScreen.start();
    }

    public final void onWin() {
        // The isRunning guard makes repeated calls during the 4 s wait harmless. The player's
        // input and movement are frozen, and the win sound is skipped on level 8.
        if (!this.winTimer.isRunning()) {
            this.winTimer.start();
            this.player.onAnimationEnd();
            this.cutscene = true;
            this.player.inputEnabled = false;
            this.player.moving = false;
            if (this.level != 8) {
                this.game.playSound("win", true, 1);
            }
        }

    }

    public final void toDark() {
        // Activates the black overlay and restarts its fade with a delay of 100.
        this.blackBox.active = true;
        this.blackBox.fade.setDelay(100);
        this.blackBox.fade.start();
        Log.debug("ToDark");
    }

    public final void showDeadOverlay() {
        this.whiteBox.show();
    }

    public final void hideDeadOverlay() {
        this.whiteBox.hide();
    }

    public final void pause() {
        // Unlike togglePause, this only pauses. It does nothing after game over and never calls
        // resume.
        if (!this.gameOver) {
            this.paused = true;
            this.pauseMenu.show();
        }

    }
}
