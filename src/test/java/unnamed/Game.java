package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import com.dralatec.pub.Gamelet;

// Runs the game in a headless MicroEmulator at 240x320 and drives it through MainCanvas's keys.
final class Game {

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Negative key codes, as MainCanvas receives them.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MainCanvas canvas;

    /**
     * Started once per JVM and shared by all tests, so each test finds the game where the last one
     * left it.
     */
    static synchronized void start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "com.dralatec.pub.Gamelet"});
            waitFor(() -> Gamelet.instance != null && Display.getDisplay(Gamelet.instance).getCurrent() instanceof MainCanvas, 10000);
            canvas = (MainCanvas) Display.getDisplay(Gamelet.instance).getCurrent();
        }
    }

    static Object get(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // Private fields are opened first; owner is null for a static field.
        f.setAccessible(true);
        return f.get(owner);
    }

    static GameView view() throws Exception {
        return (GameView) get(canvas, MainCanvas.class, "world");
    }

    static GameCanvas engine() throws Exception {
        return (GameCanvas) get(view(), GameView.class, "engine");
    }

    static Sprite2 player() throws Exception {
        return engine().player;
    }

    static SpriteSet level() throws Exception {
        return (SpriteSet) get(get(engine(), GameCanvas.class, "scene"), LevelScene.class, "level");
    }

    static int state() throws Exception {
        // currentState is static, so there is no owner.
        return (Integer) get(null, GameView.class, "currentState");
    }

    static int engineState() throws Exception {
        return (Integer) get(engine(), GameCanvas.class, "state");
    }

    static boolean talking() throws Exception {
        return (Boolean) get(engine(), GameCanvas.class, "talking");
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms; a timeout throws AssertionError so it fails like an assertion.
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

    // asks for a screen until it shows: a request made while GameView still applies the one before is lost
    static void show(int state) throws Exception {
        waitFor(() -> {
            if (state() != state) {
                // Asked again on every poll until it takes.
                GameView.requestState(state);
            }
            return state() == state;
        }, 10000);
    }

    static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    static void press(int key) throws Exception {
        // The key is held 150 ms and then 220 ms pass before the next one.
        hold(key, 150);
        sleep(100);
    }

    static void hold(int key, long millis) throws Exception {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
        sleep(120);
    }

    // from wherever the game is, on to the main menu with its slide done
    static void mainMenu() throws Exception {
        start();
        // Up to 30 s for the boot; state 9 and negative states are waited out.
        waitFor(() -> state() >= 0 && state() != 9, 30000);
        if (state() == 7) {
            // Screen 7 is left with the right soft key.
            press(RIGHT_SOFT);
        }
        if (state() == 1 || state() == 0) {
            waitState(0);
            // The intro takes Select only once introTick reaches 24.
            waitFor(() -> (Integer) get(view(), GameView.class, "introTick") >= 24, 10000);
            press(SELECT);
            waitState(2);
        } else {
            GameView.requestState(2);
            // Elsewhere the menu is asked for and is ready once its cursor is back on the first
            // entry.
            waitFor(() -> state() == 2 && view().menuCursor == 0, 10000);
        }
        waitFor(() -> view().slideDone, 5000);
    }

    // main menu, Start, New game and the answer to the tutorial question
    static void newGame(boolean tutorial) throws Exception {
        mainMenu();
        press(SELECT);
        waitState(3);
        waitFor(() -> view().slideDone, 5000);
        if (!(Boolean) get(view(), GameView.class, "noSave")) {
            // With a save the first entry is Continue, so Down moves to New game.
            press(DOWN);
        }
        press(SELECT);
        waitFor(() -> view().slideDone && (Boolean) get(view(), GameView.class, "messageShown"), 5000);
        if (!tutorial) {
            // Right moves the answer to the tutorial question to No.
            press(RIGHT);
        }
        press(SELECT);
        waitState(12);
        waitFor(() -> engineState() == 2, 10000);
    }

    // a chapter started as the game menu's Continue starts it, by a player who declined the tutorial
    static void chapter(int chapter) throws Exception {
        chapter(chapter, SELECT);
    }

    // the same, with the opening dialogue paged by `key`
    static void chapter(int chapter, int key) throws Exception {
        start();
        if (state() != 12) {
            mainMenu();
        }
        // The value newGame(false) leaves, so the tutorial stays off.
        ScriptInterpreter.sharedRegisters[50] = 1;
        // The engine gets the chapter before screen 12 is shown.
        engine().restoreOrLoad(false, chapter);
        show(12);
        waitFor(() -> engineState() == 2, 10000);
        closeDialogue(key);
    }

    // pages through every dialogue that opens, also one that the script opens right after another
    static void closeDialogue() throws Exception {
        closeDialogue(SELECT);
    }

    static void closeDialogue(int key) throws Exception {
        // At most 60 rounds; the 250 ms pause catches a dialogue the script opens right after
        // another.
        for (int i = 0; i < 60; i++) {
            if (talking()) {
                press(key);
            } else {
                sleep(250);
                if (!talking()) {
                    return;
                }
            }
        }
    }

    // the player put at (x, y) in the world, standing and facing right (mode 0) or left (2)
    static void place(int x, int y) throws Exception {
        place(x, y, 0);
    }

    static void place(int x, int y, int facing) throws Exception {
        Sprite2 p = player();
        p.posX = x;
        p.posY = y;
        p.setState(2, facing);
        // The room is updated to follow the new position.
        engine().updateRoom();
        sleep(200);
    }

    // the bounds {x, y, width, height} of sprite i of the current room, in the room
    static int[] bounds(int i) throws Exception {
        int[] b = new int[4];
        level().getBounds(b, i);
        return b;
    }

    static void walkTo(int x) throws Exception {
        // Up to 200 steps until within 3 px; long presses when more than 12 px away, short ones
        // near to avoid overshooting.
        for (int i = 0; i < 200 && Math.abs(player().posX - x) > 3; i++) {
            int d = x - player().posX;
            canvas.keyPressed(d > 0 ? RIGHT : LEFT);
            sleep(Math.abs(d) > 12 ? 75 : 25);
            canvas.keyReleased(d > 0 ? RIGHT : LEFT);
            sleep(90);
        }
        sleep(150);
    }
}
