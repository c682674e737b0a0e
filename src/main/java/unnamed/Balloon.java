/*
 * Shows a key balloon near a room's entrance and opens the door when the player comes within range
 * while battle.nextScene equals the balloon's kind. On levels 1, 4 and 6 the kind is 2. On any
 * other level the door opens at once, except on level 2, and the balloon is marked done so it
 * never paints.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Balloon implements Drawable
{
    private boolean done;
    private int kind, x, y, startX, startY;

    private BattleScene battle;
    private Sprite balloon, keySprite;
    private Room room;
    private Animation target;
    private boolean visible;

    public Balloon( BattleScene battle ) throws IOException
    {
        this.battle     = battle;
        this.room       = battle.door;
        this.target     = battle.player.body;

        balloon         = new Sprite( Image.createImage( "/battle/balloon.png" ) );
        keySprite       = new Sprite( Image.createImage( "/battle/balloon-key.png" ) );

        switch( battle.level )
        {
            case 1: kind = 2; break;

            case 4:
            case 6: kind = 2; break;
            
            default:
            {
                kind = -1;
                break;
            }
        }

        if( kind == 2 && room.flipped == false )
        {
            balloon.setTransform( Sprite.TRANS_MIRROR ); // mirror
        }

        startX = room.entranceX;
        // The balloon sits above half the room's tile height: with floorY 200 and tileCount 4,
        // startY is 200 - 22 - 19 = 159.
        startY = room.floorY - ( room.tileCount * 11 / 2 ) - 19;

        if( room.flipped )
        {
            x = startX - 18;
            y = startY;
        }
        else
        {
            x = startX;
            y = startY;
        }

        if( kind != 2 )
        {
            if( battle.level != 2 )
            {
                Log.info( "OPEN DOOR" );
                room.openDoor();
            }

            done = true;
        }
    }

    public final void checkPlayer()
    {
        visible = false;

        // The range is under 33 px horizontally and under 50 px vertically from the balloon
        // anchor; visible is cleared first, so leaving this box hides the balloon.
        if( Math.abs( target.x - x ) < 33 && Math.abs( target.y - y ) < 50 )
        {
            // On a matching kind the door opens, the battle's balloon is marked done and nextScene
            // resets to -1 so it cannot trigger again; on level 2 the method only returns.
            if( battle.nextScene == kind )
            {
                if( battle.level != 2 )
                {
                    battle.door.openDoor();
                    battle.balloon.done = true;
                    battle.nextScene = -1;
                }

                return;
            }
            
            visible = true;
        }
    }

    public final void paint( Graphics g )
    {
        if( done || !visible ) return;

        balloon.paint( g );

        if( kind == 2 )
        {
            keySprite.paint( g );
        }
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final void setPosition( int posX, int posY )
    {
        balloon.setPosition( posX, posY );

        // The key icon sits 10 px below the balloon and 5 or 4 px to its right, depending on the
        // door's flip.
        if( battle.door.flipped )
            keySprite.setPosition( posX + 5, posY + 10 );
        else keySprite.setPosition( posX + 4, posY + 10 );
    }
} /* class Balloon */
