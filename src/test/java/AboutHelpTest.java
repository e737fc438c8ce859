/*
 * Opens About and then Help from the menu and checks a line of each text. It then pages through
 * Help with down and up. It reads the scrollY offset and the two scroll arrows drawn on the back
 * buffer: x 66 shows while more text lies below, and x 60 shows while more lies above.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: About and Help show their texts; Help scrolls a page with down and up, with arrows where there is more. */
public class AboutHelpTest {

    /** Whether the arrow at x shows on the drawn screen. */
    private static boolean arrow(int x) throws Exception {
        // Repaints and waits for the paint to finish, so bufferImage shows the current scroll
        // position before the pixel at row 117 is compared with the LRUD.d colour.
        Emulator.call(Emulator.game, "repaint");
        Emulator.call(Emulator.game, "serviceRepaints");
        return Emulator.pixel(Emulator.stat("bufferImage"), x, 117) == Emulator.colour("LRUD.d");
    }

    @Test
    public void aboutAndHelpTexts() throws Exception {
        Emulator.start(null);
        // Menu item 3 is About, shown as screen 42; -7 then goes back to the menu, screen 12.
        Emulator.pick(3, 42);
        assertEquals("Nimbus Soft Co.", ((String[]) Emulator.get(Emulator.game, "helpText"))[2]);
        Emulator.key(-7);
        Emulator.waitScreen(12);
        Emulator.pick(4, 41);
        String[] help = (String[]) Emulator.get(Emulator.game, "helpText");
        assertEquals("Red Alert! Red", help[0]);
        assertEquals("1 - Bomb (25 energy)", help[help.length - 2]);
        assertFalse(arrow(60));
        assertTrue(arrow(66));
        // Up at the top leaves scrollY at 0.
        Emulator.key(-1);
        assertEquals(0, Emulator.getInt(Emulator.game, "scrollY"));
        int pages = 0;
        // last starts at 1 so the first check passes. The loop counts presses until one leaves
        // scrollY unchanged, so pages includes that last idle press: five moves of 70 reach -350,
        // and the sixth stays there.
        for (int last = 1; last != Emulator.getInt(Emulator.game, "scrollY"); pages++) {
            last = Emulator.getInt(Emulator.game, "scrollY");
            Emulator.key(-2);
        }
        assertEquals(6, pages);
        assertEquals(-350, Emulator.getInt(Emulator.game, "scrollY"));
        assertTrue(arrow(60));
        assertFalse(arrow(66));
        // One up press from the bottom moves back one page, from -350 to -280.
        Emulator.key(-1);
        assertEquals(-280, Emulator.getInt(Emulator.game, "scrollY"));
        assertTrue(arrow(66));
        Emulator.key(-7);
        Emulator.waitScreen(12);
    }
}
