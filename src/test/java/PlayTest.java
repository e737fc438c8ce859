/*
 * Starts mission 1 with the fighter selected by default and checks, in turn: the mission text and
 * map, the limits of the hero's movement, autofire and held fire, scoring a kill, energy lost to a
 * shot and a ram, and the energy drain. Many steps set tick to 60 or 61 first. Energy is checked
 * against a value read before the hits.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 4: a mission plays: map, moves inside the field, shots, hits and score, energy costs and drain. */
public class PlayTest {

    /** Holds a key until the hero stands still, and returns where it stands. */
    private static int[] hold(int keyCode, Object hero) throws Exception {
        Emulator.set(Emulator.game.getClass(), "tick", 60);
        Emulator.call(Emulator.game, "keyPressed", keyCode);
        int[] last = {-1, -1};
        // The hero counts as stopped after five reads in a row, 100 ms apart, that match the last
        // position; the {-1, -1} start never matches.
        for (int same = 0; same < 5; Thread.sleep(100)) {
            int[] now = {Emulator.getInt(hero, "x"), Emulator.getInt(hero, "y")};
            same = now[0] == last[0] && now[1] == last[1] ? same + 1 : 0;
            last = now;
        }
        Emulator.call(Emulator.game, "keyReleased", keyCode);
        return last;
    }

    @Test
    public void playMissionOne() throws Exception {
        Emulator.start(null);
        Emulator.pick(0, 60);
        Emulator.key(-6);
        Emulator.waitScreen(90);
        assertEquals(1, Emulator.statInt("mission"));
        assertEquals("Despatch and destroy", ((String[]) Emulator.get(Emulator.game, "missionText"))[0]);
        // Map.dat lines end in CRLF here. Each character is one tile, its base-36 digit minus 1,
        // so '1' gives 0 and 'a' gives 9.
        String line = new String(Files.readAllBytes(new File("src/main/resources/Map.dat").toPath()), "US-ASCII").split("\r\n")[0];
        byte[] map = ((byte[][]) Emulator.get(Emulator.game, "mapData"))[0];
        assertEquals(line.length(), map.length);
        assertEquals(Character.digit(line.charAt(0), 36) - 1, map[0]);
        Object scrolled = Emulator.get(Emulator.game, "scrollData");
        Emulator.set(Emulator.game.getClass(), "tick", 60);
        // scrollData is replaced as the map scrolls, so a new reference shows scrolling has begun.
        Emulator.waitFor("the map scrolling", 10000, () -> Emulator.get(Emulator.game, "scrollData") != scrolled);

        Object hero = Emulator.stat("player");
        // Left stops at x 0 and right (key 6) at 110, both keeping y at 108; up stops at y 0 and
        // down (key 8) at 114.
        assertArrayEquals(new int[]{0, 108}, hold(-3, hero));
        assertArrayEquals(new int[]{110, 108}, hold(54, hero));
        assertArrayEquals(new int[]{110, 0}, hold(-1, hero));
        assertArrayEquals(new int[]{110, 114}, hold(56, hero));
        // Key 4 moves the hero back left; its end position is not checked.
        hold(52, hero);

        // Autofire is on: shots rise from the hero. 3 stops it; 5 held fires.
        Emulator.waitFor("a shot", 2000, () -> Emulator.sprites("BulletSprite").size() > 1);
        // With no shots in flight the list holds one BulletSprite, so the waits compare with 1.
        // Key 3 turns autofire off, and the remaining shots then leave.
        Emulator.key(51);
        assertFalse((Boolean) Emulator.stat("autofire"));
        Emulator.waitFor("the shots gone", 3000, () -> Emulator.sprites("BulletSprite").size() == 1);
        // keyPressed alone keeps 5 held, so fire goes on until keyReleased.
        Emulator.call(Emulator.game, "keyPressed", 53);
        Emulator.waitFor("a held shot", 2000, () -> Emulator.sprites("BulletSprite").size() > 1);
        Emulator.call(Emulator.game, "keyReleased", 53);
        Emulator.key(51);

        // A shot that hits an enemy costs it health; destroying it scores 10 + 2 * mission.
        Emulator.set(Emulator.game.getClass(), "tick", 60);
        // An enemy of health 3 one pixel right of the hero, at y 40, in the path of its shots.
        Object enemy = Emulator.insert(Emulator.enemy(1, 1, 3, Emulator.getInt(hero, "x") + 1, 40));
        Emulator.waitFor("a hit", 2000, () -> Emulator.getInt(enemy, "health") < 3);
        assertEquals(0, Emulator.statInt("score"));
        Emulator.waitFor("the enemy destroyed", 2000, () -> !Emulator.sprites("Enemy").contains(enemy));
        // 10 + 2 * 1 for mission 1 gives 12.
        assertEquals(12, Emulator.statInt("score"));

        // An enemy shot costs 4 + 4n energy, a ram 8 + 4n (n = 2, the middle fighter).
        Emulator.set(Emulator.game.getClass(), "tick", 61);
        int energy = Emulator.statInt("energy");
        // An enemy shot 4 pixels right and down of the hero's corner hits it at once; for n = 2 it
        // costs 4 + 4 * 2 = 12.
        Object shot = Emulator.insert(Emulator.make("BulletSprite", (byte) 3, (byte) 1, 128, 128,
                Emulator.getInt(hero, "x") + 4, Emulator.getInt(hero, "y") + 4, 0, 0, 1, 15));
        Emulator.waitFor("the shot taken", 2000, () -> Emulator.getInt(shot, "health") == 0);
        assertEquals(energy - 12, Emulator.statInt("energy"));
        // The ram enemy is placed only after the hero's hit countdown has run out.
        Emulator.waitFor("the hero recovered", 3000, () -> Emulator.getInt(hero, "animationCountdown") <= 0);
        Emulator.set(Emulator.game.getClass(), "tick", 61);
        Emulator.insert(Emulator.enemy(1, 1, 5, Emulator.getInt(hero, "x"), Emulator.getInt(hero, "y") - 4));
        // The ram costs 8 + 4 * 2 = 16 more, so energy ends 12 + 16 = 28 below the value read
        // before the shot.
        Emulator.waitFor("the ram", 2000, () -> Emulator.statInt("energy") == energy - 28);

        // Energy drains by one each 30 ticks.
        Emulator.set(Emulator.game.getClass(), "tick", 85);
        // From tick 85 to 91 the count passes 90, a multiple of 30, so one more point drains: 28 +
        // 1 = 29.
        Emulator.waitFor("tick 91", 2000, () -> Emulator.statInt("tick") >= 91);
        assertEquals(energy - 29, Emulator.statInt("energy"));
    }
}
