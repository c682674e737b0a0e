package com.obtalia;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.chocoarts.GameEngine;

/** Starts the game as the host does, in MicroEmulator without a window, its records kept in files. */
public final class Emulator {
    private Emulator() {
    }

    /** Forgets every saved record of the game. */
    public static void clearRecords() {
        // This is the folder where MicroEmulator, started with file records, keeps this suite's
        // records.
        File suite = new File(System.getProperty("user.home"), ".microemulator/suite-null");
        File[] files = suite.listFiles();
        // A missing folder gives null, and then nothing is deleted.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Presses and releases a key as a user does, after the frames have had time to run. */
    public static void press(int keyCode) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // The pauses let the game's frames see the press before the release comes.
        Thread.sleep(100);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Holds a key down for the given milliseconds. */
    public static void hold(int keyCode, long millis) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Waits until the condition holds, at most the given milliseconds; true if it came to hold. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is polled every 20 ms, with one last check after the time is up.
        for (long waited = 0; waited < millis; waited += 20) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The scene the engine shows. */
    public static Object scene() {
        try {
            // current is private in GameEngine, so it is read by reflection.
            Field current = GameEngine.class.getDeclaredField("current");
            current.setAccessible(true);
            return current.get(Monster.engine);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Starts Monster and waits until its first scene is shown. */
    public static Monster start() throws InterruptedException {
        // The previous engine is remembered so that the wait is for a new engine, not one left
        // from an earlier start.
        Object before = Monster.engine;
        // "--rms file" keeps records in files, so they outlast a restart and clearRecords can
        // delete them.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "com.obtalia.Monster"});
        // The wait is at most 200 × 25 ms, which is 5 seconds.
        for (int i = 0; i < 200 && (Monster.engine == before || scene() == null); i++) {
            Thread.sleep(25);
        }
        return (Monster) MIDletBridge.getCurrentMIDlet();
    }
}
