/*
 * Bobbing coin that is collected by a hit: onHit raises the combo, plays a collect animation and
 * hides the coin, and revive shows it again. Its spin animation replays each time the 4000 ms
 * pickup timer reports. The collect effect paints apart from the coin's visibility, so it can
 * finish after the coin disappears.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoinPickup extends BobbingSprite
{
    private boolean         visible         = true;
    private Timer           pickupTimer     = new Timer( 4000 );

    private AnimatedSprite  collectEffect;

    public CoinPickup( int posX, int posY ) throws IOException
    {
        super( 6, new AnimatedSprite( Image.createImage( "/battle/coin-to-get.png" ), 11, 11, 80, 1 ), posX, posY );

        // Frame 5 stays on screen, stopped, until the timer restarts the animation.
        sprite.setFrame( 5 );
        sprite.stop();
        
        collectEffect   = new AnimatedSprite( Image.createImage( "/battle/coin-get-animated.png" ), 26, 30, 80, 1 );
        collectEffect.stop();
    }

    public final void onStart()
    {
    }

    final void update( long elapsed )
    {
        super.update( elapsed );

        if( pickupTimer.update( elapsed ) )
        {
            sprite.restart();
        }

        collectEffect.update( elapsed );
    }

    public final void setPosition( int posX, int posY )
    {
        super.setPosition( posX, posY );

        // The effect frame is 26 by 30 against the 11 by 11 coin, so it is shifted 7 px left and
        // 14 px up.
        collectEffect.setPosition( posX - 7, posY - 14 );
    }

    public final void paintSprite( Graphics g )
    {
        if( visible ) sprite.paint( g );

        if( collectEffect.isActive() )
        {
            collectEffect.paint( g );
        }
    }

    public final void onHit()
    {
        BattleHero.combo++;
        collectEffect.restart();
        visible = false;
    }

    public final void revive()
    {
        super.revive();
        visible = true;
    }

    public final void onUpdate()
    {
        visible = false;
    }
}
