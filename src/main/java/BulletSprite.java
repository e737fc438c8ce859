/*
 * Holds the projectile sprites: a shared image table loaded once, a constructor that picks images
 * by kind, and per-tick movement and drawing. Kind 2 is treated as a bomb that spans the bounds,
 * is drawn as a row of copies and is hidden rather than removed when it leaves them; update()
 * drops every other kind once it is off screen. Each move shifts cells[0] by the same step as x
 * and y so both stay in step.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BulletSprite extends Sprite {

    /**
     * Indexed by kind - 1, so kind must be 1 to 4; loadBulletImages() must fill it before any
     * constructor runs.
     */
    public static Image[][] bulletImages;

    public BulletSprite() {
    }

    public BulletSprite(byte kind, byte variant, int maxX, int maxY, int x, int y, int offsetX, int offsetY, int frameCount, int priority) {
        super(0, 0, 0, frameCount, x, y, offsetX, offsetY, priority, maxX, maxY, 3);
        super.kind = kind;
        super.variant = variant;
        super.setImages(bulletImages[kind - 1]);
        // For the bomb, width becomes the whole bound width and height grows by 6, which widens
        // the off-screen test in update().
        if (super.kind == 2) {
            super.width = maxX;
            super.height += 6;
        }
    } // End of the class constructor.

    public static void loadBulletImages() throws IOException {
        // Load the projectile images.
        if (bulletImages == null) {
            try {
                bulletImages = new Image[4][0];
                bulletImages[0] = GameCanvas.loadImages(1, 1, "Bullet1", 1, 10, 256, 0);
                bulletImages[1] = GameCanvas.loadImages(1, 2, "Bomb", 16, 10, 256, 0);
                bulletImages[2] = GameCanvas.loadImages(1, 1, "Bullet2", 4, 4, 256, 0);
                bulletImages[3] = GameCanvas.loadImages(1, 1, "Bullet3", 5, 5, 256, 0);
            } catch (Exception e) {
                // Any loading failure surfaces as an IOException carrying the original exception's
                // text.
                throw new IOException(e.toString());
            }
        }
    }

    public void paint(Graphics g) {
        if (!super.hidden) {
            if (super.kind == 2) {
                // Bombs are drawn as a row across the screen.
                int beamSpread = 8;
                for (int i = 0; i < beamSpread; i++) {
                    // Copies start at x = 0, 16, ..., 112, whatever the sprite's own x is.
                    g.drawImage(frames[super.frame], i * 16, super.y, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawImage(frames[super.frame], super.x, super.y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public int update() {
        if (super.health <= 0) {
            return 1;
        }
        int newX = super.x + super.offsetX, newY = super.y + super.offsetY;
        if (super.boundsAction == 3 && (newX + super.width < super.minX || newX > super.maxX || newY + super.height < super.minY || newY > super.maxY)) { // Off screen.
            if (super.kind != 2) {
                return 1;
            } else {
                offsetY = 0;
                super.hidden = true;
            }
        } else {
            // Move weapon.
            super.cells[0][0] += (newX - super.x);
            super.cells[0][1] += (newY - super.y);
            super.x = newX;
            super.y = newY;
        }
        return 0;
    } // End of the update() method.
}
