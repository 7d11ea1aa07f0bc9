/*
 * Drives the real game through Game's key helpers and checks the main menu and the screens its
 * five entries open. open moves the cursor down from the top entry, asserts its position and
 * selects. back leaves a screen with the right soft key and waits for state 2, the main menu.
 * Private fields are read by name through Game.get, and screens that slide in are awaited through
 * slideDone before keys are sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    private static boolean messageShown() throws Exception {
        return (Boolean) Game.get(Game.view(), GameView.class, "messageShown");
    }

    private static void open(int entry) throws Exception {
        Game.mainMenu();
        for (int i = 0; i < entry; i++) {
            Game.press(Game.DOWN);
        }
        // Checked before selecting, because the cursor stops at the last entry and a wrong count
        // would open another screen.
        assertEquals(entry, Game.view().menuCursor);
        Game.press(Game.SELECT);
    }

    private static void back() throws Exception {
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(2);
    }

    @Test
    public void theSoundQuestionTurnsMusicOnWithYesAndOffWithNo() throws Exception {
        Game.start();
        // Waits out start-up, while the state is negative or 9, before forcing the sound question,
        // which is state 7.
        Game.waitFor(() -> Game.state() >= 0 && Game.state() != 9, 30000);
        Game.show(7);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(1);
        // The left soft key answers yes and sets volume 80, and the right soft key below answers
        // no and sets 0; both answers lead to state 1.
        assertEquals(80, MainCanvas.musicVolume);
        Game.show(7);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(1);
        assertEquals(0, MainCanvas.musicVolume);
    }

    @Test
    public void theWipeAndTheIntroLeadOnAKeyToTheMainMenu() throws Exception {
        Game.start();
        Game.waitFor(() -> Game.state() >= 0 && Game.state() != 9, 30000);
        Game.show(7);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(0);
        Game.sleep(300);
        // Declining sound leads to state 0, which holds for 300 ms with no key pressed.
        assertEquals(0, Game.state());
        // The intro counter must reach 24 before select is pressed; the press then leads to the
        // main menu.
        Game.waitFor(() -> (Integer) Game.get(Game.view(), GameView.class, "introTick") >= 24, 10000);
        Game.press(Game.SELECT);
        Game.waitState(2);
    }

    @Test
    public void upAndDownMoveTheCursorWithinTheFiveEntries() throws Exception {
        Game.mainMenu();
        Game.press(Game.UP);
        // Up at the top stays at 0 and six downs stop at 4, so the cursor clamps to entries 0 to 4
        // without wrapping.
        assertEquals(0, Game.view().menuCursor);
        for (int i = 0; i < 6; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(4, Game.view().menuCursor);
        Game.press(Game.UP);
        assertEquals(3, Game.view().menuCursor);
    }

    @Test
    public void startOpensTheGameMenu() throws Exception {
        open(0);
        Game.waitState(3);
    }

    @Test
    public void soundTogglesTheMusicAndGoesBack() throws Exception {
        open(1);
        Game.waitState(10);
        Game.waitFor(() -> Game.view().slideDone, 5000);
        int before = MainCanvas.musicVolume;
        Game.press(Game.SELECT);
        // Each select flips the volume between 0 and 80, so two presses restore the starting
        // value.
        assertEquals(before == 0 ? 80 : 0, MainCanvas.musicVolume);
        Game.press(Game.SELECT);
        assertEquals(before, MainCanvas.musicVolume);
        back();
    }

    @Test
    public void helpScrollsWithHeldKeysAndItsBarFollows() throws Exception {
        open(2);
        Game.waitState(4);
        Game.waitFor(() -> Game.view().slideDone, 5000);
        assertTrue((Integer) Game.get(Game.view(), GameView.class, "itemCount") > 10);
        // The list has more than ten items, and holding down for 600 ms must scroll it more than
        // two rows.
        Game.hold(Game.DOWN, 600);
        int down = (Integer) Game.get(Game.view(), GameView.class, "listScroll");
        assertTrue(down > 2);
        Game.hold(Game.UP, 300);
        assertTrue((Integer) Game.get(Game.view(), GameView.class, "listScroll") < down);
        back();
    }

    @Test
    public void aboutShowsItsTextAndScrolls() throws Exception {
        open(3);
        Game.waitState(11);
        Game.waitFor(() -> Game.view().slideDone, 5000);
        Codec about = (Codec) Game.get(Game.view(), GameView.class, "table");
        assertEquals("CatDuoLa 3", about.getLine(0));
        Game.hold(Game.DOWN, 400);
        assertTrue((Integer) Game.get(Game.view(), GameView.class, "listScroll") > 0);
        back();
    }

    @Test
    public void exitAsksToQuitAndNoReturnsToTheMenu() throws Exception {
        open(4);
        Game.waitFor(MenuTest::messageShown, 5000);
        assertEquals(GameCanvas.TEXT_QUIT, Game.get(Game.view(), GameView.class, "messageText"));
        // Select keeps the question's default answer, which closes the message, stays in state 2
        // and leaves exitFlag false; QuitTest presses left first to answer yes.
        Game.press(Game.SELECT);
        assertFalse(messageShown());
        assertEquals(2, Game.state());
        assertFalse((Boolean) Game.get(null, MainCanvas.class, "exitFlag"));
    }
}
