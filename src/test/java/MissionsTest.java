/*
 * Moves mission 1 to just before its boss, weakens the boss's cells and bombs it until it is
 * destroyed. It then follows the summary into mission 2 and checks its setup. Last, it forces the
 * end of mission 5 to reach the High Score screen with the score saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the boss at tick 2250; destroying it ends the mission and loads the next; after mission 5, The End. */
public class MissionsTest {

    @Test
    public void bossEndsMissionThenTheEnd() throws Exception {
        Emulator.start(null);
        Emulator.play();
        Class game = Emulator.game.getClass();
        // 2245 lets the game reach the boss at tick 2250 within a few frames.
        Emulator.set(game, "tick", 2245);
        Emulator.waitFor("the boss", 3000, () -> !Emulator.sprites("Enemy").isEmpty());
        Object boss = Emulator.sprites("Enemy").get(0);
        assertEquals(5, ((Number) Emulator.get(boss, "kind")).intValue());
        assertEquals(1, Emulator.statInt("bossCount"));
        // The boss must move past y 10 into view before the attack starts.
        Emulator.waitFor("the boss on screen", 10000, () -> Emulator.getInt(boss, "y") > 10);
        // Index 4 of each cell is its health; setting each cell to 1 leaves the boss easy to
        // finish.
        for (int[] cell : (int[][]) Emulator.get(boss, "cells")) {
            cell[4] = 1;
        }
        Emulator.waitFor("the boss destroyed", 10000, () -> {
            // Each check refills energy to 500 and drops a new bomb once the last one is hidden.
            Emulator.set(game, "energy", 500);
            if ((Boolean) Emulator.get(Emulator.stat("bomb"), "hidden")) {
                Emulator.key(49);
            }
            return Emulator.getInt(boss, "health") <= 0;
        });
        // tick going past 10000 marks the mission summary.
        Emulator.waitFor("the mission summary", 5000, () -> Emulator.statInt("tick") > 10000);
        int summaryScore = Emulator.statInt("score");
        assertTrue(summaryScore >= 500 + 100 + Emulator.statInt("energy"));

        // Mission 2 is under way once mission is 2 and tick has restarted below 100.
        Emulator.waitFor("mission 2", 15000, () -> Emulator.statInt("mission") == 2 && Emulator.statInt("tick") < 100);
        assertEquals(3, Emulator.statInt("bossCount"));
        assertEquals("2 destroyers and 1 B-76", ((String[]) Emulator.get(Emulator.game, "missionText"))[0]);
        assertEquals(15, ((Object[]) Emulator.stat("mapTiles")).length);

        // After the last mission: The End, the score saved, the High Score screen.
        Emulator.set(game, "mission", (byte) 5);
        // With mission 5 and tick 10001 the game takes the path after its last mission, which
        // saves 4321 as the last score, scores[1].
        Emulator.set(game, "score", 4321);
        Emulator.set(game, "tick", 10001);
        Emulator.waitScreen(50);
        assertEquals(4321, ((int[]) Emulator.get(Emulator.game, "scores"))[1]);
    }
}
