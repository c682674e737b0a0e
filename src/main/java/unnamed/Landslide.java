package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level-7 hazard that sweeps rightwards across the map, killing the player and stunning enemies it
 * touches; inactive on other levels, where every method returns early.
 */
public final class Landslide {
    private int posX;
    private int posY;
    
    private int bgX = 20 + 4314;
    private int bgY = 88;
    
    private AnimatedSprite sprite;
    private AnimatedSprite tailSprite;
    private AnimatedSprite bottomSprite;
    private Image background;
    
    
    private BattleScene battle;
    private Camera camera;
    
    private boolean active;
    
    private int screenX;
    private boolean flip;

    public Landslide(BattleScene battle) {
        this.battle = battle;
        camera = battle.tiledMap;
        posY = 39;
        // Starts off-screen to the left; reset puts it back to the same place.
        posX = (int) (-500); 
        if (battle.level == 7) {
            active = true;
            battle.tiledMap.setMode(1000000000L, Camera.MODE_FAR);
            try {
                sprite = new AnimatedSprite("/battle/landslide.png", 160, 126, 100L);
                tailSprite = new AnimatedSprite("/battle/landslide-ekor.png", 120, 126, 100L);
                bottomSprite = new AnimatedSprite("/battle/landslide-bottom.png", 12, 77, 100L);
                
                background = Image.createImage("/battle/act-7-bg.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void update(long delta) {
        if (!active) {
            return;
        }
        int dx;
        // Closes in fast (10 per update) while more than 350 units behind the player, then slows
        // to 3 so the player can stay ahead.
        if ( (dx = Math.abs(posX - battle.player.body.x)) > 350) {
            posX += 10;
        } else {
            posX += 3;
        }
        // Camera zoom follows the gap: 200 or less is close, 201 to 300 is mid, anything wider is
        // far.
        if (dx <= 200) {
            camera.mode = Camera.MODE_CLOSE;
        } else if (dx <= 300) {
            camera.mode = Camera.MODE_MID;
        } else {
            camera.mode = Camera.MODE_FAR;
        }

        sprite.update(delta);
        // Tail and bottom pieces copy the head's frame so all three parts stay in step.
        tailSprite.setFrame(sprite.getFrame());
        bottomSprite.setFrame(sprite.getFrame());
        sprite.setPosition(posX - camera.getOffsetX(), posY - camera.getOffsetY());
        bottomSprite.setPosition(posX - camera.getOffsetX() + 148, posY - camera.getOffsetY() + 126);
        
        // Contact kills outright with 1000 damage, but only while the player is alive and the level
        // is not won (the win timer is not running).
        if (battle.player.hp > 0 && battle.player.body.currentSprite().collidesWith(sprite, true) && !battle.winTimer.isRunning()) {
            battle.player.takeDamage(1000, true);
        }
        for (int i = battle.enemyManager.enemies.length -1; i >= 0; i--) {
            if (!battle.enemyManager.enemies[i].disabled && battle.enemyManager.enemies[i].animation.currentSprite().collidesWith(sprite, true)) {
                battle.enemyManager.enemies[i].applyHitStun(1000);
            } else {
                // Any enemy not being touched, including disabled ones, has its charge timer
                // stopped on every update.
                battle.enemyManager.enemies[i].chargeTimer.stop();
            }
        }
    }

    public final void paint(Graphics g) {
        if (!active) {
            return;
        }
        sprite.paint(g);
        // Tail segments are 120 wide and laid out to the left of the head, starting one segment
        // behind it.
        screenX = posX - camera.getOffsetX() - 120;
        flip = false;
        // tile the tail segments leftwards, alternating mirrored ones
        while (screenX + 120 >= -10) {
            // Only segments near the visible strip are drawn; with a 10 pixel margin, x must lie
            // between -130 and 410.
            if (screenX >= -120 - 10 && screenX <= 410) {
                if (flip) {
                    tailSprite.setTransform(2);
                } else {
                    tailSprite.setTransform(0);
                }
                tailSprite.setPosition(screenX, posY - camera.getOffsetY());
                tailSprite.paint(g);
            }
            flip = !flip;
            screenX -= 120;
        }
        
        // The bottom piece appears once its world x (posX + 148) reaches 4235, and the filled
        // strip behind it grows up to 99 pixels wide.
        if (posX + 148 >= 4235) {
            bottomSprite.paint(g);
            int diff;
            if ( (diff = posX + 148 - 4235) > 0) {
                g.setColor(0x251A12);
                g.fillRect(bottomSprite.getX() - diff, bottomSprite.getY(), diff > 99 ? 99 : diff, 77);
            }
        }
        
        g.drawImage(background, bgX - camera.getOffsetX(), bgY - camera.getOffsetY(), Graphics.TOP | Graphics.LEFT);
    }

    public final void reset() {
        if (!active) {
            return;
        }
        posY = 39;
        posX = (int) (-500); 
        battle.tiledMap.stop(1000000000L);
        sprite.start();
    }

    /** Nothing of it runs by time, so a pause leaves nothing to catch up. */
    public final void resume() {
    }

    public final void release() {
        if (sprite != null) {
            sprite.stop();
        }
    }
}
