/*
 * Fires the bomb with key 1 (code 49) during mission 1, first with too little energy and then with
 * enough while an enemy shot and an enemy are on screen. It checks the 25-energy cost, where the
 * row starts and what it removed or damaged.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Job 5: the bomb row rises from the hero, costs 25 energy, clears enemy shots and hits enemies. */
public class BombTest {

    @Test
    public void bombRowClearsShotsAndHitsEnemies() throws Exception {
        Emulator.start(null);
        Emulator.play();
        // Key 3 turns autofire off, so only the bomb can damage the enemy.
        Emulator.key(51);
        Object bomb = Emulator.stat("bomb");
        // With energy exactly 25 the bomb is refused: energy stays 25 and the bomb sprite stays
        // hidden.
        Emulator.set(Emulator.game.getClass(), "energy", 25);
        Emulator.key(49);
        assertEquals(25, Emulator.statInt("energy"));
        assertTrue((Boolean) Emulator.get(bomb, "hidden"));

        Emulator.set(Emulator.game.getClass(), "tick", 61);
        Emulator.set(Emulator.game.getClass(), "energy", 100);
        // An enemy shot (type 3) at x 10, y 60, and an enemy of health 20 at x 100, y 30.
        Object shot = Emulator.insert(Emulator.make("BulletSprite", (byte) 3, (byte) 1, 128, 128, 10, 60, 0, 0, 1, 15));
        Object enemy = Emulator.insert(Emulator.enemy(1, 1, 20, 100, 30));
        Emulator.key(49);
        assertEquals(75, Emulator.statInt("energy"));
        Emulator.waitFor("the bomb row", 2000, () -> !(Boolean) Emulator.get(bomb, "hidden"));
        int heroY = Emulator.getInt(Emulator.stat("player"), "y");
        // When the row first shows, its y is at most 8 below the hero's.
        assertTrue(Emulator.getInt(bomb, "y") <= heroY + 8);
        Emulator.waitFor("the bomb row gone", 3000, () -> (Boolean) Emulator.get(bomb, "hidden"));
        assertFalse(((Vector) Emulator.stat("spriteList")).contains(shot));
        // Index 4 of a cell is its health, 20 at the start; after the bomb it must be lower, above
        // 0 and a multiple of 5.
        int cell = ((int[][]) Emulator.get(enemy, "cells"))[0][4];
        assertTrue("cell health " + cell, cell < 20 && cell > 0 && cell % 5 == 0);
    }
}
