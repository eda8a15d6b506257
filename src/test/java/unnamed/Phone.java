package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import mee.GameMIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper. run() starts GameMIDlet once per test JVM in MicroEmulator's headless phone, which
 * loads the game through its MIDlet class loader as it does for a player, and runs a test's steps
 * inside that loader, so the steps see the running game's classes. The other methods, called from
 * the steps, press keys on the canvas the way the phone's key events do.
 */
public final class Phone {
    /**
     * Key codes as the emulated device sends them; KEY7 is the character code of '7'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, KEY7 = 55;

    private Phone() {
    }

    /** Runs the static method steps of the test class inside the running MIDlet's class loader. */
    public static void run(Class test, String steps) throws Throwable {
        // Starts the game only once per JVM, so every later run uses the same game, and the tests
        // share its state.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclasspath",
                    "target/classes" + File.pathSeparator + "target/test-classes", "mee.GameMIDlet"});
        }
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        try {
            // Loading by name gives the copy of the test class in the MIDlet's loader, which sees
            // the running game's statics; test itself would see other ones.
            midlet.getClass().getClassLoader().loadClass(test.getName()).getMethod(steps).invoke(null);
        } catch (InvocationTargetException e) {
            // Unwrapped so that a failing assertion reports as itself.
            throw e.getCause();
        }
    }

    public static GameCanvas game() {
        return GameMIDlet.canvas;
    }

    /** Reads a field of the running GameCanvas, private ones too. */
    public static Object get(String name) {
        try {
            // Called from the steps, GameCanvas here is the game's own class.
            java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameMIDlet.canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, holding it long enough for the game loop to read it. */
    public static void press(int key) {
        // 250 ms is long enough for the game loop to read the key.
        hold(key, 250);
    }

    /** Holds a key down for the given time. */
    public static void hold(int key, long millis) {
        GameMIDlet.canvas.keyPressed(key);
        sleep(millis);
        GameMIDlet.canvas.keyReleased(key);
        // The pause after release keeps the next press from merging with this one.
        sleep(250);
    }

    /** Waits up to the given time for the game to reach a state; returns whether it did. */
    public static boolean waitState(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms; on timeout it returns false instead of throwing.
        while (GameMIDlet.canvas.state != state && System.currentTimeMillis() < end) {
            sleep(50);
        }
        return GameMIDlet.canvas.state == state;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the MIDlet again after the game has closed, as the phone does: a new class loader,
     * hence new statics, over the same record stores.
     */
    public static void restart() {
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /** On the test's side: waits until the phone has closed the given MIDlet; returns whether it did. */
    public static boolean closed(MIDlet game) {
        // Waits at most 50 * 100 ms = 5 s.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            sleep(100);
        }
        return MIDletBridge.getCurrentMIDlet() != game;
    }

    /** From the sound prompt: music on or off, 游戏开始, the prologue skipped, then onMap(). */
    public static void newGame(boolean music) {
        // The waits' results are ignored here; onMap throws if the map never comes.
        waitState(38, 5000);
        press(music ? LSK : RSK);
        waitState(101, 20000);
        press(FIRE);
        waitState(2009, 3000);
        press(RSK);
        onMap();
    }

    /** Waits for the field map and closes the text of its entry script. */
    public static void onMap() {
        if (!waitState(1511, 15000)) {
            throw new IllegalStateException("no map, state " + GameMIDlet.canvas.state);
        }
        // Gives the entry script time to open its speech.
        sleep(600);
        for (int i = 0; i < 10 && GameMIDlet.canvas.speechOpen; i++) {
            press(FIRE);
        }
        sleep(300);
    }

    /** Walks with the arrow keys, x first, until within 8 px of (x, y) or off the map. */
    public static void walkTo(int x, int y) {
        // At most 60 steps per axis, each 100 ms held and 250 ms paused.
        for (int i = 0; i < 60 && GameMIDlet.canvas.state == 1511 && Math.abs(GameCanvas.player.getX() - x) > 8; i++) {
            hold(GameCanvas.player.getX() < x ? RIGHT : LEFT, 100);
        }
        for (int i = 0; i < 60 && GameMIDlet.canvas.state == 1511 && Math.abs(GameCanvas.player.getY() - y) > 8; i++) {
            hold(GameCanvas.player.getY() < y ? DOWN : UP, 100);
        }
    }
}
