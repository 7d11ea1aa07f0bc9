package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {

    @Test
    public void yesOnTheQuitQuestionEndsTheMidlet() throws Exception {
        Game.mainMenu();
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.SELECT);
        Game.waitFor(() -> (Boolean) Game.get(Game.view(), GameView.class, "messageShown"), 5000);
        Game.press(Game.LEFT);
        Game.press(Game.SELECT);
        Game.waitFor(() -> (Boolean) Game.get(null, MainCanvas.class, "exitFlag"), 2000);
        // the frame loop ends and hands the MIDlet back: no more frames are painted
        Game.sleep(300);
        int frame = GameView.animFrame;
        Game.sleep(500);
        assertTrue(frame == GameView.animFrame);
    }
}
