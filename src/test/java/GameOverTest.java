import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: energy down to -5 ends the game, saves the score and opens the High Score screen. */
public class GameOverTest {

    @Test
    public void gameOverSavesScore() throws Exception {
        Emulator.start(null);
        Emulator.play();
        Class game = Emulator.game.getClass();
        Emulator.set(game, "score", 345);
        Emulator.set(game, "energy", -3);
        Emulator.waitFor("game over", 5000, () -> (Boolean) Emulator.stat("gameOver"));
        // Game over is flagged while still on the play screen, 90. The High Score screen follows.
        assertEquals(90, Emulator.screen());
        Emulator.waitScreen(50);
        int[] scores = (int[]) Emulator.get(Emulator.game, "scores");
        // scores holds the highest at 0 and the last at 1, and 345 is both here.
        assertEquals(345, scores[1]);
        assertEquals(345, scores[0]);
    }
}
