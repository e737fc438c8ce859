/*
 * Uses UploadTest's server process, console reader and helpers to drive four failures, each ending
 * with Cancel back to screen 50. The order matters. The wrong-password step reads the password the
 * server prints for the registration just before it. Killing the server comes last because every
 * earlier step needs it running.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15's failures: Cancel on the form and while connecting, a bad phone number, a wrong password, no server. */
public class UploadErrorsTest {

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        UploadTest.startServerAndGame();
    }

    @AfterClass
    public static void stopServer() {
        UploadTest.stopServer();
    }

    /** Cancel on the connecting screen: back to the High Score screen. */
    private static void cancel() throws Exception {
        // While connecting, the only command offered is Cancel.
        assertEquals(Arrays.asList("Cancel"), Emulator.commands());
        UploadTest.command("cancelCommand", Emulator.game);
        Emulator.waitScreen(50);
    }

    @Test
    public void failuresAndCancel() throws Exception {
        Object form = UploadTest.upload();
        UploadTest.command("cancelCommand", form);
        Emulator.waitScreen(50);
        // Cancelling the form returns the display to the game canvas with its High Score commands.
        assertSame(Emulator.game, Emulator.call(Emulator.get(Emulator.midlet, "display"), "getCurrent"));
        assertEquals(Arrays.asList("Back", "Upload Score"), Emulator.commands());

        // An empty phone number makes the server answer 0.
        UploadTest.login(UploadTest.upload(), "", null);
        UploadTest.waitStatus("Invalid phone", "number!!!");
        assertEquals("support@nimbussoft.example", Emulator.get(Emulator.game, "messageText"));
        cancel();

        UploadTest.login(UploadTest.upload(), "5550000", null);
        UploadTest.waitStatus("Successfully", "send.");
        // The server prints "SMS to <phone>: your password is <pw>" when it registers a number.
        String password = UploadTest.console.readLine();
        cancel();
        // The last token of that line plus an appended "9" never equals the stored password, so
        // sign-in gets 0.
        UploadTest.login(UploadTest.upload(), "5550000", password.substring(password.lastIndexOf(' ') + 1) + "9");
        UploadTest.waitStatus("Authentication", "Failed!!!");
        cancel();
        // A failed sign-in leaves playerId empty.
        assertEquals("", Emulator.get(Emulator.game, "playerId"));

        UploadTest.server.destroy();
        // Waiting for the process to exit before the next login lets that login reach no server.
        UploadTest.server.waitFor();
        UploadTest.login(UploadTest.upload(), "5550000", null);
        UploadTest.waitStatus("Connection", "Error!!!");
        cancel();
    }
}
