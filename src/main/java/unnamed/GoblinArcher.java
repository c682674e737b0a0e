/*
 * Ranged goblin enemy that turns toward the player, plays an attack animation and shoots a single
 * arrow along its tile row. decide chooses between startAttack and the attack state from the
 * player's side and distance. updateAi launches the arrow on frame 5 of the attack and finds where
 * it stops by scanning the tile map for the first solid tile. update moves the arrow, lands it,
 * sinks it during a one-second cooldown and tests it against the player, and paint draws it after
 * the goblin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GoblinArcher extends Enemy
{
    private static final Rect[] hitBoxes =
    {
        new Rect( 10, 14, 10, 25 ),
        new Rect(  6, 12, 10, 25 )
    };

    private String tileType;

    private boolean playerLeft;
    private boolean playerInRange;
    private int     distance;

    private AnimatedSprite arrow;
    private AnimatedSprite arrowLanding;
    /**
     * Set when the arrow is launched on frame 5 and cleared on any other frame, so one attack
     * cycle shoots one arrow.
     */
    private boolean        fired;
    /**
     * Runs while the landed arrow is on screen; during that time the arrow does not move and the
     * landing sprite sinks.
     */
    private Timer          cooldown;
    private Level          level;
    private int[][]        tiles;

    private Rect hitBox;
    
    /**
     * Added to the 3 px step in both directions, so it speeds up a rightward arrow and slows down
     * a leftward one.
     */
    public  int    arrowSpeed;
    /**
     * Counts updates during the cooldown so the landed arrow drops 1 px on every third update.
     */
    private int    frameCounter;
    private int    direction;
    private int    targetRoom;
    private int    targetRow;
    /**
     * World x where the arrow stops; it stays 0 while the scan has found no solid tile.
     */
    private int    targetX;
    private int    arrowX;
    private int    arrowY;
    private boolean facingLeft;

    public GoblinArcher( BattleScene battle, int hp, int range, int x, int y )
    {
        super( battle, new Animation( 4, hitBoxes ), hp, range, 1 );

        new Timer( 5500 );

        new Rect( 17, 8, 8, 22 );

        new Rect( 7, 15, 10, 12 );

        cooldown = new Timer( 1000 );

        level = battle.stage;
        tiles = level.tiles;

        try
        {
            // Zero-padded to two digits, so range 7 gives "07"; the field is later reused to hold
            // tile type names during the arrow scan.
            tileType = ( range < 10 ) ? "0"+ range : range +"";

            animation.animations = new AnimatedSprite[] {
                battle.loadSprite( "/battle/goblin-range-walk.png" ),
                battle.loadSprite( "/battle/goblin-range-attack.png" )
            };

            animation.setPosition( 0, 0 );

            animation.mapStateRepeat( 1, 1, 1 );

            spawnX = x;
            spawnY = y;

            hitSprite = battle.loadSprite( "/battle/goblin-range-hit.png" );

            arrow = new AnimatedSprite( Image.createImage( "/battle/arrow.png" ), 24, 8, 80, 1 );
            arrowLanding = new AnimatedSprite( Image.createImage( "/battle/arrow-landing.png" ), 25, 9, 80 );

            arrow.setFrame( ARROW_STRAIGHT );
            arrow.setVisible( false );
            arrowLanding.setVisible( false );
            cooldown.stop();

            hitBox = new Rect( 0, 0, arrow.getWidth(), arrow.getHeight() );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // Runs after loading because it places the goblin using the loaded sprite's height.
        resetState();
    }

    static final int ARROW_STRAIGHT = 4;

    public final void decide()
    {
        int playerX;
        playerLeft      = ( playerX  = battle.player.body.x ) < animation.x;
        // True when facing is 0, which updateAi treats as facing left.
        playerInRange   = animation.facing == 0;
        distance        = Math.abs( ( battle.player.getX2() - animation.x ) );

        // While the player's body is in state 11, the goblin leaves its attack state and makes no
        // decision.
        if( battle.player.body.state == 11 )
        {
            if( animation.state == 1 )
            {
                animation.setState( 0 );
            }

            return;
        }

        // From idle, with the player within 160 px: if the goblin faces away from the player's
        // side, startAttack is called; otherwise it enters attack state 1.
        if( animation.state == 0 && canAttack() && distance < ARROW_RANGE )
        {
            if( playerLeft )
            {
                if( playerInRange == false )
                {
                    startAttack();
                    return;
                }

                if( distance < ARROW_RANGE ) 
                {
                    animation.setState( 1 );
                } 
            }
            else
            {
                if( playerInRange )
                {
                    startAttack();
                    return;
                }

                if( distance < ARROW_RANGE )
                {
                    animation.setState( 1 );
                }
            }
        }
        else if( animation.state == 1 && !animation.currentSprite().isActive() && !arrow.isVisible() )
        {
            // When the attack animation has ended and no arrow is in flight, the animation replays
            // for another shot only if the facing matches the player's side, canAttack holds and
            // the player is still within 160 px; otherwise the goblin returns to idle.
            if( ( playerLeft == playerInRange ) && canAttack() && distance <= ARROW_RANGE )
            {
                animation.currentSprite().restart();
            }  
            else
            {
                animation.setState( 0 );
            }
        }
    }
    
    private static final int ARROW_RANGE = 160;

    public final void updateAi( long elapsed )
    {
        // When the hit timer fires, stun and knockback end, and an enemy with no hp left starts
        // its death timer and death animation.
        if( hitTimer.update( elapsed ) )
        {
            hitTimer.stop();
            stunned = knockedBack = false;

            if( hp <= 0 )
            {
                dead = true;
                deathTimer.start();
                deathSprite.restart();
            }
        }
        else
        {
            if( animation.state == 0 )
            {
                if( attackTimer.update( elapsed ) && !stunned )
                {
                    // When idle, with the attack timer elapsed and no stun, startAttack is called
                    // if the tile at footX is not solid or is empty.
                    if( !isSolid( 8, footX ) || tileAt( footX ) == 0 )
                    {
                        startAttack();
                    }
                }

                alerted = false;
            }

            if( grounded && heightAt( 8 ) <= 0 )
            {
                grounded = false;
            }

            switch( animation.state )
            {
                case 1:
                {
                    // The arrow is launched on frame 5 of the attack sprite, and only once while
                    // that frame lasts.
                    if( animation.currentSprite().getFrame() == 5 )
                    {
                        if( fired == false && !knockedBack && !dead )
                        {
                            boolean left = animation.facing == 0;

                            int startX, startY;

                            startX = animation.x;
                            startY = animation.y;

                            arrowY = ( startY + 23 );

                            targetRoom = level.roomIndex;

                            // Tiles are 11 px, so a goblin at y 100 gives an arrow at y 123 in row
                            // 123 / 11 + 1 = 12.
                            targetRow = ( arrowY / 11 ) + 1;

                            facingLeft = left;
                            targetX = 0;
                            cooldown.stop();

                            // the arrow is only launched when its row lies inside the tile map
                            if( targetRow < tiles.length )
                            {
                                if( facingLeft )
                                {
                                    arrowX = startX;

                                    direction = 2;

                                    // Scans leftward from the column left of the arrow, staying
                                    // inside the room's left edge, and stops at the first solid
                                    // tile; the arrow then stops at that tile's right edge, so a
                                    // solid tile in column 5 gives targetX 66.
                                    for( int i = ( arrowX / 11 ) - 1; i >= 0 && ( i * 11 ) >= level.rooms[targetRoom].left && i < tiles[targetRow].length; i-- )
                                    {
                                        if( tiles[targetRow][i] != 0 && ( tileType = level.getTileType( tiles[targetRow][i] ) ) != null )
                                        {
                                            if( tileType.equals( "solid" ) )
                                            {
                                                targetX = ( i * 11 ) + 11;
                                                break;
                                            }
                                        }
                                    }

                                    if( targetX == 0 )
                                    {
                                        // When no solid tile is found, the arrow flies to the
                                        // room's left edge.
                                        targetX = level.rooms[targetRoom].left;
                                    }
                                }
                                else
                                {
                                    // A rightward arrow starts 33 px to the right of the goblin's
                                    // x.
                                    arrowX = startX + 33;

                                    direction = 0;

                                    for( int i = ( startX / 11 ) + 1; i < level.columns && ( i * 11 ) < level.rooms[level.roomIndex].right; i++ )
                                    {
                                        if( tiles[targetRow][i] != 0 && ( tileType = level.getTileType( tiles[targetRow][i] ) ) != null )
                                        {
                                            if( tileType.equals( "solid" ) )
                                            {
                                                // The arrow stops two tiles before the solid one: a
                                                // solid tile in column 20 gives targetX (20 - 2) *
                                                // 11 = 198.
                                                targetX = ( ( i - 2 ) * 11 );
                                                break;
                                            }
                                        }
                                    }

                                    if( targetX == 0 )
                                    {
                                        // When no solid tile is found, the arrow stops 33 px short
                                        // of the room's right edge.
                                        targetX = level.rooms[targetRoom].right - 33;
                                    }
                                }

                                // The same direction value is applied to both the flying sprite
                                // and the landing sprite.
                                arrow.setTransform( direction );
                                arrowLanding.setTransform( direction );
                                arrow.setVisible  ( true );
                                arrowLanding.setVisible( false );
                            }

                            // Set even when the row lies outside the map, so that frame still
                            // counts as the one shot.
                            fired = true;
                        }
                    }
                    else fired = false;
                    break;
                }
            }
        }

        animation.update( elapsed );
    }

    public final void update( long elapsed )
    {
        super.update( elapsed );

        // Flight phase: the arrow moves on each update until it reaches targetX, then it is
        // clamped there, the cooldown starts and the landing sprite replaces it.
        if( !cooldown.isRunning() )
        {
            if( arrow.isVisible() )
            {
                if( facingLeft == true )
                {
                    arrowX = arrowX - 3 + arrowSpeed;

                    if( arrowX <= targetX && !cooldown.isRunning() )
                    {
                        cooldown.start();
                        frameCounter = 0;
                        arrowX = targetX;
                        arrow.setVisible( false );
                        arrowLanding.setVisible( true );
                    }
                }
                else
                {
                    arrowX = arrowX + 3 + arrowSpeed;

                    if( arrowX >= targetX && !cooldown.isRunning() )
                    {
                        cooldown.start();
                        frameCounter = 0;
                        arrowX = targetX;
                        arrow.setVisible( false );
                        arrowLanding.setVisible( true );
                    }
                }
            }
        }
        else
        {
            // frameCounter values 0, 3, 6 and so on each lower the landed arrow by 1 px.
            if( ( frameCounter++ % 3 ) == 0 )
            {
                arrowY = arrowY + 1;
            }

            if( cooldown.update( elapsed ) )
            {
                arrow.setVisible( false );
                arrowLanding.setVisible( false );
            }
        }

        hitBox.x = arrowX;
        hitBox.y = arrowY;

        if( arrow.isVisible() )
        {
            // Damage needs the player not to be blinking, then a bounding-box overlap, then a
            // pixel-level collision with the arrow; it deals 1 point, with the direction flag set
            // for an arrow flying right.
            if( battle.player.blinkCounter <= 0 )
            {
                if( battle.player.body.getBounds().intersects( hitBox ) )
                {
                    if( battle.player.body.currentSprite().collidesWith( arrow, true ) )
                    {
                        battle.player.takeDamage( 1, !facingLeft );
                    }
                }
            }
        }

        // A dead goblin's landing arrow is hidden once no cooldown is running.
        if( dead && !cooldown.isRunning() )
        {
            arrowLanding.setVisible( false );
        }
    }

    public final void resetState()
    {
        super.resetState();

        playerInRange = playerLeft = false;

        animation.setState( 0 );

        animation.currentSprite().setRepeat( 1 );
        animation.x = spawnX;
        animation.y = spawnY - animation.currentSprite().getHeight();
    }

    public final void paint( Graphics g )
    {
        super.paint( g );

        // Arrow coordinates are world coordinates; subtracting the map offsets turns them into
        // screen positions.
        arrow.setPosition( arrowX - battle.tiledMap.getOffsetX(), arrowY - battle.tiledMap.getOffsetY() );
        arrowLanding.setPosition( arrowX - battle.tiledMap.getOffsetX(), arrowY - battle.tiledMap.getOffsetY() );

        arrow.paint( g );
        arrowLanding.paint( g );
    }
}
