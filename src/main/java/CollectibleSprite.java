import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CollectibleSprite extends Sprite {

    public static Image[] itemImages;

    public CollectibleSprite() {
    }

    public CollectibleSprite(int code, int timer, int height, int baseValue, int delay, int spawnCount, int maxCount) {
        super(0, 0, 0, maxCount, height, baseValue, delay, spawnCount, 9, code, timer, 3);
        super.setImages(itemImages);
    } // End of the class constructor.

    public static void loadItemImages() throws IOException {
        if (itemImages == null) {
            itemImages = GameCanvas.loadImages(1, 3, "Items", 12, 12, 256, 0);
        }
    }

    public int getLayer() {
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
        int newOffscreenLeft = super.x + super.offsetX,
                newOffscreenRight = super.y + super.offsetY;
        if (super.spawnCount == 3 && (newOffscreenLeft + super.width < super.timer || newOffscreenLeft > super.spawnFrames || newOffscreenRight > super.spawnDelay)) { // Off screen.
            return 1;
        }
        // Move the item.
        super.cells[0][0] += (newOffscreenLeft - super.x);
        super.cells[0][1] += (newOffscreenRight - super.y);
        super.x = newOffscreenLeft;
        super.y = newOffscreenRight;
        super.offsetY = 1;
        return 0;
    }
}
