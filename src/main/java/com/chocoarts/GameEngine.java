package com.chocoarts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.Log;
import unnamed.SaveRecord;
import unnamed.Scene;
import unnamed.SpriteAttributes;

/**
 * The game's canvas and loop: runs the current scene's update and paint once a frame, hands it the
 * keys and pointer events, switches scenes, keeps the registered profile and plays the registered
 * sounds.
 */
public final class GameEngine extends GameCanvas implements Runnable {

	/** Milliseconds a frame lasts at the most. */
	private static final int	FRAME_TIME	= 40;

	public int					mode;
	public boolean				useLayout;

	private final MIDlet		midlet;
	private final Hashtable		sounds		= new Hashtable();
	private final Hashtable		attributes	= new Hashtable();
	private final Player[]		channels	= new Player[4];
	private final Vector		effects		= new Vector();
	/** Key and pointer events, {kind, a, b}, handed to the scene at the start of a frame. */
	private final Vector		events		= new Vector();

	private SaveRecord			profile;
	private Scene				state;
	private Scene				current;
	private Scene				next;
	/**
	 * Written by shutdown from another thread and read by the loop, so it must stay volatile.
	 */
	private volatile boolean	running;

	public GameEngine( MIDlet midlet, boolean suppressKeyEvents, boolean fullScreen ) {
		super( suppressKeyEvents );
		this.midlet = midlet;
		setFullScreenMode( fullScreen );
	}

	/** Layout 0 places sprites by code alone; any other turns on the sprite attributes. */
	public void setup( int layout ) {
		useLayout = layout != 0;
	}

	public SpriteAttributes getAttributes( String path ) {
		return ( SpriteAttributes ) attributes.get( path );
	}

	/** Names the profile's record store and loads its record when one was saved. */
	public void registerProfile( SaveRecord record, String saveName ) {
		profile = record;
		record.setSaveName( saveName );
		try {
			// A missing or unreadable save is only logged; the engine keeps the record either way.
			record.load();
		} catch( Exception e ) {
			Log.info( "No saved profile " + saveName + ": " + e );
		}
	}

	public SaveRecord getProfile() {
		return profile;
	}

	public void registerSound( String name, String path ) {
		sounds.put( name, path );
	}

	/** The scene that keeps the game's state between the scenes that are shown. */
	public void registerScene( Scene scene ) {
		state = scene;
	}

	public Scene getState() {
		return state;
	}

	/** The scene is loaded and shown at the start of the next frame. */
	public void changeScene( Scene scene ) {
		next = scene;
	}

	public void start() {
		running = true;
		new Thread( this ).start();
	}

	public void shutdown() {
		running = false;
		stopAllSounds();
	}

	public void run() {
		Graphics g = getGraphics();
		long last = System.currentTimeMillis();
		while( running ) {
			long now = System.currentTimeMillis();
			// Scenes switch only between frames, never during a scene's update or paint.
			if( next != null ) {
				Scene scene = next;
				next = null;
				try {
					scene.loadLevel();
					// When loading fails, the scene shown before stays current.
					current = scene;
				} catch( IOException e ) {
					Log.info( "Cannot load " + scene + ": " + e );
				}
				// Resetting last keeps the load time out of the next update's delta.
				now = System.currentTimeMillis();
				last = now;
			}
			if( current != null ) {
				// Events go first, so this frame's update already sees the input.
				dispatchEvents();
				current.update( now - last );
				// The screen is cleared to black before every paint.
				g.setColor( 0 );
				g.fillRect( 0, 0, getWidth(), getHeight() );
				current.paint( g );
				flushGraphics();
			}
			last = now;
			long spent = System.currentTimeMillis() - now;
			try {
				// Sleeps what is left of the 40 ms frame, but at least 1 ms so the thread always
				// yields. For example, 30 ms spent sleeps 10 ms, and 55 ms spent sleeps 1 ms.
				Thread.sleep( Math.max( 1, FRAME_TIME - spent ) );
			} catch( InterruptedException e ) {
				// An interrupt ends the loop for good.
				return;
			}
		}
	}

