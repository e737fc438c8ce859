/*
 * Opens the menu from the title with key 1 and checks its six items. Up from the first item wraps
 * to the last and down wraps back, and fire opens High Score.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: any key on the title opens the menu; up and down wrap; fire picks. */
public class MenuTest {

    @Test
    public void menuWrapsAndPicks() throws Exception {
        Emulator.start(null);
        Emulator.key(49);
        Emulator.waitScreen(12);
        assertEquals(Arrays.asList("Start Game", "High Score", "Options", "About", "Help", "Exit"),
                Arrays.asList((String[]) Emulator.get(Emulator.game, "menuItems")));
        assertEquals(0, Emulator.getInt(Emulator.game, "menuIndex"));
        // Up from index 0 wraps to 5, the last item.
        Emulator.key(-1);
        assertEquals(5, Emulator.getInt(Emulator.game, "menuIndex"));
        Emulator.key(-2);
        assertEquals(0, Emulator.getInt(Emulator.game, "menuIndex"));
        Emulator.key(-2);
        // Fire (-5) on item 1, High Score, opens screen 50.
        Emulator.key(-5);
        Emulator.waitScreen(50);
    }
}
