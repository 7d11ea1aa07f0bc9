/*
 * Plays chapter 0, and chapters 1 and 5, through Game's key helpers and checks positions, player
 * states and level objects. Each test loads a chapter, places the player with Game.place at the
 * spot of the feature under test, presses or holds keys and polls with waitFor while frames run on
 * their own thread. The expected player states are 2 after movement settles, 1 while walking, 4 in
 * a jump, 7 in a fall, 35 in water, 5 at the crate and 21 after a hazard. Floors here are at y
 * 158.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The playing jobs of the first chapter (stage 0) and of the moving mechanisms of the second.
public class PlayTest {

    @Test
    public void walkingMovesThePlayerAndTheCameraFollows() throws Exception {
        Game.chapter(0);
        Game.place(140, 158);
        int camera = LevelScene.cameraX;
        // keyPressed and keyReleased are called directly, so the key stays down for the whole 800
        // ms.
        Game.canvas.keyPressed(Game.RIGHT);
        Game.waitFor(() -> Game.player().getState() == 1, 2000);
        Game.sleep(800);
        Game.canvas.keyReleased(Game.RIGHT);
        Game.sleep(200);
        // From 140, the walk must cover more than 50 pixels while y stays on the floor.
        assertTrue(Game.player().posX > 190);
        assertEquals(158, Game.player().posY);
        assertTrue(LevelScene.cameraX > camera);
        assertEquals(2, Game.player().getState());
    }

    @Test
    public void pagingTheOpeningDialogueWithRightLeavesTheCatWalkingAndThePauseMenuOpening() throws Exception {
        Game.chapter(0, Game.RIGHT);
        int x = Game.player().posX;
        Game.hold(Game.RIGHT, 400);
        assertTrue(Game.player().posX > x);
        // the first steps open the script's next dialogue
        Game.closeDialogue();
        Game.press(Game.LEFT_SOFT);
        assertEquals(1, Game.engineState());
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.engineState() == 2, 3000);
        // chapter 6's script picks the other cat as its dialogue opens
        Game.chapter(5, Game.RIGHT);
        x = Game.player().posX;
        Game.hold(Game.RIGHT, 400);
        assertTrue(Game.player().posX > x);
    }

    @Test
    public void aJumpRisesAndLandsOnThePlatformAbove() throws Exception {
        Game.chapter(0);
        Game.place(128, 158);
        Game.press(Game.UP);
        assertEquals(4, Game.player().getState());
        // Checked right after the press, so the rise has begun; the landing at 112 is 46 pixels
        // above the floor.
        assertTrue(Game.player().posY < 140);
        Game.waitFor(() -> Game.player().getState() == 2, 3000);
        assertEquals(112, Game.player().posY);
    }

    @Test
    public void walkingOffAPlatformFallsToTheFloor() throws Exception {
        Game.chapter(0);
        Game.place(150, 112);
        Game.hold(Game.RIGHT, 300);
        // Either condition ends this wait, so a fall that lands before the first poll still
        // passes; the next wait needs the floor and state 2.
        Game.waitFor(() -> Game.player().getState() == 7 || Game.player().posY == 158, 2000);
        Game.waitFor(() -> Game.player().posY == 158 && Game.player().getState() == 2, 3000);
    }

    @Test
    public void theLadderIsClimbedUpAndDown() throws Exception {
        Game.chapter(0);
        Game.place(432, 158);
        Game.hold(Game.UP, 2000);
        // Two seconds of up reach the ladder top at 62, where the player stands in state 2.
        assertEquals(62, Game.player().posY);
        assertEquals(2, Game.player().getState());
        Game.hold(Game.DOWN, 2000);
        assertEquals(158, Game.player().posY);
    }

    @Test
    public void theStoneInFrontIsClimbedWithUp() throws Exception {
        Game.chapter(0);
        Game.place(240, 158);
        Game.press(Game.UP);
        // One press lifts the player from (240, 158) to (272, 126), and y is still 126 after 300
        // ms, so the player rests on the stone.
        assertEquals(272, Game.player().posX);
        assertEquals(126, Game.player().posY);
        Game.sleep(300);
        assertEquals(126, Game.player().posY);
    }

    @Test
    public void thePlayerSwimsDownAndLeavesTheWaterOntoTheFarBank() throws Exception {
        Game.chapter(0);
        Game.place(720, 158);
        Game.hold(Game.RIGHT, 500);
        Game.waitFor(() -> Game.player().getState() == 35, 2000);
        Game.hold(Game.DOWN, 500);
        // Diving goes below 170, and holding up returns the player to the surface at 158 before
        // the swim to the far bank past 864.
        assertTrue(Game.player().posY > 170);
        Game.hold(Game.UP, 1000);
        assertEquals(158, Game.player().posY);
        Game.hold(Game.RIGHT, 2000);
        Game.waitFor(() -> Game.player().getState() == 2, 1000);
        assertTrue(Game.player().posX > 864);
        assertEquals(158, Game.player().posY);
    }

    @Test
    public void aStepDownTheLadderIntoThePoolStopsAtTheWaterLine() throws Exception {
        Game.chapter(0);
        Game.place(824, 158);
        // Play is paused while the cell, position and state are set by hand, and the right soft
        // key at the end resumes it.
        Game.press(Game.LEFT_SOFT);
        // the last frame ended on the ladder above the pool; the step down reaches the pool's lower half
        Sprite2 p = Game.player();
        p.cellIndex = Game.level().cellIndexAt(824, 126);
        p.posY = 150;
        p.setState(3, 0);
        LevelScene scene = (LevelScene) Game.get(Game.engine(), GameCanvas.class, "scene");
        // With the player at y 150 in state 3, a step that reaches the pool must switch to state
        // 35 and set y to the water line at 158.
        scene.tryWalk(1, 824, 150);
        assertEquals(35, p.getState());
        assertEquals(158, p.posY);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void theCrateIsPushedPulledAndLetGo() throws Exception {
        Game.chapter(0);
        Game.place(1420, 158);
        int x = Game.bounds(0)[0];
        Game.hold(Game.RIGHT, 600);
        // Walking into the crate gives state 5 and moves object 0's left bound right. Walking left
        // pulls the crate back and keeps state 5, and select lets go into state 2.
        assertEquals(5, Game.player().getState());
        int pushed = Game.bounds(0)[0];
        assertTrue(pushed > x);
        Game.hold(Game.LEFT, 400);
        assertTrue(Game.bounds(0)[0] < pushed);
        assertEquals(5, Game.player().getState());
        Game.press(Game.SELECT);
        assertEquals(2, Game.player().getState());
    }

    @Test
    public void selectReadsTheSignInFrontAndPullsTheLever() throws Exception {
        Game.chapter(0);
        Game.place(44, 158, 2);
        Game.press(Game.SELECT);
        Game.waitFor(Game::talking, 2000);
        Game.closeDialogue();
        Game.place(560, 62);
        // At x 560 the player is past the room edge that theRoomChangesAtItsEdge crosses. Object 0
        // here has kind 9 and turns to -1 once the lever is pulled, after which the walk below
        // passes x 600.
        assertEquals(9, Game.level().getKind(0));
        Game.press(Game.SELECT);
        Game.waitFor(() -> Game.level().getKind(0) == -1, 2000);
        Game.closeDialogue();
        Game.place(560, 158);
        Game.hold(Game.RIGHT, 1000);
        assertTrue(Game.player().posX > 600);
    }

    @Test
    public void coinsAreTakenByTouchAndAChestOpensIntoItsBonus() throws Exception {
        Game.chapter(0);
        int score = GameView.score;
        Game.place(112, 158);
        // The jump from (112, 158) takes a coin and adds 1 to the score.
        Game.press(Game.UP);
        Game.waitFor(() -> GameView.score == score + 1, 2000);
        Game.place(580, 62);
        // Cleared so that the wait proves the chest reached from (580, 62) set bonus 0; the opened
        // chest leaves object 2 with kind -1.
        Game.view().bonusDone[0] = false;
        Game.hold(Game.RIGHT, 700);
        Game.waitFor(() -> Game.view().bonusDone[0], 3000);
        assertEquals(0, Game.view().bonusLevels[0]);
        assertEquals(-1, Game.level().getKind(2));
    }

    @Test
    public void theRoomChangesAtItsEdge() throws Exception {
        Game.chapter(0);
        Game.place(296, 158);
        assertEquals(0, Game.level().room);
        Game.hold(Game.RIGHT, 600);
        // From 296 in room 0, the walk crosses into room 1 and x goes on past 320.
        assertEquals(1, Game.level().room);
        assertTrue(Game.player().posX > 320);
    }

    @Test
    public void spikesAndFireCostLivesAndThePlayerComesBack() throws Exception {
        Game.chapter(0);
        Game.place(1325, 158);
        int lives = Game.player().lives;
        Game.hold(Game.RIGHT, 400);
        Game.waitFor(() -> Game.player().getState() == 21, 3000);
        Game.waitFor(() -> Game.player().getState() == 2, 5000);
        // The hit costs one life and puts the player back on the floor left of 1344; the second
        // hazard at 1552 costs another life.
        assertEquals(lives - 1, Game.player().lives);
        assertEquals(158, Game.player().posY);
        assertTrue(Game.player().posX < 1344);
        Game.place(1552, 158);
        Game.waitFor(() -> Game.player().lives < lives - 1, 3000);
    }

    @Test
    public void noLivesLeftLosesTheChapter() throws Exception {
        Game.chapter(0);
        Game.place(1325, 158);
        Game.player().lives = 1;
        Game.hold(Game.RIGHT, 400);
        // With one life, the hit leads to engine state 5 and then to screen 3, the game menu that
        // startOpensTheGameMenu also reaches.
        Game.waitFor(() -> Game.engineState() == 5, 3000);
        Game.waitState(3);
    }

    @Test
    public void aMovingBoardCarriesThePlayer() throws Exception {
        Game.chapter(1);
        // Support 3 is expected once the player stands on the board, which then carries the player
        // more than 20 pixels right while y stays 158.
        Game.waitFor(() -> Game.player().support == 3, 3000);
        int x = Game.player().posX;
        Game.waitFor(() -> Game.player().posX > x + 20, 3000);
        assertEquals(158, Game.player().posY);
    }

    @Test
    public void theCrateOnThePressurePlateHoldsTheDoorOpen() throws Exception {
        Game.chapter(1);
        Game.place(340, 158);
        assertEquals(9, Game.level().getKind(2));
        // Pushes in 80 ms steps, at most 20 of them, until object 2 turns from kind 9 to -1.
        // Select then lets go of the crate, and 300 ms later the door is still open.
        for (int i = 0; i < 20 && Game.level().getKind(2) != -1; i++) {
            Game.hold(Game.RIGHT, 80);
        }
        assertEquals(-1, Game.level().getKind(2));
        Game.press(Game.SELECT);
        Game.sleep(300);
        assertEquals(-1, Game.level().getKind(2));
    }
}
