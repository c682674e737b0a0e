/*
 * Starts the game as a MIDlet: on its first start it builds the shared GameEngine, registers the
 * save profile and the sound clips under short keys, registers a GameScene, starts the engine,
 * switches to a MenuScene and hands the engine to the display. The engine and the profile live in
 * static fields, so other classes can reach them. On destroy the engine is shut down and the
 * profile is saved, and a failed save is only logged.
 */
package com.obtalia;

import com.chocoarts.ChocoMIDlet;
import com.chocoarts.GameEngine;

import javax.microedition.lcdui.Display;

import unnamed.GameScene;
import unnamed.Log;
import unnamed.MenuScene;

public class Monster extends ChocoMIDlet {

	/**
	 * One profile instance serves the whole app; registerProfile binds it to the record name used
	 * for loading and saving.
	 */
	public static final Profile		monsterProfile	= new Profile();
	public static GameEngine		engine;

	private GameScene				scene;

    public void initApp() {
		super.initApp();
    }

	public void startApp() {
		// A resume after pauseApp calls startApp again: the engine built at the first call runs on.
		if( scene != null ) {
			return;
		}
		engine = new GameEngine( this, false, true );
		engine.setup( 0 );
		
		{ // save record
			engine.registerProfile( monsterProfile, "WELLMONSTER" );
		}
		
		{ // sound
			engine.registerSound( "slash", "/sound/slash.mp3" );
			engine.registerSound( "groan", "/sound/groan.mp3" );
			
			engine.registerSound( "lv1", "/sound/lv1.mid" );
			engine.registerSound( "lv2", "/sound/lv2.mid" );
			engine.registerSound( "lv5", "/sound/lv5.mid" );
			engine.registerSound( "lv7", "/sound/lv7.mid" );
			engine.registerSound( "lv8", "/sound/lv8.mid" );
			engine.registerSound( "boss1", "/sound/boss1.mid" );
			engine.registerSound( "boss2", "/sound/boss2.mid" );
			engine.registerSound( "boss3", "/sound/boss3.mid" );
			engine.registerSound( "win", "/sound/win.mid" );
			engine.registerSound( "win-last", "/sound/win-last.mid" );
			engine.registerSound( "lose", "/sound/lose.mid" );
			engine.registerSound( "key", "/sound/key.mid" );
			engine.registerSound( "bell", "/sound/bell.mid" );

			engine.registerSound( "potion", "/sound/potion.mid" );
			engine.registerSound( "get-item", "/sound/get-item.mid" );
			engine.registerSound( "coin-frenzy", "/sound/coin-frenzy.mid" );

			engine.registerSound( "comic-strip", "/sound/comic-strip.mid" );
			engine.registerSound( "cover", "/sound/cover.mid" );

            engine.registerSound("phase0", "/sound/phase0.mp3");
			engine.registerSound( "phase4", "/sound/phase4.mid" );
			engine.registerSound( "phase5a", "/sound/phase5a.mid" );
		}
		
		engine.mode = 1;
		// The GameScene is created and registered before start, but the MenuScene is the scene
		// that changeScene shows first.
		scene = new GameScene( engine );
		engine.registerScene( scene );
		engine.start();
		engine.changeScene( new MenuScene( engine ) );

		Display.getDisplay( this ).setCurrent( engine );
	}

	public void pauseApp() {
	}

	public void destroyApp( boolean unconditional ) {
		// The engine shuts down before the save, and a failing save is caught and logged, so
		// notifyDestroyed is still reached.
		engine.shutdown();
		
		try {
			Log.info( "Menyimpan profile" );
			engine.getProfile().save();
		} catch( Exception e ) {
			Log.info( "Tidak dapat membuat berkas profile baru" );
		}
		super.notifyDestroyed();
	}
}
