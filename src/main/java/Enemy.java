/*
 * Models game enemies whose look, hit areas, movement and firing all branch on the kind and
 * variant fields. loadImages fills the static image arrays for the current mission, and the
 * constructor then picks its frames from those arrays. Each enemy keeps a cells table of {x, y,
 * width, height, strength} rows: update shifts the rows with every move, and paint draws over
 * them, aimed by directionToPlayer. update runs once per tick. A live enemy first runs
 * updateAttack, which may hand off to updateBehavior and can leave 100, 110 or 120 in code, and
 * then moves. A dead enemy blinks and drifts until update reports it for removal.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite
{
  /**
   * Frame sets indexed by image set: the constructor maps kinds 1 to 6 to row kind - 1, kinds 7
   * and 10 to row 3, kind 8 to row 4 and kind 9 to row 2. Row 2 also supplies the aimed images for
   * kind 8's last three cells in paint.
   */
  public static Image[][] enemyFrames;

  /**
   * Fan animation frames
   */
  public static Image[] fanFrames;

  /**
   * Images enemy shot
   */
  public static Image[] shotFrames;

  /**
   * Images for enemy bullets and aiming turrets
   */
  public static Image[] bulletFrames;

  /**
   * Enemy phase
   */
  public byte phase;

  /**
   * Target x position; for type 10 it tells whether the enemy is fading back in
   */
  public int startX;

  /**
   * Enemy frame
   */
  public int savedFrame;

  /**
   * Hit animation timer
   */
  public byte animTimer;

  /**
   * Leaves every field at its default, so no images are set and no cells are built.
   */
  public Enemy() {}

  /**
   * Creates an enemy.
   * @param mKind Enemy kind
   * @param mVariant Enemy variant
   * @param mHealth Health
   * @param mMaxX Right bound
   * @param mMaxY Bottom bound
   * @param mX X position, kept as the target x position
   * @param mPhase Initial phase
   * @param mCanSpawn Can spawn
   */
  public Enemy(byte mKind, byte mVariant, int mHealth, int mMaxX, int mMaxY, int mX, int mY, int mOffsetX, int mOffsetY, int mFrameCount, int mFrame, byte mPhase, boolean mCanSpawn, int mPriority)
  {
    super(mFrame, 1, 5, mFrameCount, mX, mY, mOffsetX, mOffsetY, mPriority, mMaxX, mMaxY, 3);
    canSpawn = mCanSpawn;
    phase = mPhase;
    variant = mVariant;
    health = mHealth;
    kind = mKind;
    // Image-set choice: by default kind k uses row k - 1, so kind 3 uses row 2. Kinds 7 to 10 are
    // remapped below, and kind 11 skips the table and takes bulletFrames as its own frames.
    byte imageSet = (byte)(kind - 1);
    if (kind != 7) {
        if (kind == 9) {
            imageSet = 2;
        }
        else if (kind == 8) {
            imageSet = 4;
        }
        else if (kind == 10) {
            imageSet = 3;
        }

    }
    else {
        imageSet = 3;
    }
    Image[] frames;
    if (kind == 11) {
        frames = Enemy.bulletFrames;
    }
    else {
        frames = Enemy.enemyFrames[imageSet];
    }
    setImages(frames);
    // startX normally keeps the spawn x that kind 4 returns to before leaving. Kind 10 reuses
    // startX as a 0/1 fade flag, so it is zeroed here.
    startX = mX;
    if (kind == 10) {
        startX = 0;
    }
    // initCells reads x, y, width, height and health, so it must run after they are set; for kinds
    // 7 and 8 it also enlarges height.
    initCells();
    this.direction = 0;
    this.animTimer = 0;
  }

  /**
   * Builds the hit cells (x, y, width, height, strength) for the enemy type.
   */
  private void initCells() {
    // Cell coordinates are absolute screen positions taken from the current x and y, so update
    // must shift them by every move. The fifth value is the strength, which paint tests for being
    // above zero.
    if (kind == 5) {
        cells = new int[][] {
            { x + 9, y + 10, 6, 6, 15 },
            { x + 23, y + 9, 6, 6, 15 },
            { x + 37, y + 10, 6, 6, 15 },
            { x + 19, y + 24, 6, 6, 15 },
            { x + 27, y + 24, 6, 6, 15 } };
    }
    else if (kind == 4 || kind == 6) {
        cells = new int[][] {
            { x + 11, y + 2, 12, height - 4, 8 },
            { x + 2, y + 6, width - 4, 8, 7 } };
    }
    else if (kind == 7) {
        // Kind 7 is a column of stacked segments. height grows by the segment count (2, 4 or 6
        // times the base), and each turret cell sits near the left edge; variant 2, for example,
        // places its cells at y + 10, 27 and 44.
        if (variant == 1) {
            cells = new int[][] { { x + 1, y + 11, 10, 10, 5 } };
            height *= 2;
        }
        else if (variant == 2) {
            cells = new int[][] {
                { x + 1, y + 10, 10, 10, 5 },
                { x + 1, y + 27, 10, 10, 5 },
                { x + 1, y + 44, 10, 10, 5 } };
            height *= 4;
        }
        else if (variant == 3 || variant == 4) {
            cells = new int[][] {
                { x + 1, y + 11, 10, 10, 5 },
                { x + 1, y + 30, 10, 10, 5 },
                { x + 1, y + 49, 10, 10, 5 },
                { x + 1, y + 68, 10, 10, 5 },
                { x + 1, y + 87, 10, 10, 5 } };
            height *= 6;
        }
    }
    else if (kind == 8) {
        // Kind 8 has 21 cells: paint draws indices 0 to 9 with shot images, 10 to 17 as bullet
        // turrets and 18 to 20 from image set 2. height is doubled because paint stacks a second
        // body image 68 pixels below the first.
        cells = new int[][] {
            { x + 15, y + 5, 8, 8, 6 },
            { x + 15, y + 125, 8, 8, 6 },
            { x + 11, y + 14, 8, 8, 6 },
            { x + 11, y + 116, 8, 8, 6 },
            { x + 19, y + 14, 8, 8, 6 },
            { x + 19, y + 116, 8, 8, 6 },
            { x, y + 57, 8, 8, 6 },
            { x, y + 73, 8, 8, 6 },
            { x + 30, y + 57, 8, 8, 6 },
            { x + 30, y + 73, 8, 8, 6 },
            { x - 1, y + 37, 10, 12, 8 },
            { x - 1, y + 89, 12, 12, 8 },
            { x + 28, y + 37, 12, 12, 8 },
            { x + 28, y + 89, 12, 12, 8 },
            { x + 7, y + 46, 12, 12, 8 },
            { x + 7, y + 80, 12, 12, 8 },
            { x + 19, y + 46, 12, 12, 8 },
            { x + 19, y + 80, 12, 12, 8 },
            { x + 10, y + 25, 16, 16, 20 },
            { x + 10, y + 59, 16, 16, 20 },
            { x + 10, y + 95, 16, 16, 20 } };
        height *= 2;
    }
    else if (kind == 9) {
        cells = new int[][] {
            { x, y + 4, 20, 6, 6 },
            { x + 5, y, 10, 18, 4 } };
    }
    else if (kind == 10) {
        // Kind 10's upper two thirds carry strength 0, so only the lower third, at 100, is above
        // zero. With height 30, for example, the upper cell covers 20 rows from y and the lower
        // one 10 rows from y + 20.
        cells = new int[][] {
            { x + 9, y, 14, height * 2 / 3, 0 },
            { x + 2, y + height * 2 / 3, width - 4, height / 3, 100 } };
    }
    else if (kind == 11) {
        cells = new int[][] { { x, y, width, height, 10 } };
    }
    else {
        // Default: one cell inset by 2 pixels on each side, with a strength equal to health. A 16
        // by 16 enemy gets a 12 by 12 cell at (x + 2, y + 2).
        cells = new int[][] { { x + 2, y + 2, width - 4, height - 4, health } };
    }
  }

  /**
   * Load image enemy
   * @throws IOException IOException
   */
  public static void loadImages() throws IOException {
      // Any failure while reading or decoding is rethrown as an IOException that carries the
      // original exception's text, so callers see a single checked type.
      try {
          // Shot images are loaded for every mission; paint draws them over the cells of kinds 5
          // and 8 and over the body of kind 9.
          Enemy.shotFrames = new Image[4];
          final byte[] resource = GameCanvas.readResource("/Shot1.d");
          Enemy.shotFrames[0] = GameCanvas.decodeSprite(6, 6, 256, resource, GameCanvas.palette, 0, 0, 0);
          Enemy.shotFrames[1] = GameCanvas.decodeSprite(6, 6, 256, resource, GameCanvas.palette, 0, 1, 0);
          Enemy.shotFrames[2] = GameCanvas.decodeSprite(6, 6, 256, resource, GameCanvas.palette, 0, 0, 1);
          Enemy.shotFrames[3] = GameCanvas.decodeSprite(6, 6, 256, resource, GameCanvas.palette, 0, 0, 2);
          // Only mission 1 allocates the five-row enemyFrames array. Missions 2 to 5 write rows
          // into the array that already exists, so they depend on it being there, and any row a
          // mission does not reassign keeps its earlier images.
          if (GameCanvas.mission == 1) {
              Enemy.enemyFrames = new Image[5][0];
              Enemy.enemyFrames[0] = new Image[5];
              final byte[] resource2 = GameCanvas.readResource("/Enemy1.d");
              Enemy.enemyFrames[0][0] = GameCanvas.decodeSprite(16, 16, 256, resource2, GameCanvas.palette, 0, 2, 0);
              Enemy.enemyFrames[0][1] = GameCanvas.decodeSprite(16, 16, 256, resource2, GameCanvas.palette, 0, 0, 2);
              Enemy.enemyFrames[0][2] = GameCanvas.decodeSprite(16, 16, 256, resource2, GameCanvas.palette, 0, 0, 3);
              Enemy.enemyFrames[0][3] = GameCanvas.decodeSprite(16, 16, 256, resource2, GameCanvas.palette, 0, 2, 4);
              Enemy.enemyFrames[0][4] = GameCanvas.decodeSprite(16, 16, 256, resource2, GameCanvas.palette, 0, 6, 4);
              Enemy.enemyFrames[2] = GameCanvas.loadImages(1, 1, "Enemy3", 26, 18, 256, 0);
              Enemy.enemyFrames[3] = GameCanvas.loadImages(1, 1, "Enemy4", 34, 24, 256, 0);
              Enemy.enemyFrames[4] = GameCanvas.loadImages(1, 1, "Enemy5", 52, 32, 256, 0);
          }
          else if (GameCanvas.mission == 2) {
              Enemy.enemyFrames[3] = new Image[5];
              final byte[] resource3 = GameCanvas.readResource("/Enemy7.d");
              Enemy.enemyFrames[3][0] = GameCanvas.decodeSprite(16, 18, 256, resource3, GameCanvas.palette, 0, 0, 0);
              Enemy.enemyFrames[3][1] = GameCanvas.decodeSprite(16, 18, 256, resource3, GameCanvas.palette, 0, 0, 1);
              Enemy.enemyFrames[3][2] = GameCanvas.decodeSprite(16, 18, 256, resource3, GameCanvas.palette, 0, 0, 2);
              Enemy.enemyFrames[3][3] = GameCanvas.decodeSprite(16, 18, 256, resource3, GameCanvas.palette, 0, 6, 1);
              Enemy.enemyFrames[3][4] = GameCanvas.decodeSprite(16, 18, 256, resource3, GameCanvas.palette, 0, 6, 0);
          }
          else if (GameCanvas.mission == 3) {
              // Mission 3 puts shot images into row 2. For kind 8's last three cells, paint
              // indexes that row by aim 0 to 7, and by 8 and 9 for depleted cells.
              Enemy.enemyFrames[2] = GameCanvas.loadImages(2, 10, "Shot3", 16, 16, 256, 0);
              Enemy.enemyFrames[4] = new Image[2];
              final byte[] resource4 = GameCanvas.readResource("/Enemy8.d");
              Enemy.enemyFrames[4][0] = GameCanvas.decodeSprite(40, 68, 256, resource4, GameCanvas.palette, 0, 0, 0);
              Enemy.enemyFrames[4][1] = GameCanvas.decodeSprite(40, 68, 256, resource4, GameCanvas.palette, 0, 6, 0);
          }
          else if (GameCanvas.mission == 4) {
              Enemy.enemyFrames[2] = GameCanvas.loadImages(1, 1, "Enemy9", 20, 18, 256, 0);
              Enemy.enemyFrames[3] = GameCanvas.loadImages(1, 1, "Enemy4", 34, 24, 256, 0);
              Enemy.enemyFrames[4] = GameCanvas.loadImages(1, 1, "Enemy5", 52, 32, 256, 0);
          }
          else if (GameCanvas.mission == 5) {
              Enemy.enemyFrames[2] = GameCanvas.loadImages(1, 1, "Enemy9", 20, 18, 256, 0);
              Enemy.enemyFrames[3] = GameCanvas.loadImages(1, 1, "Enemy10", 32, 36, 256, 0);
              Enemy.enemyFrames[4] = GameCanvas.loadImages(1, 1, "Enemy5", 52, 32, 256, 0);
          }
          // Row 1 is decoded from one shared sheet with a different selection per mission. Mission
          // 1 takes eight images in the loop; i = 5, for example, passes 2 and 1 as the last two
          // arguments.
          final byte[] resource5 = GameCanvas.readResource("/Enemy2.d");
          if (GameCanvas.mission == 1) {
              Enemy.enemyFrames[1] = new Image[8];
              for (int i = 0; i < 8; ++i) {
                  Enemy.enemyFrames[1][i] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, i / 2, (i % 2 == 0) ? 0 : 1);
              }
          }
          else if (GameCanvas.mission == 2) {
              Enemy.enemyFrames[1] = new Image[6];
              Enemy.enemyFrames[1][0] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 1, 0);
              Enemy.enemyFrames[1][1] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 3, 2);
              Enemy.enemyFrames[1][2] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 3, 3);
              Enemy.enemyFrames[1][3] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 3, 0);
              Enemy.enemyFrames[1][4] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 1, 2);
              Enemy.enemyFrames[1][5] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 1, 3);
          }
          else if (GameCanvas.mission == 3) {
              Enemy.enemyFrames[1] = new Image[6];
              Enemy.enemyFrames[1][0] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 1, 0);
              Enemy.enemyFrames[1][1] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 5, 4);
              Enemy.enemyFrames[1][2] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 1, 4);
              Enemy.enemyFrames[1][3] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 3, 0);
              Enemy.enemyFrames[1][4] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 3, 4);
              Enemy.enemyFrames[1][5] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 7, 4);
          }
          else if (GameCanvas.mission == 4) {
              Enemy.enemyFrames[1] = new Image[5];
              Enemy.enemyFrames[1][0] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 2, 0);
              Enemy.enemyFrames[1][1] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 0, 2);
              Enemy.enemyFrames[1][2] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 0, 3);
              Enemy.enemyFrames[1][3] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 1, 0);
              Enemy.enemyFrames[1][4] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 3, 0);
          }
          else if (GameCanvas.mission == 5) {
              Enemy.enemyFrames[1] = new Image[5];
              Enemy.enemyFrames[1][0] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 2, 0);
              Enemy.enemyFrames[1][1] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 0, 2);
              Enemy.enemyFrames[1][2] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 0, 3);
              Enemy.enemyFrames[1][3] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 2, 4);
              Enemy.enemyFrames[1][4] = GameCanvas.decodeSprite(14, 14, 256, resource5, GameCanvas.palette, 0, 6, 4);
          }
          // fanFrames is assigned here only for mission 1, and bulletFrames only for missions 2
          // and 5. paint reads fanFrames for kinds 4 and 5 and bulletFrames for kind 7 and part of
          // kind 8.
          if (GameCanvas.mission == 1) {
              Enemy.fanFrames = new Image[2];
              final byte[] resource6 = GameCanvas.readResource("/Fan.d");
              Enemy.fanFrames[0] = GameCanvas.decodeSprite(7, 4, 256, resource6, GameCanvas.palette, 0, 0, 0);
              Enemy.fanFrames[1] = GameCanvas.decodeSprite(7, 4, 256, resource6, GameCanvas.palette, 0, 4, 0);
          }
          else if (GameCanvas.mission == 2) {
              Enemy.bulletFrames = GameCanvas.loadImages(2, 10, "Shot2", 10, 10, 256, 0);
          }
          else if (GameCanvas.mission == 5) {
              Enemy.bulletFrames = GameCanvas.loadImages(1, 2, "EBomb", 8, 8, 256, 0);
          }
      }
      catch (Exception ex) {
          throw new IOException(ex.toString());
      }
  }

  /**
   * Paint
   * @param g Graphics
   */
  @Override
  public final void paint(final Graphics g) {
    // Nothing is drawn while hidden or while the box lies wholly outside 0..maxX by 0..maxY.
    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each image is placed by its top-left corner.
    if (!super.hidden && this.x + this.width > 0 && this.x < maxX
            && this.y + this.height > 0 && this.y < maxY) {

      // During the hit shake animTimer counts up from 1, and the test animTimer == 0 || animTimer
      // % 4 != 0 skips drawing on counts 4 and 8, which makes the enemy flicker. The frame >= 0
      // test also hides the fans while update blinks the wreck by setting frame to -1.
      if (this.kind == 4 && ((this.animTimer == 0)
              || this.animTimer % 4 != 0) && super.frame >= 0) {

          // Both fan images switch between the two fan frames on even and odd ticks; the offsets
          // are measured from the body's top-left corner.
          g.drawImage(Enemy.fanFrames[GameCanvas.tick % 2],
                  this.x + 5, this.y + 3, 20);

          g.drawImage(Enemy.fanFrames[GameCanvas.tick % 2],
                  this.x + 22, this.y + 3, 20);

      } else if (this.kind == 5 && ((this.animTimer == 0)
              || this.animTimer % 4 != 0) && super.frame >= 0) {

          g.drawImage(Enemy.fanFrames[GameCanvas.tick % 2],
                  this.x + 5, this.y + 4, 20);

          g.drawImage(Enemy.fanFrames[GameCanvas.tick % 2],
                  this.x + 14, this.y + 2, 20);

          g.drawImage(Enemy.fanFrames[GameCanvas.tick % 2],
                  this.x + 31, this.y + 2, 20);

          g.drawImage(Enemy.fanFrames[GameCanvas.tick % 2],
                  this.x + 40, this.y + 4, 20);
      }
      // Kind 10 is left out here because it is drawn further down through a clip that shows it
      // only in part. Kind 8 adds its second body image 68 pixels below the first.
      if (this.kind != 10
              && (this.animTimer == 0 || this.animTimer % 4 != 0)) {

          g.drawImage(super.frames[super.frame], this.x, this.y, 20);
          if (this.kind == 8) {
              g.drawImage(super.frames[1], this.x, this.y + 68, 20);
          }
      }

      // Kind 7 draws its extra segments at even fractions of the height that initCells enlarged:
      // halves for variant 1, quarters for variant 2 and sixths for variants 3 and 4. With height
      // 120 in variant 3, for example, the segments land at y + 20, 40, 60, 80 and 100.
      if (this.kind == 7) {
        if (this.variant == 1) {
            g.drawImage(Enemy.enemyFrames[3][4], this.x, this.y + this.height / 2,
                    20);
        }
        else if (this.variant == 2) {
          g.drawImage(Enemy.enemyFrames[3][1], this.x,
                  this.y + this.height / 4, 20);

          g.drawImage(Enemy.enemyFrames[3][3], this.x,
                  this.y + this.height / 2, 20);

          g.drawImage(Enemy.enemyFrames[3][4], this.x,
                  this.y + this.height / 4 * 3, 20);

        }
        else if (this.variant == 3 || this.variant == 4) {
          g.drawImage(Enemy.enemyFrames[3][1], this.x,
                  this.y + this.height / 6, 20);

          g.drawImage(Enemy.enemyFrames[3][2], this.x,
                  this.y + this.height / 6 * 2, 20);

          g.drawImage(Enemy.enemyFrames[3][2], this.x,
                  this.y + this.height / 6 * 3, 20);

          g.drawImage(Enemy.enemyFrames[3][3], this.x,
                  this.y + this.height / 6 * 4, 20);

          g.drawImage(Enemy.enemyFrames[3][4], this.x,
                  this.y + this.height / 6 * 5, 20);
        }

        // Each cell with positive strength shows the turret image for the player's direction from
        // that cell. A cell at 0 or less instead switches between images 8 and 9 every two ticks.
        for (int length = this.cells.length, i = 0; i < length; ++i) {
          final int aim = this.directionToPlayer(i);
          if (this.cells[i][4] > 0) {
            g.drawImage(Enemy.bulletFrames[aim], this.cells[i][0], this.cells[i][1],
                    20);
          } else {
            g.drawImage(Enemy.bulletFrames[(GameCanvas.tick % 4 < 2) ? 8 : 9],
                    this.cells[i][0], this.cells[i][1], 20);
          }
        }

      } else if (this.kind == 5) {
        // Kind 5 cells switch between shot images 0 and 1 every four ticks while their strength is
        // positive, and between 2 and 3 every three ticks once it is not.
        for (int length2 = this.cells.length, j = 0; j < length2; ++j) {
          if (this.cells[j][4] > 0) {
            g.drawImage(Enemy.shotFrames[(GameCanvas.tick % 8 < 4)
                    ? 0 : 1], this.cells[j][0], this.cells[j][1], 20);
          } else {
            g.drawImage(Enemy.shotFrames[(GameCanvas.tick % 6 < 3)
                    ? 2 : 3], this.cells[j][0], this.cells[j][1], 20);
          }
        }

      } else if (this.kind == 8) {
        // The index ranges follow the kind 8 layout in initCells: the first ten small cells, then
        // eight turrets, then the three large cells.
        for (int length = this.cells.length, i = 0; i < length; ++i) {
          if (i < 10) {
            if (this.cells[i][4] > 0) {
              g.drawImage(Enemy.shotFrames[(GameCanvas.tick % 8 < 4)
                      ? 0 : 1], this.cells[i][0], this.cells[i][1], 20);
            } else {
              g.drawImage(Enemy.shotFrames[(GameCanvas.tick % 6 < 3)
                      ? 2 : 3], this.cells[i][0], this.cells[i][1], 20);
            }
          }
          else if (i < 18) {
            final int aim2 = this.directionToPlayer(i);
            if (this.cells[i][4] > 0) {
              g.drawImage(Enemy.bulletFrames[aim2], this.cells[i][0],
                      this.cells[i][1], 20);
            } else {
              g.drawImage(Enemy.bulletFrames[(GameCanvas.tick % 4 < 2) ? 8 : 9],
                      this.cells[i][0], this.cells[i][1], 20);
            }
          }
          else {
            final int aim3 = this.directionToPlayer(i);
            if (this.cells[i][4] > 0) {
              g.drawImage(Enemy.enemyFrames[2][aim3], this.cells[i][0],
                      this.cells[i][1], 20);
            } else {
              g.drawImage(Enemy.enemyFrames[2][(GameCanvas.tick % 4 < 2) ? 8 : 9],
                      this.cells[i][0], this.cells[i][1], 20);
            }
          }
        }

      } else {
        // While alive, kind 9 lays a pulsing shot image near the middle of its body and returns,
        // since nothing else is drawn for it.
        if (this.kind == 9 && this.health > 0) {
          g.drawImage(Enemy.shotFrames[(GameCanvas.tick % 8)
                  < 4 ? 0 : 1], this.x + 7, this.y + 5, 20);
          return;
        }
        if (this.kind == 10 && this.health > 0) {
          // Clip height is height / 10 * (10 - animTimer), with the division done first: height 36
          // and animTimer 4 give 3 * 6 = 18 rows from the top. So the visible part shrinks as
          // animTimer rises to 10 and grows back as it falls to 0.
          g.setClip(this.x, this.y, this.width, this.height / 10
                  * (10 - this.animTimer));

          g.drawImage(super.frames[super.frame], this.x, this.y, 20);
          // Restores the full-screen clip so that later drawing through g is not cut.
          g.setClip(0, 0, maxX, maxY);
        }
      }
    }
  }

  /**
   * Direction from a cell to the player
   * @param n Cell index
   * @return Direction index 0..7
   */
  private int directionToPlayer(int n) {
    // The result counts clockwise from straight up: 0 above, 1 above right, 2 right, 3 below
    // right, 4 below, 5 below left, 6 left, 7 above left. Horizontally the player's box is
    // compared with the cell's box, but vertically only the player's top y is used. A cell at (50,
    // 30) sized 10 by 10 with the player at x 100, y 10 gives 1, since 100 > 60 and 10 < 30. A
    // player overlapping the cell on both axes gets 4.
    int n2 = 0;
    if (GameCanvas.player.x + GameCanvas.player.width < this.cells[n][0]) {
      if (GameCanvas.player.y < this.cells[n][1]) {
          n2 = 7;
      }
      else if (GameCanvas.player.y > this.cells[n][1] + this.cells[n][3]) {
          n2 = 5;
      }
      else {
          n2 = 6;
      }
    }
    else if (GameCanvas.player.x > this.cells[n][0] + this.cells[n][2]) {
      if (GameCanvas.player.y < this.cells[n][1]) {
          n2 = 1;
      }
      else if (GameCanvas.player.y > this.cells[n][1] + this.cells[n][3]) {
          n2 = 3;
      }
      else {
          n2 = 2;
      }
    }
    else if (GameCanvas.player.y < this.cells[n][1]) {
        n2 = 0;
    }
    else {
        n2 = 4;
    }
    return n2;
  }

  /**
   * Updates the enemy for one frame
   * @return 1 when the enemy should be removed, otherwise 0
   */
  @Override
  public final int update() {
    int remove = 0;
    // A dead enemy (health 0 or less) keeps lowering health by one per update as a wreck timer. It
    // also toggles frame between -1 and savedFrame, so the wreck blinks.
    if (this.health <= 0) {
        if (super.frame >= 0) {
            super.frame = -1;
        }
        else {
            super.frame = this.savedFrame;
        }
        --this.health;
        if (super.frame >= 0) {
            this.savedFrame = super.frame;
        }
        // Wreck duration by kind: kind * 5 by default (15 for kind 3, 35 for kind 7), 15 for kind
        // 8, 16 for kind 10 and 8 for kinds 6, 9 and 11. If health was exactly 0, kind 9 is
        // removed on the ninth update, when -9 < -8; kinds 1 and 2 are removed on the first.
        int wreckTime = this.kind * 5;
        if (this.kind == 8) {
            wreckTime = 15;
        }
        else if (this.kind == 10) {
            wreckTime = 16;
        }
        else if (this.kind == 6 || this.kind == 9
                || this.kind == 11) {
            wreckTime = 8;
        }
        if (this.kind <= 2 || this.health < -wreckTime) {
            remove = 1;
            // Kinds 5, 8 and 10, and kind 7 variant 4, count down bossCount. The check below runs
            // on every removal, not only boss removals, and sets tick to 10000 and adds energy,
            // speed and powerLevel to score.
            if (this.kind == 5 || this.kind == 8
                    || this.kind == 10
                    || this.kind == 7 && this.variant == 4) {
                --GameCanvas.bossCount;
            }
            if (GameCanvas.bossCount <= 0) {
                GameCanvas.tick = 10000;
                GameCanvas.score +=
                        GameCanvas.energy + GameCanvas.speed + GameCanvas.powerLevel;
            }
        }
        // The wreck keeps moving even on the update that flags it. Except for kinds 7 and 8, x
        // moves 2 left for two ticks and then 2 right for two. y falls 1 per update for kinds 5, 7
        // and 8 and 2 for the rest, and the cells get the same shift.
        final int oldX = this.x;
        final int oldY = this.y;
        if (this.kind != 7 && this.kind != 8) {
            this.x += ((GameCanvas.tick % 4 < 2) ? -2 : 2);
        }
        this.y += ((this.kind == 8 || this.kind == 5
                || this.kind == 7) ? 1 : 2);
        for (int length = this.cells.length, i = 0; i < length; ++i) {
            this.cells[i][0] += this.x - oldX;
            this.cells[i][1] += this.y - oldY;
        }
        return remove;
    }
    else {
        // Attack logic runs before movement, so offsets changed this tick already apply to this
        // tick's step.
        this.updateAttack();
        int newX = this.x;
        int newY = this.y;
        // A nonzero direction means a hit reaction is running, and it replaces normal motion.
        // Kinds other than 10 shake: they move by direction and flip its sign each update, so x
        // swings back and forth until animTimer reaches 12.
        if (this.direction != 0) {
            if (this.kind != 10) {
                newX += this.direction;
                this.direction *= -1;
                if (++this.animTimer >= 12) {
                    this.direction = 0;
                    this.animTimer = 0;
                }
            }
            else {
                // Kind 10 fades instead. With startX 0 animTimer climbs to 50, hiding the enemy at
                // 10; with startX 1 it falls again, unhiding at 10 and resetting everything at 0.
                // Normal offsets apply only while animTimer is above 10, so it moves only while
                // hidden.
                if (this.animTimer < 50 && this.startX == 0) {
                    ++this.animTimer;
                    if (this.animTimer == 10) {
                        super.hidden = true;
                    }
                    else if (this.animTimer == 50) {
                        this.startX = 1;
                    }
                }
                else if (this.startX == 1) {
                    --this.animTimer;
                    if (this.animTimer == 10) {
                        super.hidden = false;
                    }
                    if (this.animTimer <= 0) {
                        super.hidden = false;
                        this.direction = 0;
                        this.animTimer = 0;
                        this.startX = 0;
                    }
                }
                if (this.animTimer > 10) {
                    newX += super.offsetX;
                    newY += super.offsetY;
                }
            }
        }
        else {
            newX += super.offsetX;
            newY += super.offsetY;
        }
        // boundsAction 3 removes the enemy once its new box is wholly past an edge it is moving
        // toward, such as offsetX -2 with newX + width < minX. An enemy off screen but moving
        // inward is kept.
        if (super.boundsAction == 3 && (newX + this.width < super.minX
                && super.offsetX < 0 || newX > maxX
                && super.offsetX > 0 || newY + this.height < super.minY
                && super.offsetY < 0 || newY > maxY
                && super.offsetY > 0)) {
            return 1;
        }
        // Cells are shifted by the difference before x and y are overwritten, because the
        // difference needs the old position.
        for (int length2 = this.cells.length, j = 0; j < length2; ++j) {
            this.cells[j][0] += newX - this.x;
            this.cells[j][1] += newY - this.y;
        }
        this.x = newX;
        this.y = newY;
        return 0;
    }
  }

  /**
   * Updates movement and shooting of the basic enemies by their variant.
   */
  private void updateBehavior() {
        // Each branch either returns before the final code = 100 or falls through to it, so code
        // is set only by that last line or by variant 10's own assignment.
        final byte weaponLevel = GameCanvas.weaponLevel;
        if (this.variant == 1 || this.variant == 11 || this.variant == 12) {
            // Variant 1 picks a sideways step toward the player once on screen, only while offsetX
            // is still 0, so the choice is made once; phase 10 turns this off. Frame 1 marks
            // having passed two thirds of the screen plus phase pixels. After that, countdown runs
            // down from baseValue, and the enemy turns back upward in frame 2.
            if (this.variant == 1 && this.phase != 10 && this.y > 0
                    && super.offsetX == 0) {
                super.offsetX += ((GameCanvas.player.x <= this.x) ? -1 : 1);
            }
            if (super.frame == 0 && this.y
                    > maxY * 2 / 3 + this.phase) {
                super.frame = 1;
            }
            if (super.frame == 1 && super.baseValue > 0 && --super.countdown <= 0) {
                super.countdown = super.baseValue;
                super.frame = 2;
                super.offsetY = -super.offsetY;
            }
            // Firing gate: code is set when weaponLevel > 2 on every 30th tick, or when
            // weaponLevel > 1 on every 20th tick while moving up (offsetY < 0) in the top half.
            // The condition here is the negation of that, so this return skips code = 100.
            if ((weaponLevel <= 2 || GameCanvas.tick % 30 != 0)
                    && (weaponLevel <= 1 || GameCanvas.tick % 20 != 0
                        || super.offsetY >= 0 || this.y >= maxY / 2)) {
                return;
            }
        }
        else if (this.variant == 2) {
            // Variant 2 heads toward the screen centre once on screen. On passing half height it
            // multiplies its step by 5 once, since the -1..1 test blocks a repeat, and shows frame
            // 4 or 3 by direction. It never reaches the firing line.
            if (this.y > 0 && super.offsetX == 0) {
                super.offsetX = ((this.x + this.width / 2
                        < maxX / 2) ? 1 : -1);
            }
            if (this.y > maxY / 2 && super.offsetX >= -1
                    && super.offsetX <= 1) {
                super.offsetX *= 5;
                super.frame = ((super.offsetX > 0) ? 4 : 3);
            }
            return;
        }
        else if (this.variant == 3) {
            // Variant 3 weaves: phase is added to offsetX each update and flips sign past ±5, so
            // offsetX swings between -6 and 6. Frames 4 and 3 show a hard turn beyond ±3.
            if (this.y > 0) {
                super.offsetX += this.phase;
                if (super.offsetX > 5) {
                    this.phase = -1;
                }
                if (super.offsetX < -5) {
                    this.phase = 1;
                }
                if (super.offsetX > 3) {
                    super.frame = 4;
                }
                else if (super.offsetX < -3) {
                    super.frame = 3;
                }
                else {
                    super.frame = 0;
                }
            }
            if (weaponLevel <= 2 || GameCanvas.tick % 30 != 0) {
                return;
            }
        }
        else {
            // Variants 4 and 5 fly one loop. It starts when variant 4's right edge passes
            // mid-screen, or when variant 5's left edge is left of it, at frame 3 or 5 with
            // offsetY 4. Every second update (baseValue 2) the frame steps forward for variant 4
            // and backward for variant 5, and neither variant fires.
            if (this.variant == 4 || this.variant == 5) {
                super.baseValue = 2;
                if (this.phase == 0 && ((this.variant == 4
                        && this.x + this.width > maxX / 2)
                        || (this.variant == 5
                            && this.x < maxX / 2))) {
                    super.frame = ((this.variant == 4) ? 3 : 5);
                    super.offsetY = 4;
                    this.phase = 1;
                }
                if (((this.variant != 4 || super.frame != 2)
                        && (this.variant != 5 || super.frame != 6))
                        && super.baseValue > 0 && --super.countdown <= 0) {
                    super.countdown = super.baseValue;
                    if (this.variant == 4) {
                        ++super.frame;
                        if (super.frame > 7) {
                            super.frame = 0;
                        }
                    }
                    else {
                        --super.frame;
                        if (super.frame < 0) {
                            super.frame = 7;
                        }
                    }
                    // Frame-to-velocity map: 0 up, 1 up-right, 2 right, 4 down, 5 down-left, 6
                    // left, 7 up-left; frame 3 leaves the velocity unchanged. Variant 4 runs 3, 4,
                    // 5, 6, 7, 0, 1, 2 and stops at 2 moving right at 5; variant 5 runs 5 down to
                    // 0, then 7 and 6, and stops at 6 moving left.
                    if (super.frame == 2) {
                        super.offsetY = 0;
                        super.offsetX = 5;
                        return;
                    }
                    if (super.frame == 6) {
                        super.offsetY = 0;
                        super.offsetX = -5;
                        return;
                    }
                    if (super.frame == 7) {
                        super.offsetY = -4;
                        super.offsetX = -4;
                        return;
                    }
                    if (super.frame == 4) {
                        super.offsetY = 5;
                        super.offsetX = 0;
                        return;
                    }
                    if (super.frame == 0) {
                        super.offsetY = -5;
                        super.offsetX = 0;
                        return;
                    }
                    if (super.frame == 1) {
                        super.offsetY = -4;
                        super.offsetX = 4;
                        return;
                    }
                    if (super.frame == 5) {
                        super.offsetY = 4;
                        super.offsetX = -4;
                        return;
                    }
                }
                return;
            }
            if (this.variant == 6 || this.variant == 7) {
                // Variants 6 and 7 run to within 30 pixels of the right or left edge and switch to
                // frame 1 or 4. After a countdown from baseValue they reverse sideways in frame 2
                // or 5. They fire on every 30th tick when weaponLevel > 1.
                if ((super.frame == 0 && this.variant == 6
                        && this.x > maxX - 30)
                        || (super.frame == 3 && this.variant == 7
                            && this.x + this.width < 30)) {
                    super.frame = ((this.variant == 6) ? 1 : 4);
                }
                if ((super.frame == 1 || super.frame == 4)
                        && super.baseValue > 0 && --super.countdown <= 0) {
                    super.countdown = super.baseValue;
                    super.frame = ((this.variant == 6) ? 2 : 5);
                    super.offsetX = -super.offsetX;
                }
                if (weaponLevel <= 1 || GameCanvas.tick % 30 != 0) {
                    return;
                }
            }
            else {
                if (this.variant == 8 || this.variant == 9) {
                    // Variants 8 and 9 climb (phase 0, offsetY -3) or dive (any other phase,
                    // offsetY 3) while crossing the middle third, then level off once past the far
                    // third. With maxX 180, variant 8 changes course while its right edge is
                    // between 60 and 120 and levels off past 120.
                    if ((super.frame == 0
                            && this.x + this.width > maxX
                                / 3 && this.x + this.width
                                < maxX * 2 / 3)
                            || (super.frame == 3
                                && this.x < maxX * 2 / 3
                                && this.x > maxX / 3)) {
                        if (this.variant == 8) {
                            super.frame = ((this.phase == 0) ? 1 : 2);
                        }
                        else if (this.variant == 9) {
                            super.frame = ((this.phase == 0) ? 4 : 5);
                        }
                        super.offsetY = ((this.phase == 0) ? -3 : 3);
                    }
                    else if ((super.frame == 1 || super.frame == 2)
                            && this.x + this.width
                            > maxX * 2 / 3
                            || (super.frame == 4 || super.frame == 5)
                            && this.x < maxX / 3) {
                        super.frame = ((this.variant == 8) ? 0 : 3);
                        super.offsetY = 0;
                    }
                    if (weaponLevel <= 1 || GameCanvas.tick % 30 != 0) {
                        return;
                    }
                }
                else {
                    // Variant 10 only fires, on every 30th tick with weaponLevel > 2. Any other
                    // variant does nothing here.
                    if (this.variant != 10) {
                        return;
                    }
                    if (weaponLevel > 2 && GameCanvas.tick % 30 == 0) {
                        super.code = 100;
                        return;
                    }
                    return;
                }
            }
        }
        super.code = 100;
  }

  /**
   * Updates movement and shooting by enemy type.
   */
  private void updateAttack() {
      // Kinds 1 and 2 share updateBehavior. The other branches set offsets, phase and code
      // directly, and a kind with no branch, such as 6, is left unchanged.
      if(this.kind == 1 || this.kind == 2) {
        updateBehavior();
      } else if (this.kind == 3) {
            // Kind 3 levels off at y 18 when arriving in 15..17, starting sideways at 3 to the
            // right if phase is 0 and 3 to the left otherwise. It then reuses phase to count wall
            // bounces, each bounce setting a speed of 1 + 2 * variant (5 for variant 2).
            if (this.y >= 15 && this.y < 18) {
                super.offsetY = 0;
                this.y = 18;
                if (this.phase == 0) {
                    super.offsetX = 3;
                } else {
                    super.offsetX = -3;
                }
                this.phase = 0;
            }
            if (this.x < super.minX) {
                super.offsetX = 1 + this.variant * 2;
                ++this.phase;
            } else if (this.x + this.width > maxX) {
                super.offsetX = -1 - this.variant * 2;
                ++this.phase;
            }
            // After 2 bounces for variant 1, or 6 for other variants, it dives at 3 + 4 *
            // weaponLevel when either side edge lies within the player's horizontal span.
            // Otherwise it fires every 40 / weaponLevel ticks (every 20 at weaponLevel 2), but
            // only while still at y 18.
            if (this.phase >= ((this.variant == 1) ? 2 : 6)
                            && ((this.x >= GameCanvas.player.x
                            && this.x <= GameCanvas.player.x + GameCanvas.player.width)
                            || (this.x + this.width >= GameCanvas.player.x
                            && this.x + this.width <= GameCanvas.player.x + GameCanvas.player.width))) {
                super.offsetX = 0;
                super.offsetY = 3 + 4 * GameCanvas.weaponLevel;
                return;
            }
            if (GameCanvas.tick % (40 / GameCanvas.weaponLevel) != 0) {
                return;
            }
            if (this.y != 18) {
                return;
            }
            super.code = 100;
      } else if (this.kind == 4) {
            // Kind 4 acts only while above the top third of the screen. With no sideways speed it
            // stops falling and heads toward the centre at 2 from startX's side. It then patrols
            // between that side's edge and the centre, adding 1 to phase at each turn.
            if (this.y >= maxY / 3) {
                return;
            }
            if (this.phase < 5) {
                if (super.offsetX != 0) {
                    if (this.x + this.width / 2 > maxX / 2
                                    && super.offsetX > 0 && this.startX + this.width / 2 < maxX / 2) {
                        ++this.phase;
                        super.offsetX = -2;
                    } else if (this.x < 4 && super.offsetX < 0 && this.startX + this.width / 2 < maxX / 2) {
                        ++this.phase;
                        super.offsetX = 2;
                    } else if (this.x < maxX / 2 && super.offsetX < 0
                                    && this.startX + this.width / 2 > maxX / 2) {
                        ++this.phase;
                        super.offsetX = 2;
                    } else if (this.x + this.width > maxX - 4 && super.offsetX > 0
                                    && this.startX + this.width / 2 > maxX / 2) {
                        ++this.phase;
                        super.offsetX = -2;
                    }
                } else {
                    super.offsetX = ((this.startX + this.width / 2 < maxX / 2) ? 2 : -2);
                    super.offsetY = 0;
                }
            } else if (this.x == this.startX) {
                super.offsetX = 0;
                super.offsetY = -2;
            }
            if (GameCanvas.tick % (50 / GameCanvas.weaponLevel) != 0) {
                return;
            }
            super.code = 100;
      } else if ((this.kind == 5 && this.variant != 2) || this.kind == 8) {
            // Kinds 5 (except variant 2) and 8 start drifting diagonally once y passes 6, at 2 or
            // 1 sideways and 1 down. They then bounce inside the screen width and a vertical band:
            // 0 to maxY / 2 for kind 5, and -maxY / 3 to maxY * 4 / 3 for kind 8, which lets its
            // tall body reach past both the top and bottom edges.
            final int stepX = (this.kind == 5) ? 2 : 1;
            if (this.phase == 0 && this.y > 6) {
                super.offsetX = stepX;
                super.offsetY = 1;
                this.phase = 1;
            } else if (this.phase == 1) {
                if (this.x < 0) {
                    super.offsetX = stepX;
                } else if (this.x + this.width > maxX) {
                    super.offsetX = -stepX;
                }
                if (this.y < ((this.kind == 5) ? 0 : (-maxY / 3))) {
                    super.offsetY = 1;
                } else if (this.y + this.height > ((this.kind == 5) ? (maxY / 2) : (maxY * 4 / 3))) {
                    super.offsetY = -1;
                }
            }
            // When several rules hit the same tick, the last assignment wins. Kind 5 in phase 1
            // sets 100 every 20th tick and 110 every 30th, so tick 60 ends at 110; the tick % 10
            // gate is already implied by both. In phase 0 kind 5 never sets code.
            if (this.phase == 1 && this.kind == 5) {
                if (GameCanvas.tick % 10 != 0) {
                    return;
                }
                if (GameCanvas.tick % 20 == 0) {
                    super.code = 100;
                }
                if (GameCanvas.tick % 30 != 0) {
                    return;
                }
                super.code = 110;
            } else {
                // Kind 8 fires in any phase: 120 every 60 ticks, 110 every 80 and otherwise 100
                // every 40. Tick 60 leaves 120, tick 120 ends at 100 because 120 % 40 is 0, and
                // tick 240 returns with 110.
                if (this.kind != 8) {
                    return;
                }
                if (GameCanvas.tick % 60 == 0) {
                    super.code = 120;
                }
                if (GameCanvas.tick % 80 == 0) {
                    super.code = 110;
                    return;
                }
                if (GameCanvas.tick % 40 != 0) {
                    return;
                }
                super.code = 100;
            }
      } else if (this.kind == 5 && this.variant == 2) {
            // Kind 5 variant 2 falls to mid-screen and turns upward there if it is in the right
            // half. It then follows the screen border at 2 with a 2-pixel margin: right along the
            // bottom, up the right side, left along the top and down the left side. Its firing
            // rule matches the other kind 5 branch but also applies before phase 1.
            if (this.phase == 0 && this.y + this.height / 2 >= maxY / 2) {
                this.phase = 1;
                if (this.x + this.width / 2 > maxX / 2) {
                    super.offsetY = -2;
                }
            }
            if (this.phase == 1) {
                if (this.y + this.height >= maxY - 2 && this.x + this.width < maxX - 2) {
                    super.offsetY = 0;
                    super.offsetX = 2;
                } else if (this.y + this.height >= maxY - 2 && this.x + this.width >= maxX - 2) {
                    super.offsetY = -2;
                    super.offsetX = 0;
                } else if (this.y <= 2 && this.x > 2) {
                    super.offsetY = 0;
                    super.offsetX = -2;
                } else if (this.y <= 2 && this.x <= 2) {
                    super.offsetY = 2;
                    super.offsetX = 0;
                }
            }
            if (GameCanvas.tick % 10 != 0) {
                return;
            }
            if (GameCanvas.tick % 20 == 0) {
                super.code = 100;
            }
            if (GameCanvas.tick % 30 != 0) {
                return;
            }
            super.code = 110;
      } else if (this.kind == 7) {
            // Kind 7 variant 4 bobs around maxY / 3, rising while its top is below that line and
            // sinking while its bottom is above it. Variants below 4 fire every 60 ticks, and
            // variant 4 every 90.
            if (this.variant == 4) {
                if (this.y > maxY / 3) {
                    super.offsetY = -1;
                } else if (this.y + this.height < maxY / 3) {
                    super.offsetY = 1;
                }
            }
            if ((this.variant < 4 && GameCanvas.tick % 60 == 0) || (this.variant == 4 && GameCanvas.tick % 90 == 0)) {
                super.code = 100;
            }
      } else if (this.kind == 9) {
            // Kind 9 sways the same way as variant 3 in updateBehavior, but with a ±4 limit, so
            // offsetX ranges from -5 to 5. It fires every 20 ticks.
            super.offsetX += this.phase;
            if (super.offsetX > 4) {
                this.phase = -1;
            }
            if (super.offsetX < -4) {
                this.phase = 1;
            }
            if (GameCanvas.tick % 20 != 0) {
                return;
            }
            super.code = 100;
      } else if (this.kind == 11) {
            // Kind 11 toggles frame between 0 and 1 each update. On every 50th tick once y is past
            // 6 it stops, fires and resets phase. While stopped, phase counts up and the descent
            // resumes at 1 once phase passes 20, on the twenty-first update counting the one that
            // stopped it.
            super.frame = 1 - super.frame;
            if (GameCanvas.tick % 50 == 0 && this.y > 6) {
                super.offsetY = 0;
                super.code = 100;
                this.phase = 0;
            }
            if (super.offsetY == 0) {
                ++this.phase;
                if (this.phase > 20) {
                    super.offsetY = 1;
                }
            }
      } else {
            if (this.kind != 10) {
              return;
            }
            // Kind 10 comes down and, after y passes 6, switches once to sideways travel at 7,
            // bouncing off the side edges. Phase 2 keeps that setup from repeating.
            if (this.phase == 0 && this.y > 6) {
                this.phase = 1;
            }
            if (this.phase == 1) {
                super.offsetY = 0;
                super.offsetX = 7;
                this.phase = 2;
            }
            if (this.x < 0) {
                super.offsetX = 7;
            } else if (this.x + this.width > maxX) {
                super.offsetX = -7;
            }
            // It fires only while not moving vertically, every 20 ticks: 120 on multiples of 200,
            // otherwise 110 on multiples of 40, otherwise 100. Tick 60 gives 100, tick 80 gives
            // 110 and tick 400 gives 120.
            if (super.offsetY != 0) {
                return;
            }
            if (GameCanvas.tick % 20 != 0) {
              return;
            }
            if (GameCanvas.tick % 200 == 0) {
                super.code = 120;
            } else if (GameCanvas.tick % 40 == 0) {
                super.code = 110;
            } else {
                super.code = 100;
            }
      }
  }
}
