/*
 * Runs the game twice on MicroEmulator's file record store under a fresh home directory. The first
 * run plays to game over with a set score, and the second run must read both scores back.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 11: the highest and the last score, kept in the record store across runs. */
public class HighScoreTest {

    private static int[] highScoreScreen() throws Exception {
        Emulator.pick(1, 50);
        return (int[]) Emulator.get(Emulator.game, "scores");
    }

    @Test
    public void scoresKeptAcrossRuns() throws Exception {
        // A new user.home under target keeps this record store apart from other runs; --rms file
        // makes the emulator write records to it.
        File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        System.setProperty("user.home", home.getPath());
        Emulator.start(null, "--rms", "file");
        assertArrayEquals(new int[]{0, 0}, highScoreScreen());
        Emulator.call(Emulator.midlet, "commandAction", Emulator.get(Emulator.midlet, "backCommand"), Emulator.game);
        Emulator.waitScreen(12);
        Emulator.play();
        Emulator.set(Emulator.game.getClass(), "score", 345);
        // Energy set below zero leads to game over and the High Score screen without any further
        // key.
        Emulator.set(Emulator.game.getClass(), "energy", -4);
        Emulator.waitScreen(50);
        assertArrayEquals(new int[]{345, 345}, (int[]) Emulator.get(Emulator.game, "scores"));
        assertTrue(new File(home, ".microemulator/suite-null/19431943SkyWar.rs").isFile());

        Object first = Emulator.midlet;
        // Clearing game makes start wait for the new MIDlet's canvas, instead of returning at once
        // on the old one's title screen.
        Emulator.game = null;
        Emulator.start(null, "--rms", "file");
        assertNotSame(first, Emulator.midlet);
        assertArrayEquals(new int[]{345, 345}, highScoreScreen());
    }
}
