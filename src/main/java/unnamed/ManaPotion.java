/*
 * Item actor that raises the player's skill level by one, capped at skillCount, and plays a mana
 * effect and the potion sound; with skillCount 3, a level of 3 goes to 4 and is clamped back to 3.
 */
package unnamed;

public final class ManaPotion extends Actor
{
    public ManaPotion()
    {
        super( new AnimatedSprite( "/battle/mp.png", 11, 11, 100 ) );
        sprite.setVisible( false );
        timer.stop();
    }

    final void collect()
    {
        battle.player.skillLevel++;
        battle.player.manaGetEffect.restart();
        battle.game.playSound( "potion", false, 1 );

        if( battle.player.skillLevel > battle.player.skillCount )
        {
            battle.player.skillLevel = battle.player.skillCount;
        }
    }

    final void remove()
    {
        battle.itemManager.drops.remove( this );
    }
}
