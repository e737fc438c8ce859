/*
 * Builds a formation of five enemies in the hero's line of fire and destroys it with held fire. It
 * checks that the formation drops one collectible, which further shots change to frame 1. It then
 * flies the hero into that item and into two more placed beside it, reading powerLevel, speed and
 * energy after each pickup.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: a destroyed formation drops an item; shots change it; flying into it gives speed, double shot or energy. */
public class PowerUpTest {

    /**
     * Places a collectible 3 pixels right of the hero, its kind set by frame, so the hero reaches
     * it without moving.
     */
    private static Object item(Object hero, int frame) throws Exception {
        Object item = Emulator.make("CollectibleSprite", 128, 128, Emulator.getInt(hero, "x") + 3, Emulator.getInt(hero, "y"), 0, 1, 3);
        Emulator.set(item, "frame", frame);
        return Emulator.insert(item);
    }

    @Test
    public void formationDropsItemAndPickupsWork() throws Exception {
        Emulator.start(null);
        Emulator.play();
        // Key 3 turns autofire off, so shots fly only while 5 is held.
        Emulator.key(51);
        Object hero = Emulator.stat("player");
        Class game = Emulator.game.getClass();
        // formationCount 5 and formationPhase 0, with the true argument in each Enemy below, set
        // up the formation whose loss drops the item.
        Emulator.set(game, "formationCount", (byte) 5);
        Emulator.set(game, "formationPhase", (byte) 0);
        int x = Emulator.getInt(hero, "x") + 1;
        for (int i = 0; i < 5; i++) {
            // Five enemies of health 1, 18 pixels apart from y 10, one pixel right of the hero, so
            // rising shots meet each of them.
            Emulator.insert(Emulator.make("Enemy", (byte) 1, (byte) 1, 1, 128, 128, x, 10 + 18 * i, 0, 0, 1, 0, (byte) 10, true, 10));
        }
        Emulator.set(game, "tick", 60);
        Emulator.call(Emulator.game, "keyPressed", 53);
        Emulator.waitFor("the item", 3000, () -> Emulator.sprites("CollectibleSprite").size() == 1);
        Object item = Emulator.sprites("CollectibleSprite").get(0);
        // Held fire goes on hitting the item until its frame turns from 0 to 1.
        Emulator.waitFor("the item changed", 3000, () -> Emulator.getInt(item, "frame") == 1);
        Emulator.call(Emulator.game, "keyReleased", 53);

        // Flying into the changed item gives double shot.
        Emulator.set(game, "tick", 61);
        int energy = Emulator.statInt("energy");
        // Up flies the hero into the item, whose health drops to 0 when it is collected.
        Emulator.call(Emulator.game, "keyPressed", -1);
        Emulator.waitFor("double shot", 3000, () -> Emulator.getInt(item, "health") == 0);
        Emulator.call(Emulator.game, "keyReleased", -1);
        assertEquals(500, Emulator.statInt("powerLevel"));
        assertEquals(energy + 20, Emulator.statInt("energy"));
        Object speed = item(hero, 0);
        Emulator.waitFor("speed", 2000, () -> Emulator.getInt(speed, "health") == 0);
        assertEquals(500, Emulator.statInt("speed"));
        // 980 plus the energy item's gain would pass 999, so energy stops at 999.
        Emulator.set(game, "energy", 980);
        Object energyItem = item(hero, 2);
        Emulator.waitFor("energy", 2000, () -> Emulator.getInt(energyItem, "health") == 0);
        assertEquals(999, Emulator.statInt("energy"));
    }
}
