import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: three fighters, up and down between them, Select starts play with the one chosen, Back returns. */
public class FighterSelectTest {

    @Test
    public void chooseAndStart() throws Exception {
        Emulator.start(null);
        Emulator.pick(0, 60);
        // dialogState is the highlighted fighter, from 0 to 2, and starts at 1, the middle one.
        assertEquals(1, Emulator.getInt(Emulator.game, "dialogState"));
        Emulator.key(-1);
        // Up stops at 0 and down stops at 2. Unlike the menu, this list does not wrap.
        Emulator.key(-1);
        assertEquals(0, Emulator.getInt(Emulator.game, "dialogState"));
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(2, Emulator.getInt(Emulator.game, "dialogState"));
        Emulator.call(Emulator.midlet, "commandAction", Emulator.get(Emulator.midlet, "backCommand"), Emulator.game);
        Emulator.waitScreen(12);

        Emulator.pick(0, 60);
        Emulator.key(-2);
        // Down from the middle highlights index 2, which plays as fighter 3.
        Emulator.call(Emulator.midlet, "commandAction", Emulator.get(Emulator.midlet, "selectCommand"), Emulator.game);
        Emulator.waitScreen(90);
        assertEquals(3, Emulator.statInt("fighter"));
        assertEquals(8, Emulator.getInt(Emulator.gameClass("HeroSprite"), "maxSpeed"));
        // The hero is drawn from Hero3.d: its pixels take that file's palette colour.
        Object hero = ((Object[]) Emulator.get(Emulator.gameClass("HeroSprite"), "heroImages"))[0];
        assertEquals(Emulator.colour("Hero3.d"), Emulator.pixel(hero, 0, 0));
    }
}
