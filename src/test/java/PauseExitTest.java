/*
 * Drives the exit dialog and the pause during play through the MIDlet's commandAction. After each
 * step it checks dialogState, the selected answer, the paused flag and the canvas commands.
 * dialogState 1 is the exit question, 2 is the pause, and 0 is play with only Options. The final
 * step answers YES and lands on the menu.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: Options asks "Exit game?"; NO and Back play on, YES goes to the menu; hiding pauses, Resume plays on. */
public class PauseExitTest {

    /**
     * Sends the command held in the named MIDlet field, as if it were chosen on the game canvas.
     */
    private static void command(String name) throws Exception {
        Emulator.call(Emulator.midlet, "commandAction", Emulator.get(Emulator.midlet, name), Emulator.game);
    }

    private static void waitPlaying() throws Exception {
        // Play counts as going on only when paused is false and tick then moves past its value at
        // that moment.
        Emulator.waitFor("play going on", 3000, () -> !(Boolean) Emulator.get(Emulator.game, "paused"));
        int tick = Emulator.statInt("tick");
        Emulator.waitFor("ticks", 2000, () -> Emulator.statInt("tick") > tick);
    }

    @Test
    public void exitDialogAndPause() throws Exception {
        Emulator.start(null);
        Emulator.play();
        waitPlaying();
        command("optionsCommand");
        assertEquals(1, Emulator.getInt(Emulator.game, "dialogState"));
        // Selection starts at 1, NO. Left moves it to 0, YES, and right moves it back, so Select
        // here answers NO and play goes on.
        assertEquals(1, Emulator.getInt(Emulator.game, "selection"));
        assertTrue((Boolean) Emulator.get(Emulator.game, "paused"));
        Emulator.key(-3);
        assertEquals(0, Emulator.getInt(Emulator.game, "selection"));
        Emulator.key(-4);
        assertEquals(Arrays.asList("Select", "Cancel"), Emulator.commands());
        command("selectCommand");
        assertEquals(0, Emulator.getInt(Emulator.game, "dialogState"));
        assertEquals(Arrays.asList("Options"), Emulator.commands());
        waitPlaying();

        command("optionsCommand");
        command("cancelCommand");
        assertEquals(0, Emulator.getInt(Emulator.game, "dialogState"));
        assertEquals(Arrays.asList("Options"), Emulator.commands());
        waitPlaying();

        // hideNotify opens the pause, state 2, with only Resume; tick must not move during the 300
        // ms sleep.
        Emulator.call(Emulator.game, "hideNotify");
        assertEquals(2, Emulator.getInt(Emulator.game, "dialogState"));
        assertEquals(Arrays.asList("Resume"), Emulator.commands());
        int tick = Emulator.statInt("tick");
        Thread.sleep(300);
        assertEquals(tick, Emulator.statInt("tick"));
        command("resumeCommand");
        assertEquals(0, Emulator.getInt(Emulator.game, "dialogState"));
        waitPlaying();

        // Left selects YES, and Select on it leaves play for the menu, screen 12.
        command("optionsCommand");
        Emulator.key(-3);
        command("selectCommand");
        Emulator.waitScreen(12);
    }
}
