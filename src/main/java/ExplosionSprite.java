/*
 * Runs an explosion animation forward to its last frame and back past frame 0, stepping one frame
 * each time countdown runs out, then returns 1 to end it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ExplosionSprite extends Sprite {

    public static Image[] explosionImages;

    public ExplosionSprite() {
    }

    public ExplosionSprite(byte kind, int frame, int maxX, int maxY, int x, int y, int frameCount) {
        super(frame, 1, 2, frameCount, x, y, 0, 0, 20, maxX, maxY, 3);
        super.kind = kind;
        super.setImages(explosionImages);
    } // End of the class constructor.

    public static void loadExplosionImages() throws IOException {
        // Load the explosion graphics.
        if (explosionImages == null) {
            explosionImages = GameCanvas.loadImages(1, 3, "Explode", 12, 12, 256, 0);
        }
    }

    public int update() {
        boolean doneAnimating = false;
        // The code > 0 test limits the sound to the forward pass, so frame 0 on the way back stays
        // silent.
        if (super.frame == 0 && code > 0 && super.kind == 1) {
            // Explosion sound.
            GameCanvas.sound.playTrack(4, 1);
        }
        if (super.baseValue > 0 && --super.countdown <= 0) {
            super.countdown = super.baseValue;
            // Kind 2 turns back three frames early; with kind 1, frameCount 3 and code 1, frames
            // go 0, 1, 2, 1, 0, -1, and update() returns 1 at -1.
            if (frame >= frameCount - (super.kind == 2 ? 3 : 1)) {
                code = -1; // Play the animation backwards from here.
            }
            super.frame += code;
            if (super.frame < 0 && code <= 0) {
                doneAnimating = true;
            }
        }
        return (doneAnimating) ? 1 : 0;
    } // End of the update() method.
}
