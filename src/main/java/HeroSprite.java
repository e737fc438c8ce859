import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeroSprite extends Sprite {

    public static byte maxSpeed;
    public static Image[] heroImages;
    public byte animationCountdown, moveDirection;
    public int savedFrame;

    public HeroSprite() {
    }

    public HeroSprite(int x, int y, int maxX, int maxY, int frameCount) {
        super(0, 1, 2, frameCount, x, y, 0, 0, 12, maxX, maxY, 0);
        super.setImages(heroImages);
        animationCountdown = 0;
        moveDirection = 0;
        // Hit points and display boundary info for the hero sprite.
        super.cells = new int[][]{
                    {super.x + 2, super.y + 2, super.width - 4, super.height - 4, super.health},
                };
    } // End of the class constructor.

    public static void loadHeroImages(byte baseImageID) throws IOException {
        // Load the hero animation images.
        heroImages = new Image[3];
        // One resource is decoded three times; the trailing arguments select each variant.
        byte[] image = GameCanvas.readResource("/Hero" + baseImageID + ".d");
        heroImages[0] = GameCanvas.decodeSprite(18, 14, 256, image, GameCanvas.palette, 0, 0, 0);
        heroImages[1] = GameCanvas.decodeSprite(18, 14, 256, image, GameCanvas.palette, 0, 0, 1);
        heroImages[2] = GameCanvas.decodeSprite(18, 14, 256, image, GameCanvas.palette, 0, 4, 1);
        // fighter 0 gives a top speed of 2 and fighter 1 gives 4. Steps of 2 reach an even cap
        // exactly.
        HeroSprite.maxSpeed = (byte) (2 + (2 * GameCanvas.fighter));
    }

    public int update() {
        // Energy of -5 or below ends the game. Returning 1 removes the hero.
        if (GameCanvas.energy <= -5) {
            // Game-over tune.
            GameCanvas.sound.playTrack(1, 1);
            GameCanvas.gameOver = true;
            GameCanvas.tick = 0;
            return 1;
        }
        // Save the rotation frame.
        if (super.frame < 3) {
            savedFrame = super.frame;
        }
        // Set the rotation frame if necessary.
        if (animationCountdown > 0) {
            // While the countdown runs, the frame alternates between the blink frame 3 and the
            // saved rotation, then settles on the saved rotation.
            super.frame = (frame < 3) ? 3 : savedFrame;
            animationCountdown--;
            if (animationCountdown <= 0) {
                super.frame = savedFrame;
            }
        }
        if (GameCanvas.energy > 0) {
            // Set direction for horizontal movement if normal game play.
            if (moveDirection == 1 && super.offsetX > -maxSpeed) {
                super.offsetX -= 2;
            } else if (moveDirection == 2 && super.offsetX < maxSpeed) {
                super.offsetX += 2;
            } // Set direction for vertical movement if normal game play.
            else if (moveDirection == 3 && super.offsetY > -maxSpeed) {
                super.offsetY -= 2;
            } else if (moveDirection == 4 && super.offsetY < maxSpeed) {
                super.offsetY += 2;
            }
            // Past tick 10000, steering is disabled and the hero flies straight up.
            if (GameCanvas.tick > 10000) {  // Stop steering and move the hero upward.
                moveDirection = 0;
                super.offsetX = 0;
                super.offsetY = -8;
            }
            if (super.offsetX != 0 || super.offsetY != 0) { // If the hero has moved,
                int newX = super.x + super.offsetX,
                        newY = super.y + super.offsetY;
                if (newX > super.maxX - super.width) {  // Off screen right boundary.
                    newX = super.maxX - super.width;  // Stay at boundary.
                } else if (newX < 0) { // Off screen left boundary.
                    newX = 0;
                }
                if (newY + super.height > super.maxY) { // Off screen bottom boundary.
                    newY = super.maxY - super.height;
                } else if (newY < 0 && GameCanvas.tick < 10000) { // Off screen top boundary.
                    newY = 0;
                } else if (newY + super.height + 20 < 0 && GameCanvas.tick > 10000) {  // Hide the hero at top of screen.
                    newY = -super.height - 20;
                }
                // Set display position.
                super.cells[0][0] += (newX - super.x);
                super.cells[0][1] += (newY - super.y);
                super.x = newX;
                super.y = newY;
            }
        } else {
            // With energy between -4 and 0, the hero is frozen in place.
            super.offsetX = 0;
            super.offsetY = 0;
        }
        return 0;
    } // End of the update() method.

    public void paint(Graphics g) {
        // There is no image for frame 3, so skipping the draw makes the hero blink.
        if (!super.hidden && frame < heroImages.length) { // Frame 3 blinks the hero out.
            g.drawImage(heroImages[frame], super.x, super.y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
