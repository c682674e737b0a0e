package com.chocoarts;

import javax.microedition.midlet.MIDlet;

/**
 * Base of the game's MIDlet: initApp runs once, when the MIDlet is built, before the host calls
 * startApp.
 */
public abstract class ChocoMIDlet extends MIDlet {

	protected ChocoMIDlet() {
		// Runs from the constructor, so a subclass's field initialisers have not run yet when this
		// is called.
		initApp();
	}

	public void initApp() {
	}
}
