/*
 * Opens the pause overlay during chapter 0 and checks each of its six rows. pause starts the
 * chapter, stands the player on the floor, presses the left soft key, expects engine state 1 and
 * moves the cursor down to a row. backToPlay selects a row, waits for its screen and slide, and
 * then returns with the right soft key to state 12 with engine state 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The pause menu: GameView's overlay, driven by the engine.
public class PauseTest {

    private static void pause(int row) throws Exception {
        Game.chapter(0);
        Game.place(140, 158);
        Game.press(Game.LEFT_SOFT);
        assertEquals(1, Game.engineState());
        Game.waitFor(() -> Game.view().slideDone, 3000);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(row, Game.view().menuCursor);
    }

    private static void backToPlay(int screen) throws Exception {
        Game.press(Game.SELECT);
        Game.waitState(screen);
        Game.waitFor(() -> Game.view().slideDone, 3000);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(12);
        assertEquals(2, Game.engineState());
    }

    @Test
    public void theLeftSoftKeyPausesAndTheRightSoftKeyResumes() throws Exception {
        pause(0);
        // While play is paused, holding right must leave posX at 140; after resuming, the same
        // hold moves the player.
        Game.hold(Game.RIGHT, 400);
        assertEquals(140, Game.player().posX);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.engineState() == 2, 3000);
        Game.hold(Game.RIGHT, 400);
        assertEquals(true, Game.player().posX > 140);
    }

    @Test
    public void continueResumesPlay() throws Exception {
        pause(0);
        Game.press(Game.SELECT);
        Game.waitFor(() -> Game.engineState() == 2, 3000);
    }

    @Test
    public void theMainMenuRowLeavesPlay() throws Exception {
        pause(1);
        Game.press(Game.SELECT);
        Game.waitState(2);
    }

    @Test
    public void theCollectionRowOpensTheCollectionAndComesBack() throws Exception {
        pause(2);
        // Row 2 opens screen 13, row 3 the sound screen 10 and row 4 the help screen 4; the main
        // menu reaches the last two as well.
        backToPlay(13);
    }

    @Test
    public void theSoundRowOpensTheSoundScreenAndComesBack() throws Exception {
        pause(3);
        backToPlay(10);
    }

    @Test
    public void theHelpRowOpensTheHelpAndComesBack() throws Exception {
        pause(4);
        backToPlay(4);
    }

    @Test
    public void theQuitRowAsksAndNoReturnsToPlay() throws Exception {
        pause(5);
        Game.press(Game.SELECT);
        // Engine state 3 holds while the quit question is open, and select on the default answer
        // returns to 2 without setting exitFlag.
        assertEquals(3, Game.engineState());
        Game.waitFor(() -> (Boolean) Game.get(Game.view(), GameView.class, "messageShown"), 3000);
        Game.press(Game.SELECT);
        assertEquals(2, Game.engineState());
        assertEquals(false, Game.get(null, MainCanvas.class, "exitFlag"));
    }
}
