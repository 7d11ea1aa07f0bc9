/*
 * Checks that answering yes to the quit question stops MainCanvas's frame loop, which is detected
 * by scanning every live thread's stack for a MainCanvas.run frame.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {

    // whether a thread is running MainCanvas's frame loop
    private static boolean frameLoopRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                if (call.getClassName().equals(MainCanvas.class.getName()) && call.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void yesOnTheQuitQuestionEndsTheFrameLoop() throws Exception {
        Game.mainMenu();
        assertTrue(frameLoopRuns());
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.SELECT);
        Game.waitFor(() -> (Boolean) Game.get(Game.view(), GameView.class, "messageShown"), 5000);
        // Left moves the answer to yes; select alone keeps the default, as MenuTest shows.
        Game.press(Game.LEFT);
        Game.press(Game.SELECT);
        Game.waitFor(() -> !frameLoopRuns(), 3000);
    }
}
