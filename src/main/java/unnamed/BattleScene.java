package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.chocoarts.GameEngine;
import com.obtalia.Profile;

/**
 * Scene for one numbered level: builds every manager in loadLevel, then drives them each frame
 * from update and paint; level 8 is treated as the last.
 */
public final class BattleScene extends Scene {
    public int nextScene;
    public int level;
    public SpikeManager spikeManager;
    public Camera tiledMap;
    public Level stage;
    public BattleHero player;
    public Room bossManager;
    public EnemyManager enemyManager;
    private ScrollCamera camera;
    private CoinManager coinManager;
    public MonsterManager monsterManager;
    public SkillBox movingPlatformManager;
    public TrapManager trapManager;
    private DimOverlay candyRain;
    public Hazard blackBox;
    public DarkBox darkBox;
    public DeadScreen deadScreen;
    private WhiteBox whiteBox;
    public Hud door;
    public CoinSpawner hud;
    public Balloon dialog;
    private PauseBalloon balloon;
    public HitManager hitManager;
    private GameOverScreen bossBlackBox;
    private Checkpoint pauseMenu;
    public Profile host;
    private Landslide checkPoint;
    private boolean paused;
    private boolean pauseRequested;
    public boolean cutscene;
    public static final Random random = new Random(System.currentTimeMillis());
    public boolean gameOver;
    private boolean levelStart = true;
    public Timer winTimer = new Timer(4000L);
    public boolean needsReset;

    /**
     * The constructor only records the level and profile; nothing is usable until loadLevel has
     * run.
     */
    public BattleScene(GameEngine game, int level) {
        super(game);
        // -1 means no scene change has been asked for; requestNextScene sets it to 2.
        this.nextScene = -1;
        this.host = (Profile)game.getProfile();
        this.level = level;
        Log.debug("ActNumber: " + level);
    }

    /**
     * Build order matters: the stage, map, camera, spikes, enemies and player must exist before
     * they are linked to each other, and the later managers are built after those links are in
     * place.
     */
    public final void loadLevel() throws IOException {
        Log.progress("BattleScene");
        this.stage = LevelLoader.load(this.level);
        Log.progress("TiledMap");
        this.tiledMap = new Camera(this);
        Log.progress("Camera");
        this.camera = new ScrollCamera(this);
        Log.progress("SpikeManager");
        this.spikeManager = new SpikeManager(this);
        Log.progress("Enemy");
        this.enemyManager = new EnemyManager(this);
        Log.progress("ItemManager");
        this.player = BattleHero.create(this);
        Log.progress("Player");
        this.stage.setBattleScene(this);
        Log.progress("tiledMap.setBattleScene");
        this.enemyManager.setBattleScene(this);
        Log.progress("itemManager.setBattleScene");
        this.camera.setPlayer(this.player);
        Log.progress("spikeManager.setPlayer");
        // Every spike starts out targeting the player's body, so the player must be created before
        // this loop.
        for (int i = 0; i < this.spikeManager.count; i++) {
            this.spikeManager.spikes[i].target = this.player.body;
        }
        Log.progress("enemyManager.setPlayer");
        this.monsterManager = new MonsterManager(this);
        Log.progress("Coin Manager");
        this.coinManager = new CoinManager(this);
        Log.progress("Trap Manager");
        this.trapManager = new TrapManager(this);
        Log.progress("Hit Manager");
        this.hitManager = new HitManager(this);
        Log.progress("MovingPlatform");
        this.movingPlatformManager = new SkillBox(this);
        Log.progress("Boss Manager");
        this.bossManager = new Room(this);
        Log.progress("Door");
        this.door = new Hud(this);
        Log.progress("Hud");
        this.hud = new CoinSpawner(this);
        Log.progress("Candy Rain");
        this.candyRain = new DimOverlay();
        Log.progress("Black Box");
        this.blackBox = new Hazard(this);
        Log.progress("Dark Box");
        this.darkBox = new DarkBox(this);
        Log.progress("Boss Black Box");
        this.bossBlackBox = new GameOverScreen(this);
        Log.progress("Dead Screen");
        this.deadScreen = new DeadScreen(this);
        Log.progress("White Box");
        this.whiteBox = new WhiteBox(this);
        Log.progress("Dialog");
        this.dialog = new Balloon(this);
        Log.progress("Balloon");
        this.balloon = new PauseBalloon(this);
        Log.progress("PauseMenu");
        this.pauseMenu = new Checkpoint(this);
        Log.progress("Check Point");
        this.checkPoint = new Landslide(this);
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
        // The map only follows the player once every manager exists, so the first frame is drawn
        // around the player.
        this.tiledMap.setPlayer(this.player);
        this.tiledMap.followPlayer();
        this.pauseMenu.restoreState();
        this.winTimer.stop();
    }

