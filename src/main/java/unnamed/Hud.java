/*
 * Draws and animates the battle heads-up display: portrait, HP and MP bars, bell slots, combo
 * number, a hit counter, a coin banner and the boss dialogue panel. update runs once per tick. It
 * advances timers and sprites, and it sets how fast each MP pip pulses from player.skillCount and
 * comboLevel. paintBattle and paintAlt then draw from that state and from the player's hp, mana
 * and skill fields. paintAlt is a shifted layout that draws nothing during a cutscene and never
 * paints menuPanel. registerHit feeds the hit counter, show starts the coin banner, and reset
 * stops the timers and sprites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
    private BattleScene scene;
    private BattleHero player;
    private AnimatedSprite bellSprite;
    private final Image bellIcon;
    private final Image bellSilhouette;
    private final Image coinIcon;
    private final Image keyIcon;
    private final Image hudBackground;
    /**
     * Filled bells drawn over the three silhouettes: 0 or less shows none, and 3 or more shows all
     * three.
     */
    public int bellCount = 0;
    /**
     * Set by show and cleared in update once coinTimer.update returns true.
     */
    public boolean showCoins;
    private Timer coinTimer = new Timer(2000L);
    private AnimatedSprite expressionSprite;
    private AnimatedSprite coinToGetSprite;
    private Timer flashTimer = new Timer(4000L);
    private Image hpFill1;
    private Image hpFill2;
    private Image hpFill3;
    private Image hpEmpty2;
    private Image hpEmpty3;
    /**
     * Three MP pip sprites at x 38, 52 and 64; paintHpBar paints as many as player.skillLevel.
     */
    private AnimatedSprite[] mpBars;
    private Image mpEmpty1;
    private Image mpEmpty2;
    private Image mpEmpty3;
    private Image hitsIcon;
    private Image arrowIcon;
    private BitmapFont hitsFont;
    private BitmapFont scoreFont;
    public BattleDialog menuPanel;

    int hitsTimer = 0; //tunggu beberapa seconds before clearing hits
    private int hitCount = 0; //total hits
    int comboLevel; //set start level for combo bars
    private int hitsOffset; // naikkan tulisan hits
    private int hpOverflow; //how much overflow to display on 2nd HP bar

    /**
     * Reads scene.player once, so the HUD keeps drawing that hero object even if the scene's field
     * is later replaced. Any resource that fails to load throws IOException out of the
     * constructor.
     */
    public Hud(BattleScene scene) throws IOException {
        this.scene = scene;
        // initialize HUD resources here
        this.player = scene.player;
        keyIcon = Image.createImage("/battle/hud/key-hud-item.png");
        bellIcon = Image.createImage("/battle/hud/bell-hud.png");
        bellSilhouette = Image.createImage("/battle/hud/bell-siluet.png");
        hudBackground = Image.createImage("/battle/hud/bg-hud.png");
        coinIcon = Image.createImage("/battle/hud/coin-frenzy.png");
        bellSprite = new AnimatedSprite(Image.createImage("/battle/hud/candy-frenzy-bell.png"), 28, 20, 70L);
        expressionSprite = new AnimatedSprite(Image.createImage("/battle/hud/ekspresi-hud.png"), 36, 37, 100L);
        expressionSprite.setPosition(8, 8);
        hpFill1 = Image.createImage("/battle/hud/hp-1-fill.png");
        hpFill2 = Image.createImage("/battle/hud/hp-2-fill.png");
        hpFill3 = Image.createImage("/battle/hud/hp-3-fill.png");
        hpEmpty2 = Image.createImage("/battle/hud/hp-2-empty.png");
        hpEmpty3 = Image.createImage("/battle/hud/hp-3-empty.png");
        mpBars = new AnimatedSprite[] {
            new AnimatedSprite(Image.createImage("/battle/hud/mp-1-fill.png"), 13, 6, 150L),
            new AnimatedSprite(Image.createImage("/battle/hud/mp-2-fill.png"), 11, 6, 150L),
            new AnimatedSprite(Image.createImage("/battle/hud/mp-3-fill.png"), 11, 6, 150L)
        };
        // Each pip plays up to frame 4 and back, then holds frame 0 for two extra steps before
        // looping.
        mpBars[0].setFrameSequence(new int[] {0,1,2,3,4,3,2,1,0, 0,0});
        mpBars[1].setFrameSequence(new int[] {0,1,2,3,4,3,2,1,0, 0,0});
        mpBars[2].setFrameSequence(new int[] {0,1,2,3,4,3,2,1,0, 0,0});
        mpBars[0].setPosition(38, 36);
        mpBars[1].setPosition(52, 36);
        mpBars[2].setPosition(64, 36);
        mpEmpty1 = Image.createImage("/battle/hud/mp-1-empty.png");
        mpEmpty2 = Image.createImage("/battle/hud/mp-2-empty.png");
        mpEmpty3 = Image.createImage("/battle/hud/mp-3-empty.png");
        hitsIcon = Image.createImage("/battle/hud/hits.png");
        arrowIcon = Image.createImage("/battle/hud/arrow-hud.png");
        hitsFont = new BitmapFont("/font/hitsFont", "0123456789", 12);
        scoreFont = new BitmapFont("/font/shruti11WhiteBold", "0123456789x", 12);
        new BitmapFont("/font/calibri10White");
        menuPanel = new BattleDialog(scene);
        coinToGetSprite = new AnimatedSprite(Image.createImage("/battle/coin-to-get.png"), 11, 11, 80L, 1);
        coinToGetSprite.setPosition(51, 9);
        // Parked on frame 5 and stopped until flashTimer restarts it in update.
        coinToGetSprite.setFrame(5);
        coinToGetSprite.stop();
    }

    public final void update(long delta) {
        // update HUD elements (animations, timers, etc.)
        bellSprite.update(delta);
        if (showCoins && coinTimer.update(delta)) {
            coinTimer.reset();
            showCoins = false;
        }

        // Frame 1 while the player's blinkCounter is positive, frame 0 otherwise.
        if (player.blinkCounter > 0) {
            expressionSprite.setFrame(1);
        } else {
            expressionSprite.setFrame(0);
        }

        // i1 is the first pip index switched to duration 1. With skillCount 3 and comboLevel 1, i1
        // = 2: pips 0 and 1 keep 150 and pip 2 goes to 1. With comboLevel 3, i1 = 0 and all three
        // go to 1. If comboLevel exceeds skillCount, i1 is negative and nothing is re-timed.
        int i1 = player.skillCount - comboLevel;
        if (comboLevel == 0) {
            // Pips are restored to 150 and restarted only when one differs, so they are not
            // restarted every tick.
            if (mpBars[0].getTimer().getDuration() != 150L || mpBars[1].getTimer().getDuration() != 150L || mpBars[2].getTimer().getDuration() != 150L) {
                mpBars[0].setDuration(150);
                mpBars[1].setDuration(150);
                mpBars[2].setDuration(150);
                mpBars[0].restart();
                mpBars[1].restart();
                mpBars[2].restart();
            }
        } else if (i1 >= 0 && i1 < player.skillCount && mpBars[i1].getTimer().getDuration() != 1L) {
            for (int i2 = 0; i2 < player.skillCount; i2++) {
                if (i2 >= i1) {
                    mpBars[i2].setDuration(1);
                } else {
                    mpBars[i2].setDuration(150);
                }
                mpBars[i2].restart();
            }
        }

        // All three pips advance, including ones not painted.
        mpBars[0].update(delta);
        mpBars[1].update(delta);
        mpBars[2].update(delta);
        hitsTimer--; //countdown before hits count drops off completely
        // registerHit sets the offset to 4, so the counter draws 4 px up, then 2, then back at
        // rest.
        if (hitsOffset > 0) {
            hitsOffset -= 2;
        }

        coinToGetSprite.update(delta);
        if (flashTimer.update(delta)) {
            coinToGetSprite.restart();
        }

        menuPanel.update(delta);
    }

    public final void show() {
        // show HUD and start timers if needed
        bellSprite.start();
        coinTimer.start();
        showCoins = true;
    }

    /**
     * Later draws cover earlier ones, so menuPanel is painted last on top of the HUD.
     */
    public final void paintBattle(Graphics g) {
        // render HUD to the graphics context
        g.drawImage(hudBackground, 6, 6, Graphics.TOP | Graphics.LEFT);
        expressionSprite.paint(g);
        paintHpBar(g);
        if (!menuPanel.visible) {
            g.drawImage(arrowIcon, 223, 304, Graphics.TOP | Graphics.LEFT);
        }

        // Silhouettes sit at x 190, 205 and 220, with a bell overlaid on the first bellCount of
        // them.
        for (int i1 = 0; i1 < 3; i1++) {
            g.drawImage(bellSilhouette, 190 + i1 * 15, 5, Graphics.TOP | Graphics.LEFT);
            if (bellCount > i1) {
                g.drawImage(bellIcon, 190 + i1 * 15, 5, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(0xFFFFFF);
        scoreFont.drawString(g, "x", 66, 7, Graphics.TOP | Graphics.LEFT);
        // combo is a static field of BattleHero, not read from this player instance.
        scoreFont.drawString(g, BattleHero.combo + "", 75, 7, Graphics.TOP | Graphics.LEFT);

        // The one bell sprite is repositioned and painted four times around the centred coin
        // banner; on a 400-wide display every bell shifts 40 px right.
        if (showCoins) {
            g.drawImage(coinIcon, Display2.width / 2, 60, Graphics.TOP|Graphics.HCENTER);
            bellSprite.setPosition(41 + (Display2.width == 400 ? 40 : 0), 57);
            bellSprite.paint(g);
            bellSprite.setPosition(36 + (Display2.width == 400 ? 40 : 0), 98);
            bellSprite.paint(g);
            bellSprite.setPosition(175 + (Display2.width == 400 ? 40 : 0), 57);
            bellSprite.paint(g);
            bellSprite.setPosition(182 + (Display2.width == 400 ? 40 : 0), 98);
            bellSprite.paint(g);
        }
        // The key icon shows only when scene.nextScene is 2.
        switch (scene.nextScene) {
        case 2:
            g.drawImage(keyIcon, 130, 6, Graphics.TOP | Graphics.LEFT);
            break;
        }

        //draw hits
        g.setColor(0xFFFFFF);
        // The count is right-aligned to end at x 188, just left of the icon at 190, and both rise
        // by hitsOffset.
        if (hitsTimer > 0) {
            hitsFont.drawString(g, hitCount + "", 188, 78 - hitsOffset, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(hitsIcon, 190, 78 - hitsOffset, Graphics.TOP | Graphics.LEFT);
        }

        menuPanel.paint(g);
    }

    /**
     * Same elements as paintBattle, but with bells at x 270, the arrow at (303, 224) and the
     * banner, key and hit counter moved.
     */
    public final void paintAlt(Graphics g) {
        // alternative HUD layout
        if (scene.cutscene) return;
        g.drawImage(hudBackground, 6, 6, Graphics.TOP | Graphics.LEFT);
        expressionSprite.paint(g);
        paintHpBar(g);

        for (int i1 = 0; i1 < 3; i1++) {
            g.drawImage(bellSilhouette, 270 + i1 * 15, 5, Graphics.TOP | Graphics.LEFT);
            if (bellCount > i1) {
                g.drawImage(bellIcon, 270 + i1 * 15, 5, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(0xFFFFFF);
        scoreFont.drawString(g, "x", 66, 7, Graphics.TOP | Graphics.LEFT);
        scoreFont.drawString(g, BattleHero.combo + "", 75, 7, Graphics.TOP | Graphics.LEFT);
        if (!menuPanel.visible) {
            g.drawImage(arrowIcon, 303, 224, Graphics.TOP | Graphics.LEFT);
        }

        if (showCoins) {
            g.drawImage(coinIcon, Display2.width / 2, 20, Graphics.TOP|Graphics.HCENTER);
            bellSprite.setPosition(88 + (Display2.width == 400 ? 40 : 0), 17);
            bellSprite.paint(g);
            bellSprite.setPosition(75 + (Display2.width == 400 ? 40 : 0), 58);
            bellSprite.paint(g);
            bellSprite.setPosition(200 + (Display2.width == 400 ? 40 : 0), 17);
            bellSprite.paint(g);
            bellSprite.setPosition(207 + (Display2.width == 400 ? 40 : 0), 58);
            bellSprite.paint(g);
        }
        switch (scene.nextScene) {
        case 2:
            g.drawImage(keyIcon, 180, 6, Graphics.TOP | Graphics.LEFT);
            break;
        }

        //draw hits
        g.setColor(0xFFFFFF);
        if (hitsTimer > 0) {
            hitsFont.drawString(g, hitCount + "", 268, 38 - hitsOffset, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(hitsIcon, 270, 38 - hitsOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A hit within 60 update calls of the last one extends the count; otherwise the count restarts
     * at 1. For example, hits at tick 0 and tick 30 show 2 until tick 90.
     */
    public final void registerHit() {
        hitsOffset = 4; //bounce
        if (hitsTimer > 0) {
            hitsTimer = 60;
            hitCount++;
        } else {
            hitsTimer = 60;
            hitCount = 1;
        }
    }

    /**
     * The bar's length follows player.mana. The empty middle part is 10 + (mana - 7) * 10 px wide
     * at x 79: mana 7 gives 10 px, and mana 9 gives 30 px. The end cap is placed right after it.
     */
    private void paintHpBar(Graphics g) {
        g.drawRegion(hpEmpty2, 0, 0, 10 + (player.mana - 7) * 10, 14, 0, 79, 23, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(hpEmpty3, 0, 0, 14, 14, 0, 89 + (player.mana - 7) * 10, 23, Graphics.TOP | Graphics.LEFT);
        // The first part covers hp 1 to 4. It is cropped to 5 + 10 * (hp - 1) px, so hp 1 gives 5
        // px and hp 3 gives 25 px.
        if (player.hp > 4) {
            g.drawImage(hpFill1, 44, 26, Graphics.TOP | Graphics.LEFT);
        } else if (player.hp > 0) {
            g.drawRegion(hpFill1, 0, 0, 5 + 10 * (player.hp - 1), 8, 0, 44, 26, Graphics.TOP | Graphics.LEFT);
        }

        // Painted between the first and second fill layers.
        coinToGetSprite.paint(g);
        if (player.hp > 4) {
            // hpOverflow is how far hp reaches past mana - 2; that part belongs to the end cap, so
            // it is cut from the middle fill. With mana 9 and hp 8, overflow is 1 and the width is
            // 10 + 10 * 2 = 30.
            hpOverflow = player.hp - (player.mana - 2);
            if (hpOverflow < 0) {
                hpOverflow = 0;
            }
            g.drawRegion(hpFill2, 0, 0, 10 + 10 * (player.hp - 5 - hpOverflow), 8, 0, 79, 26, Graphics.TOP | Graphics.LEFT);
        }

        // The cap is full when hp equals mana and half (5 px) at mana - 1.
        if (player.hp == player.mana) {
            g.drawImage(hpFill3, 89 + (player.mana - 7) * 10, 26, Graphics.TOP | Graphics.LEFT);
        } else if (player.hp == player.mana - 1) {
            g.drawRegion(hpFill3, 0, 0, 5, 8, 0, 89 + (player.mana - 7) * 10, 26, Graphics.TOP | Graphics.LEFT);
        }

        // The cases fall through, so skillCount 3 draws all three empty pips and 1 draws only the
        // first. Other values draw none.
        switch (player.skillCount) {
        case 3:
            g.drawImage(mpEmpty3, 64, 36, Graphics.TOP | Graphics.LEFT);
        case 2:
            g.drawImage(mpEmpty2, 52, 36, Graphics.TOP | Graphics.LEFT);
        case 1:
            g.drawImage(mpEmpty1, 38, 36, Graphics.TOP | Graphics.LEFT);
        }

        // The same fall-through applies for filled pips, drawn after the empty ones so they sit on
        // top.
        switch (player.skillLevel) {
        case 3:
            mpBars[2].paint(g);
        case 2:
            mpBars[1].paint(g);
        case 1:
            mpBars[0].paint(g);
        }
    }

    /**
     * Levels 2, 6 and 8 each open their own boss dialogue, only when the panel is not already
     * visible; other levels do nothing.
     */
    public final void startBossIntro() {
        if (!menuPanel.visible) {
            switch (scene.level) {
            case 2:
                menuPanel.startTrollIntro();
                break;
            case 6:
                menuPanel.startHarpyIntro();
                break;
            case 8:
                menuPanel.startDraculaBattle();
                break;
            }
        }
    }

    public final void startBossDefeat() {
        // Runs regardless of whether the dialogue is visible, unlike startBossIntro.
        switch (scene.level) {
        case 2:
            menuPanel.startTrollDefeat();
            break;
        case 6:
            menuPanel.startHarpyDefeat();
            break;
        case 8:
            menuPanel.startDraculaDefeat();
            break;
        }
    }

    /** Nothing of it runs by time, so a pause leaves nothing to catch up. */
    public final void resume() {
    }

    /**
     * Does not stop bellSprite and leaves showCoins, bellCount and the hit counter unchanged.
     */
    public final void reset() {
        coinTimer.stop();
        expressionSprite.stop();
        coinToGetSprite.stop();
        flashTimer.stop();
        for (int i1 = mpBars.length -1; i1 >= 0; i1--) {
            mpBars[i1].stop();
        }
    }

}
