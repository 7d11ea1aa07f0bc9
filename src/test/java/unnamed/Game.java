package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import com.dralatec.pub.Gamelet;

// Runs the game once per JVM in a headless MicroEmulator and drives it through MainCanvas's keys.
final class Game {

    interface Condition {
        boolean holds() throws Exception;
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MainCanvas canvas;

    static synchronized void start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[]{"--usesystemclassloader", "com.dralatec.pub.Gamelet"});
            waitFor(() -> Gamelet.instance != null && Display.getDisplay(Gamelet.instance).getCurrent() instanceof MainCanvas, 10000);
            canvas = (MainCanvas) Display.getDisplay(Gamelet.instance).getCurrent();
        }
    }

    static Object get(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static GameView view() throws Exception {
        return (GameView) get(canvas, MainCanvas.class, "world");
    }

    static GameCanvas engine() throws Exception {
        return (GameCanvas) get(view(), GameView.class, "engine");
    }

    static int state() throws Exception {
        return (Integer) get(null, GameView.class, "currentState");
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void waitState(int state) throws Exception {
        waitFor(() -> state() == state, 10000);
    }

    static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    // a key pressed for about two frames
    static void press(int key) throws Exception {
        hold(key, 150);
        sleep(150);
    }

    static void hold(int key, long millis) throws Exception {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
        sleep(100);
    }

    // from wherever the game is, on to the main menu with its slide done
    static void mainMenu() throws Exception {
        start();
        waitFor(() -> state() >= 0 && state() != 9, 30000);
        if (state() == 7) {
            press(RIGHT_SOFT);
        }
        if (state() == 1 || state() == 0) {
            waitState(0);
            waitFor(() -> (Integer) get(view(), GameView.class, "introTick") >= 24, 10000);
            press(SELECT);
        } else if (state() != 2) {
            GameView.requestState(2);
        }
        waitState(2);
        waitFor(() -> view().slideDone, 5000);
    }
}
