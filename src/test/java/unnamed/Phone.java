package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import com.kitmaker.tunel3d.main.Tunnel3DMidlet;

/**
 * Runs the game in MicroEmulator's headless phone, once a JVM, and plays it as a player would:
 * through the canvas's own key and pointer handlers.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;

    static void start() {
        Headless.main(new String[] {"--resizableDevice", "320", "240", "--rms", "memory", "--appclassloader", "system",
                "com.kitmaker.tunel3d.main.Tunnel3DMidlet", "--propertiesjad", "target/tunnel.jad"});
        waitFor("the MIDlet", 10000, () -> Tunnel3DMidlet.ms_vMIDlet != null && Display.getDisplay(Tunnel3DMidlet.ms_vMIDlet).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(Tunnel3DMidlet.ms_vMIDlet).getCurrent();
    }

    /** From the start to the main menu: English, no music. */
    static void startToMenu() {
        start();
        waitForState(10, 8000);
        key(FIRE);
        waitForState(11, 2000);
        key(FIRE);
        waitForState(2, 2000);
    }

    /** A key pressed and let go; the game takes it on a later pass. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        pause(200);
    }

    static void hold(int code, long ms) {
        canvas.keyPressed(code);
        pause(ms);
        canvas.keyReleased(code);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        pause(200);
    }

    /** Moves the menu's selection to row and takes it with fire. */
    static void choose(int row) {
        while (MenuController.selectedIndex != row) {
            key(MenuController.selectedIndex < row ? DOWN : UP);
        }
        key(FIRE);
    }

    static void waitForState(int state, long ms) {
        waitFor("state " + state + " (now " + GameCanvas.gameState + ")", ms, () -> GameCanvas.gameState == state);
    }

    static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " within " + ms + " ms");
            }
            pause(10);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Continue from the play menu, through loading, into play. */
    static void play() {
        key(FIRE);
        waitForState(6, 2000);
        choose(0);
        waitForState(15, 2000);
        waitForState(7, 3000);
        assertTrue(PlayerStats.isActive());
    }

    /** The craft's status, {x, y, speed}: PlayerStats keeps the craft to itself. */
    static float[] craft() {
        return ((Engine) field(PlayerStats.class, "engine")).getStatus();
    }

    static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
