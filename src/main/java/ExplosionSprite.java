import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ExplosionSprite extends Sprite {

    public static Image[] explosionImages;

    public ExplosionSprite() {
    }

    public ExplosionSprite(byte kind, int code, int height, int baseValue, int delay, int spawnCount, int maxCount) {
        super(code, 1, 2, maxCount, delay, spawnCount, 0, 0, 20, height, baseValue, 3);
        super.kind = kind;
        super.setImages(explosionImages);
    } // End of the class constructor.

    public static void loadExplosionImages() throws IOException {
        // Load the explosion graphics.
        if (explosionImages == null) {
            explosionImages = GameCanvas.loadImages(1, 3, "Explode", 12, 12, 256, 0);
        }
    }

    public int getLayer() {
        boolean doneAnimating = false;
        if (super.frame == 0 && code > 0 && super.kind == 1) {
            // Explosion sound.
            GameCanvas.sound.playTrack(4, 1);
        }
        if (super.baseValue > 0 && --super.level <= 0) {
            super.level = super.baseValue;
            if (frame >= originY - (super.kind == 2 ? 3 : 1)) {
                code = -1; // Play the animation backwards from here.
            }
            super.frame += code;
            if (super.frame < 0 && code <= 0) {
                doneAnimating = true;
            }
        }
        return (doneAnimating) ? 1 : 0;
    } // End of the getLayer() method.
}
