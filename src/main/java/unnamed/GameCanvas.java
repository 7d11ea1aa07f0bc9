/*
 * Runs one stage of play as a state machine. paint drives loading, updateLogic and animate move
 * the player, enemies and chest each frame, and keyPressed and keyHeld feed input. loadStage reads
 * a 13-byte header for the stage from record 0 of the map bank, builds the level through
 * LevelScene, places the player and loads the stage's script and dialogue pager. The script reads
 * the engine through ScriptInterpreter.sharedRegisters, which updateLogic fills each frame, and
 * changes it through the public calls below, many of which index the eight enemy slots directly.
 * Static flags outlive instances and are cleared by resetState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// The game engine: loads a stage (its level through LevelScene, the player, the enemies, the script and the
// dialogue) from the "map" bank, drives them with the keys in GameView's state 12, and answers the script's calls.
public final class GameCanvas {

    // Stages: chapters 0..5, the sub-stages 100..105 and the ending 201
    public static int stage = 0;
    /**
     * Static flags shared with other classes; updateLogic copies leverUp and aliveA into script
     * registers 4 and 5, and resetState clears them all.
     */
    public static boolean jumping, leverUp, paused, platesActive, cameraLocked, aliveA;
    /**
     * Counts frames painted while a dialogue shows; keyPressed passes keys to the pager only once
     * this exceeds 2.
     */
    public static int talkFrames;
    /**
     * Any value above 0 raises the scene's walk step from 5 to 8 pixels.
     */
    private static int fastMode = 0;

    // Texts of the menus
    public static final String
            TEXT_YES = "Yes",
            TEXT_NO = "No",
            TEXT_ENABLE_SOUND = "Enable sound?",
            TEXT_SOUND_ON = "Sound: on",
            TEXT_SOUND_OFF = "Sound: off",
            TEXT_QUIT = "Quit the game?",
            TEXT_TUTORIAL = "Show the tutorial?",
            TEXT_LOCKED = "???",
            TEXT_NOT_SEEN = "Not seen yet.",
            TEXT_NOT_FOUND = "Not found yet.",
            TEXT_BONUSES_FOUND = "Bonuses found: ",
            TEXT_NO_CHAPTER = "No chapter won yet.";
    /**
     * Both arrays are indexed by chapter, 0..5.
     */
    public static final String[] CHAPTER_NUMBERS = {"1", "2", "3", "4", "5", "6"};
    public static final String[] CHAPTER_TITLES = {"The Garden", "The Workshop", "The Cellar", "The Harbour", "The Tower", "The Roof"};

    // The engine's states; GameView's overlay hands back PLAYING through setState(2)
    private static final int
            LOADING = 0,
            OVERLAY = 1,
            PLAYING = 2,
            QUESTION = 3,
            WON = 4,
            LOST = 5;

    // Checksums of the shipped "map" and "data" files
    private static final int MAP_SUM = 1668668005, DATA_SUM = -1873519829;
    /**
     * -1 means not yet computed, 0 matches the stored sum, 1 differs; each file is summed at most
     * once per run.
     */
    private static int mapChecked = -1, dataChecked = -1;

    public GameView view;
    public Sprite2 player;
    /**
     * Eight enemy slots; enemyTypes, enemyX and enemyY are parallel to them by slot index.
     */
    public GameObject[] enemies = new GameObject[8];
    public int[] enemyTypes = new int[8];
    /**
     * Allocated only while setTracking is on; null means trackEnemies does nothing.
     */
    public int[] enemyStates;
    public int[] enemyX = new int[8];
    public int[] enemyY = new int[8];
    /**
     * Indexed by story scene number through markSeen.
     */
    public boolean[] seen = new boolean[32];
    /**
     * Frames left to show "+1" on the HUD; collect sets it to 10.
     */
    public int bonusTimer;

    private LevelScene scene;
    private SpriteSet level;
    private StreamLoader script;
    private TextPager pager;
    private boolean talking;
    private ImageBank mapBank;
    private int state = LOADING;
    /**
     * Nonzero asks the next paint to start the loader with this step, after which it is reset to
     * 0.
     */
    private int loadStep;
    /**
     * Set only at the end of a successful loadStage; paint leaves LOADING only when this and
     * GameView.isLoadDone are both true.
     */
    private boolean ready;
    private int held = MainCanvas.NO_KEY;
    private int timer;
    /**
     * Vertical speed in pixels per frame during a jump or fall, positive downward.
     */
    private int speedY;
    /**
     * The last key given to keyPressed, including NO_KEY; readKey copies it into a script
     * register.
     */
    private int lastKey = MainCanvas.NO_KEY;
    /**
     * Object index of the crate being pushed, -1 for none; fall clears it once the crate snaps
     * onto a platform.
     */
    private int pushedCrate = -1;
    /**
     * chest is the object being opened (-1 for none), chestBonus the bonus it gives and chestStage
     * the opening frame, 0..16.
     */
    private int chest = -1, chestBonus, chestStage;
    /**
     * The one script register counted down each frame, -1 for none.
     */
    private int waitRegister = -1;
    /**
     * Frames left of a timed player animation; when it reaches 0, the player returns to state 2.
     */
    private int actionTimer;
    /**
     * Frames left of a screen flash; paint counts it down.
     */
    private int flashTimer;

    public GameCanvas(GameView view) {
        this.view = view;
        scene = new LevelScene(this);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // opens one of the game's own resources
    public static InputStream getResource(Class caller, String name) {
        return GameCanvas.class.getResourceAsStream(name);
    }

    public static void setFastMode(int mode) {
        fastMode = mode;
    }

    public static void resetState() {
        stage = 0;
        jumping = leverUp = paused = platesActive = cameraLocked = aliveA = false;
        fastMode = 0;
    }

    // Integrity checks of the shipped data, worked out once: true when the file is not the one shipped
    public static boolean verifyChecksum4() {
        if (mapChecked < 0) {
            // Example of the sum for a single byte 65: a = 66 and b = 66, giving 66 << 16 | 66 =
            // 4325442.
            mapChecked = checksum("/map") == MAP_SUM ? 0 : 1;
        }
        return mapChecked == 1;
    }

    public static boolean verifyChecksum19() {
        if (dataChecked < 0) {
            dataChecked = checksum("/data") == DATA_SUM ? 0 : 1;
        }
        return dataChecked == 1;
    }

    // Adler-32 of a resource, -1 when it cannot be read
    static int checksum(String name) {
        try {
            InputStream in = getResource(GameCanvas.class, name);
            int a = 1, b = 0, c;
            while ((c = in.read()) >= 0) {
                a = (a + c) % 65521;
                b = (b + a) % 65521;
            }
            in.close();
            return b << 16 | a;
        } catch (Exception e) {
            // Any failure, including a resource that cannot be opened, yields -1, which matches
            // neither stored sum, so the check reports a difference.
            return -1;
        }
    }

    // ---- GameView's calls ----

    public final void restoreOrLoad(boolean newGame, int chapter) {
        // A new game wipes the save data and always starts at chapter 0, whatever chapter was
        // passed.
        if (newGame) {
            GameView.resetSaveData();
            GameView.savedChapter = 0;
            chapter = 0;
        }
        stage = chapter;
        // Dropping the player makes loadStage build a fresh one.
        player = null;
        startStage(2);
    }

    // the ending after the last chapter, then the main menu
    public final void returnToMenu() {
        // Step 3 keeps the current player and lives for the ending stage.
        stage = 201;
        startStage(3);
    }

    // the loader thread starts from paint, where nothing else of this frame uses the level
    private void startStage(int step) {
        // Loading only takes effect in paint; until then updateLogic, animate and gameplay keys
        // are ignored because state is LOADING.
        state = LOADING;
        talking = false;
        ready = false;
        loadStep = step;
    }

    // load step 2 starts a chapter with a new player, step 3 moves the player on to the stage `stage`
    public final void loadStage(int step) {
        // Maps the stage to its record: chapters 0..5 to 0..5, stages 100..105 to 6..11, and 200
        // or more to 12. For example, stage 103 gives entry 9.
        int entry = stage < 100 ? stage : stage < 200 ? stage - 94 : 12;
        try {
            if (mapBank == null) {
                mapBank = new ImageBank("map", 0, 0);
            }
            DataInputStream in = mapBank.open(0);
            // Each header record is 13 bytes (three shorts, three bytes, two shorts), so entry 9
            // skips 117 bytes.
            in.skip(entry * 13);
            int first = in.readUnsignedShort();
            int gridBase = in.readUnsignedShort();
            int terrainBase = in.readUnsignedShort();
            int roomCount = in.readUnsignedByte();
            int root = in.readUnsignedByte();
            int startCell = in.readUnsignedByte();
            int x = in.readShort();
            int y = in.readShort();
            in.close();

            // The previous level is released before the scene loads the new group over it.
            if (level != null) {
                level.release();
            }
            scene.reset();
            scene.clearShots();
            scene.setViewport(0, 60, 240, 234);
            // root is an offset from first, so the group loaded is first + root.
            scene.loadGroup(first + root, first, gridBase, terrainBase, roomCount);
            level = scene.level;

            // Step 3 keeps the existing player object, so lives and behavior carry over between
            // stages.
            if (step == 2 || player == null) {
                player = MotionFactory.createPlayer(0);
                player.setBoxSize(24, 45);
            }
            player.posX = x;
            player.posY = y;
            player.standOn(0, -1);
            player.setState(2, 0);
            // Enemies, the chest, a pushed crate and a wait countdown never carry over into a new
            // stage.
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = null;
                enemyTypes[i] = 0;
            }
            enemyStates = null;
            chest = -1;
            pushedCrate = -1;
            waitRegister = -1;
            jumping = paused = cameraLocked = false;

            // Record 0 of the bank holds the headers, the script is loaded by entry, and record 1
            // + entry holds that stage's dialogue.
            script = new StreamLoader(this, mapBank);
            script.load(entry);
            if (pager != null) {
                pager.dispose();
            }
            pager = new TextPager(mapBank.open(1 + entry));
            // The bank object stays cached for the next load; only its open data is closed here.
            mapBank.close();

            scene.selectRoom(startCell);
            // The room must be selected before the player's cell is computed and the camera is
            // centred.
            player.cellIndex = level.cellIndexAt(x, y);
            scene.resetCamera();
            scene.centerOn(x, y);
            // Block 0 is only queued here (now is false); it first runs in the first updateLogic
            // after play starts.
            runBlock(0, false);
            // Set last, so a failure anywhere above leaves ready false and paint keeps showing the
            // loading screen.
            ready = true;
        } catch (Exception e) {
            new StringBuffer().append("load stage ").append(stage).append(" err: ").append(e).toString();
        }
    }

    public final void setState(int newState) {
        state = newState;
    }

    // game logic, once a frame
    public final void updateLogic() {
        // Nothing moves during loading, the overlay, the quit question, the result screens or a
        // dialogue.
        if (state != PLAYING || talking) {
            return;
        }
        scene.walkStep = fastMode > 0 ? 8 : 5;
        // the scripts read the room in register 3, the lever in 4 and aliveA in 5
        ScriptInterpreter.sharedRegisters[3] = level.room;
        ScriptInterpreter.sharedRegisters[4] = leverUp ? 1 : 0;
        ScriptInterpreter.sharedRegisters[5] = aliveA ? 1 : 0;
        // The countdown stops at 0; startWait chooses the register and its starting value.
        if (waitRegister >= 0 && ScriptInterpreter.sharedRegisters[waitRegister] > 0) {
            ScriptInterpreter.sharedRegisters[waitRegister]--;
        }
        // The script may win the stage, change stage or open a dialogue, so the same guard is
        // checked again before any movement.
        script.update();
        if (state != PLAYING || talking) {
            return;
        }
        scene.updateStage(stage);
        // A pause only stops key-driven movement; gravity, hazards, enemies and the chest still
        // run.
        if (!paused) {
            move(held);
        }
        fall();
        scene.checkHazards();
        scene.findLedge();
        updateEnemies();
        updateChest();
        // Recomputed after every step that can move the player this frame.
        player.cellIndex = level.cellIndexAt(player.posX, player.posY);
        // framed panels keep the camera in the room; unframed, it follows the player anywhere
        if (!cameraLocked && LevelScene.isFramed()) {
            scene.moveCamera(player.posX, player.posY - 20);
        } else if (!cameraLocked) {
            scene.followTarget(player.posX, player.posY - 20);
        }
        if (bonusTimer > 0) {
            bonusTimer--;
        }
        // For example, playTimedAction with 3 frames returns the player to state 2 on the third
        // updateLogic after it.
        if (actionTimer > 0 && --actionTimer == 0) {
            player.setState(2, player.getDirection());
        }
        // Checked after all of this frame's damage; the loss sound plays once because the state
        // leaves PLAYING.
        if (player.lives <= 0) {
            state = LOST;
            timer = 0;
            MainCanvas.playOnce(view.soundLose);
        }
    }

    // animation, once a frame
    public final void animate() {
        if (state != PLAYING || talking) {
            return;
        }
        player.update();
        player.advance();
        // States 9 and 10, set by use, end after 8 frames of animation.
        switch (player.getState()) {
            case 9:
            case 10:
                if (player.frame >= 8) {
                    player.setState(2, player.getDirection());
                }
                break;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].advanceFrame();
            }
        }
    }

    // the key pressed this frame
    public final void keyPressed(int key) {
        // Recorded before any state check, so readKey sees keys from every state.
        lastKey = key;
        switch (state) {
            case OVERLAY:
                overlayKey(key);
                return;
            case QUESTION:
                switch (key) {
                    // -7 dismisses the question; -6, -5 and 53 confirm the highlighted choice,
                    // where choice 0 exits.
                    case -7:
                        view.hideMessage();
                        state = PLAYING;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (view.messageChoice == 0) {
                            MainCanvas.requestExit();
                        } else {
                            view.hideMessage();
                            state = PLAYING;
                        }
                        break;
                }
                return;
            case WON:
            case LOST:
                // The result screen closes after 30 calls, or sooner on a real key once more than
                // 10 have passed. A key on call 5 is ignored. After a loss GameView goes to state
                // 3, after the ending to 2, and after any other win to 15.
                if (++timer > 30 || (timer > 10 && key != MainCanvas.NO_KEY)) {
                    if (state == LOST) {
                        GameView.requestState(3);
                    } else {
                        GameView.requestState(stage == 201 ? 2 : 15);
                    }
                    // With ready false and no load step, paint shows only the loading screen until
                    // GameView starts the next state.
                    state = LOADING;
                    ready = false;
                }
                return;
            case PLAYING:
                break;
            default:
                return;
        }
        // While talking, every key belongs to the pager, and none reach it in its first frames.
        if (talking) {
            if (talkFrames > 2) {
                pager.handleKey(key);
            }
            return;
        }
        // -6 opens the overlay menu with the cursor reset; it works even while paused.
        if (key == -6) {
            state = OVERLAY;
            view.resetCursor();
            view.startSlideIn();
            return;
        }
        if (paused) {
            return;
        }
        // -1 and 50 jump and -5 and 53 use; direction keys act through keyHeld and move.
        switch (key) {
            case -1:
            case 50:
                jump();
                break;
            case -5:
            case 53:
                use();
                break;
        }
    }

    // the key held down; the player moves by it in the next updateLogic, before gravity
    public final void keyHeld(int key) {
        held = key;
    }

    /**
     * Direction 0 steps toward larger x and 2 toward smaller; 1 and 3 are down and up on climbing
     * terrain. Each player state reads the held direction differently.
     */
    private void move(int key) {
        int dir = direction(key);
        int t = terrain();
        switch (player.getState()) {
            case 1:
            case 2:
            case 8:
                if (dir == 0 || dir == 2) {
                    walk(dir);
                } else if (dir == 3 && (t == 6 || t == 7 || t == 8) || dir == 1 && (t == 4 || t == 5)) {
                    if (scene.tryWalk(dir, player.posX, player.posY)) {
                        player.setState(3, dir);
                    }
                } else if (player.getState() == 1) {
                    player.setState(2, player.getDirection());
                }
                break;
            case 3:
                if (dir == 1 || dir == 3) {
                    scene.tryWalk(dir, player.posX, player.posY);
                    t = terrain();
                    // Climbing down ends on terrain 7 or 8 where tryLand accepts the feet. Left or
                    // right leaves the climb only on terrain 4, 7 or 8.
                    if (dir == 1 && player.getState() == 3 && (t == 7 || t == 8) && scene.tryLand(player.getDirection(), player.posX, player.posY, 1)) {
                        player.setState(2, player.getDirection());
                    }
                } else if ((dir == 0 || dir == 2) && (t == 4 || t == 7 || t == 8)) {
                    player.setState(2, dir);
                    walk(dir);
                }
                break;
            case 5:
                // the player holds the crate until up, down or select lets it go
                if (dir == 0 || dir == 2) {
                    // While pushing, tryPushBlock may set state 8; the crate it links is then
                    // remembered so fall can snap it onto a platform.
                    scene.tryPushBlock(dir);
                    if (player.getState() == 8) {
                        pushedCrate = player.linkedObject;
                    }
                } else if (dir >= 0) {
                    player.setState(2, player.getDirection());
                }
                break;
            case 41:
                // Also ends when no key is held, since the direction is then -1.
                if (dir != player.getDirection()) {
                    player.setState(2, player.getDirection());
                }
                break;
            case 35:
                // A failed horizontal swim tries to climb out on that side; a failed vertical swim
                // does nothing.
                if (dir >= 0 && !scene.trySwim(dir, player.posX, player.posY) && (dir == 0 || dir == 2)) {
                    scene.tryClimbOut(dir);
                }
                break;
            case 42:
                if (dir == 0 || dir == 2) {
                    scene.tryPullBlock(dir);
                } else {
                    // Any key other than left or right, or no key, stops pulling and returns to
                    // swimming.
                    player.setState(35, player.getDirection());
                }
                break;
        }
    }

    /**
     * 0 for 6 or -4, 1 for 8 or -2, 2 for 4 or -3, 3 for 2 or -1, and -1 for every other key.
     */
    private static int direction(int key) {
        switch (key) {
            case -4:
            case 54:
                return 0;
            case -2:
            case 56:
                return 1;
            case -3:
            case 52:
                return 2;
            case -1:
            case 50:
                return 3;
            default:
                return -1;
        }
    }

    // the terrain value under the player's feet, -1 outside the grid
    private int terrain() {
        int cell = level.cellIndexAt(player.posX, player.posY);
        return cell < 0 ? -1 : level.getTerrain(cell);
    }

    /**
     * Terrain values a player can stand on; landsBesidePit treats 24 apart.
     */
    private static boolean isFloor(int terrain) {
        switch (terrain) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 17:
            case 18:
            case 24:
                return true;
            default:
                return false;
        }
    }

    // tryLand refuses to land a player whose side is over a pit; over a floor cell the player lands beside it
    private boolean landsBesidePit() {
        int t = terrain();
        if (!isFloor(t) || t == 24) {
            return false;
        }
        int local = level.toLocalY(player.posY);
        // The landing line is the top of the 32-pixel cell plus 16 for terrains 3, 5, 8 and 17, or
        // plus 30 otherwise. With local y 85 on terrain 2, the line is 64 + 30 = 94. The feet are
        // 9 above it, so the player lands and drops 9 pixels.
        int line = (local / 32 << 5) + (t == 3 || t == 5 || t == 8 || t == 17 ? 16 : 30);
        // Lands only when the feet are between 5 pixels below and 13 above the line.
        if (line - local > 13 || line - local < -5) {
            return false;
        }
        int half = player.getBoxWidth() / 2;
        for (int side = -1; side <= 1; side += 2) {
            int c = level.cellIndexAt(player.posX + side * half, player.posY);
            if (c >= 0 && (level.getTerrain(c) == 10 || level.getTerrain(c) == 11)) {
                // Pushes the player off a side over terrain 10 or 11 to one pixel inside the cell
                // edge. With half width 12 and the right side at local x 100, the edge is 96, and
                // the centre moves to 83.
                int edge = (level.toLocalX(player.posX + side * half) / 32 + (side < 0 ? 1 : 0)) << 5;
                player.posX = level.toGlobalX(edge - side * (half + 1));
            }
        }
        player.posY += line - local;
        return true;
    }

    private void walk(int dir) {
        if (scene.tryWalk(dir, player.posX, player.posY)) {
            int type = player.getState();
            // Only a start or a turn resets the walk animation; continuing in the same direction
            // leaves it running.
            if (type == 2 || type == 8 || type == 1 && player.getDirection() != dir) {
                player.setState(1, dir);
            }
        } else if (level.isOutsideMargin(player.posX + (dir == 0 ? scene.walkStep : -scene.walkStep), player.posY, player.getBoxWidth(), player.getBoxHeight(), true)) {
            // the room ends here: the player goes on into the room beside it, if there is one
            int dx = (dir == 0 ? 1 : -1) * (player.getBoxWidth() + 4);
            int c = level.findRoomAt(player.posX + dx, player.posY - 1);
            if (c >= 0 && c != level.room) {
                player.posX += dx;
                updateRoom();
            }
        }
    }

    /**
     * Jumps only from walking, standing or state 8.
     */
    private void jump() {
        switch (player.getState()) {
            case 1:
            case 2:
            case 8:
                int t = terrain();
                // On terrain 6, 7 or 8 the same key climbs instead, through move's direction 3.
                if (t == 6 || t == 7 || t == 8) {
                    return;
                }
                // A ledge found this frame takes priority over jumping.
                if (scene.ledgeObject >= 0) {
                    climbLedge();
                    return;
                }
                if (!scene.canAct(1)) {
                    return;
                }
                boolean moving = player.getState() == 1;
                player.setState(4, player.getDirection());
                // A running jump keeps horizontal speed 7; a standing jump goes straight up.
                player.setVelocity(moving ? 7 : 0);
                player.standOn(0, -1);
                // With gravity 2 per frame, the player rises 14 + 12 + ... + 2 = 56 pixels over 7
                // frames before falling.
                speedY = -16;
                jumping = true;
                MainCanvas.playOnce(view.soundJump);
                break;
        }
    }

    // onto the ledge findLedge found in front of the player
    private void climbLedge() {
        int[] bounds = new int[4];
        level.getBounds(bounds, scene.ledgeObject);
        // Sets the player at the horizontal centre of the ledge's top edge, converted from level
        // to global coordinates.
        player.posX = level.toGlobalX(bounds[0] + bounds[2] / 2);
        player.posY = level.toGlobalY(bounds[1]);
        player.setState(2, player.getDirection());
    }

    /**
     * Use climbs out of water, lets go of a crate, or from walking or standing triggers what lies
     * in front.
     */
    private void use() {
        switch (player.getState()) {
            case 35:
                scene.tryClimbOut(player.getDirection());
                return;
            case 5:
                player.setState(2, player.getDirection());
                return;
            case 1:
            case 2:
            case 8:
                break;
            default:
                return;
        }
        int code = scene.findHitCode(player.posX, player.posY);
        if (code != 0) {
            // the object's parameter names the block that runs; r1 is the object, r2 its side and kind bits
            ScriptInterpreter.sharedRegisters[1] = code >>> 16;
            ScriptInterpreter.sharedRegisters[2] = code & 0x3f;
            runBlock(code >> 6 & 1023, false);
            player.setState((code & 3) == 1 ? 10 : 9, player.getDirection());
            return;
        }
        // Without a hit object, the cell's own block runs; failing that, tryUse probes 24 pixels
        // ahead in the facing direction.
        if (!scene.runCellBlock()) {
            scene.tryUse(player.posX + (player.getDirection() == 0 ? 24 : -24), player.posY - 1);
        }
    }

    // gravity: jumps, falls, and whether the player still stands on something
    private void fall() {
        int type = player.getState();
        switch (type) {
            case 4:
            case 7:
                // Gravity adds 2 per frame and speed is capped at 12; a fall (state 7) starts at
                // speed 8 or more at once.
                speedY += 2;
                if (type == 7 && speedY < 8) {
                    speedY = 8;
                }
                if (speedY > 12) {
                    speedY = 12;
                }
                player.posY += speedY;
                scene.nudgeHorizontal();
                // Landing is tested only while moving down, so a rising jump passes through
                // floors.
                if (speedY > 0 && (scene.tryLand(player.getDirection(), player.posX, player.posY, type == 4 ? 1 : 2) || landsBesidePit())) {
                    jumping = false;
                    // Landing may already have set another state, such as one tryLand chose; only
                    // an unchanged state falls back to standing.
                    if (player.getState() == type) {
                        player.setState(2, player.getDirection());
                    }
                }
                // A jump or fall can carry the player into a neighbouring room.
                updateRoom();
                break;
            case 1:
            case 2:
            case 8:
                // tryLand also refuses a pit beside the feet: tryWalk snaps a walking player into it
                if (!scene.tryLand(player.getDirection(), player.posX, player.posY, 1) && !isFloor(terrain())) {
                    if (player.getState() == type) {
                        player.setState(7, player.getDirection());
                        player.setVelocity(0);
                        speedY = 0;
                    }
                } else if (type == 2 && player.support == 0 && !player.isHurting()) {
                    player.saveRespawnPoint(1);
                }
                // State 8 lasts one frame and returns to standing here.
                if (type == 8) {
                    player.setState(2, player.getDirection());
                }
                break;
        }
        if (pushedCrate >= 0 && scene.trySnapToPlatform(pushedCrate)) {
            pushedCrate = -1;
        }
    }

    private void updateEnemies() {
        int[] box = new int[4];
        for (int i = 0; i < enemies.length; i++) {
            GameObject e = enemies[i];
            if (e == null || !e.active || e.finished) {
                continue;
            }
            // Flyers move moveRange per frame in any room and end once they are 480 pixels past
            // the player in their direction of travel.
            if (e.kind == 3 || e.kind == 4) {
                // flyers cross the screen and leave it behind the player
                e.x += e.direction == 0 ? e.moveRange : -e.moveRange;
                if ((e.direction == 0 ? e.x - player.posX : player.posX - e.x) > 480) {
                    e.finished = true;
                    e.active = false;
                    continue;
                }
            } else if (level.findRoomAt(e.x, e.y - 1) == level.room) {
                if (!scene.tryDropEnemy(i)) {
                    e.y += 4;
                }
                switch (e.state) {
                    case 108:
                        e.setAnimation(103, e.direction);
                        break;
                    case 103:
                        if (scene.tryMoveEnemy(i)) {
                            e.x += e.direction == 0 ? e.walkStep : -e.walkStep;
                        } else {
                            // 2 - direction flips 0 and 2, turning the enemy around at an
                            // obstacle.
                            e.setAnimation(103, 2 - e.direction);
                        }
                        // Distance in front of the enemy. With the player at x 130 and the enemy
                        // at 100 facing 0, this is 30 and an attack can start; facing 2, it is -30
                        // and no attack starts.
                        int ahead = (player.posX - e.x) * (e.direction == 0 ? 1 : -1);
                        if (ahead > 0 && ahead < 60 && Math.abs(player.posY - e.y) < 30 && scene.enemyCanAttack(i)) {
                            e.setAnimation(107, e.direction);
                        }
                        break;
                    case 107:
                        // An attack lasts until frame 20 has passed, then walking resumes.
                        if (e.frame > 20) {
                            e.setAnimation(103, e.direction);
                        }
                        break;
                }
            }
            // Enemies in states 101, 102 and 106 never touch the player.
            if (e.state == 102 || e.state == 106 || e.state == 101) {
                continue;
            }
            // The enemy's box is built from its feet: centred on x, rising height pixels from y.
            box[0] = e.x - e.width / 2;
            box[1] = e.y - e.height;
            box[2] = e.width;
            box[3] = e.height;
            if (player.isHitBox(box, player.posX, player.posY)) {
                int type = player.getState();
                // A stomp needs a downward jump or fall with the player's feet above the enemy's
                // middle; any other contact hurts the player.
                if ((type == 4 || type == 7) && speedY > 0 && player.posY < e.y - e.height / 2) {
                    // landing on an enemy hurts it
                    e.setAnimation(106, e.direction);
                    speedY = -10;
                    // Horizontal speed is saved across setState and restored, so the bounce keeps
                    // the player's momentum.
                    int speedX = player.velocity;
                    player.setState(4, player.getDirection());
                    player.setVelocity(speedX);
                    MainCanvas.playOnce(view.soundStomp);
                } else {
                    player.startHurt();
                }
            }
        }
    }

    private void updateChest() {
        if (chest < 0) {
            return;
        }
        // The chest opens over 16 frames. On the 16th it gives its bonus, changes its sprite,
        // drops its kind and frees the slot.
        level.setChestStage(++chestStage);
        if (chestStage >= 16) {
            collect(1, chestBonus);
            level.setSprite(chest, 0, 2, 0);
            level.setKind(chest, -1);
            level.resetChest();
            chest = -1;
        }
    }

    private void overlayKey(int key) {
        switch (key) {
            case -1:
            case 50:
                // Six entries, wrapping at both ends.
                view.menuCursor = MainCanvas.wrapDecrement(view.menuCursor, 6, true);
                break;
            case -2:
            case 56:
                view.menuCursor = MainCanvas.wrapIncrement(view.menuCursor, 6, true);
                break;
            case -6:
            case -5:
            case 53:
                switch (view.menuCursor) {
                    case 0: // continue
                        view.startSlideOut();
                        break;
                    case 1: // main menu
                        state = LOADING;
                        ready = false;
                        GameView.requestState(2);
                        break;
                    case 2: // collection
                        state = PLAYING;
                        GameView.requestState(13);
                        break;
                    case 3: // sound
                        state = PLAYING;
                        GameView.requestState(10);
                        break;
                    case 4: // help
                        state = PLAYING;
                        GameView.requestState(4);
                        break;
                    case 5: // quit
                        state = QUESTION;
                        view.showMessage(TEXT_QUIT, false);
                        break;
                }
                break;
        }
    }

    /**
     * Loading shows a blank screen and starts or finishes the load. Play draws shots in layers 1
     * to 3, then enemies, the player, the HUD, the dialogue and the overlays on top.
     */
    public final void paint(Graphics graphics) {
        if (state == LOADING) {
            // Starting the loader here, not in loadStage's caller, means no later code in this
            // frame uses the level while it is rebuilt.
            if (loadStep > 0) {
                view.startLoading(loadStep);
                loadStep = 0;
            } else if (ready && GameView.isLoadDone()) {
                state = PLAYING;
            }
            MainCanvas.fillScreen(0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("Loading...", 120, 150, 17);
            return;
        }
        scene.update();
        scene.checkStageEvents();
        for (int layer = 1; layer <= 3; layer++) {
            scene.drawShots(layer);
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].draw();
            }
        }
        player.render();
        // The scene may leave a narrower clip; the full screen is restored before the HUD.
        graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        if (flashTimer > 0) {
            flashTimer--;
            // The timer counts down first, so flash(4) shows white only at 2 and 0: two frames out
            // of four.
            if (flashTimer % 2 == 0) {
                MainCanvas.fillScreen(0xFFFFFF);
            }
        }
        graphics.setColor(0x1B2A49);
        // The bars cover rows 0..59 and 294..319, the area outside the 234-row viewport set in
        // loadStage.
        graphics.fillRect(0, 0, 240, 60);
        graphics.fillRect(0, 294, 240, 26);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(stage < 100 ? "Chapter " + (stage + 1) : stage < 200 ? "Bonus stage" : "The end", 6, 6, 20);
        // Shows 0, not a negative count, after the last life is lost.
        graphics.drawString("Lives " + Math.max(player.lives, 0), 234, 6, 24);
        graphics.drawString("Coins " + GameView.score, 234, 26, 24);
        if (bonusTimer > 0) {
            graphics.drawString("+1", 120, 26, 17);
        }

        if (talking) {
            talkFrames++;
            // Dialogue ends in paint, so play resumes with the next updateLogic.
            if (pager.isFinished()) {
                talking = false;
            } else {
                pager.drawText();
            }
        }
        switch (state) {
            case OVERLAY:
                view.paintOverlay(graphics);
                break;
            case WON:
            case LOST:
                graphics.setColor(0xFFFF00);
                graphics.drawString(state == WON ? (stage == 201 ? "The end" : "Chapter complete!") : "No lives left", 120, 150, 17);
                break;
        }
    }

    // ---- LevelScene's calls ----

    // runs script block `block`; with now, at once, so that the caller can read sharedRegisters[0]
    public final void runBlock(int block, boolean now) {
        // Missing scripts and out-of-range blocks are ignored.
        if (script == null || script.interpreter == null || block >= script.entryCount) {
            return;
        }
        script.interpreter.enterBlock(block);
        script.running = true;
        if (now) {
            // Without now, the block runs on the next updateLogic.
            script.update();
        }
    }

    public final void clearAnswer() {
        ScriptInterpreter.sharedRegisters[0] = 0;
    }

    // a block ended: the script waits for the next one
    public final void endBlock() {
        script.running = false;
    }

    // kind 0: a coin is picked up; kind 1: bonus n is found
    public final void collect(int kind, int n) {
        if (kind == 1) {
            if (n >= 0 && n < view.bonusCount) {
                view.bonusDone[n] = true;
                // Records the chapter for the bonus: stages 100..105 give 0, 0, 1, 1, 2, 2, and
                // the ending gives 5. For example, stage 103 gives 1.
                view.bonusLevels[n] = stage < 100 ? stage : stage < 200 ? (stage - 100) / 2 : 5;
            }
            MainCanvas.playOnce(view.soundBonus);
        } else {
            GameView.score++;
            MainCanvas.playOnce(view.soundCoin);
        }
        // Shows "+1" for 10 frames after a coin or a bonus.
        bonusTimer = 10;
    }

    // kind 1: the chest `id` opens and holds bonus `param`
    public final void openChest(int kind, int bonus, int object) {
        // Non-chest kinds are collected at once. Only one chest opens at a time, so a second
        // opening while one runs is ignored.
        if (kind != 1) {
            collect(kind, bonus);
        } else if (chest < 0) {
            chest = object;
            chestBonus = bonus;
            chestStage = 0;
            level.setOpeningChest(object);
            level.setChestStage(0);
        }
    }

    // the player left the room: the room now holding the player's feet becomes the current one
    public final void updateRoom() {
        // Looks one pixel above the feet, so a player standing on a room's bottom edge stays in
        // that room.
        int c = level.findRoomAt(player.posX, player.posY - 1);
        if (c >= 0 && c != level.room) {
            scene.selectRoom(c);
        }
    }

    // the player enters room `cell`: the camera keeps to it and the panel opens
    public final void enterRoom(int room) {
        // Bounds the camera to the room's rectangle and frames the panel before the transition
        // starts.
        scene.setCameraBounds(level.getRoomX(), level.getRoomX() + level.getRoomWidth(), level.getRoomY(), level.getRoomY() + level.getRoomHeight());
        scene.setFramed(true);
        level.startTransition(room, 0);
        player.saveRespawnPoint(1);
        MainCanvas.playOnce(view.soundRoom);
    }

    // a new enemy of `type` walking in `dir` from (x, y)
    public final void spawnEnemy(int type, int dir, int x, int y) {
        // Reuses the first empty or finished slot; with all eight busy, or no enemy of that type,
        // nothing spawns.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null || enemies[i].finished) {
                GameObject e = MotionFactory.createEnemy(type);
                if (e == null) {
                    return;
                }
                e.x = x;
                e.y = y;
                // New enemies start in state 101, which cannot touch the player until the script
                // changes it.
                e.setAnimation(101, dir);
                e.direction = dir;
                enemies[i] = e;
                enemyTypes[i] = type;
                return;
            }
        }
    }

    // the positions the detectors (objects of kind 6) watch: the enemies' feet
    public final void trackEnemies() {
        if (enemyStates == null) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            GameObject e = enemies[i];
            // Marks empty, inactive or finished slots -1; a null slot keeps its last recorded
            // position.
            enemyStates[i] = e == null || !e.active || e.finished ? -1 : e.state;
            if (e != null) {
                enemyX[i] = e.x;
                enemyY[i] = e.y;
            }
        }
    }

    public final void raiseFlag(int n) {
        ScriptInterpreter.sharedRegisters[n] = 1;
    }

    public final void lowerFlag(int n) {
        ScriptInterpreter.sharedRegisters[n] = 0;
    }

    // room < 0: the room that holds the player now
    public final void animate(int room, boolean reload) {
        // Selects the room only when it differs from the current one, unless reload forces it.
        if (room < 0) {
            updateRoom();
        } else if (reload || room != level.room) {
            scene.selectRoom(room);
        }
    }

    // the screen flashes for n frames
    public final void flash(int n) {
        flashTimer = n;
    }

    public final void startEvent(int block) {
        runBlock(block, false);
    }

    // a detector held its enemy: block 62 runs
    public final void runDetectorBlock() {
        runBlock(62, false);
    }

    public final void activateEnemy(int unit) {
        if (enemies[unit] != null) {
            enemies[unit].active = true;
        }
    }

    public final void deactivateEnemy(int unit) {
        if (enemies[unit] != null) {
            enemies[unit].active = false;
        }
    }

    // ---- the script's calls (ScriptInterpreter, opcodes 0x2a..0x50) ----

    public final void setStage(int next) {
        stage = next;
        // Step 3 keeps the current player, with its lives, for the next stage.
        startStage(3);
    }

    // register n holds the key pressed this frame
    public final void readKey(int n) {
        ScriptInterpreter.sharedRegisters[n] = lastKey;
    }

    public final void placeEnemy(int unit, int x, int y) {
        enemies[unit].x = x;
        enemies[unit].y = y;
    }

    public final void killEnemy(int unit) {
        enemies[unit].setAnimation(102, enemies[unit].direction);
    }

    public final void setEnemyAction(int unit, int action) {
        enemies[unit].setAnimation(action, enemies[unit].direction);
    }

    public final void setEnemiesAction(int action) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].setAnimation(action, enemies[i].direction);
            }
        }
    }

    // the player gets item n: flag 50 + n
    public final void giveItem(int n) {
        // Items live in registers from 50 on, set to 1.
        ScriptInterpreter.sharedRegisters[50 + n] = 1;
    }

    // the dialogue's section n opens; play waits until it is read
    public final void openDialogue(int section) {
        pager.selectSection(section);
        talking = true;
        MainCanvas.playOnce(view.soundDialogue);
    }

    public final void spawnEnemyAt(int kind, int x, int y) {
        spawnEnemy(kind, 2, x, y);
    }

    public final void walkEnemy(int unit, int dir) {
        enemies[unit].setAnimation(103, dir);
    }

    public final void moveEnemy(int unit, int dx, int dy) {
        enemies[unit].x += dx;
        enemies[unit].y += dy;
    }

    public final void standEnemy(int unit, int dir) {
        enemies[unit].setAnimation(108, dir);
    }

    // objects are counted among the room's objects (values != -1)
    public final void moveObjectTo(int object, int x, int y) {
        level.moveObjectTo(object, x, y);
    }

    public final void setSprite(int sprite, int sheet, int id, int flags) {
        level.setSprite(sprite, sheet, id, flags);
    }

    public final void setSprites(int[] sprites, int sheet, int id, int flags) {
        for (int i = 0; i < sprites.length; i++) {
            setSprite(sprites[i], sheet, id, flags);
        }
    }

    public final void hideSprite(int sprite) {
        level.setVisible(sprite, false);
    }

    public final void showSprite(int sprite, int visible) {
        level.setVisible(sprite, visible != 0);
    }

    public final void disableSprite(int sprite) {
        level.disable(sprite);
    }

    public final void setSpriteState(int sprite, int state) {
        level.setState(sprite, state);
    }

    public final void selectPlayer(int behavior) {
        // The new player keeps the old one's position, cell, lives and facing; an unknown behavior
        // keeps the old player.
        Sprite2 next = MotionFactory.createPlayer(behavior);
        if (next == null) {
            return;
        }
        next.posX = player.posX;
        next.posY = player.posY;
        next.cellIndex = player.cellIndex;
        next.lives = player.lives;
        next.setBoxSize(24, 45);
        next.setState(2, player.getDirection());
        player = next;
    }

    public final void playAction(int type) {
        player.setState(type, player.getDirection());
    }

    // story scene n was seen
    public final void markSeen(int n) {
        seen[n] = true;
        view.stageDone[n] = true;
    }

    public final void setSpriteKind(int sprite, int value) {
        level.setKind(sprite, value);
    }

    public final void moveSpriteBy(int sprite, int dx, int dy) {
        level.moveBy(sprite, dx, dy);
    }

    // the player is put at (x, y)
    public final void placePlayer(int x, int y) {
        player.posX = x;
        player.posY = y;
        updateRoom();
    }

    public final void releaseCamera() {
        cameraLocked = false;
    }

    // the camera looks at (x, y) until releaseCamera
    public final void lookAt(int x, int y) {
        cameraLocked = true;
        // Locking the camera stops updateLogic from moving it, so the view stays until
        // releaseCamera or setCameraFollow(true).
        scene.centerOn(x, y);
    }

    public final void setEnemyStep(int unit, int step, int range) {
        enemies[unit].walkStep = step;
        enemies[unit].moveRange = range;
    }

    public final void hurtEnemy(int unit, int damage) {
        enemies[unit].takeDamage(damage);
        // Plays the dying animation once hp reaches 0 or less.
        if (enemies[unit].hp <= 0) {
            killEnemy(unit);
        }
    }

    public final void setTracking(boolean on) {
        // Turning tracking on allocates new states and fills them at once.
        enemyStates = on ? new int[enemies.length] : null;
        trackEnemies();
    }

    // the terrain of a grid cell
    public final void setTerrain(int row, int column, int value) {
        level.setTerrain(row, column, value);
    }

    public final void setCameraBounds(int left, int right, int top, int bottom) {
        scene.setCameraBounds(left, right, top, bottom);
    }

    public final void setFramed(boolean framed) {
        scene.setFramed(framed);
    }

    public final void setCameraFollow(boolean follow) {
        cameraLocked = !follow;
    }

    // the block a grid cell runs
    public final void setCellBlock(int row, int column, int block) {
        level.setCellBlock(row, column, block);
    }

    public final void enemyAttack(int unit, int dir) {
        enemies[unit].setAnimation(107, dir);
    }

    // register n counts down from frames, one a frame
    public final void startWait(int n, int frames) {
        // Only one register counts down at a time; a new wait leaves the previous register frozen
        // at its current value.
        waitRegister = n;
        ScriptInterpreter.sharedRegisters[n] = frames;
    }

    public final void setLever(boolean up) {
        leverUp = up;
    }

    // the chapter's goal: its banner, then the result screen
    public final void winStage() {
        // Only from play, so repeated calls neither restart the banner nor replay the sound.
        if (state == PLAYING) {
            state = WON;
            timer = 0;
            MainCanvas.playOnce(view.soundWin);
        }
    }

    public final void setLives(int lives) {
        player.lives = lives;
    }

    public final void placeEnemies(int x, int y, int[] units) {
        for (int i = 0; i < units.length; i++) {
            placeEnemy(units[i], x, y);
            // Puts every listed enemy at the same point, each in state 101.
            setEnemyAction(units[i], 101);
        }
    }

    public final void spawnEnemies(int x, int y, int[] kinds) {
        for (int i = 0; i < kinds.length; i++) {
            // Spaced 40 pixels apart to the right of x, all facing direction 2.
            spawnEnemy(kinds[i], 2, x + i * 40, y);
        }
    }

    // the player plays animation `type` for `frames` frames
    public final void playTimedAction(int type, int frames) {
        player.setState(type, player.getDirection());
        actionTimer = frames;
    }

    public final void setPlatesActive(boolean on) {
        platesActive = on;
    }

    public final void enemiesAttack() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].state == 103) {
                enemyAttack(i, enemies[i].direction);
            }
        }
    }

    public final void setReady(boolean on) {
        aliveA = on;
    }

    public final void setPaused(boolean on) {
        paused = on;
    }
}
