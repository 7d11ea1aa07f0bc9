/*
 * Starting the Gamelet puts MainCanvas on the display, and its painting takes loadCounter to 10
 * before reaching the sound question, state 7, with the counter still at 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.dralatec.pub.Gamelet;

public class StartTest {

    @Test
    public void theGameletShowsMainCanvasAndItPaintsThroughTheLogoAndLoadingToTheSoundQuestion() throws Exception {
        Game.start();
        assertTrue(Display.getDisplay(Gamelet.instance).getCurrent() instanceof MainCanvas);
        Game.waitFor(() -> GameView.loadCounter == 10, 10000);
        Game.waitFor(() -> Game.state() == 7, 30000);
        assertEquals(10, GameView.loadCounter);
    }
}
