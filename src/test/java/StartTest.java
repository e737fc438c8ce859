/*
 * Starts the game with no server URL. It checks the splash was seen, the screen number, the
 * palette length and the sizes of the title, font and logo images loaded from resources. It then
 * waits until the display shows the game canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the splash, then the title screen drawn from the game's resources. */
public class StartTest {

    @Test
    public void splashThenTitle() throws Exception {
        Emulator.start(null);
        assertTrue(Emulator.splashSeen);
        assertEquals(11, Emulator.screen());
        assertEquals(768, ((byte[]) Emulator.stat("palette")).length);
        Object title = Emulator.stat("title");
        assertEquals(114, Emulator.call(title, "getWidth"));
        assertEquals(48, Emulator.call(title, "getHeight"));
        assertEquals(70, Emulator.call(Emulator.stat("smallFont"), "getWidth"));
        assertEquals(100, Emulator.call(Emulator.stat("mediumFont"), "getWidth"));
        assertEquals(128, Emulator.call(Emulator.stat("logo"), "getWidth"));
        // A null splashCanvas shows the midlet dropped its splash reference once the splash ended.
        assertNull(Emulator.get(Emulator.midlet, "splashCanvas"));
        // Polls for up to 5000 ms until the display's current displayable is the game canvas
        // object itself.
        Emulator.waitFor("the game canvas shown", 5000, new Emulator.Check() {
            public boolean holds() throws Exception {
                return Emulator.call(Emulator.get(Emulator.midlet, "display"), "getCurrent") == Emulator.game;
            }
        });
    }
}
