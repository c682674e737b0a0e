/*
 * Collectible coin actor that starts hidden with its timer stopped; collecting it spawns a pooled
 * Coin2 effect at its position when the pool has one, and raises the shared combo count.
 */
package unnamed;

public final class Coin extends Actor
{
    public Coin()
    {
        super( new AnimatedSprite( "/battle/coin.png", 11, 11, 100, 1 ) );
        sprite.setVisible( false );
        timer.stop();
    }

    final void collect()
    {
        Coin2 effect;

        if( ( effect = ( Coin2 ) battle.monsterManager.pool.acquire() ) != null )
        {
            effect.spawnAt( x, y );
        }

        BattleHero.combo++;
    }

    final void remove()
    {
        battle.monsterManager.items.remove( this );
    }
}
