/*
 * Types key sequences during play and checks that only # * 0 counts as the cheat. The cheat adds
 * 100 energy, capped at 999, and brings the score down to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: # * 0 in play adds 100 energy (at most 999), enables the cheat and holds the score at 0. */
public class CheatTest {

    @Test
    public void cheatSequence() throws Exception {
        Emulator.start(null);
        Emulator.play();
        Class game = Emulator.game.getClass();
        Emulator.set(game, "tick", 61);
        Emulator.set(game, "energy", 100);
        Emulator.set(game, "score", 50);
        // The codes are #, *, 7 and 0; the 7 breaks the sequence, so nothing changes.
        for (int keyCode : new int[]{35, 42, 55, 48}) {
            Emulator.key(keyCode);
        }
        assertFalse((Boolean) Emulator.get(Emulator.game, "cheatEnabled"));
        assertEquals(100, Emulator.statInt("energy"));
        for (int keyCode : new int[]{35, 42, 48}) {
            Emulator.key(keyCode);
        }
        assertTrue((Boolean) Emulator.get(Emulator.game, "cheatEnabled"));
        assertEquals(200, Emulator.statInt("energy"));
        // The score was 50 and must reach 0 within two seconds of the cheat.
        Emulator.waitFor("the score held at 0", 2000, () -> Emulator.statInt("score") == 0);
        // 950 + 100 would be 1050, so the energy stops at 999.
        Emulator.set(game, "energy", 950);
        for (int keyCode : new int[]{35, 42, 48}) {
            Emulator.key(keyCode);
        }
        assertEquals(999, Emulator.statInt("energy"));
    }
}
