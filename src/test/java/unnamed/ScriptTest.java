package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The scripts, the dialogue and the actors, joined to the engine.
public class ScriptTest {

    private static GameObject enemy(int i) throws Exception {
        return Game.engine().enemies[i];
    }

    @Test
    public void aChapterOpensWithItsDialogueWhichKeysPageThroughAndClose() throws Exception {
        Game.mainMenu();
        Game.engine().restoreOrLoad(false, 1);
        GameView.requestState(12);
        Game.waitFor(() -> Game.engineState() == 2 && Game.talking(), 10000);
        Object pager = Game.get(Game.engine(), GameCanvas.class, "pager");
        Game.waitFor(() -> (Integer) Game.get(pager, TextPager.class, "phase") == 0, 3000);
        Game.press(Game.SELECT);
        assertEquals(1, Game.get(pager, TextPager.class, "lineIndex"));
        int x = Game.player().posX;
        Game.hold(Game.RIGHT, 300);
        assertEquals(x, Game.player().posX);
        Game.closeDialogue();
        assertFalse(Game.talking());
        Game.place(150, 158);
        Game.hold(Game.RIGHT, 300);
        assertTrue(Game.player().posX > 150);
    }

    @Test
    public void aTriggerCellRunsItsScriptWhichSetsItsFlagAndTalksOnce() throws Exception {
        Game.chapter(0);
        ScriptInterpreter.sharedRegisters[10] = 0;
        Game.place(80, 158);
        Game.hold(Game.RIGHT, 300);
        Game.waitFor(Game::talking, 2000);
        assertEquals(1, ScriptInterpreter.sharedRegisters[10]);
        Game.closeDialogue();
        Game.hold(Game.LEFT, 400);
        Game.hold(Game.RIGHT, 400);
        Game.sleep(300);
        assertFalse(Game.talking());
    }

    @Test
    public void anEnemyPatrolsTurnsAttacksIsHurtFromAboveAndDies() throws Exception {
        Game.chapter(5);
        Game.place(620, 158, 2);
        Game.waitFor(() -> enemy(1).state == 103, 3000);
        int x = enemy(1).x;
        Game.waitFor(() -> enemy(1).x < x - 20, 3000);
        Game.waitFor(() -> enemy(1).direction == 0, 6000);
        Game.waitFor(() -> enemy(1).state == 107, 8000);
        for (int hp = 10; hp > 0; hp -= 5) {
            int before = hp;
            Game.place(enemy(1).x, 60);
            Game.player().setState(7, 0);
            Game.waitFor(() -> enemy(1).state == 106, 3000);
            Game.waitFor(() -> enemy(1).hp < before, 3000);
        }
        Game.waitFor(() -> enemy(1).finished, 3000);
    }

    @Test
    public void theBonusStageSendsFlyersAcrossTheScreen() throws Exception {
        Game.chapter(1);
        Game.place(900, 222);
        Game.hold(Game.RIGHT, 600);
        Game.waitFor(() -> GameCanvas.gameState == 102 && Game.engineState() == 2, 10000);
        Game.closeDialogue();
        Game.waitFor(() -> enemy(0) != null && enemy(0).kind == 3 && !enemy(0).finished, 5000);
        int x = enemy(0).x;
        Game.waitFor(() -> enemy(0).x < x - 30, 3000);
    }
}
