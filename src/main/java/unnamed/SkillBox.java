package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The boss manager. On levels 2, 6 and 8 it holds the boss (the troll, the harpy, Dracula), who
 * waits until the hero passes the map's boss object; then the boss's dialogue plays with its
 * music, and the fight runs once the dialogue ends. A beaten boss's defeat dialogue follows, and
 * once read the boss finishes. While disabled (by the boss) the hero's blows do not reach it. The
 * level ends when the hero goes through the open door, on a level
 * without a boss or once the boss is beaten (Dracula ends the last level himself).
 */
public final class SkillBox {
    public final BattleScene scene;
    public ActorBase current;
    /** The boss's body, which the hero's skill sets moving. */
    public Animation animation;
    private int triggerX;
    private boolean enabled = true;
    private boolean engaged, fighting, beaten;

    public SkillBox(BattleScene scene) throws IOException {
        this.scene = scene;
        // With no boss object, current stays null, and update lets the door end the level as soon
        // as it is entered.
        if (scene.stage.bossData.isEmpty()) {
            return;
        }
        TileSet boss = (TileSet) scene.stage.bossData.firstElement();
        triggerX = boss.getInt("x", 0);
        // Level 2 gets the troll and level 6 the second boss. Any other level that has a boss
        // object gets Dracula.
        if (scene.level == 2) {
            // Without a spawnX, the troll appears 200 pixels past the trigger.
            current = new TrollBoss(scene, boss.getInt("spawnX", triggerX + 200), boss.getInt("y", 0));
        } else if (scene.level == 6) {
            current = BossTwoBattle.create(scene);
        } else {
            // All seven of Dracula's states share one box: 40 by 70 at offset (20, 10).
            Rect[] boxes = new Rect[7];
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = new Rect(20, 10, 40, 70);
            }
            Animation dracula = new Animation(7, boxes);
            dracula.animations = new AnimatedSprite[] {scene.loadSprite("/battle/boss3/stand.png"), scene.loadSprite("/battle/boss3/spin.png"),
                    scene.loadSprite("/battle/boss3/fire.png"), scene.loadSprite("/battle/boss3/ground.png"), scene.loadSprite("/battle/boss3/vanish.png"),
                    scene.loadSprite("/battle/boss3/enter.png"), scene.loadSprite("/battle/boss3/stand-hurt.png")};
            // States 1 to 5 get the repeat mapping. State 0 (stand) and state 6 (stand-hurt) are
            // left out of it.
            for (int state = 1; state <= 5; state++) {
                dracula.mapStateRepeat(state, state, 1);
            }
            current = new Boss3Stage(dracula, scene.stage, scene.stage.tileTypes, scene.stage.tiles, scene);
            // Only Dracula is reset here. TrollBoss resets itself in its constructor.
            current.reset();
        }
        animation = current.animation;
    }

    /** The hero's blow against the boss and its minions; true when it hit. */
    public final boolean hitAll(int damage) {
        // Because && evaluates left to right, takeHit runs only once the fight has begun, while
        // enabled, and before the boss is finished.
        return fighting && enabled && !current.finished && current.takeHit(damage);
    }

    /** The boss's dialogue is read: the fight begins. */
    public final void onDialogEnd() {
        scene.cutscene = false;
        fighting = true;
        current.onShow();
        current.startAttackTimer();
    }

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }

    public final void update(long delta) {
        if (current != null) {
            // Engaging happens once, when the hero reaches triggerX, and waits while another
            // cutscene is playing.
            if (!engaged && scene.player.body.x >= triggerX && !scene.cutscene) {
                engaged = true;
                scene.cutscene = true;
                scene.hud.startBossIntro();
                // Levels other than 2 and 6 play the Dracula music.
                scene.game.playMusic(scene.level == 2 ? "boss1" : scene.level == 6 ? "boss2" : "boss3", 1, true);
            }
            if (fighting && !current.finished) {
                current.update(delta);
            } else {
                // Before the fight, and once finished, the boss is only tracked, so it is placed
                // for drawing without acting.
                scene.tiledMap.track(current.animation);
            }
            // Beaten once it has fallen: its last move played out, or it stopped the fight itself.
            if (fighting && !beaten && current.hp <= 0 && (!enabled || !current.animation.currentSprite().isActive())) {
                beaten = true;
                scene.cutscene = true;
                scene.hud.startBossDefeat();
            }
            if (scene.winTimer.isRunning() && !current.finished) {
                current.release();
            }
        }
        // The door ends the level only when there is no boss, or once the boss is beaten.
        if ((current == null || beaten) && scene.door.isEntered(scene.player.body.getBounds())) {
            // Clearing ready makes isEntered false from the next frame on, so onWin runs only
            // once.
            scene.door.ready = false;
            scene.onWin();
        }
    }

    /** The manager draws nothing of its own; the boss is drawn by the scene. */
    public final void paint(Graphics g) {
    }

    public final void paintTop(Graphics g) {
        if (fighting) {
            current.paintTop(g);
        }
    }

    /** The fight starts over, from before the hero reaches the boss. */
    public final void reset() {
        enabled = true;
        // Clearing engaged lets the trigger start the intro again.
        engaged = fighting = beaten = false;
        if (current != null) {
            current.reset();
            // onHide comes after the boss's own reset.
            current.onHide();
        }
    }

    /** Nothing of it runs by time. */
    public final void resume() {
    }
}
