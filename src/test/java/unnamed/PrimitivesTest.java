/*
 * Checks the small building blocks the game rests on: Timer, Rect, AnimatedSprite and BitmapFont.
 * The emulator is started once beforehand, because the sprite and font tests create MIDP Images.
 * Each test traces exact elapsed times or pixel values, so every expected number follows from the
 * durations and sizes set in the test itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obtalia.Emulator;

public class PrimitivesTest {

    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void timerTicksOncePerDurationOnlyWhileRunning() {
        // On a 100 ms timer, 60 and then 40 add up to 100 and fire. The 99 counted after that
        // survives stop, so after start a 1 ms update fires.
        Timer timer = new Timer(100);
        assertFalse(timer.update(60));
        assertTrue(timer.update(40));
        assertFalse(timer.update(99));

        timer.stop();
        assertFalse(timer.update(500));
        timer.start();
        assertTrue(timer.update(1));

        // reset stops the timer. After restart a full 100 is needed again: 99 does not fire, 1
        // more does.
        timer.reset();
        assertFalse(timer.isRunning());
        assertFalse(timer.update(500));
        timer.restart();
        assertFalse(timer.update(99));
        assertTrue(timer.update(1));

        // With 50 counted, setDelay(20) drops the count, because 19 more does not fire and 1 more
        // does.
        timer.update(50);
        timer.setDelay(20);
        assertFalse(timer.update(19));
        assertTrue(timer.update(1));
    }

    @Test
    public void rectsIntersectOnlyWhenTheyOverlap() {
        // Rects are x, y, width and height, and their right and bottom edges are exclusive. A rect
        // that starts at 20, or ends at 10, only touches the one spanning 10 to 19 and does not
        // intersect it.
        Rect rect = new Rect(10, 10, 10, 10);
        assertTrue(rect.intersects(new Rect(19, 19, 5, 5)));
        assertTrue(rect.intersects(new Rect(12, 12, 2, 2)));
        assertFalse(rect.intersects(new Rect(20, 10, 5, 5)));
        assertFalse(rect.intersects(new Rect(10, 0, 5, 10)));
    }

    @Test
    public void spriteStepsThroughItsSequenceAndStopsAfterItsLoops() {
        // An 8x2 image cut into 2x2 frames has frames 0 to 3. getFrame reports the position in the
        // sequence: 1 after one 100 ms step and 3 after two more. It holds at 3 and goes inactive
        // once the pass ends.
        AnimatedSprite once = new AnimatedSprite(Image.createImage(8, 2), 2, 2, 100, 1);
        once.setFrameSequence(new int[] {0, 3, 3, 1});
        once.start();
        once.update(100);
        assertEquals(1, once.getFrame());
        once.update(100);
        once.update(100);
        assertEquals(3, once.getFrame());
        once.update(100);
        assertEquals(3, once.getFrame());
        assertFalse(once.isActive());
        once.restart();
        assertEquals(0, once.getFrame());
        assertTrue(once.isActive());

        // Before start, update does not advance. Once started, the default sequence of four frames
        // wraps back to 0 after four 50 ms steps and keeps running.
        AnimatedSprite looping = new AnimatedSprite(Image.createImage(8, 2), 2, 2, 50);
        looping.update(50);
        assertEquals(0, looping.getFrame());
        looping.start();
        for (int i = 0; i < 4; i++) {
            looping.update(50);
        }
        assertEquals(0, looping.getFrame());
        assertTrue(looping.isActive());
        // setDuration(10) makes a 10 ms update reach frame 1. The bounds follow setPosition and
        // take the 2x2 frame size.
        looping.setDuration(10);
        looping.update(10);
        assertEquals(1, looping.getFrame());
        looping.setPosition(30, 40);
        assertEquals(30, looping.getBounds().x);
        assertEquals(2, looping.getBounds().height);
    }

    @Test
    public void fontDrawsEachCharacterFromItsCellAtTheAnchor() throws Exception {
        // Each character cell is 2 wide, in the order given by "0123". The three characters
        // right-aligned at 12 span x 6 to 11, so x 5 must stay black.
        BitmapFont font = new BitmapFont("/font/cells", "0123", 2);
        Image screen = Image.createImage(12, 2);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 12, 2);
        font.drawString(g, "3x1", 12, 0, Graphics.TOP | Graphics.RIGHT);

        int[] row = new int[12];
        screen.getRGB(row, 0, 12, 0, 0, 12, 1);
        assertEquals(0x000000, row[5] & 0xffffff);
        assertEquals(0xffffff, row[6] & 0xffffff);
        assertEquals(0x000000, row[8] & 0xffffff);
        assertEquals(0x00ff00, row[10] & 0xffffff);
        assertEquals(0x00ff00, row[11] & 0xffffff);

        // The ascii font is given no character list. " !" is centred on x 6 and leaves x 5 black.
        BitmapFont ascii = new BitmapFont("/font/ascii");
        g.fillRect(0, 0, 12, 2);
        ascii.drawString(g, " !", 6, 0, Graphics.TOP | Graphics.HCENTER);
        screen.getRGB(row, 0, 12, 0, 0, 12, 1);
        assertEquals(0x000000, row[5] & 0xffffff);
        assertEquals(0xff0000, row[6] & 0xffffff);
        assertEquals(0xff0000, row[7] & 0xffffff);
    }
}
