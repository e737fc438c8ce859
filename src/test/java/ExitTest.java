/*
 * Picks Exit (menu item 5, screen 20) and checks that the same MIDlet stays current while the
 * credits show, then that it is gone after no less than 1.5 seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: Exit shows the credits, then the MIDlet ends. */
public class ExitTest {

    @Test
    public void exitShowsCreditsThenEnds() throws Exception {
        Emulator.start(null);
        Emulator.pick(5, 20);
        assertSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
        long shown = System.currentTimeMillis();
        Emulator.waitFor("the MIDlet destroyed", 6000, () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
        assertTrue(System.currentTimeMillis() - shown >= 1500);
    }
}