    /**
     * Flips paused; unpausing runs resume so that every timer and fade carries on.
     */
    public final void togglePause() {
        this.paused = !this.paused;
        if (this.paused) {
            this.balloon.show();
        } else {
            this.resume();
        }

    }

    /**
     * One frame. A pending reset runs first, then either the level-win handoff or the normal
     * update; only one of those last two runs per frame.
     */
    public final void update(long time) {
        // Restart in place: every object built by loadLevel is reset rather than rebuilt, because
        // the stage's loading data was cleared after the first load.
        if (this.needsReset) {
            this.nextScene = -1;
            this.stage.reset();
            this.tiledMap.reset();
            for (int i = 0; i < this.spikeManager.count; i++) {
                this.spikeManager.spikes[i].resetState();
            }
            for (int i = 0; i < this.enemyManager.items.length; i++) {
                this.enemyManager.items[i].revive();
            }
            this.enemyManager.drops.clear();
            this.enemyManager.effects.clear();
            this.monsterManager.items.clear();
            this.monsterManager.effects.clear();
            this.movingPlatformManager.reset();
            this.trapManager.list.clear();
            this.player.reset();
            // After a restart the boss is always marked ready again.
            if (!this.bossManager.ready) {
                this.bossManager.ready = true;
            }
            this.door.showCoins = false;
            this.door.bellCount = 0;
            this.door.menuPanel.hide();
            this.hud.stop();
            this.deadScreen.reset();
            this.blackBox.reset();
            this.darkBox.reset();
            this.whiteBox.reset();
            this.bossBlackBox.reset();
            this.checkPoint.reset();
            // Setting levelStart again makes the level music restart on the next frame.
            this.levelStart = true;
            this.clearFlags();
            this.pauseMenu.restoreState();
            this.needsReset = false;
        }

        // The win timer runs for 4000 ms after onWin. Once it has ticked, progress is saved and
        // the scene moves on.
        if (this.winTimer.update(time)) {
            Log.debug("winTimer.update()");

            // A failed save is only logged; the scene still moves on to the next level or the
            // result screen.
            try {
                this.host.gold = BattleHero.combo;
                // The saved act is the next level, so a profile saved after winning level 3 holds
                // act 4.
                this.host.level = this.level + 1;
                this.host.lives = this.player.mana;
                this.host.difficulty = this.player.skillCount;
                this.host.save();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Level 8 is the last. Winning it resets the act to 0 and shows the result screen; any
            // other level loads level + 1.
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
            // Nothing but the game-over overlay, the pause request and the start-of-level music
            // runs while paused.
            if (!this.paused) {
                this.whiteBox.update(time);
                // spikeManager.update is called twice per unpaused frame, here and again below.
                this.spikeManager.update(time);
                this.camera.update();
                // swing each active entry back and forth within 15 of its origin
                HitManager hits = this.hitManager;
                // Each moving entry steps by 1 per frame. It reverses only after going past origin
                // ± 15, so an entry with origin 100 swings between 84 and 116.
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
                this.trapManager.update(time);
                this.player.update(time);
                this.stage.update(time);
                // While a cutscene runs, the map stops following the player.
                if (!this.cutscene) {
                    this.tiledMap.followPlayer();
                }

                this.tiledMap.update(time);
                this.tiledMap.track((Controllable)this.player);
                this.tiledMap.track(this.dialog);
                this.tiledMap.track(this.bossManager);
                this.monsterManager.update(time);
                this.spikeManager.update(time);
                this.enemyManager.update(time);
                this.coinManager.update(time);
                this.movingPlatformManager.update(time);
                this.hud.update(time);
                this.door.update(time);
                this.deadScreen.update(time);
                this.blackBox.update(time);
                this.darkBox.update(time);
                this.dialog.checkPlayer();
                this.pauseMenu.update();
                this.checkPoint.update(time);
            }

            // Pause is requested from input and applied here, so a key press never flips pause in
            // the middle of a frame's updates.
            if (this.pauseRequested) {
                this.pauseRequested = false;
                this.togglePause();
            }

            this.bossBlackBox.update(time);
            // Music starts once per level start. Only level 1 also plays the intro dialogue and
            // locks input with a cutscene; other level numbers get no music.
            if (this.levelStart) {
                this.game.stopSound(1);
                switch(this.level) {
                    case 1:
                        this.game.playMusic("lv1", 1, true);
                        this.door.menuPanel.startIntro();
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
     * Paint order sets the layering: stage, then level objects, then the player, upper layers,
     * dialogue and overlays. Pause and game-over screens are drawn last.
     */
    public final void paint(Graphics g) {
        this.stage.paint(g);
        this.whiteBox.paint(g);
        this.hud.paint(g);
        this.enemyManager.paint(g);
        for (int i = 0; i < this.coinManager.lowerLayer.length; i++) {
            this.coinManager.lowerLayer[i].sprite.paint(g);
        }
        for (int i = 0; i < this.coinManager.traps.length; i++) {
            this.coinManager.traps[i].paint(g);
        }
        this.hitManager.paint(g);
        this.bossManager.paint(g);
        this.movingPlatformManager.paint(g);
        this.pauseMenu.paint(g);
        this.blackBox.paint(g);
        this.darkBox.paint(g);
        for (int i = 0; i < this.spikeManager.count; i++) {
            this.spikeManager.spikes[i].paint(g);
        }
        if (this.movingPlatformManager.current != null) {
            this.movingPlatformManager.current.paint(g);
        }
        this.player.paint(g);
        this.monsterManager.paint(g);
        this.enemyManager.paintTop(g);
        for (int i = 0; i < this.coinManager.upperLayer.length; i++) {
            this.coinManager.upperLayer[i].sprite.paint(g);
        }
        this.bossManager.paintTop(g);
        this.dialog.paint(g);
        this.checkPoint.paint(g);
        this.trapManager.paint(g);
        this.door.paintBattle(g);
        this.deadScreen.paint(g);
        this.movingPlatformManager.paintTop(g);
        // On any level but 8, the player is drawn again above the dead screen so it stays visible
        // under the overlay.
        if (this.deadScreen.isShowing() && this.level != 8) {
            this.player.paint(g);
        }

        // Pause takes priority over game over, so only one of the two overlays is drawn.
        if (this.paused) {
            this.candyRain.paint(g);
            this.balloon.paint(g);
        } else if (this.gameOver) {
            this.bossBlackBox.paint(g);
        }

    }

    /**
     * Keys 42, -7, 117 and 85 ask for a pause unless the game is over; the same key is still
     * passed on below.
     */
    public final void keyPressed(int gameAction, int keyCode) {
        if ((keyCode == 42 || keyCode == -7 || keyCode == 117 || keyCode == 85) && !this.gameOver) {
            this.pauseRequested = true;
        }

        if (!this.paused && !this.gameOver) {
            if (!this.cutscene) {
                this.player.onKeyPressed(gameAction, keyCode);
            }

            // Only game action 8 or keys 53, 103 and 71 move the intro dialogue on; any other key
            // stops here.
            if (gameAction != 8 && keyCode != 53 && keyCode != 103 && keyCode != 71) {
                return;
            }

            this.door.menuPanel.finishScript();
        } else if (this.paused) {
            this.balloon.keyPressed(gameAction, keyCode);
        } else if (this.gameOver) {
            this.bossBlackBox.handleKey(gameAction, keyCode);
        }

    }

    public final void pointerPressed(int x, int y) {
        // Touches with x > 200 and y > 280 ask for a pause.
        if (x > 200 && y > 280 && !this.gameOver) {
            this.pauseRequested = true;
        }

    }

    /**
     * Resumes every timed object after a pause; pauseMenu.resume is called twice.
     */
    public final void resume() {
        this.enemyManager.resume();
        for (int i = 0; i < this.spikeManager.count; i++) {
            this.spikeManager.spikes[i].resume();
        }
        this.player.resume();
        this.movingPlatformManager.resume();
        this.pauseMenu.resume();
        this.tiledMap.resume();
        this.trapManager.resume();
        this.door.resume();
        this.deadScreen.fade.start();
        this.blackBox.fade.start();
        this.darkBox.timer.start();
        this.whiteBox.resume();
        this.bossBlackBox.resume();
        this.checkPoint.resume();
        this.pauseMenu.resume();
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
        this.paused = false;
        this.cutscene = false;
        this.gameOver = false;
    }

    /**
     * Sets gameOver, which blocks pausing and gameplay input and sends keys to the game-over
     * screen.
     */
    public final void showDeadScreen() {
        Log.debug("showDeadScreen");
        this.gameOver = true;
        this.bossBlackBox.start();
    }

    /**
     * Guarded by the timer, so repeated wins while it runs are ignored. Input is frozen until the
     * timer moves to the next scene; level 8 gets no win sound.
     */
    public final void onWin() {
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

    /**
     * Starts the black fade with step 100.
     */
    public final void toDark() {
        this.blackBox.active = true;
        this.blackBox.fade.setDelay(100);
        this.blackBox.fade.start();
        Log.debug("ToDark");
    }

    public final void showDeadOverlay() {
        this.deadScreen.show();
    }

    public final void hideDeadOverlay() {
        this.deadScreen.hide();
    }

    /**
     * Unlike togglePause, this only ever pauses and does nothing once the game is over; it does
     * not call resume.
     */
    public final void pause() {
        if (!this.gameOver) {
            this.paused = true;
            this.balloon.show();
        }

    }
}