	private static final int KEY_PRESSED = 0, KEY_RELEASED = 1, POINTER_PRESSED = 2, POINTER_RELEASED = 3;

	protected void keyPressed( int keyCode ) {
		// Events arrive on the host's event thread; they are only queued here and reach the scene
		// on the game thread.
		events.addElement( new int[] { KEY_PRESSED, gameAction( keyCode ), keyCode } );
	}

	protected void keyReleased( int keyCode ) {
		events.addElement( new int[] { KEY_RELEASED, gameAction( keyCode ), keyCode } );
	}

	protected void pointerPressed( int x, int y ) {
		events.addElement( new int[] { POINTER_PRESSED, x, y } );
	}

	protected void pointerReleased( int x, int y ) {
		events.addElement( new int[] { POINTER_RELEASED, x, y } );
	}

	/** Events reach the scene on the game's thread, between two frames. */
	private void dispatchEvents() {
		// Events are taken in arrival order; one queued during the pass is handled in the same
		// pass.
		while( !events.isEmpty() ) {
			int[] event = ( int[] ) events.elementAt( 0 );
			events.removeElementAt( 0 );
			switch( event[0] ) {
				case KEY_PRESSED:
					current.keyPressed( event[1], event[2] );
					break;
				case KEY_RELEASED:
					current.keyReleased( event[1], event[2] );
					break;
				case POINTER_PRESSED:
					current.pointerPressed( event[1], event[2] );
					break;
				// Only POINTER_RELEASED is left for this branch.
				default:
					current.pointerReleased( event[1], event[2] );
			}
		}
	}

	/**
	 * A key with no game action gives 0 instead of the IllegalArgumentException that getGameAction
	 * throws.
	 */
	private int gameAction( int keyCode ) {
		try {
			return getGameAction( keyCode );
		} catch( IllegalArgumentException e ) {
			return 0;
		}
	}

	/** Music on a channel replaces what played there; loop repeats it until it is stopped. */
	public void playMusic( String name, int channel, boolean loop ) {
		// The channel must be 0 to 3.
		stopSound( channel );
		// A loop count of -1 repeats without end. When the sound cannot play, the channel is left
		// empty (null).
		channels[channel] = play( name, loop ? -1 : 1 );
	}

	/** A sound that interrupts takes the channel over; one that doesn't plays over it. */
	public void playSound( String name, boolean interrupt, int channel ) {
		if( interrupt ) {
			playMusic( name, channel, false );
		} else {
			playEffect( name );
		}
	}

	public void playEffect( String name ) {
		// Finished effects are closed and dropped before a new one starts. The loop walks
		// backwards so a removal does not skip an entry.
		for( int i = effects.size() - 1; i >= 0; i-- ) {
			Player done = ( Player ) effects.elementAt( i );
			if( done.getState() != Player.STARTED ) {
				done.close();
				effects.removeElementAt( i );
			}
		}
		Player player = play( name, 1 );
		if( player != null ) {
			effects.addElement( player );
		}
	}

	public void stopSound( int channel ) {
		close( channels[channel] );
		channels[channel] = null;
	}

	public void stopAllSounds() {
		for( int i = 0; i < channels.length; i++ ) {
			stopSound( i );
		}
		for( int i = effects.size() - 1; i >= 0; i-- ) {
			close( ( Player ) effects.elementAt( i ) );
		}
		effects.removeAllElements();
	}

	private Player play( String name, int loops ) {
		String path = ( String ) sounds.get( name );
		if( path == null ) {
			Log.info( "Unregistered sound " + name );
			return null;
		}
		try {
			// The path is resolved against the MIDlet's class, exactly as it was registered.
			InputStream input = midlet.getClass().getResourceAsStream( path );
			// A path ending in ".mp3" is played as MPEG audio; every other path is played as MIDI.
			Player player = Manager.createPlayer( input, path.endsWith( ".mp3" ) ? "audio/mpeg" : "audio/midi" );
			player.setLoopCount( loops );
			player.start();
			return player;
		} catch( Exception e ) {
			Log.info( "Cannot play " + path + ": " + e );
			return null;
		}
	}

	private static void close( Player player ) {
		if( player != null ) {
			player.close();
		}
	}
}
