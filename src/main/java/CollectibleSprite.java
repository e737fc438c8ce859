/*
 * Provides a pickup sprite that shares one image set, flickers between its first two frames before
 * settling on the third, and moves until it passes the left, right or bottom bound, when update()
 * returns 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CollectibleSprite extends Sprite {

    public static Image[] itemImages;

    public CollectibleSprite() {
    }

    public CollectibleSprite(int maxX, int maxY, int x, int y, int offsetX, int offsetY, int frameCount) {
        super(0, 0, 0, frameCount, x, y, offsetX, offsetY, 9, maxX, maxY, 3);
        super.setImages(itemImages);
    } // End of the class constructor.

    public static void loadItemImages() throws IOException {
        if (itemImages == null) {
            itemImages = GameCanvas.loadImages(1, 3, "Items", 12, 12, 256, 0);
        }
    }

    public int update() {
        if (super.health <= 0) {
            return 1;
        }
        // Animate item.
        if (super.baseValue > 5) {
            super.baseValue = 0;
            super.frame = 1 - super.frame;
            code++;
            if (code > 3) {
                super.frame = 2;
            }
        }
        // Remove item from playzone once it has left the screen.
        int newX = super.x + super.offsetX,
                newY = super.y + super.offsetY;
        if (super.boundsAction == 3 && (newX + super.width < super.minX || newX > super.maxX || newY > super.maxY)) { // Off screen.
            return 1;
        }
        // Move the item.
        super.cells[0][0] += (newX - super.x);
        super.cells[0][1] += (newY - super.y);
        super.x = newX;
        super.y = newY;
        // After the first step the item drifts down one pixel per update, whatever vertical offset
        // it was built with.
        super.offsetY = 1;
        return 0;
    }
}
