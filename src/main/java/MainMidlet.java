/*
 * Acts as the application entry point: the constructor builds the shared commands and the splash
 * canvas, startApp() shows the splash while a second thread builds the game canvas, and
 * commandAction() routes soft-key commands and login-form input to that canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainMidlet extends MIDlet implements CommandListener {

    public TextField userField, passwordField;
    public Form form;
    public GameCanvas gameScreen;
    public SplashScreen splashCanvas;
    /**
     * Static but assigned in the constructor, so each new MainMidlet replaces them.
     */
    public static Command optionsCommand, resumeCommand, backCommand, selectCommand, uploadScoreCommand;
    public Command loginCommand = new Command("Login", Command.HELP, 1), cancelCommand = new Command("Cancel", Command.HELP, 1);
    public Display display = Display.getDisplay(this);

    public MainMidlet() {
        this.optionsCommand = new Command("Options", Command.HELP, 1);
        this.resumeCommand = new Command("Resume", Command.HELP, 1);
        this.backCommand = new Command("Back", Command.HELP, 1);
        this.selectCommand = new Command("Select", Command.HELP, 1);
        this.uploadScoreCommand = new Command("Upload Score", Command.HELP, 1);
        // Initialize the splash canvas.
        splashCanvas = new SplashScreen(this);
    }

    public void startApp() throws MIDletStateChangeException {
        // Start the second thread to create and initialize the
        // game canvas while the splash screen is shown.
        splashCanvas.thread = new Thread(splashCanvas);
        splashCanvas.thread.start();
        display.setCurrent(splashCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // gameScreen is assigned by the splash thread, so it may still be null here; any
            // failure is ignored.
            gameScreen.timer.cancel();
        } catch (Exception e) {
        }
        System.gc();
    }

    public void commandAction(Command c, Displayable d) {
        // Cancel counts as leaving the form only when the form is the displayable; elsewhere it
        // falls through to the right soft key below.
        if (c == cancelCommand && d == form) {
            gameScreen.switchScreen(50);
            display.setCurrent(gameScreen);
        } else if (c == loginCommand) {
            // Access the login screen parameters.
            gameScreen.phoneNumber = userField.getString();
            // The password field is read only when requestType is 2; otherwise gameScreen keeps
            // its current password.
            if (gameScreen.requestType == 2) {
                gameScreen.password = passwordField.getString();
            }
            gameScreen.switchScreen(33);
            display.setCurrent(gameScreen);
        } else if (c == optionsCommand || c == resumeCommand || c == selectCommand || c == uploadScoreCommand) {
            // Left soft key.
            gameScreen.keyPressed(-6);
        } else if (c == backCommand || c == cancelCommand) {
            // Right soft key.
            gameScreen.keyPressed(-7);
        }
    } // End of the commandAction() method.
}
