/*
 * Opens Options (menu item 2, screen 70) and toggles sound with key 5 on row 0 and autofire with
 * fire on row 1. It checks that each press flips only its own setting, then goes back to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: Sound On/Off and Autofire On/Off. */
public class OptionsTest {

    @Test
    public void toggleSoundAndAutofire() throws Exception {
        Emulator.start(null);
        Emulator.pick(2, 70);
        // The sound object is read once; its soundEnabled flag is read again after each press.
        Object sound = Emulator.stat("sound");
        assertEquals(0, Emulator.getInt(Emulator.game, "selection"));
        Emulator.key(53);
        assertFalse((Boolean) Emulator.get(sound, "soundEnabled"));
        Emulator.key(53);
        assertTrue((Boolean) Emulator.get(sound, "soundEnabled"));
        Emulator.key(-2);
        assertEquals(1, Emulator.getInt(Emulator.game, "selection"));
        // Fire on row 1 turns autofire off, while sound stays on.
        Emulator.key(-5);
        assertFalse((Boolean) Emulator.stat("autofire"));
        assertTrue((Boolean) Emulator.get(sound, "soundEnabled"));
        Emulator.key(-1);
        assertEquals(0, Emulator.getInt(Emulator.game, "selection"));
        Emulator.call(Emulator.midlet, "commandAction", Emulator.get(Emulator.midlet, "backCommand"), Emulator.game);
        Emulator.waitScreen(12);
    }
}
