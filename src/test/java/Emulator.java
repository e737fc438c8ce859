import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator's Headless, in this JVM, and reaches its
 * members by reflection (its classes belong to the emulator's class loader).
 */
public final class Emulator {

    /**
     * Set by start. game stays from the previous run until start replaces it.
     */
    public static Object midlet;
    public static Object game;
    /**
     * Once true it stays true. It is set if the SplashScreen was current at any poll of any start.
     */
    public static boolean splashSeen;

    /** Starts MainMidlet from target/classes with the JAD, its url set to serverUrl when given. */
    public static void start(String serverUrl, String... extraArgs) throws Exception {
        String jad = new String(Files.readAllBytes(new File("src/main/jad/SkyWar.jad").toPath()), StandardCharsets.UTF_8);
        if (serverUrl != null) {
            // The regex stops at the line end, so only the rest of the url line is replaced.
            jad = jad.replaceAll("url: .*", "url: " + serverUrl);
        }
        // The edited JAD goes to a temporary file because Headless takes the properties as a file
        // path.
        File jadFile = File.createTempFile("SkyWar", ".jad");
        jadFile.deleteOnExit();
        Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        final String[] args = new String[extraArgs.length + 5];
        System.arraycopy(extraArgs, 0, args, 0, extraArgs.length);
        // The MIDlet class name must come after all options, so extra arguments go first.
        String[] tail = {"--propertiesjad", jadFile.getPath(), "--appclasspath", "target/classes", "MainMidlet"};
        System.arraycopy(tail, 0, args, extraArgs.length, tail.length);
        // Headless.main runs the emulator on its own thread, which leaves this thread free to poll
        // for the title.
        new Thread() {
            public void run() {
                Headless.main(args);
            }
        }.start();
        long end = System.currentTimeMillis() + 20000;
        // Stops as soon as game is set and shows screen 11, the title. A game left over from an
        // earlier start that is already on the title ends this at once. Gives up after 20 s.
        while (game == null || screen() != 11) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the title screen never came");
            }
            Thread.sleep(10);
            Object current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current.getClass().getName().equals("MainMidlet")) {
                midlet = current;
                // Read again on every poll, since it may still be null while the MIDlet is setting
                // up.
                game = get(midlet, "gameScreen");
                Object shown = call(get(midlet, "display"), "getCurrent");
                splashSeen |= shown != null && shown.getClass().getName().equals("SplashScreen");
            }
        }
    }

    /** The RGB colour of a blank placeholder sprite sheet: its one palette index looked up in Uni.p. */
    public static int colour(String sheet) throws Exception {
        // The sheet's first byte is a palette index. The palette holds 3 bytes per entry, R G B,
        // so index 2 reads bytes 6, 7 and 8.
        int index = Files.readAllBytes(new File("src/main/resources/" + sheet).toPath())[0] & 0xFF;
        byte[] palette = Files.readAllBytes(new File("src/main/resources/Uni.p").toPath());
        return (palette[index * 3] & 0xFF) << 16 | (palette[index * 3 + 1] & 0xFF) << 8 | palette[index * 3 + 2] & 0xFF;
    }

    /** The RGB colour of a pixel of an image of the game. */
    public static int pixel(Object image, int x, int y) throws Exception {
        int[] rgb = new int[1];
        call(image, "getRGB", rgb, 0, 1, x, y, 1, 1);
        // Masking drops alpha so the value compares with colour().
        return rgb[0] & 0xFFFFFF;
    }

    /** A field of an object, or a static field when target is a Class. */
    public static Object get(Object target, String name) throws Exception {
        // field() searches superclasses too, so inherited private fields are found.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /** A static field of the game's GameCanvas. */
    public static Object stat(String name) throws Exception {
        return get(game.getClass(), name);
    }

    public static int statInt(String name) throws Exception {
        return ((Number) stat(name)).intValue();
    }

    /** Calls a method by name (the first of that name and argument count), static when target is a Class. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // Overloads with the same argument count are not told apart: the first one found wins,
        // searching the class before its superclasses. Boxed arguments fill primitive parameters.
        // An exception from the method arrives wrapped in InvocationTargetException.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A class of the game, as the emulator loaded it. */
    public static Class gameClass(String name) throws Exception {
        // Classes must be loaded through the game's loader, because the test's own loader would
        // give a different class or none.
        return Class.forName(name, true, game.getClass().getClassLoader());
    }

    /** A new object of a game class, by the constructor with that many parameters. */
    public static Object make(String name, Object... args) throws Exception {
        // Only public constructors are searched. As with call, the first one with a matching count
        // wins.
        for (Constructor constructor : gameClass(name).getConstructors()) {
            if (constructor.getParameterTypes().length == args.length) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** An enemy standing still at x, y. */
    public static Object enemy(int kind, int variant, int health, int x, int y) throws Exception {
        return make("Enemy", (byte) kind, (byte) variant, health, 128, 128, x, y, 0, 0, 1, 0, (byte) 10, false, 10);
    }

    /** Puts a sprite into the running game's sprite list, as the game does. */
    public static Object insert(Object sprite) throws Exception {
        call(stat("spriteList"), "insertSorted", sprite);
        return sprite;
    }

    /** The sprites of a class in the game's sprite list. */
    public static List<Object> sprites(String className) throws Exception {
        List<Object> found = new ArrayList<Object>();
        // The list is copied first because the game thread changes it during play, and iterating
        // the live Vector could throw ConcurrentModificationException.
        for (Object sprite : new ArrayList<Object>((Vector) stat("spriteList"))) {
            if (sprite.getClass().getName().equals(className)) {
                found.add(sprite);
            }
        }
        return found;
    }

    /** The labels of the commands on the game canvas. */
    public static List<String> commands() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object command : (Vector) call(game, "getCommands")) {
            labels.add((String) call(command, "getLabel"));
        }
        return labels;
    }

    /** Presses and releases a key on the game canvas. */
    public static void key(int keyCode) throws Exception {
        // Both calls run on the test thread directly on the canvas, so their effect is in place
        // when key returns.
        call(game, "keyPressed", keyCode);
        call(game, "keyReleased", keyCode);
    }

    public static int screen() throws Exception {
        return getInt(game, "screenState");
    }

    /** Waits until the game shows the screen. */
    public static void waitScreen(int screen) throws Exception {
        // Allows 15 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + " never came, still " + screen());
            }
            Thread.sleep(20);
        }
    }

    /** Waits until a condition holds. */
    public static void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " never came");
            }
            Thread.sleep(20);
        }
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** From the title or the menu: moves down to a menu item, picks it with 5 and waits for its screen. */
    public static void pick(int item, int screen) throws Exception {
        if (screen() == 11) {
            // On the title any key opens the menu, and 5 is used.
            key(53);
            waitScreen(12);
        }
        // Down wraps, so every menu index is reached. An index not on the menu would loop forever.
        while (getInt(game, "menuIndex") != item) {
            key(-2);
        }
        key(53);
        waitScreen(screen);
    }

    /** From the title or the menu: Start Game, the fighter the selection stands on, Select: mission 1 under way. */
    public static void play() throws Exception {
        pick(0, 60);
        // -6 is Select on the fighter screen, where the selection starts on the middle fighter.
        key(-6);
        waitScreen(90);
        set(game.getClass(), "tick", 60);
    }

    private static Field field(Object target, String name) throws Exception {
        // Each class level is tried in turn. A NoSuchFieldException there only means look one
        // level up.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
