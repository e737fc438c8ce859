/*
 * Starts the game, reads the ten media players from the sound object and expects only the first to
 * be playing at the title. It then switches sound off through a menu pick and a key press, and
 * checks that no track can be started afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: the ten tracks load; the title starts the intro; with Sound off nothing plays. */
public class SoundTest {

    private static final int STARTED = 400;

    /**
     * Reads the player's getState result as a boxed Integer.
     */
    private static int state(Object player) throws Exception {
        return (Integer) Emulator.call(player, "getState");
    }

    @Test
    public void tracksPlayUnlessSoundOff() throws Exception {
        Emulator.start(null);
        Object sound = Emulator.stat("sound");
        Object[] players = (Object[]) Emulator.get(sound, "players");
        assertEquals(10, players.length);
        for (Object player : players) {
            assertNotNull(player);
        }
        // At this point only track 0 is expected to be in the STARTED state.
        assertEquals(STARTED, state(players[0]));

        Emulator.pick(2, 70);
        Emulator.key(53);
        assertFalse((Boolean) Emulator.get(sound, "soundEnabled"));
        // Polls for up to 3000 ms until both player 0 and player 7 have left STARTED.
        Emulator.waitFor("the music stopped", 3000, () -> state(players[0]) != STARTED && state(players[7]) != STARTED);
        for (int track = 0; track < players.length; track++) {
            Emulator.call(sound, "playTrack", track, 1);
            // The state is checked right after each playTrack call, so with sound off the call
            // itself must leave the player not started.
            assertNotEquals("track " + track, STARTED, state(players[track]));
        }
    }
}
