/*
 * Holds the saved game state as four ints: level, gold, lives and difficulty. writeState and
 * readState use the same field order, which must stay in step. initDefaults resets the same values
 * that the field initializers give.
 */
package com.obtalia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.SaveRecord;

public final class Profile extends SaveRecord {
	public int level = 1;
	public int gold = 0;
	public int lives = 7;
	public int difficulty = 1;

	public final void initDefaults() {
		level = 1;
		gold = 0;
		lives = 7;
      	difficulty = 1;
}

	public final void writeState( DataOutputStream output ) throws IOException {
		output.writeInt( level );
		output.writeInt( gold );
		output.writeInt( lives );
		output.writeInt( difficulty );
}

	public final void readState( DataInputStream input ) throws IOException {
		level = input.readInt();
		gold = input.readInt();
		lives = input.readInt();
      	difficulty = input.readInt();
	}
}
