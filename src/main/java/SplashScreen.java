/*
 * Shows a white screen with the logo while run(), on the thread the midlet starts, builds the game
 * canvas, switches it to screen 11 and makes the midlet its command listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {

    public Thread thread;
    public MainMidlet midlet;
    public Image logoImage;

    public SplashScreen(MainMidlet midlet) {
        this.midlet = midlet;
        try {
            logoImage = Image.createImage("/CompanyLogo.png");
        } catch (IOException e) {
            System.out.println("logo image not found\n" + e);
        }
    } // End of the class constructor.

    public void paint(Graphics g) {
        // Fill the screen background.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Anchor 33 is HCENTER | BOTTOM, so putting the bottom half an image height below the
        // middle centres the logo.
        g.drawImage(logoImage, getWidth() / 2, getHeight() / 2 + logoImage.getHeight() / 2, 33);
    } // End of the paint() method.

    public void run() {
        midlet.gameScreen = new GameCanvas(midlet);

        midlet.gameScreen.switchScreen(11);
        midlet.gameScreen.setCommandListener(midlet);
        System.gc();  // garbage collection.
    }
}
