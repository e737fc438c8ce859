/*
 * Calls game methods directly against a mission that is started once and then paused. Each test
 * sets the static fields it reads. It covers scoreKill's score and reward by kind, overlapIndex on
 * cell arrays, shot and bomb damage through a separate EntityList, enemy fire, the hero's hit
 * blink and loadMapData.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the play jobs rest on: rewards, overlaps, hits on cells, the map data. */
public class RulesTest {

    @BeforeClass
    public static void startPaused() throws Exception {
        Emulator.start(null);
        Emulator.play();
        // paused is set on the game object, while tick, score and mission are static fields set on
        // its class.
        Emulator.set(Emulator.game, "paused", true);
    }

    @Test
    public void scoreKillScoresByKindAndMission() throws Exception {
        Class game = Emulator.game.getClass();
        // At mission 2 a base kill scores 10 + 2 * 2 = 14; the other kinds score 5, 10 or 50 times
        // that: 70, 140 and 700.
        Emulator.set(game, "mission", (byte) 2);
        // kind, variant, score, reward
        int[][] cases = {{1, 1, 14, 1}, {2, 3, 14, 1}, {6, 1, 14, 1}, {3, 2, 70, 5}, {7, 0, 70, 1},
            {4, 1, 140, 4}, {9, 1, 140, 4}, {11, 1, 140, 4}, {5, 1, 700, 10}, {8, 1, 700, 10}, {10, 1, 700, 10}};
        for (int[] c : cases) {
            Emulator.set(game, "score", 0);
            // scoreKill is static on EntityList: it adds to the static score and returns the
            // reward, compared here as a boxed Integer.
            Object reward = Emulator.call(Emulator.gameClass("EntityList"), "scoreKill", c[0], c[1]);
            assertEquals("kind " + c[0], c[2], Emulator.statInt("score"));
            assertEquals("kind " + c[0], c[3], reward);
        }
    }

    @Test
    public void overlapIndexFindsFirstLiveOverlappingCell() throws Exception {
        Object sprite = Emulator.make("Sprite");
        Emulator.set(sprite, "x", 10);
        Emulator.set(sprite, "y", 10);
        Emulator.set(sprite, "width", 10);
        Emulator.set(sprite, "height", 10);
        // A cell is x, y, width, height and a live value at index 4; the sprite covers 10 to 20 on
        // both axes. Cell 0 is far off and cell 1 is dead. Cells 2 and 3 only touch the edges at
        // 20, so cell 4 (5 to 11) is the first hit, then cell 5 (15 to 24).
        int[][] cells = {{50, 50, 5, 5, 1}, {12, 12, 4, 4, 0}, {20, 10, 5, 5, 1}, {10, 20, 5, 5, 1},
            {5, 5, 6, 6, 1}, {15, 15, 9, 9, 1}};
        assertEquals(4, Emulator.call(sprite, "overlapIndex", (Object) cells));
        cells[4][4] = 0;
        assertEquals(5, Emulator.call(sprite, "overlapIndex", (Object) cells));
        cells[5][4] = 0;
        assertEquals(-1, Emulator.call(sprite, "overlapIndex", (Object) cells));
        Emulator.set(sprite, "cells", new int[][]{{10, 10, 10, 10, 1}});
        // A sprite does not collide with itself: overlapWith gives -1 even though its own cell
        // covers it.
        assertEquals(-1, Emulator.call(sprite, "overlapWith", sprite));
    }

    @Test
    public void shotsAndBombHitCells() throws Exception {
        Class game = Emulator.game.getClass();
        Emulator.set(game, "tick", 100);
        Emulator.set(game, "score", 0);
        Object list = Emulator.make("EntityList");
        Object boss = Emulator.enemy(5, 1, 60, 20, 20);
        int[][] cells = (int[][]) Emulator.get(boss, "cells");
        Emulator.call(list, "insertSorted", boss);
        // A hero shot (type 1) on cell 0 at its x + 2, so one update makes it hit that cell,
        // scoring 5 and taking it out of the list.
        Object shot = Emulator.make("BulletSprite", (byte) 1, (byte) 1, 128, 128, cells[0][0] + 2, cells[0][1], 0, 0, 1, 11);
        Emulator.call(list, "insertSorted", shot);
        Emulator.call(list, "update");
        assertEquals(14, cells[0][4]);
        assertEquals(74, Emulator.getInt(boss, "health"));
        assertEquals(5, Emulator.statInt("score"));
        assertFalse(((java.util.Vector) list).contains(shot));

        // A bomb (type 2) at x 0 on cell 0's row. With cell 0 set to 3, the first update empties
        // it to 0, and the second leaves cell 1 at 10.
        Object bomb = Emulator.make("BulletSprite", (byte) 2, (byte) 1, 128, 128, 0, cells[0][1], 0, 0, 2, 11);
        Emulator.call(list, "insertSorted", bomb);
        cells[0][4] = 3;
        Emulator.call(list, "update");
        assertEquals(0, cells[0][4]);
        Emulator.call(list, "update");
        assertEquals(10, cells[1][4]);
        assertEquals(4 * 15 - 5, Emulator.getInt(boss, "health"));
    }

    @Test(timeout = 10000)
    public void anEnemyAimingFromTheHeroCentreStillFires() throws Exception {
        Object hero = Emulator.stat("player");
        Object list = Emulator.make("EntityList");
        Object enemy = Emulator.enemy(1, 1, 3, Emulator.getInt(hero, "x") + 1, Emulator.getInt(hero, "y") - 1);
        // With code 100 this enemy must add one BulletSprite to the game's list in a single
        // update; the timeout ends the test if update does not return.
        Emulator.set(enemy, "code", 100);
        Emulator.call(list, "insertSorted", enemy);
        int shots = Emulator.sprites("BulletSprite").size();
        Emulator.call(list, "update");
        assertEquals(shots + 1, Emulator.sprites("BulletSprite").size());
    }

    @Test
    public void aHitHeroBlinksOut() throws Exception {
        Object hero = Emulator.stat("player");
        // A countdown of 2 gives frame 3 after one update and frame 0 after a paint and another
        // update.
        Emulator.set(hero, "animationCountdown", (byte) 2);
        Emulator.call(hero, "update");
        assertEquals(3, Emulator.getInt(hero, "frame"));
        Emulator.call(hero, "paint", Emulator.stat("bufferGraphics"));
        Emulator.call(hero, "update");
        assertEquals(0, Emulator.getInt(hero, "frame"));
    }

    @Test
    public void mapDataDecodesBase36Tiles() throws Exception {
        // Lines are split on \n only, so each keeps its trailing \r; hence tiles.length is
        // line.length() - 1.
        String[] lines = new String(Files.readAllBytes(new File("src/main/resources/Map.dat").toPath()), "US-ASCII").split("\n");
        for (int mission = 1; mission <= 5; mission++) {
            // loadMapData takes the mission number, 1 to 5, and gives one tile per character: its
            // base-36 digit minus 1.
            byte[] tiles = (byte[]) Emulator.call(Emulator.game, "loadMapData", mission);
            String line = lines[mission - 1];
            assertEquals(line.length() - 1, tiles.length);
            for (int i = 0; i < tiles.length; i++) {
                assertEquals(Character.digit(line.charAt(i), 36) - 1, tiles[i]);
            }
        }
    }
}
