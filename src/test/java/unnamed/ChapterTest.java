/*
 * Plays through chapter starts and ends by driving the headless game with the Game helpers and
 * reading its private state by reflection. winChapterOne is the shared setup: a new game without
 * the tutorial, the goal of stage 0 leading to bonus stage 100, its goal to 101, and that goal to
 * the result screen (GameView state 15). The tests then check what the result screen saved and
 * where Continue, chapter replay and the last chapter lead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Starting, ending and saving chapters: new game, Continue, chapter replay, the result screen and the ending.
public class ChapterTest {

    private static boolean noSave() throws Exception {
        // noSave is private to GameView, so it is read by reflection.
        return (Boolean) Game.get(Game.view(), GameView.class, "noSave");
    }

    // the game boots again from the record: load step 1 reads it into GameView
    private static void restart() throws Exception {
        Game.view().startLoading(1);
        Game.waitFor(GameView::isLoadDone, 10000);
    }

    // the player walks into the goal of the stage: the last cells of a room's floor
    private static void reachGoal(int x, int y) throws Exception {
        Game.place(x, y);
        Game.hold(Game.RIGHT, 600);
    }

    /**
     * Each goal is reached by placing the player near it and holding right.
     */
    private static void winChapterOne() throws Exception {
        Game.newGame(false);
        Game.closeDialogue();
        reachGoal(1860, 510);
        Game.waitFor(() -> GameCanvas.stage == 100 && Game.engineState() == 2, 10000);
        Game.closeDialogue();
        reachGoal(280, 158);
        Game.waitFor(() -> GameCanvas.stage == 101 && Game.engineState() == 2, 10000);
        Game.closeDialogue();
        reachGoal(280, 158);
        Game.waitFor(() -> Game.engineState() == 4, 5000);
        Game.waitState(15);
    }

    @Test
    public void aNewGameAnsweredYesShowsTheTutorial() throws Exception {
        Game.newGame(true);
        assertEquals(0, GameCanvas.stage);
        assertEquals(0, ScriptInterpreter.sharedRegisters[50]);
        assertTrue(GameView.tutorialOn);
        // the intro (section 0, from line 0), then the tutorial (section 1, from line 2)
        Game.waitFor(() -> Game.talking() && tutorialLine() == 0, 3000);
        // Pages the intro at most 40 times, stopping as soon as the tutorial section begins.
        for (int i = 0; i < 40 && tutorialLine() == 0; i++) {
            Game.press(Game.SELECT);
        }
        Game.waitFor(() -> Game.talking() && tutorialLine() == 2, 3000);
    }

    private static int tutorialLine() throws Exception {
        // The first line of the section the dialogue pager is showing.
        return (Integer) Game.get(Game.get(Game.engine(), GameCanvas.class, "pager"), TextPager.class, "sectionStart");
    }

    @Test
    public void aNewGameAnsweredNoUnlocksTheItemsAndSkipsTheTutorial() throws Exception {
        Game.newGame(false);
        // Declining the tutorial sets shared register 50 to 1.
        assertEquals(1, ScriptInterpreter.sharedRegisters[50]);
        assertFalse(GameView.tutorialOn);
        Game.closeDialogue();
        Game.sleep(500);
        assertFalse(Game.talking());
    }

    @Test
    public void theGoalLeadsThroughTheBonusStagesToTheResultWhichSavesAndGoesOn() throws Exception {
        winChapterOne();
        // The result screen writes the save at once, before any key is pressed.
        assertEquals(1, MainCanvas.readPacked(1025, 0));
        assertEquals(1, MainCanvas.readPacked(17, 0));
        assertFalse(noSave());
        Game.waitFor(() -> Game.view().slideDone, 5000);
        // Leaving the result screen goes through loading (state 12) straight into stage 1.
        Game.press(Game.SELECT);
        Game.waitState(12);
        Game.waitFor(() -> Game.engineState() == 2, 10000);
        assertEquals(1, GameCanvas.stage);
    }

    @Test
    public void afterARestartContinueStartsTheSavedChapterAndTheCollectionShowsTheSave() throws Exception {
        winChapterOne();
        restart();
        assertFalse(noSave());
        // After a restart, the won chapter is marked done from the saved record.
        assertTrue(Game.view().stageDone[0]);
        Game.show(3);
        Game.waitFor(() -> Game.view().slideDone, 5000);
        Game.press(Game.SELECT);
        Game.waitState(12);
        Game.waitFor(() -> Game.engineState() == 2, 10000);
        assertEquals(1, GameCanvas.stage);
        // Continue plays in mode 0; chapter replay below uses mode 1.
        assertEquals(0, GameView.mode);
    }

    @Test
    public void chapterReplayStartsAWonChapterAndSavesOnlyWhatWasCollected() throws Exception {
        winChapterOne();
        Game.show(14);
        Game.waitFor(() -> Game.view().slideDone, 5000);
        Game.press(Game.SELECT);
        Game.waitState(12);
        Game.waitFor(() -> Game.engineState() == 2, 10000);
        assertEquals(1, GameView.mode);
        assertEquals(0, GameCanvas.stage);
        Game.closeDialogue();
        // A bonus marked as collected during the replay must survive a save and restart, while the
        // saved chapter progress stays at 1.
        Game.view().bonusDone[2] = true;
        Game.show(15);
        restart();
        assertTrue(Game.view().bonusDone[2]);
        assertEquals(1, MainCanvas.readPacked(1025, 0));
    }

    @Test
    public void theLastChapterEndsWithTheEndingAndTheMainMenu() throws Exception {
        // Chapter 5 goes from its goal to the result screen, then to the dialogue of stage 201,
        // and ends on the main menu (state 2).
        Game.chapter(5);
        reachGoal(600, 158);
        Game.waitState(15);
        Game.waitFor(() -> Game.view().slideDone, 5000);
        Game.press(Game.SELECT);
        Game.waitFor(() -> GameCanvas.stage == 201 && Game.talking(), 10000);
        Game.closeDialogue();
        Game.waitState(2);
    }
}
