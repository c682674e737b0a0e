/*
 * Drawable that holds a 26 by 26 hit effect sprite, loaded in a stopped state. setPosition moves
 * only the sprite, while getX and getY return the x and y fields.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class HitEffect implements Drawable
{
    int x, y;
    AnimatedSprite effect;

    public HitEffect()
    {
        try
        {
            effect = new AnimatedSprite( Image.createImage( "/battle/effect-hit-special.png" ), 26, 26, 100, 1 );
            effect.stop();
        }
        catch( IOException e )
        {
            e.printStackTrace();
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
        effect.setPosition( posX, posY );
    }
}
