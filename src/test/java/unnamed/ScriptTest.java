/*
 * Runs chapter scripts inside the live engine and checks dialogue, trigger flags, enemies and the
 * bonus stage. Engine internals are read by name through Game.get, and script flags straight from
 * ScriptInterpreter.sharedRegisters. enemy(i) indexes the engine's enemies array, so each wait
 * rereads the current object.
 */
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
        // Loads chapter index 1 with restoreOrLoad and false, then requests state 12, the playing
        // state PauseTest also returns to.
        Game.engine().restoreOrLoad(false, 1);
        GameView.requestState(12);
        Game.waitFor(() -> Game.engineState() == 2 && Game.talking(), 10000);
        Object pager = Game.get(Game.engine(), GameCanvas.class, "pager");
        // Waits for phase 0 before paging; the select then moves lineIndex to 1.
        Game.waitFor(() -> (Integer) Game.get(pager, TextPager.class, "phase") == 0, 3000);
        Game.press(Game.SELECT);
        assertEquals(1, Game.get(pager, TextPager.class, "lineIndex"));
        int x = Game.player().posX;
        Game.hold(Game.RIGHT, 300);
        // While the dialogue is open, held keys do not move the player.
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
        // Register 10 is cleared so that the walk over the trigger cell from x 80 must set it to 1
        // and open the dialogue.
        ScriptInterpreter.sharedRegisters[10] = 0;
        Game.place(80, 158);
        Game.hold(Game.RIGHT, 300);
        Game.waitFor(Game::talking, 2000);
        assertEquals(1, ScriptInterpreter.sharedRegisters[10]);
        Game.closeDialogue();
        Game.hold(Game.LEFT, 400);
        Game.hold(Game.RIGHT, 400);
        Game.sleep(300);
        // Walking back over the cell with the flag at 1 opens no dialogue.
        assertFalse(Game.talking());
    }

    @Test
    public void anEnemyPatrolsTurnsAttacksIsHurtFromAboveAndDies() throws Exception {
        Game.chapter(5);
        Game.place(620, 158, 2);
        // The enemy is expected in state 103, moving more than 20 pixels left and later turning to
        // direction 0.
        Game.waitFor(() -> enemy(1).state == 103, 3000);
        int x = enemy(1).x;
        Game.waitFor(() -> enemy(1).x < x - 20, 3000);
        Game.waitFor(() -> enemy(1).direction == 0, 6000);
        // it attacks a player ahead of it when LevelScene.enemyCanAttack says so, by chance on open floor
        for (int i = 0; i < 20 && enemy(1).state != 107; i++) {
            Game.waitFor(() -> enemy(1).state == 103, 3000);
            // Places the player 45 pixels ahead, to the right when direction is 0 and to the left
            // otherwise. There are up to 20 tries, each from state 103.
            Game.place(enemy(1).x + (enemy(1).direction == 0 ? 45 : -45), 158);
            Game.sleep(500);
        }
        assertEquals(107, enemy(1).state);
        // the player drops onto it from above, until it is dead
        for (int i = 0; i < 20 && !enemy(1).finished; i++) {
            Game.waitFor(() -> enemy(1).state == 103 || enemy(1).state == 107 || enemy(1).finished, 3000);
            if (!enemy(1).finished) {
                int hp = enemy(1).hp;
                Game.place(enemy(1).x, 80);
                // Starts a fall from y 80 above the enemy. A hit shows as state 106 and must lower
                // hp, while a landing shows as state 2 and the loop tries again.
                Game.player().setState(7, 0);
                Game.waitFor(() -> enemy(1).state == 106 || Game.player().getState() == 2, 3000);
                if (enemy(1).state == 106) {
                    Game.waitFor(() -> enemy(1).hp < hp, 3000);
                }
            }
        }
        Game.waitFor(() -> enemy(1).finished, 3000);
    }

    @Test
    public void theBonusStageSendsFlyersAcrossTheScreen() throws Exception {
        Game.chapter(1);
        Game.place(900, 222);
        Game.hold(Game.RIGHT, 600);
        // Walking right from (900, 222) leads to stage 102, and the wait also requires engine
        // state 2 before the dialogue is closed.
        Game.waitFor(() -> GameCanvas.stage == 102 && Game.engineState() == 2, 10000);
        Game.closeDialogue();
        // Enemy 0 must be an unfinished kind 3 actor, and it must then move more than 30 pixels
        // left.
        Game.waitFor(() -> enemy(0) != null && enemy(0).kind == 3 && !enemy(0).finished, 5000);
        int x = enemy(0).x;
        Game.waitFor(() -> enemy(0).x < x - 30, 3000);
    }
}
