/*
 * Runs a whole vertical shooter on a 128x128 MIDP canvas. The screenState number picks the active
 * draw routine and key handler, and switchScreen changes screens by showing a loading state and
 * calling enterScreen from a short-lived thread, which loads resources, installs commands and sets
 * the new state last. A java.util.Timer, started on the first title screen, advances the shared
 * tick; during play it drains energy, spawns enemies by tick and mission, updates the sprite list
 * and repaints. Every screen draws into one static off-screen image, with images, fonts and tiles
 * built from palette-indexed bytes into in-memory PNGs, while one record-store record holds scores
 * and account data and run() posts HTTP requests on a worker thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Runnable is implemented so that run() can be the body of the network worker started for screen
 * 33; run() compares Thread.currentThread() with the worker field to tell whether its request is
 * still wanted. Much of the game state is static so static helpers such as drawText, drawFade and
 * spawnExplosions can reach the buffer, fonts and sprite list without an instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet; supplies the Display, the shared Command objects, the upload Form and its
     * fields, the splash canvas to release, and the app properties gid, uid, url and email.
     */
    public MainMidlet midlet;
    public Timer timer;
    /**
     * Two-way choice: in the in-game exit dialog 0 is YES and 1 is NO; on the options screen 0 is
     * the sound row and 1 the autofire row. Reset to 0 whenever a text screen is entered.
     */
    public byte selection;
    /**
     * Overloaded by screen: during play 0 means no dialog, 1 the exit dialog and 2 the pause
     * dialog; on the ship-select screen it is the highlighted fighter 0..2, which startGame turns
     * into fighter = dialogState + 1.
     */
    public byte dialogState;
    /**
     * Highlighted main-menu row, 0..menuItems.length - 1, wrapping at both ends in handleMenuKey.
     */
    public byte menuIndex;
    /**
     * Frame counter advanced by the timer unless paused. In a mission 0..50 shows the briefing,
     * play starts at 60, waves spawn below 2200 and the boss group at 2250; values above 10000 run
     * the mission-accomplished sequence, and 10100 or more blanks the game screen, which
     * enterScreen and drawGame use while loading.
     */
    public static int tick;
    public static int score;
    /**
     * Width in pixels of the two black bars that close in from the left and right edges; 64 covers
     * the 128-pixel screen, and fades step by 8 up to 72 before the next action fires.
     */
    public static int fadeWidth;
    /**
     * Vertical offset of the help or about text, 0 or negative, changed in steps of 70 pixels,
     * which is seven 10-pixel lines.
     */
    public static int scrollY;
    /**
     * Off-screen 128x128 buffer shared by every screen; all drawing goes here and paint only
     * copies it out.
     */
    public static Graphics bufferGraphics;
    public static Image bufferImage;
    public static Image logo;
    public static Image title;
    public static Image[] heroIcons;
    public static Image[] selectIcons;
    public static Image[] arrowImages;
    public static Image[] mapTiles;
    public static Image[] statusIcons;
    /**
     * When true, drawGame shows Game Over and, once tick is at least 10, closes the bars, saves
     * the score and goes to the high-score screen; the timer also stops spawning and weapon
     * updates. nextMission clears it.
     */
    public static boolean gameOver;
    /**
     * Asks drawScroll to repaint every visible tile row on the next frame instead of only the
     * incoming row; set at mission start and whenever fade bars narrower than half the screen have
     * painted over the background.
     */
    public static boolean needsClear;
    /**
     * Fire continuously without holding the fire key; toggled by key 3 during play and on the
     * options screen.
     */
    public static boolean autofire = true;
    /**
     * True while the fire key is held; with autofire off it is the only thing that makes
     * updateGame shoot.
     */
    public static boolean fireHeld;
    /**
     * Sorted sprite list holding the player, the bomb and the bullets, enemies and explosions
     * spawned here; insertSorted returns the position a sprite landed at, which spawnExplosions
     * uses to keep a caller's index valid.
     */
    public static EntityList spriteList;
    public String[] helpText;
    public String[] menuItems;
    public String[] missionText;
    public boolean paused;
    public boolean fading;
    public int screenState;
    /**
     * Player sprite, created on the first game and reused by later games, with its position reset
     * by nextMission.
     */
    public static HeroSprite player;
    /**
     * Single reusable bomb sprite; while hidden it is free to be launched with key 1.
     */
    public static BulletSprite bomb;
    /**
     * Created fresh in startGame; spawnExplosions and the timer's spawn code draw from it.
     */
    public static Random random;
    public static byte formationPhase;
    public static byte formationCount;
    /**
     * Starts at 1 for missions 1-3 and 2 for missions 4-5, gains one at tick 1000, and picks
     * alternative constructor arguments in several spawn calls, e.g. weaponLevel == 1 ? 3 : 5.
     */
    public static byte weaponLevel;
    /**
     * Current mission 1..5; 0 only between startGame and its first nextMission.
     */
    public static byte mission;
    /**
     * Chosen fighter 1..3, passed to HeroSprite.loadHeroImages.
     */
    public static byte fighter;
    /**
     * Set per mission in nextMission: 1, 3, 1, 2 and 2 for missions 1 to 5.
     */
    public static byte bossCount;
    /**
     * Sent as the f field of each score upload; starts at 1 when the canvas is built and is
     * cleared after any readable reply to an upload.
     */
    public static byte sendFlag;
    /**
     * Tile rows for all five missions, parsed once from Map.dat by loadMapData and indexed by
     * mission - 1.
     */
    public byte[][] mapData;
    public boolean mapLoaded;
    /**
     * Colour table read from /Uni.p; each decodeSprite call here passes it, and buildSpritePng
     * copies its first colorCount * 3 bytes, so it must be loaded before any sprite, font or tile
     * is decoded.
     */
    public static byte[] palette;
    /**
     * Frames since the last shot; updateGame fires when it reaches 3 - shotRate.
     */
    public byte frameCount;
    /**
     * 1 normally, 2 while speed is above zero; with 2 a shot leaves every frame instead of every
     * second frame.
     */
    public byte shotRate;
    /**
     * Fast-fire shots left; each shot fired while it is positive uses one, and the HUD shows it
     * divided by 5.
     */
    public static int speed;
    /**
     * Twin-gun volleys left; each volley uses one, and the HUD shows it divided by 5.
     */
    public static int powerLevel;
    /**
     * Player energy: +100 at each mission start, -25 per bomb, and drained by the timer. At 0 or
     * below updateGame stops, gameplay keys are ignored and explosions start around the player;
     * the timer clamps it at -6.
     */
    public static int energy;
    /**
     * Set by key 1 and consumed by the next updateGame, which launches the bomb from the player's
     * position.
     */
    public boolean bombPending;
    public static SoundManager sound;
    /**
     * Animation phase 0..3 for drawRings, advanced once per drawRings call.
     */
    public int fxPhase = 0;
    /**
     * Progress through the #, *, 0 key sequence during play.
     */
    public int cheatStep;
    /**
     * Once set, the timer zeroes score every tick and the HUD shows a label instead of the score;
     * startGame clears it.
     */
    public boolean cheatEnabled;
    /**
     * Outcome of the current request in run(); decides the wait time, whether credentials are
     * wiped and whether a sign-in chains into an upload.
     */
    public boolean requestFailed;
    /**
     * Thread running the current request. Cancel sets it to null and run() returns at its next
     * check, so a thread that is no longer current never changes screens.
     */
    public Thread worker;
    /**
     * Heading, second line and wrapped message shown by drawConnecting on screen 33; run()
     * rewrites all three as the request progresses.
     */
    public String statusLine = "Connecting ...";
    public String statusDetail = "";
    public String messageText = "";
    /**
     * 1 asks the server to send a password for phoneNumber, 2 signs in with phone number and
     * password, 3 uploads the last score for playerId.
     */
    public int requestType = 1;
    /**
     * Tile size in pixels, taken from mapTiles[0] in setupScroll.
     */
    public int tileWidth;
    public int tileHeight;
    /**
     * Tiles across one map row and map rows kept on screen, counted along the scroll direction;
     * see setupScroll.
     */
    public int tilesPerRow;
    public int tileRows;
    /**
     * Bytes per map row, equal to tilesPerRow; the step by which advanceScroll rotates the map.
     */
    public int scrollStep;
    /**
     * Number of rows in the whole map.
     */
    public int rowCount;
    /**
     * Index of the first tile drawn; the on-screen window is the last tileRows rows of scrollData.
     */
    public int tailOffset;
    /**
     * Current map, rotated one row at a time by advanceScroll; scrollAlt is an optional second map
     * whose rows cycle together with it.
     */
    public byte[] scrollData;
    public byte[] scrollAlt;
    /**
     * Background from the previous frame, shifted by scrollSpeed and patched with new tiles in
     * drawScroll; created once at 128x128.
     */
    public Image scrollImage;
    public Graphics scrollGraphics;
    /**
     * Pixels the incoming row has moved in, 0..tileHeight; reaching tileHeight rotates the map.
     */
    public byte scrollPixel;
    /**
     * 2 scrolls vertically; any other value scrolls horizontally with rows and columns swapped.
     */
    public byte scrollDirection;
    /**
     * Rows scrolled since the last wrap; returns to 0 at rowCount.
     */
    public byte scrollRow;
    public boolean scrollReady;
    /**
     * Pixels per frame; 0 freezes the background during pauses and fades.
     */
    public byte scrollSpeed;
    /**
     * When true, scrolling stops once scrollRow reaches rowCount - tileRows and stays stopped
     * until setupScroll runs again.
     */
    public boolean scrollLoop;
    public boolean scrollPaused;
    /**
     * scores[0] is the best score and scores[1] the last one, both persisted in the record store.
     */
    public int[] scores = {0, 0};
    /**
     * Game id from the gid property, used as the prefix of the record store name.
     */
    public String storeName = "";
    /**
     * Server-assigned player id; empty means not signed in, so the upload key asks for phone
     * number and password first.
     */
    public String playerId = "";
    /**
     * Phone number and password sent in request bodies and persisted in the record; run() wipes
     * both on a failed request.
     */
    public String phoneNumber = "";
    public String password = "";
    /**
     * Created from the current time when a new record is written, then persisted and sent with
     * each upload as vc.
     */
    public String sessionKey = "";
    /**
     * 1 after an upload answered with a nonzero code, 0 after each new game score; drawHighScore
     * rings a nonzero last score whose flag is 0.
     */
    public short scoreUploaded;
    /**
     * Bitmap font sheets with 10 glyphs per row, decoded at startup on screen 11.
     */
    public static Image smallFont;
    public static Image mediumFont;
    public static Image largeFont;
    /**
     * Cell size of the small font in pixels; drawText clips each glyph to one cell, and
     * drawConnecting derives its wrap width and line spacing from it.
     */
    public static byte smallCharWidth = 7;
    public static byte smallCharHeight = 7;
    /**
     * Cell size of the medium font.
     */
    public static byte mediumCharWidth = 10;
    public static byte mediumCharHeight = 11;
    /**
     * Cell size of the large font, the same as the medium one.
     */
    public static byte largeCharWidth = 10;
    public static byte largeCharHeight = 11;
    /**
     * Lookup table for crc32, built on the first buildSpritePng call.
     */
    public static int[] crcTable;
    /**
     * Write cursor into pngBuffer for writeInt32 and buildSpritePng.
     */
    public static int outPos;
    /**
     * Offset of the current chunk's type field; chunk CRCs run from here to outPos.
     */
    public static int chunkStart;
    /**
     * Upper bound on the image size, used to allocate pngBuffer before writing.
     */
    public static int pngSize;
    public static byte[] pngBuffer;
    /**
     * Fixed prefix of every generated image; bytes 16..23 are zero placeholders that
     * buildSpritePng overwrites with width and height, and the CRC over bytes 12..28 follows at
     * offset 29.
     */
    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
    /**
     * Fixed closing chunk appended after the pixel data.
     */
    public static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * The buffer is static, so only the first canvas allocates it; any later canvas draws into the
     * same image.
     */
    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        if (bufferGraphics == null) {
            bufferImage = Image.createImage(128, 128);
            bufferGraphics = bufferImage.getGraphics();
        }
        sendFlag = 1;
    }

    /**
     * Renders the current screen into the off-screen buffer and then copies it out with a single
     * drawImage, so the display receives a finished frame.
     */
    public final void paint(Graphics appGraphics) {
        drawCurrentScreen();
        appGraphics.drawImage(bufferImage, 0, 0, 0);
    }

    /**
     * Selects the draw routine from screenState. States with no branch, such as 30, which
     * switchScreen sets while heading for the title screen, leave the buffer as it was apart from
     * the border.
     */
    private void drawCurrentScreen() {
        // drawText narrows the clip to single glyphs, so each routine is started with the full
        // screen.
        bufferGraphics.setClip(0, 0, 128, 128);
        if (screenState == 90) {
            drawGame();
        } else if (screenState == 70) {
            drawOptions();
        } else if (screenState == 11 || screenState == 12) {
            drawTitle();
        } else if (screenState == 31 || screenState == 33) {
            drawConnecting();
        } else if (screenState == 42 || screenState == 41) {
            drawHelp();
        } else if (screenState == 60) {
            drawShipSelect();
        } else if (screenState == 50) {
            drawHighScore();
        } else if (screenState == 20) {
            drawCredits();
        }
        bufferGraphics.setClip(0, 0, 128, 128);
        // Black one-pixel frame drawn last so it stays on top of whatever the screen drew.
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.drawRect(0, 0, 127, 127);
    }

    /**
     * Back in the foreground, a running game stays paused behind its pause dialog and only regains
     * the options command; other screens unpause at once.
     */
    public final void showNotify() {
        if (screenState != 90) {
            paused = false;
        } else {
            clearCommands();
            addCommand(MainMidlet.optionsCommand);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Runs when the canvas is hidden: freezes the timer and the scroll, turns a running game into
     * the pause dialog with the bars fully closed (64), paints once so the frozen frame is
     * correct, and leaves only the resume command.
     */
    public final void hideNotify() {
        paused = true;
        fading = true;
        scrollSpeed = 0;
        if (screenState == 90) {
            dialogState = 2;
        }
        fadeWidth = screenState == 90 ? 64 : 0;
        repaint();
        serviceRepaints();
        clearCommands();
        addCommand(MainMidlet.resumeCommand);
    }

    /**
     * Routes a key to the handler for the current screen; the loading states 30 and 31 and the
     * credits screen 20 ignore keys.
     */
    public final void keyPressed(int keyCode) {
        if (screenState == 90) {
            handleGameKey(keyCode);
            return;
        }
        if (screenState == 70) {
            handleOptionsKey(keyCode);
            return;
        }
        if (screenState == 11 || screenState == 12) {
            handleMenuKey(keyCode);
            return;
        }
        if (screenState == 50) {
            handleHighScoreKey(keyCode);
            return;
        }
        if (screenState == 33) {
            // On the network screen only key code -7 does anything: it drops the worker reference,
            // so the running request abandons itself, and returns to the high-score screen.
            if (keyCode == -7) {
                worker = null;
                switchScreen(50);
                return;
            }
        } else {
            if (screenState == 42 || screenState == 41) {
                handleHelpKey(keyCode);
                return;
            }
            if (screenState == 60) {
                handleShipSelectKey(keyCode);
            }
        }
    }

    /**
     * Only gameplay reacts to key releases.
     */
    public final void keyReleased(int keyCode) {
        if (screenState == 90) {
            handleGameKeyRelease(keyCode);
        }
    }

    /**
     * Builds images from /<resourceName>.d. With frameCount 1, slot i is sprite i unrotated. With
     * frameCount 2 it fills exactly ten slots: sprites 0 and 1 under rotations 0 to 3 (0, 90, 180
     * and 270 degrees clockwise) go to slots 0..7 in pairs, then sprites 2 and 3 unrotated go to 8
     * and 9, so idxCount must be at least 10. Other frameCount values return an array of nulls.
     * alphaCount is the transparent palette index; see buildSpritePng.
     */
    public static Image[] loadImages(int frameCount, int idxCount,
            String resourceName, int frameWidth, int frameHeight,
            int colorCount, int alphaCount) {
        Image[] images = new Image[idxCount];
        byte[] resourceData = readResource("/" + resourceName + ".d");
        if (frameCount == 1) {
            for (int i = 0; i < idxCount; i++) {
                images[i] = decodeSprite(frameWidth, frameHeight, colorCount,
                        resourceData, palette, alphaCount, 0, i);
            }
        } else if (frameCount == 2) {
            images[0] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 0, 0);
            images[1] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 0, 1);
            images[2] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 1, 0);
            images[3] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 1, 1);
            images[4] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 2, 0);
            images[5] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 2, 1);
            images[6] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 3, 0);
            images[7] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 3, 1);
            images[8] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 0, 2);
            images[9] = decodeSprite(frameWidth, frameHeight, colorCount,
                    resourceData, palette, alphaCount, 0, 3);
        }
        return images;
    }

    /**
     * Starts a new game: loads the status icons, hero images for the chosen fighter and the shared
     * sprite sheets, makes the player and bomb once, builds a fresh sprite list holding them, and
     * hands over to nextMission for mission 1.
     */
    private void startGame() {
        cheatEnabled = false;
        cheatStep = 0;
        random = new Random();
        mission = 0;
        score = 0;
        fadeWidth = 0;
        // The ship-select highlight 0..2 becomes fighter 1..3.
        fighter = (byte) (dialogState + 1);
        // Energy starts at 0 so nextMission's +100 gives exactly 100 for the first mission.
        energy = 0;
        try {
            statusIcons = loadImages(1, 3, "Status", 9, 9, 256, 0);
            HeroSprite.loadHeroImages(fighter);
            CollectibleSprite.loadItemImages();
            ExplosionSprite.loadExplosionImages();
            BulletSprite.loadBulletImages();
            // Player and bomb survive between games; only their state is reset here and in
            // nextMission.
            if (player == null) {
                player = new HeroSprite(55, 108, 128, 128, 3);
            }
            if (bomb == null) {
                bomb = new BulletSprite((byte) 2, (byte) 1, 128, 128,
                        0, player.y + 8, 0, -8, 2, 11);
            }
        } catch (Exception ex) {
            System.out.println("Image not found\n" + ex);
        }
        spriteList = new EntityList();
        // The bomb is inserted hidden and shown by updateGame when bombPending is set.
        spriteList.insertSorted(player);
        player.animationCountdown = 0;
        spriteList.insertSorted(bomb);
        bomb.hidden = true;
        sound.stopPlayer(1);
        System.gc();
        nextMission();
    }

    /**
     * Advances to the next mission or, after mission 5, ends the run. For missions 1..5 it reloads
     * enemy images, sets the briefing text and boss count, resets per-mission weapon state, adds
     * 100 energy (energy carries over), loads that mission's tiles and map, and puts the player
     * back at its start. Called from startGame, and from drawGame once the end-of-mission bars
     * have closed.
     */
    private void nextMission() {
        if (mission < 5) {
            mission++;
            try {
                Enemy.loadImages();
            } catch (Exception ex) {
                System.out.println("Image not found\n" + ex);
            }
            if (mission == 1) {
                bossCount = 1;
                missionText = new String[]{"Despatch and destroy",
                    "the first squadron", "of B-76s. Destroy",
                    "the enemy bomber!"};
            } else if (mission == 2) {
                bossCount = 3;
                missionText = new String[]{"2 destroyers and 1 B-76",
                    "were sighted on their", "way to our shores.",
                    "Stop them!"};
            } else if (mission == 3) {
                bossCount = 1;
                missionText = new String[]{"Eliminate enemy Naval",
                    "artilery forces before", "they launch their",
                    "artilery!"};
            } else if (mission == 4) {
                bossCount = 2;
                missionText = new String[]{"Mayday! Radar shows",
                    "2 B-76 approaching", "our stronghold.",
                    "Need assistance!"};
            } else if (mission == 5) {
                bossCount = 2;
                missionText = new String[]{"Our scout has detected",
                    "a large black stealth", "bomber heading to our base.",
                    "Return to base at once!"};
            }
            // The mission opens with the bars fully closed, paused and not fading, so drawGame's
            // pause branch reopens them 8 pixels per frame and unpauses when they reach 0, eight
            // frames later.
            fadeWidth = 64;
            paused = true;
            dialogState = 0;
            needsClear = true;
            fading = false;
            fireHeld = false;
            gameOver = false;
            // Missions 1-3 start at level 1 and 4-5 at level 2; the timer adds one more at tick
            // 1000.
            weaponLevel = (byte) (mission <= 3 ? 1 : 2);
            frameCount = 0;
            shotRate = 1;
            powerLevel = 0;
            speed = 0;
            energy += 100;
            bombPending = false;
            try {
                // Tile sheets hold 16 tiles for mission 1, 15 for missions 2-4 and 10 for mission
                // 5; tile ids in that mission's map must stay below this count.
                int mapCount = 16;
                if (mission == 2 || mission == 3 || mission == 4) {
                    mapCount = 15;
                } else if (mission == 5) {
                    mapCount = 10;
                }
                mapTiles = new Image[mapCount];
                byte[] mapData = readResource("/Map" + mission + ".d");
                for (int i = 0; i < mapTiles.length; i++) {
                    // Each 16x16 tile i of /Map<n>.d is decoded and drawn into its own 16x16
                    // image.
                    mapTiles[i] = Image.createImage(16, 16);
                    mapTiles[i].getGraphics().drawImage(
                            decodeSprite(16, 16, 256, mapData,
                                    palette, 0, 0, i), 0, 0, 0);
                }
            } catch (Exception ex) {
            }
            // Vertical scroll (direction 2) at 1 pixel per frame with no second map and no stop at
            // the end, so the map repeats.
            setupScroll(loadMapData(mission), null, (byte) 1, false, (byte) 2);
            player.x = 55;
            player.y = 108;
            player.offsetY = 0;
            player.frame = 0;
            // tick 0 restarts the briefing; enemies and weapons start at 60.
            tick = 0;
            sound.playTrack(3, 1);
        } else {
            // After the fifth mission the score is saved as the last score with flag 0 (not
            // uploaded) and the high-score screen follows.
            saveScore(score, 0, playerId, phoneNumber);
            switchScreen(50);
        }
    }

    /**
     * Returns the tile row for a 1-based mission. The first call reads Map.dat as text, one map
     * per newline-terminated line, and decodes the first five lines into mapData; later calls
     * reuse that cache. The last character of each line is left out, and text after the final
     * newline is not stored.
     */
    private byte[] loadMapData(int mapIndex) {
        if (!mapLoaded) {
            mapLoaded = true;
            String[] mapLines = new String[5];
            InputStream mapStream = getClass().getResourceAsStream("Map.dat");
            StringBuffer lineBuffer = new StringBuffer();
            try {
                if (mapStream != null) {
                    int lineIndex = 0;
                    int charCode;
                    while ((charCode = mapStream.read()) != -1) {
                        if (charCode != 0xA) {
                            lineBuffer.append((char) charCode);
                        } else {
                            mapLines[lineIndex] = lineBuffer.toString();
                            lineIndex++;
                            lineBuffer = new StringBuffer();
                        }
                    }
                    mapStream.close();
                }
            } catch (IOException ex) {
            }
            mapData = new byte[5][0];
            for (int lineIndex = 0; lineIndex < 5; lineIndex++) {
                // length() - 1 drops each line's final character from the map.
                int tileCount = mapLines[lineIndex].length() - 1;
                mapData[lineIndex] = new byte[tileCount];
                // Tile ids are stored as single base-36 digits, offset by one
                for (int tileIndex = 0; tileIndex < tileCount; tileIndex++) {
                    // Worked values: '1' gives 0, '9' gives 8, 'A' gives 9 and 'Z' gives 34;
                    // characters below code 58 are read as digits, all others as capital letters.
                    if (mapLines[lineIndex].charAt(tileIndex) < 58) {
                        mapData[lineIndex][tileIndex] =
                                (byte) (mapLines[lineIndex].charAt(tileIndex) - 48 - 1);
                    } else {
                        mapData[lineIndex][tileIndex] =
                                (byte) (mapLines[lineIndex].charAt(tileIndex) - 55 - 1);
                    }
                }
            }
        }
        // mapIndex is 1-based, so mission 1 reads mapData[0].
        return mapData[mapIndex - 1];
    }

    /**
     * Loads a whole resource into an array sized to fit. The stream is read once only to count
     * bytes, then opened again and read with readFully, since the length is not known up front.
     * The stream comes from String's Class, so paths must be absolute, starting with '/'. An
     * IOException yields null.
     */
    public static byte[] readResource(String resourcePath) {
        try {
            InputStream resourceStream = resourcePath.getClass()
                    .getResourceAsStream(resourcePath);
            int byteCount = 0;
            while (resourceStream.read() != -1) {
                byteCount++;
            }
            resourceStream.close();
            resourceStream = resourcePath.getClass().getResourceAsStream(resourcePath);
            byte[] resourceData = new byte[byteCount];
            new DataInputStream(resourceStream).readFully(resourceData);
            resourceStream.close();
            return resourceData;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Thin entry point for buildSpritePng; arguments pass through unchanged.
     */
    public static Image decodeSprite(int frameWidth, int frameHeight,
            int colorCount, byte[] spriteData, byte[] paletteData,
            int alphaCount, int rotation, int spriteIndex) {
        return buildSpritePng(frameWidth, frameHeight, colorCount, spriteData,
                paletteData, alphaCount, rotation, spriteIndex);
    }

    /**
     * Fills helpText for the About (42) or Help (41) screen; an empty entry marks the line after
     * it as a heading, which drawHelp draws in the medium font.
     */
    private void loadText(int screenId) {
        if (screenId == 42) {
            helpText = new String[]{"", "Developer", "Nimbus Soft Co.",
                "www.nimbussoft.example"};
        } else if (screenId == 41) {
            helpText = new String[]{"Red Alert! Red", "Alert! The enemy",
                "force has invaded", "our country. They",
                "are swarming our", "skies with their",
                "Fighter planes,", "Bombers and already",
                "took control of our", "sea. Your squadron",
                "has been outnumbered", "and gunned down by",
                "enemy fighters. The", "situation looks",
                "severe and now it", "is up to you to",
                "turn the tide of", "war. Hold the line",
                "and eliminate any", "opposing force.", "",
                "Instructions", "You can choose one", "of the three",
                "remaining fighter", "planes in your", "arsenal, each with",
                "its own unique", "characteristics.", "",
                "Key Config", "2 - Move Forward", "4 - Move Left",
                "6 - Move Right", "8 - Move Backward", "5 - Fire",
                "1 - Bomb (25 energy)", "3 - Autofire On/Off"};
        }
    }

    /**
     * Per-tick weapon step, called by the timer while energy is positive. With autofire on or fire
     * held it counts frames and fires when frameCount reaches 3 - shotRate: every 2 frames
     * normally, every frame while speed > 0. Each shot uses one speed point; with powerLevel 0 it
     * fires one centred bullet, otherwise two bullets 6 pixels from the left and 7 from the right
     * edge of the player, using one power point. A pending bomb is launched afterwards.
     */
    public final void updateGame() {
        shotRate = (byte) (speed > 0 ? 2 : 1);
        if (autofire || fireHeld) {
            frameCount++;
            if (frameCount >= 3 - shotRate) {
                if (speed > 0) {
                    speed--;
                }
                if (powerLevel == 0) {
                    spriteList.insertSorted(new BulletSprite((byte) 1, (byte) 1, 128,
                            128, player.x + player.width / 2,
                            player.y, 0, -12, 1, 11));
                } else {
                    spriteList.insertSorted(new BulletSprite((byte) 1, (byte) 1, 128,
                            128, player.x + 6,
                            player.y, 0, -12, 1, 11));
                    spriteList.insertSorted(new BulletSprite((byte) 1, (byte) 1, 128,
                            128, player.x + player.width - 7,
                            player.y, 0, -12, 1, 11));
                    powerLevel--;
                }
                frameCount = 0;
            }
        }
        if (bombPending) {
            // The bomb is placed 8 pixels below the player's top, given offsetY -8 and made
            // visible; handleGameKey allows another bomb only once it is hidden again.
            bomb.y = player.y + 8;
            bomb.offsetY = -8;
            bomb.hidden = false;
            bombPending = false;
        }
    }

    /**
     * Adds explosions over an area and returns the caller's list index corrected for the
     * insertions. insertSorted returns where each new sprite landed; when that is at or before
     * index, the entity the caller was on has moved one place later, so index is bumped to keep
     * pointing at it. With amount 1 a single explosion is centred: an area 40 wide and an item 10
     * wide give x = originX + 15.
     */
    public static int spawnExplosions(byte kind, int index, int originX,
            int originY, int areaW, int areaH, int itemW, int itemH,
            int amount) {
        if (amount == 1) {
            if (spriteList.insertSorted(new ExplosionSprite(kind, 0, 128, 128,
                    originX + (areaW - itemW) / 2, originY + (areaH - itemH) / 2, 3))
                    <= index) {
                index++;
            }
        } else {
            // Several explosions land on a random 5x5 grid over the area, each placed 5 pixels
            // lower than the one before.
            for (int i = 0; i < amount; i++) {
                byte colIdx = (byte) (Math.abs(random.nextInt()) % 5);
                byte rowIdx = (byte) (Math.abs(random.nextInt()) % 5);
                if (spriteList.insertSorted(new ExplosionSprite(kind, -i * 3,
                        128, 128, originX + colIdx * areaW / 5,
                        originY + rowIdx * areaH / 5 + i * 5, 3))
                        <= index) {
                    index++;
                }
            }
        }
        return index;
    }

    /**
     * Leaves the current screen at once and enters screenId from a separate thread after a short
     * delay. The screen shows the Loading state 31 meanwhile, or the blank state 30 when the
     * target is the title screen 11. Entering the game waits 600 ms instead of 100 ms. paused is
     * cleared so the timer keeps repainting the loading animation.
     */
    public final void switchScreen(int screenId) {
        paused = false;
        screenState = 30;
        if (screenId != 11) {
            screenState = 31;
        }
        // enterScreen runs on this new thread, so resource loading and image decoding happen off
        // the key-event thread.
        new Thread() {

            private final GameCanvas canvas;
            int screen;

            {
                canvas = GameCanvas.this;
                screen = screenId;
            }

            public final void run() {
                try {
                    if (screen == 90) {
                        Thread.sleep(500L);
                    }
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
                canvas.enterScreen(screen);
            }
        }.start();
    }

    /**
     * Creates the sound manager; a failure is swallowed and leaves sound as it was.
     */
    private static final void initSound() {
        try {
            sound = new SoundManager();
        } catch (Exception ex) {
        }
    }

    /**
     * Loads what a screen needs, installs its soft-key commands, and only then sets screenState,
     * so the timer and key handlers switch to the new screen after its resources exist. 11 is the
     * title screen shown after the splash, 12 the main menu, 60 ship select, 41, 42, 50 and 70
     * help, about, high score and options, 20 the credits and 33 the network request.
     */
    public final void enterScreen(int screenId) {
        if (screenId == 90) {
            clearCommands();
            // 10100 makes drawGame paint black while startGame loads; nextMission puts tick back
            // to 0.
            tick = 10100;
            startGame();
            addCommand(MainMidlet.optionsCommand);
        } else if (screenId == 11) {
            // The timer is created once, on the first entry to the title screen, and fires every
            // 83 ms (about 12 ticks per second); it drives gameplay and all screen animation.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    private final GameCanvas canvas;

                    {
                        canvas = GameCanvas.this;
                    }

                    public final void run() {
                        // While paused the tick does not advance and only the game screen below
                        // 10100 is repainted, which keeps fades and the pause dialog animating.
                        if (!canvas.paused) {
                            tick++;
                            // A tick that counts all the way to 10000 without the mission ending
                            // goes back to 60, so the spawn timeline (waves below 2200, boss group
                            // at 2250) plays again; ticks above 10000 come only from assignments.
                            if (tick == 10000) {
                                tick = 60;
                            }
                            // Every 100 ticks, about 8 seconds, the collector is run.
                            if (tick % 100 == 0) {
                                System.gc();
                            }
                            if (canvas.cheatEnabled) {
                                score = 0;
                            }
                            if (canvas.screenState == 90) {
                                // Active play window: not lost, past the briefing and below the
                                // accomplishment range.
                                if (!gameOver && tick >= 60 && tick < 10000) {
                                    if (energy > 0) {
                                        canvas.updateGame();
                                    }
                                    // The energy check runs every 10 ticks: one point is lost per
                                    // 30 ticks while energy is positive, so 100 energy lasts 3000
                                    // ticks (about 4 minutes), and one per 10 ticks once it is at
                                    // or below zero.
                                    if (tick % 10 == 0) {
                                        if (energy <= 0 || tick % 30 == 0) {
                                            energy--;
                                        }
                                        // While energy is between 0 and -4, each step adds an
                                        // explosion at a random spot up to 16 pixels right and 12
                                        // down from (player.x - 5, player.y - 5); reaching exactly
                                        // 0 also starts the player's 80-tick animation countdown.
                                        if (energy <= 0 && energy > -5) {
                                            player.savedFrame = 0;
                                            byte x = (byte) (Math.abs(random.nextInt()) % 5);
                                            byte y = (byte) (Math.abs(random.nextInt()) % 5);
                                            if (energy == 0) {
                                                player.animationCountdown = 80;
                                            }
                                            spriteList.insertSorted(new ExplosionSprite(
                                                    (byte) 1, 0, 128, 128, player.x - 5
                                                    + x * 4, player.y - 5 + y * 3, 3));
                                        }
                                        // Clamped so the value rests at -6 after the explosions.
                                        if (energy < -6) {
                                            energy = -6;
                                        }
                                    }
                                    // At tick 2250 the mission's boss group appears and track 7
                                    // plays. Positions of the form 64 - width / 2 centre a sprite:
                                    // a 40-pixel frame gives x = 44.
                                    if (tick == 2250) {
                                        sound.playTrack(7, 1);
                                        if (mission == 1 || mission == 2) {
                                            int boss1X = 64 - Enemy.enemyFrames[4][0].getWidth() / 2;
                                            spriteList.insertSorted(new Enemy((byte) 5, (byte) 1, 60,
                                                    128, 128, boss1X, -70, 0, 2, 1, 0, (byte) 0, false, 10));
                                            if (mission == 2) {
                                                int boss2Hw = Enemy.enemyFrames[3][0].getWidth() / 2;
                                                spriteList.insertSorted(new Enemy((byte) 7, (byte) 4, 25, 128, 128,
                                                        25 - boss2Hw, -108, 0, 1, 1, 0, (byte) 0, false, 5));
                                                spriteList.insertSorted(new Enemy((byte) 7, (byte) 4, 25, 128, 128,
                                                        102 - boss2Hw, -108, 0, 1, 1, 0, (byte) 0, false, 5));
                                            }
                                        } else if (mission == 3) {
                                            int navalX = 64 - Enemy.enemyFrames[4][0].getWidth() / 2;
                                            spriteList.insertSorted(new Enemy((byte) 8, (byte) 1, 184, 128, 128,
                                                    navalX, -150, 0, 1, 1, 0, (byte) 0, false, 5));
                                        } else if (mission == 4) {
                                            spriteList.insertSorted(new Enemy((byte) 5, (byte) 2, 60, 128, 128,
                                                    2, -70, 0, 2, 1, 0, (byte) 0, false, 10));
                                            spriteList.insertSorted(new Enemy((byte) 5, (byte) 2, 60, 128, 128,
                                                    126 - Enemy.enemyFrames[4][0].getWidth(),
                                                    -70, 0, 2, 1, 0, (byte) 0, false, 10));
                                        } else if (mission == 5) {
                                            spriteList.insertSorted(new Enemy((byte) 10, (byte) 1, 100, 128, 128,
                                                    64 - Enemy.enemyFrames[3][0].getWidth() / 2,
                                                    -40, 0, 4, 1, 0, (byte) 0, false, 10));
                                        }
                                    } else if (tick % 40 == 0 && tick < 2200) {
                                        // Mission 2 sends a pair at multiples of 200 that are not
                                        // multiples of 600 or 800; frigSide randomly picks which
                                        // of the two starts higher, y -64 or -48.
                                        if (mission == 2 && tick % 200 == 0
                                                && tick % 600 != 0 && tick % 800 != 0) {
                                            int frigHw = Enemy.enemyFrames[3][0].getWidth() / 2;
                                            byte frigSide = (byte) (Math.abs(random.nextInt()) % 2);
                                            spriteList.insertSorted(new Enemy((byte) 7, (byte) 1, 5, 128,
                                                    128, 42 - frigHw, -32 - (frigSide == 0 ? 32 : 16),
                                                    0, 2, 1, 0, (byte) 0, false, 5));
                                            spriteList.insertSorted(new Enemy((byte) 7, (byte) 1, 5, 128,
                                                    128, 85 - frigHw, -32 - (frigSide == 0 ? 16 : 32),
                                                    0, 2, 1, 0, (byte) 0, false, 5));
                                        } else if (mission == 5 && tick % 1200 == 0) {
                                            int stealthX = 64 - Enemy.enemyFrames[3][0].getWidth() / 2;
                                            spriteList.insertSorted(new Enemy((byte) 5, (byte) 3, 60, 128,
                                                    128, stealthX, -70, 0, 2, 1, 0, (byte) 0, false, 10));
                                        } else if (tick % 360 == 0 || tick % 600 == 0) {
                                            if (mission == 1 || mission == 2) {
                                                spriteList.insertSorted(new Enemy((byte) 3,
                                                        (byte) (mission == 1 ? 1 : 2), mission == 1 ? 8 : 12,
                                                        128, 128, 64 - Enemy.enemyFrames[2][0].getWidth() / 2,
                                                        -20, 0, 4, 1, 0,
                                                        (byte) (Math.abs(random.nextInt()) % 2), false, 10));
                                            } else if (mission == 3) {
                                                int sb76Hw = Enemy.enemyFrames[3][0].getWidth() / 2;
                                                byte subSide;
                                                // Random 1..3 is mapped so 1 stays 1 while both 2
                                                // and 3 become 5: the unit enters at column 1 (x 21)
                                                // one time in three and column 5 (x 106) otherwise,
                                                // minus half its width.
                                                if ((subSide = (byte)
                                                        (Math.abs(random.nextInt()) % 3 + 1)) == 2) {
                                                    subSide = 3;
                                                }
                                                if (subSide == 3) {
                                                    subSide = 5;
                                                }
                                                spriteList.insertSorted(new Enemy((byte) 7, (byte) 2, 15, 128, 128,
                                                        subSide * 128 / 6 - sb76Hw, -64, 0, 1, 1, 0,
                                                        (byte) 0, false, 5));
                                            } else if (mission == 4 || mission == 5) {
                                                // Alternates between x 40 at multiples of 600 and a
                                                // spot ending at x 88 otherwise.
                                                int tankX = tick % 600 == 0 ? 40
                                                        : 88 - Enemy.enemyFrames[2][0].getWidth();
                                                spriteList.insertSorted(new Enemy((byte) 9, (byte) 1, 10, 128,
                                                        128, tankX, -18, 0, 1, 1, 0, (byte) 1, false, 10));
                                            }
                                        } else if (tick % 520 == 0 || tick % 760 == 0) {
                                            if (mission == 1 || mission == 4) {
                                                // Missions 1 and 4 place this unit at y 128, the
                                                // bottom edge, on the left (x 6) at multiples of 760
                                                // and on the right otherwise.
                                                spriteList.insertSorted(new Enemy((byte) 4, (byte) 1, 12, 128, 128,
                                                        tick % 760 == 0 ? 6
                                                        : 122 - Enemy.enemyFrames[3][0].getWidth(),
                                                        128, 0, -2, 1, 0, (byte) 0, false, 10));
                                            } else if (mission == 2) {
                                                int boatHw = Enemy.enemyFrames[3][0].getWidth() / 2;
                                                byte boatCol;
                                                if ((boatCol = (byte)
                                                        (Math.abs(random.nextInt()) % 3 + 1)) == 2) {
                                                    boatCol = 3;
                                                }
                                                if (boatCol == 3) {
                                                    boatCol = 5;
                                                }
                                                // Same 1-or-5 column choice as the mission 3 case
                                                // above, forced to column 1 at multiples of 1560 and
                                                // to column 5 at multiples of 1520.
                                                if (tick % 1560 == 0) {
                                                    boatCol = 1;
                                                } else if (tick % 1520 == 0) {
                                                    boatCol = 5;
                                                }
                                                spriteList.insertSorted(new Enemy((byte) 7, (byte) 2, 15, 128, 128,
                                                        boatCol * 128 / 6 - boatHw, -64, 0, 1, 1, 0,
                                                        (byte) 0, false, 5));
                                            } else if (mission == 3) {
                                                int aaHw = Enemy.enemyFrames[3][0].getWidth() / 2;
                                                spriteList.insertSorted(new Enemy((byte) 7, (byte) 3, 25, 128,
                                                        128, (tick % 520 == 0 ? 1 : 2) * 128 / 3
                                                        - aaHw, -108, 0, 1, 1, 0, (byte) 0, false, 5));
                                            } else if (mission == 5) {
                                                // Random column 1..8 spread across ninths of the
                                                // width: x = col * 128 / 9 - 5, from 9 to 108.
                                                byte tankCol = (byte) (Math.abs(random.nextInt()) % 8 + 1);
                                                spriteList.insertSorted(new Enemy((byte) 11, (byte) 1, 10, 128,
                                                        128, tankCol * 128 / 9 - 5, -8, 0, 1, 1, 0,
                                                        (byte) 1, false, 10));
                                            }
                                        }
                                    }
                                    // Aircraft waves every 50 ticks until 2200; this block runs
                                    // independently of the chain above, so one tick can spawn from
                                    // both.
                                    if (tick % 50 == 0 && tick < 2200) {
                                        if (tick == 1000) {
                                            // weaponLevel steps up once per mission, at tick 1000.
                                            weaponLevel++;
                                        }
                                        // Five-plane formations every 300 ticks, or every 150 from
                                        // mission 3 on. fSide picks the entry edge: 0 starts at x
                                        // -30 and spaces the planes 20 pixels further left (-30,
                                        // -50 ... -110), 1 starts at 128 and spaces them to the
                                        // right. fLevel, random 0..4, sets the height 21..41 in
                                        // mission 1 and chooses y 64 or 32 in mission 3.
                                        if (tick % 300 == 0 || (mission > 2 && tick % 150 == 0)) {
                                            formationCount = 5;
                                            formationPhase = 0;
                                            byte fSide = (byte) (Math.abs(random.nextInt()) % 2);
                                            byte fLevel = (byte) (Math.abs(random.nextInt()) % 5);
                                            int fStartX = -30;
                                            if (fSide == 1) {
                                                fStartX = 128;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                if (mission == 1) {
                                                    spriteList.insertSorted(new Enemy((byte) 2,
                                                            fSide == 0 ? (byte) 4 : 5, 1, 128, 128,
                                                            fStartX - (fSide == 0 ? i : -i) * 20,
                                                            fLevel * 5 + 21,
                                                            fSide == 0 ? 5 : -5, 0, 5, fSide == 0 ? 2 : 6, (byte) 0, true, 10));
                                                } else if (mission == 2) {
                                                    spriteList.insertSorted(new Enemy((byte) 2,
                                                            fSide == 0 ? (byte) 6 : 7, 1, 128, 128,
                                                            fStartX - (fSide == 0 ? i : -i) * 20,
                                                            21 + i * 9,
                                                            fSide == 0 ? 5 : -5, 0, 4, fSide == 0 ? 0 : 3, (byte) 0, true, 10));
                                                } else if (mission == 3) {
                                                    spriteList.insertSorted(new Enemy((byte) 2,
                                                            fSide == 0 ? (byte) 8 : 9, 1, 128, 128,
                                                            fStartX - (fSide == 0 ? i : -i) * 20,
                                                            (fLevel < 3 ? 64 : 32),
                                                            fSide == 0 ? 4 : -4, 0, 4, fSide == 0 ? 0 : 3, (byte) (fLevel < 3 ? 0 : 1), true, 10));
                                                } else if (mission == 4) {
                                                    // Mission 4 sends a side-entry line at multiples of
                                                    // 600 and otherwise a V shape from the top.
                                                    if (tick % 600 == 0) {
                                                        spriteList.insertSorted(new Enemy((byte) 2,
                                                                (byte) 10, 1, 128, 128,
                                                                fStartX - (fSide == 0 ? i : -i) * 20,
                                                                21 + i * 9,
                                                                fSide == 0 ? 3 : -3, 0, 4, fSide == 0 ? 3 : 4, (byte) 0, true, 10));
                                                    } else {
                                                        // V shape: plane 0 centred at y -20, planes 1 and 2
                                                        // 28 pixels either side at -40, planes 3 and 4 56
                                                        // pixels either side at -60.
                                                        int f2Hw = Enemy.enemyFrames[1][0].getWidth() / 2;
                                                        int f2Y = -20;
                                                        int f2X = 64 - f2Hw;
                                                        if (i == 1 || i == 2) {
                                                            f2Y = -40;
                                                            f2X = 64 - f2Hw + (i == 1 ? -28 : 28);
                                                        } else if (i == 3 || i == 4) {
                                                            f2Y = -60;
                                                            f2X = 64 - f2Hw + (i == 3 ? -56 : 56);
                                                        }
                                                        spriteList.insertSorted(new Enemy((byte) 2, (byte) 1,
                                                                1, 128, 128, f2X, f2Y, 0, 3, 3, 0,
                                                                (byte) 10, true, 10));
                                                    }
                                                } else if (mission == 5) {
                                                    int f3Hw = Enemy.enemyFrames[1][0].getWidth() / 2;
                                                    // Mission 5 cycles three shapes: columns at x 42 or
                                                    // 84 (minus half width) every 900 ticks, the V shape
                                                    // every 600, and otherwise a column at x 25 or 102.
                                                    if (tick % 900 == 0) {
                                                        spriteList.insertSorted(new Enemy((byte) 2,
                                                                (byte) 1, 1, 128, 128,
                                                                42 * (fSide + 1) - f3Hw,
                                                                -i * 20,
                                                                0, weaponLevel > 2 ? 2 : 3, 3, 0, (byte) (fSide * 5), true, 10));
                                                    } else if (tick % 600 == 0) {
                                                        int f3Y = -20;
                                                        int f3X = 64 - f3Hw;
                                                        if (i == 1 || i == 2) {
                                                            f3Y = -40;
                                                            f3X = 64 - f3Hw + (i == 1 ? -28 : 28);
                                                        } else if (i == 3 || i == 4) {
                                                            f3Y = -60;
                                                            f3X = 64 - f3Hw + (i == 3 ? -56 : 56);
                                                        }
                                                        spriteList.insertSorted(new Enemy((byte) 2, (byte) 1,
                                                                1, 128, 128, f3X, f3Y, 0, 3, 3, 0,
                                                                (byte) 10, true, 10));
                                                    } else {
                                                        spriteList.insertSorted(new Enemy((byte) 2, (byte) 3,
                                                                1, 128, 128,
                                                                fSide == 0 ? 25 - f3Hw : 102 - f3Hw,
                                                                -i * 30, 0,
                                                                weaponLevel == 2 ? 2 : 3, 3, 0,
                                                                (byte) (fSide == 0 ? 1 : -1), true, 10));
                                                    }
                                                }
                                            }
                                        } else if (tick % 200 == 0 || tick % 350 == 0) {
                                            byte sb76Side;
                                            int sb76Hw;
                                            if (mission == 1) {
                                                // Mission 1: two parallel columns of three, at x 21
                                                // and 85 or at 42 and 106 chosen at random, 20
                                                // pixels apart vertically.
                                                sb76Side = (byte) (Math.abs(random.nextInt()) % 2);
                                                for (int i = 0; i < 3; i++) {
                                                    spriteList.insertSorted(new Enemy((byte) 1,
                                                            tick % 200 == 0 ? (byte) 1 : 2, 1, 128, 128,
                                                            21 * (sb76Side + 1), -i * 20, 0,
                                                            weaponLevel == 1 ? 3 : 5, 3, 0,
                                                            (byte) (sb76Side * 3), false, 10));
                                                    spriteList.insertSorted(new Enemy((byte) 1,
                                                            tick % 200 == 0 ? (byte) 1 : 2, 1, 128, 128,
                                                            64 + 21 * (sb76Side + 1), -i * 20, 0,
                                                            weaponLevel == 1 ? 3 : 5, 3, 0,
                                                            (byte) (sb76Side * 3), false, 10));
                                                }
                                            } else if (mission == 4 || mission == 5) {
                                                sb76Hw = Enemy.enemyFrames[0][0].getWidth() / 2;
                                                for (int i = 0; i < 5; i++) {
                                                    // Missions 4 and 5: a diagonal of five planes at i *
                                                    // 128 / 6 (0, 21, 42, 64, 85) from the left at
                                                    // multiples of 200 and from the right otherwise,
                                                    // each 20 pixels higher than the one before.
                                                    int bombX = tick % 200 == 0
                                                            ? 21 - sb76Hw + i * 128 / 6
                                                            : 106 - sb76Hw - i * 128 / 6;
                                                    spriteList.insertSorted(new Enemy((byte) 1, (byte) 11, 1,
                                                            128, 128, bombX,
                                                            -i * 20 - 20, 0, weaponLevel == 2 ? 4 : 6, 3, 0, (byte) 0, false, 10));
                                                }
                                            }
                                        } else if (tick % 250 == 0) {
                                            int bombXHw = Enemy.enemyFrames[0][0].getWidth() / 2;
                                            if (mission == 1) {
                                                // Mission 1: one column of three on the left (x 25)
                                                // or right (x 102), minus half the width, chosen at
                                                // random.
                                                byte bomberSide = (byte) (Math.abs(random.nextInt()) % 2);
                                                for (int i = 0; i < 3; i++) {
                                                    spriteList.insertSorted(new Enemy((byte) 1, (byte) 3, 1, 128, 128,
                                                            bomberSide == 0 ? 25 - bombXHw : 102 - bombXHw,
                                                            -i * 20, 0,
                                                            weaponLevel == 1 ? 3 : 5, 3, 0,
                                                            (byte) (bomberSide == 0 ? 1 : -1), false, 10));
                                                }
                                            } else if (mission == 2) {
                                                // Missions 2 and 3 use the same V shape as above,
                                                // started higher in mission 3 (-30, -60, -90).
                                                for (int i = 0; i < 5; i++) {
                                                    int mkY = -20;
                                                    int mkX = 64 - bombXHw;
                                                    if (i != 1 && i != 2) {
                                                        if (i == 3 || i == 4) {
                                                            mkX = 64 - bombXHw + (i == 3 ? -56 : 56);
                                                            mkY = -60;
                                                        }
                                                    } else {
                                                        mkX = 64 - bombXHw + (i == 1 ? -28 : 28);
                                                        mkY = -40;
                                                    }
                                                    spriteList.insertSorted(new Enemy((byte) 1, (byte) 1, 1,
                                                            128, 128, mkX, mkY, 0, 4, 3, 0, (byte) 10, false, 10));
                                                }
                                            } else if (mission == 3) {
                                                for (int i = 0; i < 5; i++) {
                                                    int mkY = -30;
                                                    int mkX = 64 - bombXHw;
                                                    if (i != 1 && i != 2) {
                                                        if (i == 3 || i == 4) {
                                                            mkX = 64 - bombXHw + (i == 3 ? -56 : 56);
                                                            mkY = -90;
                                                        }
                                                    } else {
                                                        mkX = 64 - bombXHw + (i == 1 ? -28 : 28);
                                                        mkY = -60;
                                                    }
                                                    spriteList.insertSorted(new Enemy((byte) 1, (byte) 1, 1,
                                                            128, 128, mkX, mkY, 0, 4, 3, 0, (byte) 10, false, 10));
                                                }
                                            } else if (mission == 4 || mission == 5) {
                                                // Missions 4 and 5: two columns of three along the
                                                // edges at x 6 and 128 - 2 * half-width - 6, 30
                                                // pixels apart vertically.
                                                int bomberSpread2 = 2 * bombXHw;
                                                for (int i = 0; i < 3; i++) {
                                                    spriteList.insertSorted(new Enemy((byte) 1, (byte) 12, 1,
                                                            128, 128, 6, -i * 30, 0,
                                                            weaponLevel == 2 ? 3 : 4, 3, 0, (byte) 0, false, 10));
                                                    spriteList.insertSorted(new Enemy((byte) 1, (byte) 12, 1,
                                                            128, 128, 128 - bomberSpread2 - 6,
                                                            -i * 30, 0, weaponLevel == 2 ? 3 : 4, 3, 0, (byte) 0, false, 10));
                                                }
                                            }
                                        } else if (tick % 50 == 0 || tick % 150 == 0) {
                                            byte zipperType = 1;
                                            if (tick % 150 == 0) {
                                                zipperType = 2;
                                            }
                                            byte zipperCol = (byte) (Math.abs(random.nextInt()) % 5);
                                            for (int i = 0; i < 3; i++) {
                                                spriteList.insertSorted(new Enemy((byte) 1, zipperType, 1, 128, 128,
                                                        10 + 25 * zipperCol, -i * 20, 0,
                                                        weaponLevel == 1 ? 3 : 5, 3, 0,
                                                        (byte) (zipperCol * 5), false, 10));
                                            }
                                        }
                                    }
                                }
                                // Sprites advance and the frame is redrawn on every unpaused tick
                                // of the game screen, including the briefing, accomplishment and
                                // game-over phases.
                                spriteList.update();
                                canvas.repaint();
                                canvas.serviceRepaints();
                            } else if (canvas.screenState == 11
                                    || canvas.screenState == 31
                                    || canvas.screenState == 12
                                    || canvas.screenState == 33
                                    || canvas.screenState == 60
                                    || (canvas.screenState == 50 && score > 0)
                                    || canvas.screenState == 50
                                    || canvas.screenState == 70) {
                                canvas.repaint();
                                canvas.serviceRepaints();
                            } else if (canvas.screenState == 20) {
                                try {
                                    Thread.sleep(2000L);
                                } catch (Exception ex) {
                                }
                                canvas.midlet.destroyApp(false);
                                canvas.midlet.notifyDestroyed();
                            }
                        } else if (canvas.screenState == 90 && tick < 10100) {
                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }
                }, 0L, 83L);
            }
            // Everything below runs on every entry to screen 11, after the timer exists.
            initSound();
            String gameId = "";
            String userId = null;
            // A missing uid makes getAppProperty return null, so the equals call inside
            // loadOrCreateRecord throws and the catch retries with an empty id; the player id then
            // comes only from the record store.
            try {
                gameId = midlet.getAppProperty("gid");
                userId = midlet.getAppProperty("uid");
                loadOrCreateRecord(gameId, userId);
            } catch (Exception ex) {
                loadOrCreateRecord(gameId, "");
            }
            try {
                // The palette has to be read before any decodeSprite call, because every image
                // takes its colours from it.
                palette = readResource("/Uni.p");
                logo = Image.createImage("/MainLogo.png");
                title = decodeSprite(114, 48, 256, readResource("/BigSkyWar.d"), palette, 0, 0, 0);
                smallFont = decodeSprite(70, 35, 256, readResource("/SmallChars.d"), palette, 0, 0, 0);
                mediumFont = decodeSprite(100, 44, 256, readResource("/MediumChars.d"), palette, 0, 0, 0);
                largeFont = decodeSprite(100, 44, 256, readResource("/LargeChars.d"), palette, 0, 0, 0);
            } catch (Exception ex) {
                System.out.println("Image not found\n" + ex);
            }
            tick = 0;
            // Shows midlet.gameScreen and drops the splash canvas's image and thread so they can
            // be collected.
            midlet.display.setCurrent(midlet.gameScreen);
            sound.playTrack(0, 1);
            midlet.splashCanvas.logoImage = null;
            midlet.splashCanvas.thread = null;
            midlet.splashCanvas = null;
            System.gc();
        } else if (screenId == 12) {
            clearCommands();
            // Blanks the game screen in case a game was running; tick returns to 0 further down.
            tick = 10100;
            if (menuItems == null) {
                try {
                    logo = Image.createImage("/MainLogo2.png");
                    if (title == null) {
                        title = decodeSprite(114, 48, 256,
                                readResource("/BigSkyWar.d"), palette, 0, 0, 0);
                    }
                } catch (Exception ex) {
                    System.out.println("Image not found\n" + ex);
                }
            }
            if (menuItems != null) {
                sound.playTrack(0, 1);
            }
            menuItems = new String[]{"Start Game", "High Score", "Options", "About", "Help", "Exit"};
            tick = 0;
            fadeWidth = 0;
            addCommand(MainMidlet.selectCommand);
        } else if (screenId == 60) {
            clearCommands();
            // The ship-select highlight starts on the middle fighter.
            dialogState = 1;
            try {
                if (logo == null) {
                    logo = Image.createImage("/MainLogo2.png");
                }
                if (title == null) {
                    title = decodeSprite(114, 48, 256,
                            readResource("/BigSkyWar.d"), palette, 0, 0, 0);
                }
                // Icons are decoded once and kept for later visits: three frames of the selection
                // marker and the first sprite of each Hero<n>.d.
                if (selectIcons == null) {
                    selectIcons = new Image[3];
                    byte[] selectData = readResource("/Select.d");
                    for (int i = 0; i < 3; i++) {
                        selectIcons[i] = decodeSprite(18, 18, 256, selectData, palette, 0, 0, i);
                    }
                }
                if (heroIcons == null) {
                    heroIcons = new Image[3];
                    for (int i = 0; i < heroIcons.length; i++) {
                        byte[] heroData = readResource("/Hero" + (i + 1) + ".d");
                        heroIcons[i] = decodeSprite(18, 14, 256, heroData, palette, 0, 0, 0);
                    }
                }
            } catch (Exception ex) {
            }
            tick = 0;
            addCommand(MainMidlet.selectCommand);
            addCommand(MainMidlet.backCommand);
        } else if (screenId == 42 || screenId == 41 || screenId == 50 || screenId == 70) {
            clearCommands();
            // Only Help and About carry text; High Score and Options draw fixed labels.
            if (screenId != 50 && screenId != 70) {
                loadText(screenId);
            }
            selection = 0;
            scrollY = 0;
            try {
                if (logo == null) {
                    logo = Image.createImage("/MainLogo2.png");
                }
                if (title == null && screenId != 41) {
                    title = decodeSprite(114, 48, 256, readResource("/BigSkyWar.d"), palette, 0, 0, 0);
                }
                // Scroll arrows for the text screens: sprite 0 of LRUD.d as stored and turned 180
                // degrees.
                if (screenId != 50 && arrowImages == null) {
                    arrowImages = new Image[2];
                    byte[] arrowData = readResource("/LRUD.d");
                    arrowImages[0] = decodeSprite(6, 6, 256, arrowData, palette, 0, 0, 0);
                    arrowImages[1] = decodeSprite(6, 6, 256, arrowData, palette, 0, 2, 0);
                }
            } catch (Exception ex) {
            }
            tick = 0;
            addCommand(MainMidlet.backCommand);
            // Only the high-score screen adds the upload command.
            if (screenId == 50) {
                addCommand(MainMidlet.uploadScoreCommand);
            }
        } else if (screenId != 33) {
            if (screenId == 20) {
                clearCommands();
                try {
                    if (logo == null) {
                        logo = Image.createImage("/MainLogo2.png");
                    }
                    if (title == null) {
                        title = decodeSprite(114, 48, 256, readResource("/BigSkyWar.d"), palette, 0, 0, 0);
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            try {
                if (logo == null) {
                    logo = Image.createImage("/MainLogo2.png");
                }
            } catch (Exception ex) {
            }
            clearCommands();
            addCommand(midlet.cancelCommand);
            worker = new Thread(this);
            worker.start();
        }
        screenState = screenId;
        repaint();
        serviceRepaints();
        System.gc();
    }

    /**
     * Removes every command any screen adds, so each screen can install just its own set.
     */
    private void clearCommands() {
        removeCommand(MainMidlet.optionsCommand);
        removeCommand(MainMidlet.resumeCommand);
        removeCommand(MainMidlet.backCommand);
        removeCommand(MainMidlet.selectCommand);
        removeCommand(MainMidlet.uploadScoreCommand);
        removeCommand(midlet.cancelCommand);
    }

    /**
     * Draws one game frame in layers: scrolled background, sprites, HUD, briefing or results text,
     * fade bars, dialog, then a full blackout while tick is 10100 or more. It also drives
     * transitions: once the end-of-mission or game-over bars have closed it starts the next
     * mission or saves the score and leaves for the high-score screen.
     */
    private void drawGame() {
        drawScroll(bufferGraphics, needsClear);
        // The full redraw is one-shot; later frames only patch the incoming row.
        needsClear = false;
        spriteList.draw(bufferGraphics);
        // Score is right-aligned at x 126; energy sits beside its icon at the left and is never
        // shown below 0.
        drawText(bufferGraphics, cheatEnabled ? "Cheat Enable" : score
                + "", 126, 3, (byte) 1, (byte) 2);
        bufferGraphics.drawImage(statusIcons[2], 2, 2, 20);
        drawText(bufferGraphics, (energy >= 0 ? energy : 0) + "", 12, 3, (byte) 1, (byte) 0);
        // Speed and power icons stack in the left column, power moving up to the speed row when
        // speed is 0; both are shown divided by 5, so 23 shows as 4.
        if (speed > 0) {
            bufferGraphics.drawImage(statusIcons[0], 2, 12, 20);
            drawText(bufferGraphics, speed / 5 + "", 12, 13, (byte) 1, (byte) 0);
        }
        if (powerLevel > 0) {
            bufferGraphics.drawImage(statusIcons[1], 2, speed > 0 ? 22 : 12, 20);
            drawText(bufferGraphics, powerLevel / 5 + "", 12, speed > 0 ? 23 : 13, (byte) 1, (byte) 0);
        }
        if (!gameOver) {
            if (tick <= 50 && !fading) {
                if (tick <= 30) {
                    drawText(bufferGraphics, mission < 5 ? "Mission " + mission : "Final Mission", 64, 34, (byte) 2, (byte) 1);
                }
                for (int i = 0; i < 4; i++) {
                    if (tick >= 5 + i * 5 && tick <= 35 + i * 5) {
                        drawText(bufferGraphics, missionText[i], 64, 49 + i * 10, (byte) 1, (byte) 1);
                    }
                }
            } else if (tick > 10000 && !fading) {
                if (tick <= 10030) {
                    drawText(bufferGraphics, mission < 5 ? "Mission " + mission + " accomplished" : "All missions accomplished", 64, 34, (byte) 1, (byte) 1);
                }
                if (tick >= 10005 && tick <= 10035) {
                    drawText(bufferGraphics, "Energy: ", 14, 49, (byte) 1, (byte) 0);
                    drawText(bufferGraphics, energy + "", 114, 49, (byte) 1, (byte) 2);
                }
                if (tick >= 10010 && tick <= 10040) {
                    drawText(bufferGraphics, "Power: ", 14, 59, (byte) 1, (byte) 0);
                    drawText(bufferGraphics, powerLevel + "", 114, 59, (byte) 1, (byte) 2);
                }
                if (tick >= 10015 && tick <= 10045) {
                    drawText(bufferGraphics, "Speed: ", 14, 69, (byte) 1, (byte) 0);
                    drawText(bufferGraphics, speed + "", 114, 69, (byte) 1, (byte) 2);
                }
                if (tick >= 10020 && tick <= 10050) {
                    drawText(bufferGraphics, "Total: ", 14, 79, (byte) 1, (byte) 0);
                    drawText(bufferGraphics, cheatEnabled ? "Cheat Enable" : score + "", 114, 79, (byte) 1, (byte) 2);
                }
                if (tick > 10060) {
                    if (fadeWidth < 72) {
                        drawFade();
                        fadeWidth += 8;
                    } else if (mission >= 5 && tick < 10100) {
                        sound.playTrack(8, 1);
                        bufferGraphics.setColor(0, 0, 0);
                        bufferGraphics.fillRect(0, 0, 128, 128);
                        drawText(bufferGraphics, "The End", 64, 34, (byte) 2, (byte) 1);
                        drawText(bufferGraphics, "The enemy invasion", 64, 49, (byte) 1, (byte) 1);
                        drawText(bufferGraphics, "forces are retreating.", 64, 59, (byte) 1, (byte) 1);
                        drawText(bufferGraphics, "You have completed", 64, 69, (byte) 1, (byte) 1);
                        drawText(bufferGraphics, "all the missions.", 64, 79, (byte) 1, (byte) 1);
                    } else {
                        // For the last mission, nextMission saves the score and leaves for the
                        // high-score screen.
                        tick = 10100;
                        nextMission();
                    }
                }
            }
        } else {
            drawText(bufferGraphics, "Game Over", 64, 59, (byte) 2, (byte) 1);
            // Game over: once tick is at least 10, the bars close, the score is saved with flag 0
            // and the high-score screen follows.
            if (tick >= 10) {
                if (fadeWidth < 72) {
                    drawFade();
                    fadeWidth += 8;
                } else {
                    tick = 10100;
                    saveScore(score, 0, playerId, phoneNumber);
                    switchScreen(50);
                }
            }
        }
        // Pause fade: while fading the bars close to 72 and the scroll stops; once fading is
        // cleared they open 8 pixels per frame, and at 0 play resumes with scroll speed 1.
        if (paused) {
            drawFade();
            if (fading && fadeWidth < 72) {
                scrollSpeed = 0;
                fadeWidth += 8;
            } else if (!fading && fadeWidth > 0) {
                fadeWidth -= 8;
                if (fadeWidth <= 0) {
                    paused = false;
                    scrollSpeed = 1;
                }
            }
        }
        // Exit dialog: the ring sits behind YES (x 29) or NO (x 59), and the chosen word is drawn
        // in the medium font one pixel higher than the other.
        if (dialogState == 1) {
            drawRings(selection == 0 ? 41 : 40, selection == 0 ? 29 : 59, 68, 14);
            drawText(bufferGraphics, "Exit game?", 64, 52, (byte) 2, (byte) 1);
            drawText(bufferGraphics, "YES", 49, 64 + (selection == 0 ? 5 : 6), selection == 0 ? (byte) 2 : (byte) 1, (byte) 1);
            drawText(bufferGraphics, "NO", 79, 64 + (selection == 0 ? 6 : 5), selection == 0 ? (byte) 1 : (byte) 2, (byte) 1);
        } else if (dialogState == 2) {
            drawText(bufferGraphics, "Pause", 64, 59, (byte) 2, (byte) 1);
        }
        // Blackout while tick is 10100 or more, which covers loading between missions and screens.
        if (tick >= 10100) {
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, 128, 128);
        }
    }

    /**
     * Draws black bars fadeWidth pixels wide from both edges. While they are narrower than half
     * the screen the background under them has been overwritten, so needsClear forces a full tile
     * redraw; once closed during the end sequence (tick at least 10060) the Loading text is added.
     */
    private static void drawFade() {
        if (fadeWidth < 64) {
            needsClear = true;
        }
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, fadeWidth, 128);
        bufferGraphics.fillRect(128 - fadeWidth, 0, fadeWidth, 128);
        if (fadeWidth >= 64 && tick >= 10060) {
            drawText(bufferGraphics, "Loading", 64, 59, (byte) 2, (byte) 1);
            drawText(bufferGraphics, "Please wait ...", 64, 74, (byte) 1, (byte) 1);
        }
    }

    private void drawTitle() {
        // Anchor 17 is HCENTER | TOP, so logo and title are centred on x 64. The title screen (11)
        // only adds text blinking five ticks on and five off. The menu draws unselected items in
        // the large font every 10 pixels from y 50, then a ring 24 pixels wider than the selected
        // item's medium-font text, with that item on top.
        bufferGraphics.drawImage(logo, 64, 0, 17);
        bufferGraphics.drawImage(title, 64, 2, 17);
        if (screenState == 11) {
            if (tick % 10 < 5) {
                drawText(bufferGraphics, "Press Any Key", 64, 104, (byte) 1, (byte) 1);
            }
            return;
        }
        int menuWidth = textWidth(menuItems[menuIndex], (byte) 2) + 24;
        for (int i = 0; i < menuItems.length; i++) {
            if (i != menuIndex) {
                drawText(bufferGraphics, menuItems[i], 64, 50 + i * 10, (byte) 3, (byte) 1);
            }
        }
        drawRings(menuWidth, 64 - menuWidth / 2, 55 + menuIndex * 10 - 6, 12);
        drawText(bufferGraphics, menuItems[menuIndex], 64, 50 + menuIndex * 10, (byte) 2, (byte) 1);
    }

    // Concentric filled ellipses used as a pulsing highlight behind selected text
    private void drawRings(int width, int x, int y, int height) {
        // Draws 14 nested ellipses, each inset further on every side and lighter than the last.
        // Each step is a third of the size spread over 14 rings: width 90 gives stepW 2, and
        // height 12 gives 0, which is raised to 1. Widths under 42 give stepW 0, so only the
        // height shrinks. fxPhase 0, 1, 2, 3 maps to insets 0, 1, 2, 1, which makes the rings
        // pulse over four calls.
        int stepW = width / 3 / 14;
        int stepH;
        if ((stepH = height / 3 / 14) == 0) {
            stepH = 1;
        }
        int subRing = fxPhase;
        if (subRing > 2) {
            subRing = 4 - subRing;
        }
        for (int i = 0; i < 14; i++) {
            // Colour runs from (10, 47, 74) on the outer ring to (218, 229, 230) on the innermost,
            // ring 13.
            bufferGraphics.setColor(10 + 16 * i, 47 + 14 * i, 74 + 12 * i);
            bufferGraphics.fillArc(x + stepW * i + subRing,
                    y + stepH * i + subRing,
                    width - 2 * stepW * i - 2 * subRing,
                    height - 2 * stepH * i - 2 * subRing, 0, 360);
        }
        // The phase advances once per call, so the pulse speed follows the repaint rate.
        if (++fxPhase == 4) {
            fxPhase = 0;
        }
    }

    /**
     * High-score screen: best score, then the last score, ringed when it is nonzero and its upload
     * flag is 0. The bars left closed by the game-over sequence open 8 pixels per frame here.
     */
    private void drawHighScore() {
        bufferGraphics.drawImage(logo, 64, 0, 17);
        bufferGraphics.drawImage(title, 64, 2, 17);
        drawText(bufferGraphics, "High Score", 64, 51, (byte) 2, (byte) 1);
        drawText(bufferGraphics, "Highest Score:", 64, 65, (byte) 1, (byte) 1);
        drawText(bufferGraphics, scores[0] + "", 64, 75, (byte) 2, (byte) 1);
        if (scores[1] != 0 && scoreUploaded == 0 || scoreUploaded == 1 || scores[1] == 0) {
            if (scores[1] != 0 && scoreUploaded == 0) {
                drawRings(90, 19, 99, 12);
            }
            drawText(bufferGraphics, scores[1] + "", 64, 100, (byte) 2, (byte) 1);
        }
        drawText(bufferGraphics, "Last Score:", 64, 90, (byte) 1, (byte) 1);
        if (fadeWidth > 0) {
            fadeWidth -= 8;
        }
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, fadeWidth, 128);
        bufferGraphics.fillRect(128 - fadeWidth, 0, fadeWidth, 128);
    }

    /**
     * Ship select: the ring and the animated marker follow dialogState, 24 pixels per row, and the
     * marker steps through its three frames one per tick.
     */
    private void drawShipSelect() {
        bufferGraphics.drawImage(logo, 64, 0, 17);
        drawText(bufferGraphics, "Choose your", 64, 8, (byte) 2, (byte) 1);
        drawText(bufferGraphics, "fighter", 64, 20, (byte) 2, (byte) 1);
        drawRings(70, 38, 34 + dialogState * 24, 26);
        drawText(bufferGraphics, "Shield: Good", 45, 38, (byte) 1, (byte) 0);
        drawText(bufferGraphics, "Speed: Slow", 45, 48, (byte) 1, (byte) 0);
        drawText(bufferGraphics, "Shield: Normal", 45, 62, (byte) 1, (byte) 0);
        drawText(bufferGraphics, "Speed: Normal", 45, 72, (byte) 1, (byte) 0);
        drawText(bufferGraphics, "Shield: Poor", 45, 86, (byte) 1, (byte) 0);
        drawText(bufferGraphics, "Speed: Fast ", 45, 96, (byte) 1, (byte) 0);
        int selIdx = 2;
        if (tick % 3 < 1) {
            selIdx = 0;
        } else if (tick % 3 < 2) {
            selIdx = 1;
        }
        bufferGraphics.drawImage(selectIcons[selIdx], 20, 38 + dialogState * 24, 20);
        bufferGraphics.drawImage(heroIcons[0], 20, 40, 20);
        bufferGraphics.drawImage(heroIcons[1], 20, 64, 20);
        bufferGraphics.drawImage(heroIcons[2], 20, 88, 20);
    }

    private void drawHelp() {
        bufferGraphics.drawImage(logo, 64, 0, 17);
        drawText(bufferGraphics, screenState == 42 ? "About" : "Help", 64, 8, (byte) 2, (byte) 1);
        int maxLine;
        if ((maxLine = -scrollY / 10 + 8) > helpText.length) {
            maxLine = helpText.length;
        }
        int lineIdx = -scrollY / 10;
        while (lineIdx < maxLine) {
            if (lineIdx != 0 && helpText[lineIdx - 1].equals("")) {
                drawText(bufferGraphics, helpText[lineIdx], 64, (screenState == 42 ? 20 : 25) + 10 * lineIdx + scrollY - 1, (byte) 2, (byte) 1);
            } else {
                drawText(bufferGraphics, helpText[lineIdx], 64, (screenState == 42 ? 24 : 27) + 10 * lineIdx + scrollY, (byte) 1, (byte) 1);
            }
            lineIdx++;
        }
        if (scrollY < 0) {
            bufferGraphics.drawImage(arrowImages[0], 59, 115, 20);
        }
        if (7 - scrollY / 10 < helpText.length - 1) {
            bufferGraphics.drawImage(arrowImages[1], 64, 115, 20);
        }
    }

    /**
     * Options: two rows, each a label and its current value in the medium font; selection puts the
     * ring behind one value.
     */
    private void drawOptions() {
        if (logo != null) {
            bufferGraphics.drawImage(logo, 64, 0, 17);
        }
        bufferGraphics.drawImage(title, 64, 2, 17);
        drawText(bufferGraphics, "Options", 64, 51, (byte) 2, (byte) 1);
        if (selection == 0) {
            drawRings(100, 14, 74, 12);
        }
        drawText(bufferGraphics, "Sound", 64, 64, (byte) 1, (byte) 1);
        drawText(bufferGraphics, "Sound " + (sound.soundEnabled ? "On" : "Off"), 64, 74, (byte) 2, (byte) 1);
        if (selection == 1) {
            drawRings(120, 4, 99, 12);
        }
        drawText(bufferGraphics, "Key Config", 64, 89, (byte) 1, (byte) 1);
        drawText(bufferGraphics, "Autofire " + (autofire ? "On" : "Off"), 64, 99, (byte) 2, (byte) 1);
    }

    /**
     * Black screen with the logo. Loading (31) and Connecting show zero to three dots, cycling
     * every 12 ticks through tick % 12 / 3, with the start x computed from the full text so the
     * words stay put.
     */
    private void drawConnecting() {
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, 128, 128);
        if (logo != null) {
            bufferGraphics.drawImage(logo, 64, 0, 17);
        }
        if (screenState == 31) {
            String loadingText = "Please wait ...";
            drawText(bufferGraphics, "Loading", 64, 48, (byte) 2, (byte) 1);
            drawText(bufferGraphics, loadingText.substring(0, loadingText.length() - 3 + tick % 12 / 3), 64 - textWidth(loadingText, (byte) 1) / 2, 64, (byte) 1, (byte) 0);
        } else if (screenState == 33) {
            if (statusLine.equals("Connecting ...")) {
                drawText(bufferGraphics, statusLine.substring(0, statusLine.length() - 3 + tick % 12 / 3), 64 - textWidth(statusLine, (byte) 2) / 2, 34, (byte) 2, (byte) 0);
            } else {
                drawText(bufferGraphics, statusLine, 63, 34, (byte) 2, (byte) 1);
            }
            drawText(bufferGraphics, statusDetail, 63, 52, (byte) 2, (byte) 1);
            // Request type 2 shows no message text; its success chains straight into the upload.
            if (requestType != 2) {
                try {
                    // Word-wrap the server message at spaces
                    int msgLen = messageText.length();
                    int lineY = 0;
                    // 21 characters per line with the small font (128 / 6). Each line ends at the
                    // last space at or before that limit, and a remainder that fits is drawn
                    // whole; if no usable space is found, substring throws and the catch stops
                    // drawing the rest.
                    int maxCharsPerLine = 128 / (smallCharWidth - 1);
                    int lineSpacing = smallCharHeight + 3;
                    int breakIdx = 0;
                    int commaIdx = 0;
                    while (breakIdx < msgLen) {
                        if (breakIdx + maxCharsPerLine < msgLen) {
                            commaIdx = messageText.lastIndexOf(32, breakIdx + maxCharsPerLine);
                            drawText(bufferGraphics, messageText.substring(breakIdx, commaIdx), 63, 70 + lineY, (byte) 1, (byte) 1);
                            breakIdx = commaIdx + 1;
                            lineY += lineSpacing;
                        } else {
                            drawText(bufferGraphics, messageText.substring(breakIdx), 63, 70 + lineY, (byte) 1, (byte) 1);
                            breakIdx = msgLen;
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // Label for the cancel soft key at the bottom right.
            drawText(bufferGraphics, "Cancel", 120, 115, (byte) 1, (byte) 2);
        }
    }

    /**
     * Credits: stops both sound players on every frame and shows the title and credits text until
     * the timer closes the app.
     */
    private static void drawCredits() {
        bufferGraphics.drawImage(logo, 64, 0, 17);
        sound.stopPlayer(0);
        sound.stopPlayer(1);
        bufferGraphics.drawImage(title, 64, 2, 17);
        drawText(bufferGraphics, "Powered by", 64, 64, (byte) 2, (byte) 1);
        drawText(bufferGraphics, "Nimbus Soft Co.", 64, 79, (byte) 1, (byte) 1);
        drawText(bufferGraphics, "www.nimbussoft.example", 64, 89, (byte) 1, (byte) 1);
    }

    private void handleMenuKey(int keyCode) {
        // Title screen: any key opens the menu. Menu: up/down (or 2/8) move with wrap-around, and
        // fire, 5 or key -6 opens the item's screen in menu order: ship select, high score,
        // options, about, help, and credits for Exit. Codes -6 and -7 are not passed to
        // getGameAction.
        if (screenState == 11) {
            switchScreen(12);
            return;
        }
        int gameAction = 0;
        if (keyCode != -6 && keyCode != -7) {
            gameAction = getGameAction(keyCode);
        }
        if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
            sound.playTrack(2, 1);
            if (menuIndex == 0) {
                switchScreen(60);
                // menuIndex is reset to Start Game only when a game is chosen; the other items
                // keep the cursor for the return trip.
                menuIndex = 0;
            } else if (menuIndex == 1) {
                switchScreen(50);
            } else if (menuIndex == 2) {
                switchScreen(70);
            } else if (menuIndex == 3) {
                switchScreen(42);
            } else if (menuIndex == 4) {
                switchScreen(41);
            } else {
                switchScreen(20);
            }
        } else if (gameAction == UP || keyCode == KEY_NUM2) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = (byte) (menuItems.length - 1);
            }
        } else if (gameAction == DOWN || keyCode == KEY_NUM8) {
            menuIndex++;
            if (menuIndex > menuItems.length - 1) {
                menuIndex = 0;
            }
        }
        repaint();
        serviceRepaints();
    }

    private void handleHighScoreKey(int keyCode) {
        // High-score keys: -7 returns to the menu and -6 starts an upload. A signed-in player goes
        // straight to the network screen; otherwise a form asks for the phone number, plus a
        // password when a phone number is already stored, and the MIDlet, as command listener,
        // takes over.
        if (keyCode == -7) {
            switchScreen(12);
        } else if (keyCode == -6) {
            if (!playerId.equals("")) {
                // Signed in already: send the score.
                requestType = 3;
                switchScreen(33);
                return;
            }
            // Ask the server for a password by SMS, or sign in with it.
            requestType = phoneNumber.equals("") ? 1 : 2;
            midlet.form = new Form("Upload Score");
            midlet.userField = new TextField("Phone number", phoneNumber, 20, TextField.PHONENUMBER);
            midlet.form.append(midlet.userField);
            if (requestType == 2) {
                midlet.passwordField = new TextField("Password", "", 20, TextField.PASSWORD);
                midlet.form.append(midlet.passwordField);
            }
            midlet.form.addCommand(midlet.loginCommand);
            midlet.form.addCommand(midlet.cancelCommand);
            midlet.form.setCommandListener(midlet);
            midlet.display.setCurrent(midlet.form);
        }
    }

    private void handleOptionsKey(int keyCode) {
        // Up/down (2/8) switch between the two rows; any other key except -7 flips the selected
        // option, with sound stopping track 0 or restarting it. tick is reset so animations
        // restart.
        if (keyCode == -7) {
            switchScreen(12);
        } else {
            int gameAction;
            if ((gameAction = getGameAction(keyCode)) == UP || keyCode == KEY_NUM2
                    || gameAction == DOWN || keyCode == KEY_NUM8) {
                sound.playTrack(7, 1);
                selection = (byte) (1 - selection);
            } else if (selection == 0) {
                sound.playTrack(7, 1);
                if (sound.soundEnabled) {
                    sound.stopPlayer(0);
                    sound.soundEnabled = false;
                } else {
                    sound.soundEnabled = true;
                    sound.playTrack(0, 1);
                }
            } else if (selection == 1) {
                sound.playTrack(7, 1);
                autofire = !autofire;
            }
        }
        tick = 0;
        repaint();
        serviceRepaints();
    }

    private void handleShipSelectKey(int keyCode) {
        // -7 returns to the menu and resets the highlight, -6 or fire starts the game with the
        // highlighted fighter, and up/down move within 0..2 without wrapping.
        if (keyCode == -7) {
            dialogState = 0;
            switchScreen(12);
            return;
        }
        if (keyCode == -6) {
            switchScreen(90);
            return;
        }
        int gameAction;
        if ((gameAction = getGameAction(keyCode)) == FIRE) {
            sound.playTrack(2, 1);
            switchScreen(90);
        } else if (gameAction == UP || keyCode == KEY_NUM2) {
            if (dialogState > 0) {
                sound.playTrack(7, 1);
                dialogState--;
            }
        } else if ((gameAction == DOWN || keyCode == KEY_NUM8) && dialogState < 2) {
            sound.playTrack(7, 1);
            dialogState++;
        }
        repaint();
        serviceRepaints();
    }

    private void handleHelpKey(int keyCode) {
        if (keyCode == -7) {
            switchScreen(12);
            return;
        }
        int gameAction;
        if ((gameAction = getGameAction(keyCode)) == DOWN
                || keyCode == KEY_NUM8) {
            if (8 - scrollY / 10 < helpText.length) {
                scrollY -= 70;
            }
        } else if ((gameAction == UP || keyCode == KEY_NUM2)
                && scrollY < 0) {
            scrollY += 70;
        }
        repaint();
        serviceRepaints();
    }

    private void handleGameKey(int keyCode) {
        // In-game keys. With energy above 0, key -6 opens the exit dialog (defaulting to NO and
        // closing the bars), closes the pause dialog, or confirms the exit dialog's choice. Key -7
        // closes any dialog. Inside a dialog left/right (4/6) pick YES or NO and fire (5)
        // confirms. Otherwise, during active play, keys steer, fire, drop a bomb or toggle
        // autofire.
        if (keyCode == -6 && energy > 0) {
            if (dialogState == 0) {
                fadeWidth = 0;
                fading = true;
                selection = 1;
                dialogState = 1;
                paused = true;
                repaint();
                serviceRepaints();
                clearCommands();
                addCommand(MainMidlet.selectCommand);
                addCommand(midlet.cancelCommand);
                return;
            }
            if (dialogState == 2) {
                fading = false;
                dialogState = 0;
                clearCommands();
                addCommand(MainMidlet.optionsCommand);
                return;
            }
            // Exit dialog confirmed on YES returns to the menu; NO resumes play.
            if (selection == 0) {
                switchScreen(12);
                return;
            }
            fading = false;
            dialogState = 0;
            clearCommands();
            addCommand(MainMidlet.optionsCommand);
            return;
        }
        if (keyCode == -7) {
            if (dialogState > 0) {
                fading = false;
                dialogState = 0;
                repaint();
                serviceRepaints();
                clearCommands();
                addCommand(MainMidlet.optionsCommand);
                return;
            }
        } else if (dialogState > 0) {
            int gameAction;
            if ((gameAction = getGameAction(keyCode)) == LEFT || keyCode == KEY_NUM4) {
                sound.playTrack(7, 1);
                selection = 0;
                repaint();
                serviceRepaints();
                return;
            }
            if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                sound.playTrack(7, 1);
                selection = 1;
                repaint();
                serviceRepaints();
                return;
            }
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                sound.playTrack(2, 1);
                if (selection == 0) {
                    switchScreen(12);
                    return;
                } else {
                    fading = false;
                    dialogState = 0;
                    clearCommands();
                    addCommand(MainMidlet.optionsCommand);
                    return;
                }
            }
        } else if (!gameOver && dialogState == 0 && tick >= 60 && tick < 10000 && energy > 0) {
            int gameAction;
            // Left and right set frame 1 or 2 only when the player shows frame 0 and record the
            // choice in savedFrame; up and down return a side frame to 0.
            if ((gameAction = getGameAction(keyCode)) == FIRE || keyCode == KEY_NUM5) {
                fireHeld = true;
            } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
                player.moveDirection = 1;
                if (player.frame == 0) {
                    player.frame = 1;
                }
                player.savedFrame = 1;
            } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                player.moveDirection = 2;
                if (player.frame == 0) {
                    player.frame = 2;
                }
                player.savedFrame = 2;
            } else if (gameAction == UP || keyCode == KEY_NUM2) {
                player.moveDirection = 3;
                if (player.frame == 1 || player.frame == 2) {
                    player.frame = 0;
                }
            } else if (gameAction == DOWN || keyCode == KEY_NUM8) {
                player.moveDirection = 4;
                if (player.frame == 1 || player.frame == 2) {
                    player.frame = 0;
                }
            } else if (keyCode == KEY_NUM1 && energy > 25 && bomb.hidden) {
                sound.playTrack(5, 2);
                bombPending = true;
                energy -= 25;
            } else if (keyCode == KEY_NUM3) {
                autofire = !autofire;
            }
            // Key sequence #, *, 0 grants extra energy and enables cheat mode
            if (cheatStep == 0 && keyCode == KEY_POUND) {
                cheatStep = 1;
            } else if (cheatStep == 1 && keyCode == KEY_STAR) {
                cheatStep = 2;
            } else if (cheatStep == 2 && keyCode == KEY_NUM0) {
                energy += 100;
                cheatStep = 0;
                cheatEnabled = true;
                // Energy from the cheat is capped at 999.
                if (energy > 999) {
                    energy = 999;
                    return;
                }
            } else {
                // This check runs after the control keys, so #, * and 0 must come in a row; any
                // other key, including movement, resets the sequence.
                cheatStep = 0;
            }
        }
    }

    private void handleGameKeyRelease(int keyCode) {
        // Any key release during play stops the player moving and resets its frame and offsets;
        // only the fire key clears fireHeld.
        int gameAction = getGameAction(keyCode);
        if (!gameOver && dialogState == 0
                && tick >= 0) {
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                fireHeld = false;
            }
            player.frame = 0;
            player.moveDirection = 0;
            player.offsetX = 0;
            player.offsetY = 0;
        }
    }

    /**
     * Network worker for screen 33. It builds a form-encoded body for requestType, POSTs it to the
     * url property and reads a reply of a numeric code optionally followed by '|' and a message.
     * Code 0 reports failure and codes above 100 a rank over 100; otherwise type 1 confirms the
     * SMS, type 2 takes the message as playerId and type 3 shows the rank. Whenever worker no
     * longer points at this thread it returns without touching screens, which is how Cancel works.
     */
    public final void run() {
        statusLine = "Connecting ...";
        statusDetail = "";
        messageText = "";
        repaint();
        requestFailed = false;
        Thread currentThread = Thread.currentThread();
        String serverUrl = "";
        String requestBody = "";
        try {
            serverUrl = midlet.getAppProperty("url");
            if (requestType == 1) {
                requestBody = "pn=" + phoneNumber;
            } else if (requestType == 2) {
                requestBody = "pn=" + phoneNumber + "&pw=" + password + "&gid=" + midlet.getAppProperty("gid");
            } else {
                // Upload body: platform name, player id, game id, session key, last score and
                // sendFlag.
                requestBody = "pm=" + System.getProperty("microedition.platform") + "&uid=" + playerId + "&gid=" + midlet.getAppProperty("gid") + "&vc=" + sessionKey + "&sc=" + scores[1] + "&f=" + sendFlag;
            }
        } catch (Exception ex) {
            // Any failure while building the body, such as a property lookup, is shown as an
            // authentication failure with the email property as the message.
            statusLine = "Authentication";
            statusDetail = "Failed!!!";
            try {
                messageText = midlet.getAppProperty("email");
            } catch (Exception ex2) {
            }
            repaint();
            requestFailed = true;
        }
        if (!requestFailed) {
            HttpConnection httpConn = null;
            OutputStream outStream = null;
            InputStream inStream = null;
            try {
                int responseCode;
                try {
                    // Opened from the url property; the request is a POST with a form-encoded
                    // content type.
                    httpConn = (HttpConnection) Connector.open(serverUrl);
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
                    httpConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                    httpConn.setRequestProperty("Content-Language", "en-US");
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Cancellation checks follow each step that can block; returning from here
                    // still runs the outer finally, which closes the connection.
                    if (currentThread != worker) {
                        return;
                    }
                    try {
                        outStream = httpConn.openOutputStream();
                        if (currentThread != worker) {
                            return;
                        }
                        if (requestBody != null) {
                            outStream.write(requestBody.getBytes());
                        }
                    } catch (IOException ex) {
                        // Write errors become a plain IOException that the outer catch reports as
                        // a connection error.
                        throw new IOException("Connection error.");
                    } finally {
                        try {
                            if (outStream != null) {
                                outStream.close();
                            }
                            outStream = null;
                        } catch (IOException ex2) {
                            outStream = null;
                        }
                    }
                    if (currentThread != worker) {
                        return;
                    }
                    // Only HTTP 200 is read; any other status is a connection error.
                    if ((responseCode = httpConn.getResponseCode()) == 200) {
                        statusLine = "Retrieving data...";
                        repaint();
                        inStream = httpConn.openInputStream();
                        if (currentThread != worker) {
                            return;
                        }
                        if (inStream != null) {
                            try {
                                StringBuffer responseBuffer = new StringBuffer();
                                int byteRead;
                                while ((byteRead = inStream.read()) != -1) {
                                    responseBuffer.append((char) byteRead);
                                }
                                if (requestType == 3) {
                                    // sendFlag is cleared once any reply body to an upload has
                                    // been read.
                                    sendFlag = 0;
                                }
                                // Response format: "<code>" or "<code>|<message>"
                                String parsedResponse = responseBuffer.toString();
                                try {
                                    int separatorIdx;
                                    // Without '|' the whole body is the code; with one, the text
                                    // after it becomes messageText.
                                    if ((separatorIdx = parsedResponse.indexOf('|')) != -1) {
                                        parsedResponse = responseBuffer.toString()
                                                .substring(0, separatorIdx);
                                        messageText = responseBuffer.toString()
                                                .substring(separatorIdx + 1);
                                    }
                                } catch (Exception ex) {
                                    System.out.println("Data passing error!!!");
                                }
                                int resultCode;
                                // A body that is not a number makes parseInt throw, which the
                                // catch below reports as a retrieval failure.
                                if ((resultCode = Integer.parseInt(parsedResponse)) == 0) {
                                    phoneNumber = "";
                                    password = "";
                                    if (requestType == 1) {
                                        statusLine = "Invalid phone";
                                        statusDetail = "number!!!";
                                    } else {
                                        statusLine = "Authentication";
                                        statusDetail = "Failed!!!";
                                    }
                                    try {
                                        messageText = midlet.getAppProperty("email");
                                    } catch (Exception ex2) {
                                    }
                                    requestFailed = true;
                                } else if (resultCode > 100) {
                                    statusLine = "Ranking:";
                                    statusDetail = "over 100";
                                } else if (requestType == 1) {
                                    statusLine = "Successfully";
                                    statusDetail = "send.";
                                    messageText = "You will receive a password via SMS shortly.  Once you get your password, try uploading your score again.";
                                } else if (requestType == 2) {
                                    statusLine = "Verified";
                                    statusDetail = "Please wait...";
                                    playerId = messageText;
                                } else if (requestType == 3) {
                                    statusLine = "Ranking";
                                    statusDetail = parsedResponse;
                                }
                                // The last score is persisted with flag 1 only for an upload
                                // answered with a nonzero code, and with 0 otherwise; the current
                                // playerId and phoneNumber go into the record too, so a sign-in is
                                // remembered.
                                saveScore(scores[1], requestType == 3 && resultCode != 0 ? 1 : 0, playerId, phoneNumber);
                            } catch (Exception ex) {
                                statusLine = "Failed to retrive";
                                statusDetail = "data!!!";
                                try {
                                    messageText = midlet.getAppProperty("email");
                                } catch (Exception ex2) {
                                }
                                requestFailed = true;
                            }
                            repaint();
                        } else {
                            statusLine = "Connection";
                            statusDetail = "Error!!!";
                            try {
                                messageText = midlet.getAppProperty("email");
                            } catch (Exception ex) {
                            }
                            requestFailed = true;
                        }
                    } else {
                        statusLine = "Connection";
                        statusDetail = "Error!!!";
                        try {
                            messageText = midlet.getAppProperty("email");
                        } catch (Exception ex) {
                        }
                        requestFailed = true;
                    }
                } catch (Exception ex) {
                    statusLine = "Connection";
                    statusDetail = "Error!!!";
                    try {
                        messageText = midlet.getAppProperty("email");
                    } catch (Exception ex2) {
                    }
                    requestFailed = true;
                }
            } finally {
                try {
                    if (httpConn != null) {
                        httpConn.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (Exception ex) {
                }
            }
            repaint();
        }
        if (currentThread != worker) {
            return;
        }
        // A failed password request or sign-in wipes phone number and password in memory and in
        // the record, so the next upload attempt starts from the phone-number form.
        if (requestFailed && requestType < 3) {
            phoneNumber = "";
            password = "";
            saveScore(scores[1], 0, playerId, phoneNumber);
        }
        // The status stays on screen 3 s normally, 5 s after a failed type 1 or 2, and not at all
        // after a successful sign-in.
        int waitMs = 3000;
        if (requestType == 1 && requestFailed) {
            waitMs = 5000;
        } else if (requestType == 2) {
            if (requestFailed) {
                waitMs = 5000;
            } else {
                waitMs = 0;
            }
        }
        try {
            Thread.sleep(waitMs);
        } catch (Exception ex) {
        }
        // A successful sign-in becomes an upload on a fresh worker; every other outcome returns to
        // the high-score screen.
        if (currentThread == worker) {
            if (requestType == 2 && !requestFailed) {
                requestType = 3;
                worker = new Thread(this);
                worker.start();
            } else {
                switchScreen(50);
            }
            System.gc();
        }
    }

    /**
     * Prepares the background scroller. For vertical scrolling (direction 2) with 16x16 tiles,
     * tilesPerRow = 8 and tileRows = 9, one more than fits so a row can slide in. rowCount is the
     * map length / 8, and tailOffset = length - 72 makes the last nine map rows the first window.
     * The map length must be a multiple of tilesPerRow and hold at least tileRows rows.
     */
    private void setupScroll(byte[] tileMap, byte[] overlayMap, byte scrollSpd,
            boolean loop, byte direction) {
        scrollData = tileMap;
        scrollAlt = overlayMap;
        scrollSpeed = scrollSpd;
        tileWidth = mapTiles[0].getWidth();
        tileHeight = mapTiles[0].getHeight();
        scrollDirection = direction;
        if (scrollDirection == 2) {
            tilesPerRow = 128 / tileWidth + (128 % tileWidth > 0 ? 1 : 0);
            tileRows = 128 / tileHeight + 1 + (128 % tileHeight > 0 ? 1 : 0);
        } else {
            tilesPerRow = 128 / tileHeight + (128 % tileHeight > 0 ? 1 : 0);
            tileRows = 128 / tileWidth + 1 + (128 % tileWidth > 0 ? 1 : 0);
        }
        scrollStep = tilesPerRow;
        rowCount = scrollData.length / tilesPerRow;
        tailOffset = scrollData.length - tilesPerRow * tileRows;
        scrollRow = 0;
        scrollPixel = 0;
        scrollReady = true;
        scrollPaused = false;
        scrollLoop = loop;
        // The scroll image is allocated once and reused by later missions.
        if (scrollGraphics == null) {
            scrollImage = Image.createImage(128, 128);
            scrollGraphics = scrollImage.getGraphics();
        }
    }

    private void drawScroll(Graphics targetGraphics, boolean redrawAll) {
        // Scrolls by reuse: last frame's background image is drawn onto the buffer shifted by
        // scrollSpeed (down for vertical, left for horizontal), covering last frame's sprites;
        // that shifted picture is copied back into scrollImage; then only the incoming row 0 is
        // drawn, unless redrawAll paints every row. The patched image goes to the target and
        // advanceScroll moves on. The copy-back reads bufferImage, so targetGraphics must be
        // bufferGraphics.
        if (scrollDirection == 2) {
            targetGraphics.drawImage(scrollImage, 0,
                    scrollPaused ? 0 : scrollSpeed, 20);
        } else {
            targetGraphics.drawImage(scrollImage,
                    scrollPaused ? 0 : -scrollSpeed, 0, 20);
        }
        scrollGraphics.setClip(0, 0, 128, 128);
        scrollGraphics.drawImage(bufferImage, 0, 0, 20);
        int tileIndex = tailOffset;
        for (int row = 0; row < tileRows; row++) {
            for (int col = 0; col < tilesPerRow; col++) {
                if (redrawAll || row <= 0) {
                    byte tileId = scrollData[tileIndex];
                    int destX = col * tileWidth;
                    // Example: with 16-pixel tiles and scrollPixel 5, row 0 is drawn at y -11, so
                    // its bottom 5 pixels show, and row 1 sits at y 5.
                    int destY = (row - 1) * tileHeight + scrollPixel;
                    if (scrollDirection != 2) {
                        // Horizontal layout: rows run right to left, and row 0 enters from the
                        // right edge at x (tileRows - 1) * tileWidth - scrollPixel.
                        destX = (tileRows - 1) * tileWidth - row * tileWidth
                                - scrollPixel;
                        destY = col * tileHeight;
                    }
                    scrollGraphics.drawImage(mapTiles[tileId], destX, destY, 20);
                    tileIndex++;
                }
            }
        }
        targetGraphics.drawImage(scrollImage, 0, 0, 20);
        advanceScroll();
    }

    private void advanceScroll() {
        // Once the incoming row has fully entered, the map is rotated one row: its last row moves
        // to the front and every other row moves one place back, so the window at tailOffset now
        // starts one row earlier in the map and the map repeats endlessly. With scrollAlt both
        // maps form one ring: the front row comes from scrollAlt's end, and scrollData's last row
        // goes to scrollAlt's front.
        if (scrollPixel >= tileHeight) {
            scrollPixel = 0;
            scrollRow++;
            // Rotate the tile map by one row
            byte[] newMap = new byte[scrollData.length];
            int altOffset = (rowCount - 1) * scrollStep;
            if (scrollAlt != null) {
                System.arraycopy(scrollAlt, altOffset, newMap, 0, scrollStep);
                System.arraycopy(scrollAlt, 0, scrollAlt, scrollStep, altOffset);
                System.arraycopy(scrollData, altOffset, scrollAlt, 0, scrollStep);
            } else {
                System.arraycopy(scrollData, altOffset, newMap, 0, scrollStep);
            }
            System.arraycopy(scrollData, 0, newMap, scrollStep, altOffset);
            // With scrollLoop, scrolling stops after rowCount - tileRows rows, when the window
            // shows the map's first tileRows rows.
            if (scrollLoop && scrollReady && scrollRow == rowCount - tileRows) {
                scrollPaused = true;
            }
            if (scrollRow == rowCount) {
                scrollRow = 0;
                scrollReady = true;
            }
            scrollData = newMap;
        }
        if (!scrollPaused) {
            // scrollPixel advances only while not stopped; at speed 1 with 16-pixel tiles a row
            // takes 16 frames.
            scrollPixel += scrollSpeed;
        }
    }

    private void loadOrCreateRecord(String gameId, String userId) {
        // Reads scores and account data from the first record of the store named from gameId plus
        // a fixed suffix. Layout: best int, last int, upload-flag short, then session key, player
        // id, phone number and password as UTF strings. A non-empty userId only survives when
        // there is no record, because a stored record overwrites playerId. On any failure, such as
        // an empty store where nextRecordId throws, a fresh record is written with a new
        // time-based session key.
        storeName = gameId;
        if (!userId.equals("")) {
            playerId = userId;
        }
        RecordStore recordStore = null;
        RecordEnumeration recordEnum = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName + "1943SkyWar", true);
            recordEnum = recordStore.enumerateRecords(null, null, true);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(recordStore.getRecord(recordEnum
                    .nextRecordId()));
            DataInputStream dataIn = new DataInputStream(byteIn);
            scores[0] = dataIn.readInt();
            scores[1] = dataIn.readInt();
            scoreUploaded = dataIn.readShort();
            sessionKey = dataIn.readUTF();
            playerId = dataIn.readUTF();
            phoneNumber = dataIn.readUTF();
            password = dataIn.readUTF();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                dataOut.writeInt(scores[0]);
                dataOut.writeInt(scores[1]);
                dataOut.writeShort(0);
                sessionKey = new Date().getTime() + "";
                dataOut.writeUTF(sessionKey);
                dataOut.writeUTF(playerId);
                dataOut.writeUTF(phoneNumber);
                dataOut.writeUTF(password);
                dataOut.flush();
                dataOut.close();
                byte[] recordData = byteOut.toByteArray();
                recordStore.addRecord(recordData, 0, recordData.length);
            } catch (Exception ex2) {
            }
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    private void saveScore(int scoreValue, int flag, String userId,
            String phone) {
        // Stores a finished or uploaded score: the best rises only if beaten (best 500 and a new
        // 300 keep 500 and make the last 300), the upload flag and account fields are replaced,
        // and the whole layout read by loadOrCreateRecord is written over record id 1. Errors are
        // ignored, leaving the fields updated in memory only.
        if (scoreValue > scores[0]) {
            scores[0] = scoreValue;
        }
        scores[1] = scoreValue;
        scoreUploaded = (short) flag;
        playerId = userId;
        phoneNumber = phone;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName + "1943SkyWar", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(scores[0]);
            dataOut.writeInt(scores[1]);
            dataOut.writeShort(scoreUploaded);
            dataOut.writeUTF(sessionKey);
            dataOut.writeUTF(playerId);
            dataOut.writeUTF(phoneNumber);
            dataOut.writeUTF(password);
            dataOut.flush();
            dataOut.close();
            byte[] recordData = byteOut.toByteArray();
            recordStore.setRecord(1, recordData, 0, recordData.length);
        } catch (Exception ex) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    private static int textWidth(String text, byte fontSize) {
        // Sum of per-character advance widths for a font size; used for centring and ring widths.
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            totalWidth += charWidth(text.charAt(i), fontSize);
        }
        return totalWidth;
    }

    // Draws text from a bitmap font sheet of 10 glyphs per row; alignment 0 = left, 1 = centre, 2 = right
    private static void drawText(Graphics gfx, String text, int x, int y,
            byte fontSize, byte alignment) {
        // A first pass sums advance widths to find the start: centring "AB" in the medium font (8
        // pixels each) at x 64 starts at 56, and right alignment first moves x one pixel left.
        // Each glyph is clipped to one font cell and the whole sheet is drawn offset so that its
        // cell lands at (x, y): in the small font 'C' (index 2, row 0) places the sheet at x - 14.
        // Any size other than 1 or 2 uses the large sheet.
        if (alignment == 2) {
            x--;
        }
        int startX = x;
        int clipX = 0;
        int endX = 0;
        int textLen = text.length();
        for (int i = 0; i < textLen; i++) {
            x += charWidth(text.charAt(i), fontSize);
        }
        if (alignment == 0) {
            clipX = startX;
        } else if (alignment == 1) {
            clipX = startX - (x - startX) / 2;
        } else {
            clipX = startX - (x - startX);
        }
        x = clipX;
        for (int i = 0; i < textLen; i++) {
            int crIdx = charIndex(text.charAt(i), fontSize);
            int cw = charWidth(text.charAt(i), fontSize);
            int rowIdx = crIdx / 10;
            if (fontSize == 1) {
                gfx.setClip(x, y, smallCharWidth, smallCharHeight);
                gfx.drawImage(smallFont, x - (crIdx - 10 * rowIdx) *
                        smallCharWidth, y - smallCharHeight * rowIdx, 20);
            } else if (fontSize == 2) {
                gfx.setClip(x, y, mediumCharWidth, mediumCharHeight);
                gfx.drawImage(mediumFont, x - (crIdx - 10 * rowIdx) *
                        mediumCharWidth, y - mediumCharHeight * rowIdx, 20);
            } else {
                gfx.setClip(x, y, largeCharWidth, largeCharHeight);
                gfx.drawImage(largeFont, x - (crIdx - 10 * rowIdx) *
                        largeCharWidth, y - largeCharHeight * rowIdx, 20);
            }
            x += cw;
        }
        // Clip returns to the full screen so later drawing is not cut to the last glyph.
        gfx.setClip(0, 0, 128, 128);
    }

    private static int charWidth(char ch, byte fontSize) {
        // Advance width in pixels. The small font has its own table with a default of 5; medium
        // and large share another with a default of 8, e.g. 'M' 10, 'I' 4 and the double quote 3.
        int result = 8;
        if (fontSize == 1) {
            if ("MmWw/Tt*#@".indexOf(ch) != -1) {
                result = 6;
            } else if (":.!\"".indexOf(ch) != -1) {
                result = 2;
            } else if ("IiJj1 ".indexOf(ch) != -1) {
                result = 4;
            } else if ("(),".indexOf(ch) != -1) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (("\"".indexOf(ch) != -1)) {
            result = 3;
        } else if (("Ii.!,".indexOf(ch) != -1)) {
            result = 4;
        } else if (("1()".indexOf(ch) != -1)) {
            result = 5;
        } else if (("JjLl=-".indexOf(ch) != -1)) {
            result = 6;
        } else if (("#*".indexOf(ch) != -1)) {
            result = 7;
        } else if (("Xx".indexOf(ch) != -1)) {
            result = 9;
        } else if (("MmWw".indexOf(ch) != -1)) {
            result = 10;
        }
        return result;
    }

    private static int charIndex(char ch, byte fontSize) {
        // Cell index in the font sheet: letters A..Z in either case map to 0..25, digits 1..9 to
        // 26..34, and '0' and punctuation from 35 in the order of the lookup string, whose second
        // and third entries differ between the small font and the others.
        if (ch >= 65 && ch <= 90) {
            return ch - 65;
        }
        if (ch >= 97 && ch <= 122) {
            return ch - 97;
        }
        if (ch >= 49 && ch <= 57) {
            return (ch - 49) + 26;
        }
        if (fontSize == 1) {
            return "0:-()./&\"@!,?#* ".indexOf(ch) + 35;
        }
        return "0.?()./&\"@!,?#* ".indexOf(ch) + 35;
    }

    // Builds an indexed-colour PNG in memory (PLTE, optional tRNS, stored-deflate IDAT)
    // from raw 8-bit sprite data, optionally rotated or mirrored.
    private static Image buildSpritePng(int width, int height, int colorCount,
            byte[] spriteData, byte[] paletteData, int alphaCount,
            int rotation, int spriteIndex) {
        // The table is built once, on the first image, for the reflected CRC-32 that PNG chunk
        // checksums use.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int cv = n;
                int k = 8;
                while (--k >= 0) {
                    if ((cv & 0x1) != 0) {
                        cv = 0xEDB88320 ^ cv >>> 1;
                    } else {
                        cv >>>= 1;
                    }
                }
                crcTable[n] = cv;
            }
        }
        // Sprites are stored back to back, width * height bytes each and one palette index per
        // pixel, so sprite 3 of a 16x16 sheet starts at byte 768; the offset uses the unswapped
        // size.
        int dataOffset = width * height * spriteIndex;
        // Odd rotations (the quarter turns and the two transposes) swap the output width and
        // height.
        if (rotation % 2 == 1) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // Upper bound for the file: palette bytes, one filter byte plus width pixels per row, 80
        // bytes of fixed structure, and the transparency chunk when alphaCount is not negative.
        pngSize = colorCount * 3 + (width + 1) * height + 80;
        if (alphaCount > -1) {
            pngSize += 13 + alphaCount;
        }
        pngBuffer = new byte[pngSize];
        for (int i = 0; i < pngHeader.length; i++) {
            pngBuffer[i] = pngHeader[i];
        }
        // Width and height go big-endian into their placeholders in the copied header.
        pngBuffer[16] = (byte) ((width & 0xFF000000) >> 24);
        pngBuffer[17] = (byte) ((width & 0xFF0000) >> 16);
        pngBuffer[18] = (byte) ((width & 0xFF00) >> 8);
        pngBuffer[19] = (byte) (width & 0xFF);
        pngBuffer[20] = (byte) ((height & 0xFF000000) >> 24);
        pngBuffer[21] = (byte) ((height & 0xFF0000) >> 16);
        pngBuffer[22] = (byte) ((height & 0xFF00) >> 8);
        pngBuffer[23] = (byte) (height & 0xFF);
        // The header CRC covers the chunk type and its 13 data bytes, offsets 12..28.
        outPos = 29;
        writeInt32(crc32(pngBuffer, 12, 17));
        // Palette chunk: length colorCount * 3, then the type and the RGB bytes from the start of
        // paletteData; chunkStart marks the type so the CRC covers type and data but not the
        // length.
        writeInt32(colorCount * 3);
        chunkStart = outPos;
        writeInt32(1347179589L);
        for (int i = 0; i < colorCount * 3; i++) {
            pngBuffer[outPos++] = paletteData[0 + i];
        }
        writeInt32(crc32(pngBuffer, chunkStart, outPos - chunkStart));
        // Transparency chunk with alphaCount + 1 entries: indices below alphaCount get 255 and
        // index alphaCount gets 0, so with alphaCount 0 palette index 0 is the transparent colour;
        // higher indices have no entry and stay opaque under the PNG rules.
        if (alphaCount > -1) {
            writeInt32(alphaCount + 1);
            chunkStart = outPos;
            writeInt32(1951551059L);
            for (int i = 0; i < alphaCount; i++) {
                pngBuffer[outPos++] = -1;
            }
            pngBuffer[outPos++] = 0;
            writeInt32(crc32(pngBuffer, chunkStart, outPos - chunkStart));
        }
        // Pixel data as one uncompressed deflate block in zlib framing. Chunk length is data + 11:
        // 2 header bytes, a final-block byte, the 16-bit length and its complement, and the 4-byte
        // Adler checksum. The 16-bit length limits (width + 1) * height to 65535; a 16x16 tile
        // needs 272.
        int scanlineLen = (width + 1) * height;
        writeInt32(scanlineLen + 11);
        chunkStart = outPos;
        writeInt32(1229209940L);
        pngBuffer[outPos++] = 120;
        pngBuffer[outPos++] = (byte) 218;
        pngBuffer[outPos++] = 1;
        // The block length is written low byte first, as deflate requires, unlike the big-endian
        // PNG fields.
        pngBuffer[outPos++] = (byte) (scanlineLen & 255);
        pngBuffer[outPos++] = (byte) (scanlineLen >>> 8 & 255);
        // Each of these two bytes is the complement of the byte two places before it, giving the
        // length's one's complement.
        pngBuffer[outPos] = (byte) (~pngBuffer[outPos - 2]);
        outPos++;
        pngBuffer[outPos] = (byte) (~pngBuffer[outPos - 2]);
        outPos++;
        int pixelStart = outPos;
        // Rotation selects how source pixels are read; below, src(r, c) is row r, column c of the
        // unswapped sprite, with h and w its original height and width.
        switch (rotation) {
            case 0: {
                int pixelIdx = dataOffset;
                for (int y = 0; y < height; y++) {
                    // Every scanline begins with filter type 0, meaning its bytes are stored
                    // unfiltered.
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pixelIdx++];
                    }
                }
                break;
            }
            case 1: {
                // Case 1, 90 degrees clockwise: out(y, x) = src(h - 1 - x, y), so output row y is
                // source column y read bottom to top.
                int pixelIdx = (width - 1) * height + dataOffset;
                for (int y = 0; y < height; y++) {
                    int pos = pixelIdx + y;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos];
                        pos -= height;
                    }
                }
                break;
            }
            case 2: {
                // Case 2, 180 degrees: out(y, x) = src(h - 1 - y, w - 1 - x).
                for (int y = 0; y < height; y++) {
                    int pos = (height - y) * width - 1 + dataOffset;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos--];
                    }
                }
                break;
            }
            case 3: {
                // Case 3, 90 degrees anticlockwise: out(y, x) = src(x, w - 1 - y), reading source
                // column w - 1 - y top to bottom.
                int pixelIdx = height - 1 + dataOffset;
                for (int y = 0; y < height; y++) {
                    int pos = pixelIdx - y;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos];
                        pos += height;
                    }
                }
                break;
            }
            case 4: {
                // Case 4, left-right mirror: each row is copied in reverse.
                for (int y = 0; y < height; y++) {
                    int pos = (y + 1) * width - 1 + dataOffset;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos--];
                    }
                }
                break;
            }
            case 5: {
                // Case 5, transpose across the anti-diagonal: out(y, x) = src(h - 1 - x, w - 1 -
                // y).
                int pixelIdx = width * height - 1 + dataOffset;
                for (int y = 0; y < height; y++) {
                    int pos = pixelIdx - y;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos];
                        pos -= height;
                    }
                }
                break;
            }
            case 6: {
                // Case 6, top-bottom flip: rows are copied in reverse order.
                for (int y = 0; y < height; y++) {
                    int pos = (height - y - 1) * width + dataOffset;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos++];
                    }
                }
                break;
            }
            case 7: {
                // Case 7, transpose across the main diagonal: out(y, x) = src(x, y).
                int pixelIdx = dataOffset;
                for (int y = 0; y < height; y++) {
                    int pos = pixelIdx + y;
                    pngBuffer[outPos++] = 0;
                    for (int x = 0; x < width; x++) {
                        pngBuffer[outPos++] = spriteData[pos];
                        pos += height;
                    }
                }
                break;
            }
        }
        // Adler-32 checksum of the uncompressed scanlines
        int lo = 1;
        // Both sums are reduced modulo 65521 at every byte, including the filter bytes, so they
        // stay small and never overflow.
        int hi = 0;
        for (int i = 0; i < scanlineLen; i++) {
            int sum;
            hi += sum = lo + (pngBuffer[pixelStart + i] & 0xFF);
            lo = sum % 65521;
            hi %= 65521;
        }
        // Adler-32 is written high sum first, then the data chunk's CRC over its type through the
        // checksum.
        writeInt32(hi << 16 | lo);
        writeInt32(crc32(pngBuffer, chunkStart, outPos - chunkStart));
        // The 12-byte closing chunk completes the file.
        for (int i = 0; i < 12; i++) {
            pngBuffer[outPos++] = pngTrailer[i];
        }
        // Only the first outPos bytes are decoded, so slack left by the pngSize estimate is
        // ignored; the buffer reference is dropped afterwards.
        Image result = Image.createImage(pngBuffer, 0, outPos);
        pngBuffer = null;
        return result;
    }

    private static void writeInt32(long val) {
        // Writes val as four big-endian bytes at outPos and advances it; a long parameter lets CRC
        // values above 2^31 pass as unsigned.
        pngBuffer[outPos++] = (byte) (val >>> 24 & 0xFF);
        pngBuffer[outPos++] = (byte) (val >>> 16 & 0xFF);
        pngBuffer[outPos++] = (byte) (val >>> 8 & 0xFF);
        pngBuffer[outPos++] = (byte) (val & 0xFF);
    }

    private static long crc32(byte[] data, int offset, int length) {
        // Table-driven CRC-32: starts from all ones, folds in each byte through the table, and
        // returns the inverted result as an unsigned 32-bit value in a long.
        int val = -1;
        while (--length >= 0) {
            val = crcTable[(val ^ data[offset++]) & 0xFF] ^ val >>> 8;
        }
        return ~val & 0xFFFFFFFFL;
    }
}
