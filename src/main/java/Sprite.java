/*
 * Base game object holding a position, a size, image frames and a cells table of hit rectangles
 * {x, y, width, height, health}. overlapIndex tests this sprite's own box against another sprite's
 * cells. setImages sets the size and a single default cell from the first frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public Image[] frames;
    public int frame;
    public int code;
    public int baseValue;
    public int countdown;
    public int frameCount;
    public int x;
    public int y;
    public int width;
    public int height;
    public int priority;
    public int health;
    public int offsetX;
    public int offsetY;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int boundsAction;
    public boolean hidden = false;
    public boolean canSpawn;
    public byte kind = 0;
    public byte variant = 0;
    public byte direction = 0;
    public int[][] cells;

    public Sprite() {
    }

    public Sprite(int frame, int code, int countdown, int frameCount, int x, int y, int offsetX, int offsetY, int priority, int maxX, int maxY, int boundsAction) {
        this.frameCount = frameCount;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frame = frame;
        this.code = code;
        // baseValue keeps the starting countdown.
        this.countdown = this.baseValue = countdown;
        this.priority = priority;
        this.minX = 0;
        this.minY = 0;
        this.maxX = maxX;
        this.maxY = maxY;
        this.boundsAction = boundsAction;
        this.health = 1;
        this.canSpawn = false;
    }

    public final void setImages(Image[] images) {
        this.frames = images;
        this.width = images[0].getWidth();
        this.height = images[0].getHeight();
        // One cell covering the whole sprite, holding the position and health values as of this
        // call.
        this.cells = new int[][]{{this.x, this.y, this.width, this.height, this.health}};
    }

    /**
     * Bit 0 of the result clear means EntityList.update keeps the sprite.
     */
    public int update() {
        return 0;
    }

    public void paint(Graphics g) {
        if (!this.hidden) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the image's top-left
            // corner.
            g.drawImage(this.frames[this.frame], this.x, this.y, 20);
        }
    }

    public final int overlapWith(Sprite other) {
        return other != this ? this.overlapIndex(other.cells) : -1;
    }

    public final int overlapIndex(int[][] rects) {
        int found = -1;
        int count = rects.length;

        // each rect is {x, y, width, height, health}
        for (int index = 0; index < count; ++index) {
            // Only cells with positive health count, and edges that merely touch do not overlap:
            // with this x 0 and width 10, a cell at x 10 misses.
            if (rects[index][4] > 0 && rects[index][0] < this.x + this.width && this.x < rects[index][0] + rects[index][2] && rects[index][1] < this.y + this.height && this.y < rects[index][1] + rects[index][3]) {
                found = index;
                break;
            }
        }

        return found;
    }
}
