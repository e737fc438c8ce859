/*
 * Starts the score server script as a child process on a free local port. It uses a fresh data
 * file under target and keeps a reader on its output. It then starts the game pointed at that
 * server's /score path. The static helpers press midlet commands by field name, open the upload
 * form, fill it in and wait for the game's two status fields. UploadErrorsTest shares them along
 * with the server and console fields. The test registers a number, reads the printed password,
 * signs in and uploads.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: Upload Score through the score server stand-in (stubs/ScoreServer.java) on a local port. */
public class UploadTest {

    static Process server;
    static BufferedReader console;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed so the server
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the script with the same Java runtime as the tests.
        String java = System.getProperty("java.home") + "/bin/java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port,
                Files.createTempFile(Paths.get("target"), "scores", ".dat").toString()).redirectErrorStream(true).start();
        console = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server's first line, so the game never connects before the server is
        // listening.
        assertTrue(console.readLine().contains("listening"));
        Emulator.start("http://localhost:" + port + "/score");
        Emulator.pick(1, 50);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static void command(String name, Object displayable) throws Exception {
        // Passes the midlet's own Command object, found by field name, to commandAction, as a key
        // press on that command would.
        Emulator.call(Emulator.midlet, "commandAction", Emulator.get(Emulator.midlet, name), displayable);
    }

    /** Upload Score on the High Score screen: the form it shows. */
    static Object upload() throws Exception {
        assertTrue(Emulator.commands().contains("Upload Score"));
        command("uploadScoreCommand", Emulator.game);
        Object form = Emulator.get(Emulator.midlet, "form");
        Object display = Emulator.get(Emulator.midlet, "display");
        // Waits up to 3000 ms for the form to become the current displayable.
        Emulator.waitFor("the form", 3000, () -> Emulator.call(display, "getCurrent") == form);
        return form;
    }

    static void login(Object form, String phone, String password) throws Exception {
        Emulator.call(Emulator.get(Emulator.midlet, "userField"), "setString", phone);
        if (password != null) {
            Emulator.call(Emulator.get(Emulator.midlet, "passwordField"), "setString", password);
        }
        command("loginCommand", form);
    }

    static void waitStatus(String line, String detail) throws Exception {
        // Both statusLine and statusDetail must match at once; the wait allows 10000 ms because it
        // includes a network round trip.
        Emulator.waitFor("\"" + line + " " + detail + "\"", 10000, () -> line.equals(Emulator.get(Emulator.game, "statusLine"))
                && detail.equals(Emulator.get(Emulator.game, "statusDetail")));
    }

    @Test
    public void signInAndUploadTheScore() throws Exception {
        Object form = upload();
        // Before any sign-in, the form holds a single item.
        assertEquals(1, Emulator.call(form, "size"));
        login(form, "5551234", null);
        waitStatus("Successfully", "send.");
        String sms = console.readLine();
        // The password is the last space-separated token of the server's line "SMS to <phone>:
        // your password is <pw>".
        String password = sms.substring(sms.lastIndexOf(' ') + 1);
        Emulator.waitScreen(50);

        form = upload();
        // After registration the form has a second item, and the phone field keeps the number
        // entered before.
        assertEquals(2, Emulator.call(form, "size"));
        assertEquals("5551234", Emulator.call(Emulator.get(Emulator.midlet, "userField"), "getString"));
        login(form, "5551234", password);
        // Rank 1 is expected because the fresh data file holds no other score for this game.
        waitStatus("Ranking", "1");
        // The server logs "Score <sc> from <uid>: rank <n>", and its player ids start with "P".
        assertTrue(console.readLine().startsWith("Score 0 from P"));
        Emulator.waitScreen(50);
        assertEquals(1, Emulator.getInt(Emulator.game, "scoreUploaded"));
        assertEquals(Arrays.asList("Back", "Upload Score"), Emulator.commands());
    }
}
