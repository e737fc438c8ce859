import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: Exit shows the credits, then the MIDlet ends. */
public class ExitTest {

    @Test
    public void exitShowsCreditsThenEnds() throws Exception {
        Emulator.start(null);
        Emulator.key(53);
        Emulator.waitScreen(12);
        Emulator.key(-1);
        Emulator.key(53);
        Emulator.waitScreen(20);
        assertSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
        long shown = System.currentTimeMillis();
        Emulator.waitFor("the MIDlet destroyed", 6000, () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
        assertTrue(System.currentTimeMillis() - shown >= 1500);
    }
}
