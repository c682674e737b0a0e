/*
 * Runs the third boss fight. The boss hovers in place and attacks on a timer with a spin, a
 * horizontal fire projectile, a ground attack that rains fireballs, or a teleport, while five
 * minions join in once the boss is hurt. update advances everything once per tick in a fixed
 * order: hover, minions, the attack choice when attackTimer fires, placement when teleportTimer
 * fires, per-state progress, and then effect movement and player damage. animation.state drives
 * the whole flow: 0 and 6 are idle (6 once hp is 15 or less), 1 is spin, 2 is fire, 3 is ground, 4
 * is teleport out and 5 is the pose after defeat. paint and paintTop draw the results, and paint
 * also runs the explosion chain that finish() starts.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Boss3Stage extends ActorBase {
    /**
     * Loads every image the fight uses and builds five passive minions aimed at the player's body.
     * phase starts at 3, so the first attackTimer firing goes to the random attack choice rather
     * than to a chained spin.
     */
    public Boss3Stage(Animation animation, Level level, int[][] sequences, int[][] boxes, BattleScene battle) {
        super(animation, level, sequences, boxes);
        this.phase = 3;
        this.teleportTimer = new Timer(3000L);
        // -1 matches no index of teleportSpots, so the first teleport may use any spot.
        this.lastSpot = -1;
        this.battle = battle;
        // The battle's tiled map serves as the camera: its offsets turn world coordinates into
        // screen coordinates, and track is called for the boss and for each minion.
        this.camera = battle.tiledMap;

        try {
            this.enemyOutEffect = new AnimatedSprite(Image.createImage("/battle/enemies-out.png"), 64, 41, 120L, 1);
            this.enemyOutEffect.reset();
            this.minions = new Enemy[5];
            // Minions stand at y 165 with x between 4037 and 4367. Array order matters because
            // takeHit activates passive minions starting from index 4.
            this.minions[0] = new MeleeMinion(battle, 1001, -1, 4147, 165);
            this.minions[1] = new GoblinArcher(battle, 1003, -1, 4202, 165);
            this.minions[2] = new MeleeMinion(battle, 1003, -1, 4367, 165);
            this.minions[3] = new GoblinArcher(battle, 1002, -1, 4257, 165);
            this.minions[4] = new MeleeMinion(battle, 1000, -1, 4037, 165);

            // A passive minion is skipped by takeHit and has its respawnTimer reset on every
            // update until takeHit activates it.
            for(int i = this.minions.length - 1; i >= 0; --i) {
                this.minions[i].target = battle.player.body;
                this.minions[i].passive = true;
            }

            this.fireballImage = Image.createImage("/battle/boss3/efek-3.png");
            this.hitSprite = new Sprite(Image.createImage("/battle/boss3/hitted.png"));
            this.spinEffect = new AnimatedSprite("/battle/boss3/efek-1.png", 55, 49, 100L);
            // Frames 0 to 2 play three times before frames 3 to 7 play once. The spin damage check
            // in update fires only on frame 6.
            this.spinEffect.setFrameSequence(new int[]{0, 1, 2, 0, 1, 2, 0, 1, 2, 3, 4, 5, 6, 7});
            this.spinEffect.setRepeat(1);
            this.spinEffect.reset();
            this.teleportOutEffect = new AnimatedSprite("/battle/boss3/out.png", 68, 105, 120L, 1);
            this.teleportInEffect = new AnimatedSprite("/battle/boss3/in.png", 75, 128, 120L, 1);
            this.teleportOutImage = Image.createImage("/battle/boss3/teleport-out.png");
            this.teleportInImage = Image.createImage("/battle/boss3/teleport-in.png");
            this.fireEffect = new AnimatedSprite("/battle/boss3/efek-2.png", 32, 38, 120L, 1);
            this.attackEffect = new AnimatedSprite("/battle/boss1/effect-attack-2.png", 79, 58, 100L, 1);
            this.fireEffect.reset();
            this.attackEffect.reset();
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }

        // The hp threshold of 15 used throughout decides whether idle means state 0 or state 6.
        super.hp = 40;
        this.attackTimer.reset();
        this.teleportTimer.reset();
    }

    public final void update(long time) {
        if (!super.finished) {
            // Hover: bob up and down by a pixel every third tick
            if (this.tickCounter++ % 3 == 0 && super.animation.state != 5) {
                if (this.wobbleDirection) {
                    --super.animation.y;
                } else {
                    ++super.animation.y;
                }

                // wobbleCounter is tested before it increments, so the boss moves five one-pixel
                // steps in one direction before reversing.
                if (this.wobbleCounter++ > 3) {
                    this.wobbleDirection = !this.wobbleDirection;
                    this.wobbleCounter = 0;
                    this.tickCounter = 0;
                }
            }

            for(int i = this.minions.length - 1; i >= 0; --i) {
                this.minions[i].update(time);
                this.camera.track(this.minions[i]);
                // Each minion attack deals 1 damage once, because attacking is cleared right away.
                // No damage lands while the player's blinkCounter is above zero.
                if (this.minions[i].attacking && this.battle.player.blinkCounter <= 0) {
                    this.battle.player.takeDamage(1, this.minions[i].animation.facing == 1);
                    this.minions[i].attacking = false;
                }

                if (this.minions[i].passive) {
                    this.minions[i].respawnTimer.reset();
                }
            }

            // New attacks begin only from the idle states 0 and 6. Every other state runs its own
            // sequence to the end, or is cut short by takeHit.
            if (this.attackTimer.update(time) && (super.animation.state == 0 || super.animation.state == 6)) {
                // phase counts chained spins. Case 0 sets phase to 1, and the next two firings
                // spin again at the player's current spot (phase 2 with a 1000 ms gap, then phase
                // 3 with a 2000 ms gap), so three spins follow each other before random choices
                // resume.
                if (this.phase < 3) {
                    this.teleportX = this.battle.player.body.x - 7;
                    this.teleportY = this.battle.player.body.y - 15;
                    this.spinEffect.start();
                    ++this.phase;
                    if (this.phase == 3) {
                        this.attackTimer.setDelay(2000);
                    } else {
                        this.attackTimer.setDelay(1000);
                    }

                    super.animation.setState(1);
                } else {
                    int choice;
                    // A roll of 0 to 2 becomes the fire attack (1) only when the boss is within 50
                    // px horizontally of the player and at y 50 or lower on screen. Otherwise a
                    // roll of 1 becomes the ground attack (2). For example, a roll of 2 at 30 px
                    // away with y 82 gives choice 1, and a roll of 1 at 100 px away gives choice
                    // 2.
                    if ((choice = BattleScene.random.nextInt(5)) < 3 && Math.abs(super.animation.x - this.battle.player.body.x) < 50 && super.animation.y >= 50) {
                        choice = 1;
                    } else if (choice == 1) {
                        choice = 2;
                    }

                    switch(choice) {
                        case 0:
                            super.animation.setState(1);
                            this.attackTimer.setDelay(1000);
                            // phase is zeroed and then incremented to 1, which starts the
                            // three-spin chain described above.
                            this.phase = 0;
                            this.teleportX = this.battle.player.body.x - 7;
                            this.teleportY = this.battle.player.body.y - 15;
                            this.spinEffect.start();
                            ++this.phase;
                            break;
                        case 1:
                            super.animation.setState(2);
                            this.attackTimer.setDelay(2000);
                            break;
                        case 2:
                            super.animation.setState(3);
                            this.attackTimer.setDelay(2000);
                            // The first pass plays frames {0,1} once. The state-3 handling below
                            // waits for the sprite to stop on frame 1.
                            super.animation.currentSprite().setFrameSequence(new int[]{0, 1});
                            super.animation.currentSprite().setRepeat(1);
                            break;
                        // The teleport leaves attackTimer's delay unchanged. The state-4 handling
                        // resets the timer once the boss has gone.
                        case 3:
                        case 4:
                            super.animation.setState(4);
                    }
                }
            }

            if (this.enemyOutEffect.isActive()) {
                this.enemyOutEffect.update(time);
            }

            if (this.teleportTimer.update(time)) {
                this.teleportTimer.reset();
                // After defeat the boss reappears at a fixed point on screen, 180 px right of and
                // 40 px below the view's top-left corner, rather than at a map spot.
                if (this.enraged) {
                    super.animation.x = this.camera.getOffsetX() + 180;
                    super.animation.y = this.camera.getOffsetY() + 40;
                    this.attackTimer.reset();
                } else {
                    // Pick a teleport spot other than the previous one
                    int spot = BattleScene.random.nextInt(this.teleportSpots.length);
                    int spotX = this.teleportSpots[spot][0];
                    int spotY = this.teleportSpots[spot][1];

                    // Draws again until the spot differs from the last one, so the boss never
                    // reappears where it just was. With six spots each draw repeats the last spot
                    // with odds of 1 in 6.
                    while(this.lastSpot == spot) {
                        spot = BattleScene.random.nextInt(this.teleportSpots.length);
                        spotX = this.teleportSpots[spot][0];
                        spotY = this.teleportSpots[spot][1];
                    }

                    this.lastSpot = spot;
                    // In state 6 the boss lands 10 px right of and below the listed spot.
                    if (super.animation.state == 6) {
                        super.animation.x = spotX + 10;
                        super.animation.y = spotY + 10;
                    } else {
                        super.animation.x = spotX;
                        super.animation.y = spotY;
                    }

                    // After arriving, the boss waits 3000 ms before its next attack.
                    this.attackTimer.setDelay(3000);
                    this.attackTimer.start();
                }

                // The arrival effect starts in both branches. In the enraged branch this effect
                // also triggers the switch to state 5 further down.
                this.teleportInEffect.start();
            }

            if (super.animation.state != 0 && super.animation.state != 6) {
                if (super.animation.state == 1) {
                    // A finished spin returns to idle, using state 6 once hp is 15 or less.
                    if (!super.animation.currentSprite().isActive()) {
                        if (super.hp <= 15) {
                            super.animation.setState(6);
                        } else {
                            super.animation.setState(0);
                        }
                    }
                } else if (super.animation.state == 2) {
                    if (!super.animation.currentSprite().isActive()) {
                        if (super.hp <= 15) {
                            super.animation.setState(6);
                        } else {
                            super.animation.setState(0);
                        }
                    } else if (super.animation.currentSprite().getFrame() == 2 && !this.fireEffect.isActive()) {
                        // Both facings start from the same point, x + 10 and y + 25. Only the
                        // mirror transform and the travel direction differ, and transform 2 is
                        // Sprite.TRANS_MIRROR.
                        if (super.animation.facing == 1) {
                            this.fireX = super.animation.x + 10;
                            this.fireY = super.animation.y + 25;
                            this.fireEffect.setTransform(2);
                            this.fireFacingLeft = false;
                        } else {
                            this.fireX = super.animation.x + 10;
                            this.fireY = super.animation.y + 25;
                            this.fireEffect.setTransform(0);
                            this.fireFacingLeft = true;
                        }

                        this.fireEffect.start();
                    }
                } else if (super.animation.state == 3) {
                    // The ground attack runs in two passes: the first pass after frames {0,1}
                    // darkens the screen and readies the enemies, and once the dark box is ready the
                    // second pass starts the fireball rain.
                    if (!super.animation.currentSprite().isActive() && super.animation.currentSprite().getFrame() == 1) {
                        // First pass: dark box inactive, so it is switched on with a 100 ms timer
                        // and the enemy manager is triggered. Later ticks wait for isReady.
                        if (!this.battle.darkBox.active) {
                            this.battle.enemyManager.trigger();
                            this.battle.darkBox.active = true;
                            this.battle.darkBox.timer.setDelay(100);
                            this.battle.darkBox.timer.start();
                        } else if (this.battle.darkBox.isReady()) {
                            // Fireball rain falls diagonally from the side the boss faces away from
                            this.bossSide = super.animation.facing;
                            // The ball arrays are replaced with five balls stacked 120 px apart
                            // above the view, from y -480 to 0, each at speed 5. The facing
                            // chooses both the start x and, through bossSide, the sign of the
                            // horizontal motion.
                            if (this.bossSide == 0) {
                                this.fireballX = new int[]{4400, 4400, 4400, 4400, 4400};
                                this.fireballY = new int[]{-480, -360, -240, -120, 0};
                                this.fireballSpeed = new int[]{5, 5, 5, 5, 5};
                                this.fireballFrame = new int[]{0, 0, 0, 0, 0};
                                this.fireballTimers = new Timer[]{new Timer(150L), new Timer(150L), new Timer(150L), new Timer(150L), new Timer(150L)};
                            } else {
                                this.fireballX = new int[]{3950, 3950, 3950, 3950, 3950};
                                this.fireballY = new int[]{-480, -360, -240, -120, 0};
                                this.fireballSpeed = new int[]{5, 5, 5, 5, 5};
                                this.fireballFrame = new int[]{0, 0, 0, 0, 0};
                                this.fireballTimers = new Timer[]{new Timer(150L), new Timer(150L), new Timer(150L), new Timer(150L), new Timer(150L)};
                            }

                            // With the sequence switched to {2,3,4}, the sprite no longer stops on
                            // frame 1, so this setup runs only once per ground attack.
                            super.animation.currentSprite().setFrameSequence(new int[]{2, 3, 4});
                            super.animation.currentSprite().setRepeat(1);
                        }
                    }
                } else if (super.animation.state == 4) {
                    // The out effect starts at frame 9. The isActive check keeps it from
                    // restarting while the sprite stays on that frame.
                    if (super.animation.currentSprite().getFrame() == 9) {
                        if (!this.teleportOutEffect.isActive()) {
                            this.teleportOutEffect.start();
                        }
                    } else if (!super.animation.currentSprite().isActive()) {
                        // Once the animation ends, the boss is parked far off the map at -5000,
                        // -5000 until teleportTimer fires and places it again.
                        super.animation.x = -5000;
                        super.animation.y = -5000;
                        if (super.hp <= 15) {
                            super.animation.setState(6);
                        } else {
                            super.animation.setState(0);
                        }

                        // x is already the parked -5000 at this point, so the facing is decided
                        // from that value.
                        if (super.animation.x < this.battle.player.body.x) {
                            if (super.animation.facing == 0) {
                                super.animation.setFacing(1);
                            }
                        } else if (super.animation.x > this.battle.player.body.x && super.animation.facing == 1) {
                            super.animation.setFacing(0);
                        }

                        // After defeat the boss comes back after 500 ms instead of the usual
                        // delay.
                        if (this.enraged) {
                            this.teleportTimer.setDelay(500);
                        }

                        this.teleportTimer.start();
                        this.attackTimer.reset();
                    }
                }
            } else if (super.animation.x < this.battle.player.body.x) {
                if (super.animation.facing == 0) {
                    super.animation.setFacing(1);
                }
            } else if (super.animation.x > this.battle.player.body.x && super.animation.facing == 1) {
                super.animation.setFacing(0);
            }

            super.update(time);
            this.camera.track(super.animation);
            super.animation.update(time);
            this.spinEffect.update(time);
            // The spin is drawn at the point saved when it started (7 px left of and 15 px above
            // the player's body), converted to screen space.
            this.spinEffect.setPosition(this.teleportX - this.camera.getOffsetX(), this.teleportY - this.camera.getOffsetY());
            // A spin hit deals 2 damage, sets phase to 3 so no further chained spins follow, and
            // delays the next attack by 3000 ms.
            if (this.spinEffect.getFrame() == 6 && this.spinEffect.collidesWith(this.battle.player.body.currentSprite(), true) && this.battle.player.blinkCounter <= 0) {
                this.battle.player.takeDamage(2, super.animation.x < this.battle.player.body.x);
                this.attackTimer.setDelay(3000);
                this.phase = 3;
            }

            if (this.fireEffect.isActive()) {
                if (this.fireFacingLeft) {
                    // The projectile moves 10 px per tick in world space. Its hit rectangle
                    // follows it.
                    this.fireX -= 10;
                } else {
                    this.fireX += 10;
                }

                this.fireEffect.setPosition(this.fireX - this.camera.getOffsetX(), this.fireY - this.camera.getOffsetY());
                this.fireHitArea.x = this.fireX;
                this.fireHitArea.y = this.fireY;
                // Only the first three frames can hit. The cheap rectangle test runs before the
                // pixel-level sprite collision.
                if (this.fireEffect.getFrame() < 3 && this.fireHitArea.intersects(this.battle.player.body.getBounds()) && this.fireEffect.collidesWith(this.battle.player.body.currentSprite(), false)) {
                    if (this.battle.player.blinkCounter <= 0) {
                        this.battle.player.takeDamage(2, super.animation.facing == 1);
                        this.battle.player.applyHitStun(20);
                    } else {
                        // A blinking player takes 0 damage but still gets 20 of hit stun, so the
                        // fire always stops them.
                        this.battle.player.takeDamage(0, super.animation.facing == 1);
                        this.battle.player.applyHitStun(20);
                    }
                }
            }

            // Recomputed each tick. It stays false when every ball has speed 0, including the
            // single inactive ball the fields start with.
            this.anyFireActive = false;

            for(int i = this.fireballX.length - 1; i >= 0; --i) {
                if (this.fireballSpeed[i] != 0) {
                    this.anyFireActive = true;
                    if (this.fireballTimers[i].update(time)) {
                        this.fireballFrame[i] = this.fireballFrame[i] == 0 ? 1 : 0;
                    }

                    // With speed 5 a ball moves 10 px sideways and 15 px down per tick. For
                    // example, a ball starting at y -480 needs 49 ticks to pass 250 (ending at y
                    // 255), and with bossSide 0 it travels from x 4400 to 3910.
                    this.fireballX[i] += 2 * this.fireballSpeed[i] * (this.bossSide == 0 ? -1 : 1);
                    this.fireballY[i] += 3 * this.fireballSpeed[i];
                    this.fireballHitArea.x = this.fireballX[i];
                    this.fireballHitArea.y = this.fireballY[i];
                    if (this.fireballHitArea.intersects(this.battle.player.body.getBounds()) && this.battle.player.blinkCounter <= 0) {
                        this.battle.player.takeDamage(2, this.fireballX[i] < this.battle.player.body.x);
                    }

                    // Past y 250 the ball stops. Speed 0 removes it from this loop, and paint no
                    // longer draws it.
                    if (this.fireballY[i] > 250) {
                        this.fireballSpeed[i] = 0;
                    }
                }
            }

            // Ends the ground attack. The second pass above fills the ball arrays in the same tick
            // that it finds the dark box ready, so this check first passes only after every ball
            // has stopped. It then switches the dark box off and returns to idle.
            if (!this.anyFireActive && this.battle.darkBox.isReady()) {
                this.battle.darkBox.active = false;
                this.battle.darkBox.timer.setDelay(1);
                this.battle.darkBox.timer.start();
                if (super.hp <= 15) {
                    super.animation.setState(6);
                } else {
                    super.animation.setState(0);
                }

                this.camera.track(super.animation);
            }

            if (this.attackEffect.isActive()) {
                // The attack effect is drawn at the fire projectile's current position.
                this.attackEffect.setPosition(this.fireX - this.camera.getOffsetX(), this.fireY - this.camera.getOffsetY());
            }

            this.fireEffect.update(time);
            this.attackEffect.update(time);
            if (this.teleportInEffect.isActive()) {
                if (super.animation.facing == 0) {
                    this.teleportInEffect.setTransform(0);
                    // The arrival effect is placed 15 px left of and 50 px above the boss sprite's
                    // screen position.
                    this.teleportInEffect.setPosition(super.animation.currentSprite().getX() - 15, super.animation.currentSprite().getY() - 50);
                } else {
                    this.teleportInEffect.setTransform(2);
                    this.teleportInEffect.setPosition(super.animation.currentSprite().getX() - 15, super.animation.currentSprite().getY() - 50);
                }

                // After defeat, frame 8 of the arrival switches the boss to its pose state 5 and
                // resets the HUD. The effect is reset instead of updated, so it ends there.
                if (this.enraged && this.teleportInEffect.getFrame() == 8) {
                    super.animation.setState(5);
                    this.teleportInEffect.reset();
                    this.battle.hud.reset();
                } else {
                    this.teleportInEffect.update(time);
                }
            }

            if (this.teleportOutEffect.isActive()) {
                if (super.animation.facing == 0) {
                    this.teleportOutEffect.setTransform(0);
                    this.teleportOutEffect.setPosition(super.animation.currentSprite().getX() - 3, super.animation.currentSprite().getY() - 24);
                } else {
                    this.teleportOutEffect.setTransform(2);
                    // When the boss faces right, the out effect is shifted 15 px right instead of
                    // 3 px left, keeping it over the body.
                    this.teleportOutEffect.setPosition(super.animation.currentSprite().getX() + 15, super.animation.currentSprite().getY() - 24);
                }

                this.teleportOutEffect.update(time);
            }
        }
    }

    /**
     * Draws the boss or its hit flash, the death explosions, the teleport cut-outs, effects,
     * minions and falling balls, in that order.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // While hitFlash is set, the hit sprite replaces the boss drawing and the explosion step.
        if (super.hitFlash) {
            if (super.animation.facing == 0) {
                this.hitSprite.setTransform(2);
            } else {
                this.hitSprite.setTransform(0);
            }

            this.hitSprite.setPosition(super.animation.currentSprite().getX() - 4, super.animation.currentSprite().getY() + 6);
            this.hitSprite.paint(graphics);
        } else {
            // Death sequence: scatter explosions around the boss, then finish the level
            if (this.started && !this.enemyOutEffect.isActive()) {
                // The explosion chain runs here: each time the previous explosion finishes, the
                // step advances and a new one starts at a random spot near the boss.
                ++this.explosionStep;
                // The horizontal offset ranges from -25 to 24 around the sprite's center, less 27.
                // The vertical offset ranges from -20 to 19, plus 10.
                int offset = BattleScene.random.nextInt(50) - 25;
                this.explosionX = super.animation.x + super.animation.currentSprite().getWidth() / 2 - 27 + offset;
                offset = BattleScene.random.nextInt(40) - 20;
                this.explosionY = super.animation.y + offset + 10;
                // At step 4, shortened explosions begin, the map shakes and the defeat overlay
                // appears.
                if (this.explosionStep == 4) {
                    this.enemyOutEffect.setDuration(250);
                    this.battle.tiledMap.shake(100000L, Camera.SHAKE);
                    this.battle.showDeadOverlay();
                }

                // At step 11 no new explosion starts and battle.onWin is called instead.
                if (this.explosionStep >= 11) {
                    this.battle.onWin();
                } else {
                    this.enemyOutEffect.start();
                }
            }

            // The boss body is hidden during either teleport effect and once the explosions reach
            // step 11.
            if (this.explosionStep < 11 && !this.teleportOutEffect.isActive() && !this.teleportInEffect.isActive()) {
                super.animation.paint(graphics);
            }

            if (this.enemyOutEffect.isActive() && this.explosionStep < 12) {
                this.enemyOutEffect.setPosition(this.explosionX - this.camera.getOffsetX(), this.explosionY - this.camera.getOffsetY());
                this.enemyOutEffect.paint(graphics);
            }
        }

        if (this.teleportOutEffect.isActive()) {
            // Sets how many rows of the boss image stay visible, shrinking from 82 to 0 over
            // frames 0 to 7. Any other frame keeps the default of 82.
            int clip = 82;
            switch(this.teleportOutEffect.getFrame()) {
                case 0:
                    clip = 82;
                    break;
                case 1:
                    clip = 82;
                    break;
                case 2:
                    clip = 60;
                    break;
                case 3:
                    clip = 50;
                    break;
                case 4:
                    clip = 40;
                    break;
                case 5:
                    clip = 20;
                    break;
                case 6:
                    clip = 10;
                    break;
                case 7:
                    clip = 0;
            }

            // Draws the top clip rows of the cut-out, mirrored when the boss faces left. Anchor 20
            // is Graphics.TOP | Graphics.LEFT.
            graphics.drawRegion(this.teleportOutImage, 0, 0, 78, clip, super.animation.facing == 0 ? 2 : 0, super.animation.currentSprite().getX(), super.animation.currentSprite().getY(), 20);
            this.teleportOutEffect.paint(graphics);
        }

        if (this.teleportInEffect.isActive()) {
            int clip = 0;
            // Here clip is the number of hidden top rows. It shrinks from 82 to 0, so the boss
            // appears from the bottom up.
            switch(this.teleportInEffect.getFrame()) {
                case 0:
                    clip = 82;
                    break;
                case 1:
                    clip = 82;
                    break;
                case 2:
                    clip = 82;
                    break;
                case 3:
                    clip = 50;
                    break;
                case 4:
                    clip = 40;
                    break;
                case 5:
                    clip = 20;
                    break;
                case 6:
                    clip = 0;
                    break;
                case 7:
                    clip = 0;
            }

            // Draws rows clip through 81 and shifts the destination down by clip, keeping the
            // bottom edge in place. For example, frame 3 (clip 50) draws 32 rows starting 50 px
            // below the sprite's top.
            graphics.drawRegion(this.teleportInImage, 0, clip, 44, 82 - clip, super.animation.facing == 0 ? 2 : 0, super.animation.currentSprite().getX(), clip + super.animation.currentSprite().getY(), 20);
            this.teleportInEffect.paint(graphics);
        }

        if (this.fireEffect.isActive()) {
            this.fireEffect.paint(graphics);
        }

        if (this.attackEffect.isActive()) {
            this.attackEffect.paint(graphics);
        }

        // Minions are drawn after the boss, so they appear in front of it.
        for(int i = this.minions.length - 1; i >= 0; --i) {
            this.minions[i].paint(graphics);
        }

        for(int i = this.fireballX.length - 1; i >= 0; --i) {
            // Balls past y 250 are skipped. This includes the field's initial ball at y 3000.
            if (this.fireballY[i] <= 250) {
                // Each ball flips between two 26 px wide cells, at source x 0 and 26. The image is
                // mirrored when bossSide is not 0.
                graphics.drawRegion(this.fireballImage, this.fireballFrame[i] == 0 ? 0 : 26, 0, 26, 31, this.bossSide == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR, this.fireballX[i] - this.camera.getOffsetX(), this.fireballY[i] - this.camera.getOffsetY(), Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Draws the layer above the scene: the active explosion and the spin effect.
     */
    public final void paintTop(Graphics graphics) {
        if (this.enemyOutEffect.isActive() && this.explosionStep < 12) {
            this.enemyOutEffect.paint(graphics);
        }

        if (this.spinEffect.isActive()) {
            this.spinEffect.paint(graphics);
        }

    }

    /**
     * Starts the boss's attack clock. Neither the constructor nor reset starts it, so no attacks
     * happen until this is called.
     */
    public final void startAttackTimer() {
        this.attackTimer.start();
    }

    /**
     * Releases the base actor and stops the minions, the effects and the attack timer.
     */
    public final void release() {
        super.release();

        for(int i = this.minions.length - 1; i >= 0; --i) {
            this.minions[i].stop();
        }

        this.fireEffect.stop();
        this.attackEffect.stop();
        this.enemyOutEffect.stop();
        this.attackTimer.stop();
        this.spinEffect.stop();
        this.teleportOutEffect.stop();
        this.teleportInEffect.stop();
    }

    /**
     * Returns the fight to its opening layout: hp 40, idle at the map spot (4224, 82), not
     * enraged, explosions cleared, and all minions reset and passive.
     */
    public final void reset() {
        this.enemyOutEffect.reset();
        this.spinEffect.reset();
        this.fireEffect.reset();
        this.attackEffect.reset();
        this.teleportTimer.setDelay(3000);
        this.teleportTimer.reset();
        this.attackTimer.reset();
        this.engaged = false;
        this.started = false;
        this.enraged = false;
        this.explosionStep = 0;
        super.finished = false;
        super.hp = 40;
        // The state is forced to -1 before the sequence is mapped and state 0 is set.
        super.animation.state = -1;
        super.animation.setFacing(0);
        super.hitFlash = false;
        this.tickCounter = 0;
        this.wobbleCounter = 0;
        this.wobbleDirection = false;
        // State 5, the pose after defeat, is mapped to the single frame 0.
        super.animation.mapStateSequence(5, 5, new int[]{0});
        super.animation.setState(0);
        super.animation.setPosition(4224, 82);
        this.started = false;
        this.explosionStep = 0;
        this.lastSpot = -1;

        for(int i = this.minions.length - 1; i >= 0; --i) {
            this.minions[i].resetState();
            this.minions[i].passive = true;
        }

        this.spinEffect.reset();
        this.teleportOutEffect.reset();
        this.teleportInEffect.reset();
    }

    /**
     * Applies the player's attack to the minions and the boss, and returns whether anything was
     * hit. The damage argument applies only to the boss: minions take a fixed 8 during player body
     * state 8 and 1 otherwise.
     */
    final boolean takeHit(int damage) {
        boolean hit = false;

        for(int i = this.minions.length - 1; i >= 0; --i) {
            AnimatedSprite sprite = this.minions[i].animation.currentSprite();
            if (!this.minions[i].passive) {
                // In player body state 8 a hit is tested against the sword and skill hitboxes.
                // Otherwise it uses pixel collision between the two sprites, with different hit
                // effects in each case.
                if (this.battle.player.body.state == 8) {
                    if (this.battle.player.swordHitbox.intersects(sprite.getBounds()) || this.battle.player.skillHitbox.intersects(sprite.getBounds())) {
                        this.battle.hitManager.spawn(this.minions[i].animation.x + this.minions[i].animation.currentSprite().getWidth() / 2, this.minions[i].animation.y + this.minions[i].animation.currentSprite().getHeight() / 2);
                        this.minions[i].takeDamage(8);
                        this.battle.hud.registerHit();
                        hit = true;
                    }
                } else if (this.battle.player.body.currentSprite().collidesWith(sprite, true)) {
                    this.battle.player.effectPlayer.hitAt(this.minions[i].animation.x + this.minions[i].animation.currentSprite().getWidth() / 2, this.minions[i].animation.y + this.minions[i].animation.currentSprite().getHeight() / 2);
                    this.minions[i].takeDamage(1);
                    this.battle.hud.registerHit();
                    hit = true;
                }
            }
        }

        // A contact hit counts only while the boss is idle, not teleporting, and touching the
        // player at pixel level.
        boolean bodyHit = (super.animation.state == 0 || super.animation.state == 6) && !this.teleportInEffect.isActive() && !this.teleportOutEffect.isActive() && super.animation.currentSprite().collidesWith(this.battle.player.body.currentSprite(), true);
        // The state-8 hitbox test applies in any boss state, so it can land during an attack.
        boolean slideHit = this.battle.player.body.state == 8 && (this.battle.player.swordHitbox.intersects(super.animation.currentSprite().getBounds()) || this.battle.player.skillHitbox.intersects(super.animation.currentSprite().getBounds()));
        // The boss takes no damage after defeat (enraged) or in its pose state 5.
        if ((bodyHit || slideHit) && !this.enraged && super.animation.state != 5) {
            hit = true;
            super.hp -= damage;
            if (super.hp <= 0) {
                if (this.battle.player.body.state == 8) {
                    this.battle.hitManager.spawn(super.animation.x + super.animation.currentSprite().getWidth() / 2, super.animation.y + super.animation.currentSprite().getHeight() / 2);
                } else {
                    this.battle.player.effectPlayer.hitAt(super.animation.x + super.animation.currentSprite().getWidth() / 2, super.animation.y + super.animation.currentSprite().getHeight() / 2);
                }

                this.battle.hud.registerHit();
                this.battle.cutscene = true;
                this.attackTimer.reset();
                // Defeat sends the boss into the teleport-out state and stops regular attacks.
                // Because it is now enraged, it returns after 500 ms near the view and then
                // switches to state 5.
                super.animation.setState(4);
                this.enraged = true;

                for(int i = this.minions.length - 1; i >= 0; --i) {
                    this.minions[i].deactivate();
                }
            } else if (super.animation.state == 0 || super.animation.state == 6 || this.battle.player.body.state == 8) {
                super.takeHit(damage);
                // Setting an idle state here cuts short any attack the hit landed during, since
                // update runs each attack from its state.
                if (super.hp <= 15) {
                    super.animation.setState(6);
                } else {
                    super.animation.setState(0);
                }

                if (this.battle.player.body.state == 8) {
                    this.battle.hitManager.spawn(super.animation.x + super.animation.currentSprite().getWidth() / 2, super.animation.y + super.animation.currentSprite().getHeight() / 2);
                } else {
                    this.battle.player.effectPlayer.hitAt(super.animation.x + super.animation.currentSprite().getWidth() / 2, super.animation.y + super.animation.currentSprite().getHeight() / 2);
                }

                this.battle.hud.registerHit();
                this.camera.track(super.animation);
                // Bring up to two hidden minions back into play
                int spawned = 0;

                // Scans from index 4 downward, so with every minion passive the first hurt
                // activates minions 4 and 3, the next activates 2 and 1, and a third hurt
                // activates 0.
                for(int i = this.minions.length - 1; i >= 0; --i) {
                    if (this.minions[i].passive) {
                        this.minions[i].activate();
                        if (this.battle.player.body.x > this.minions[i].animation.x) {
                            this.minions[i].setFacing(1);
                        } else {
                            this.minions[i].setFacing(0);
                        }

                        ++spawned;
                        if (spawned >= 2) {
                            break;
                        }
                    }
                }

                return hit;
            }
        }

        return hit;
    }

    /**
     * Starts the first shortened explosion and sets started, which lets paint run the rest of the
     * explosion chain up to onWin.
     */
    public final void finish() {
        this.enemyOutEffect.setDuration(250);
        this.enemyOutEffect.start();
        this.started = true;
    }

    /**
     * Fires the next attack choice. update changes its delay for each attack: 1000 ms between
     * chained spins, 2000 ms after most attacks and 3000 ms after a teleport or a spin hit.
     */
    private final Timer attackTimer = new Timer(2000L);
    private BattleScene battle;
    private Camera camera;
    private Enemy[] minions;
    private Sprite hitSprite;
    private AnimatedSprite fireEffect;
    private AnimatedSprite attackEffect;
    private AnimatedSprite enemyOutEffect;
    /**
     * These sizes match one frame of the fire effect (32x38) and one ball cell (26x31).
     */
    private Rect fireHitArea = new Rect(0, 0, 32, 38);
    private Rect fireballHitArea = new Rect(0, 0, 26, 31);
    private Image fireballImage;
    /**
     * The fields start with a single ball at speed 0 and y 3000, so the ball loops in update and
     * paint run without drawing or damaging anything until a ground attack replaces these arrays.
     */
    private int[] fireballX = new int[]{4180};
    private int[] fireballY = new int[]{3000};
    private int[] fireballSpeed = new int[]{0};
    private int[] fireballFrame = new int[]{0};
    private Timer[] fireballTimers = new Timer[]{new Timer(200L)};
    /**
     * The boss facing saved when the rain starts. 0 sends balls leftward and unmirrored; any other
     * value sends them rightward and mirrored.
     */
    private int bossSide = 0;
    /**
     * World-space x, y spots for teleports. Four are at y 82 and two higher up at y 30.
     */
    private int[][] teleportSpots = new int[][]{{3993, 82}, {4312, 82}, {4158, 82}, {4224, 82}, {4235, 30}, {4070, 30}};
    private boolean enraged = false;
    private boolean fireFacingLeft;
    private boolean engaged;
    private boolean started;
    private int fireX;
    private int fireY;
    private int explosionStep;
    private int explosionX;
    private int explosionY;
    private int tickCounter;
    private int wobbleCounter;
    private boolean wobbleDirection;
    private int teleportX;
    private int teleportY;
    private AnimatedSprite spinEffect;
    /**
     * Counts the current spin chain, from 1 to 3. At 3, attackTimer goes to the random attack
     * choice.
     */
    private int phase;
    private AnimatedSprite teleportOutEffect;
    private AnimatedSprite teleportInEffect;
    private Image teleportInImage;
    private Image teleportOutImage;
    private Timer teleportTimer;
    private boolean anyFireActive;
    /**
     * Index into teleportSpots of the last arrival, or -1 for none.
     */
    private int lastSpot;
}
