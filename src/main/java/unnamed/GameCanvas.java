package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// The game engine: loads a stage (its level through LevelScene, the player, the enemies, the script and the
// dialogue) from the "map" bank, drives them with the keys in GameView's state 12, and answers the script's calls.
public final class GameCanvas {

    // Stages: chapters 0..5, the sub-stages 100..105 and the ending 201
    public static int gameState = 0;
    public static boolean jumping, cheatMode, paused, bossActive, cameraLocked, aliveA;
    public static int animFrame4;
    private static int fastMode = 0;

    // Texts of the menus
    public static final String
            labelStart = "Yes",
            labelLevel = "No",
            TEXT_G = "Enable sound?",
            hint = "Sound: on",
            TEXT_B = "Sound: off",
            cannotExitText = "Quit the game?",
            confirmExitText = "Show the tutorial?",
            hintJump = "???",
            TEXT_C = "Not seen yet.",
            TEXT_D = "Not found yet.",
            TEXT_E = "Bonuses found: ",
            emptyListText = "No chapter won yet.";
    public static final String[] choiceLabels = {"1", "2", "3", "4", "5", "6"};
    public static final String[] choiceTitles = {"The Garden", "The Workshop", "The Cellar", "The Harbour", "The Tower", "The Roof"};

    private static final int NO_KEY = 0x0FFFFFFF;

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
    private static int mapChecked = -1, dataChecked = -1;

    public GameView map;
    public Sprite2 player;
    public GameObject[] enemies = new GameObject[8];
    public int[] enemyTypes = new int[8];
    public int[] frameTable;
    public int[] slotX = new int[8];
    public int[] slotY = new int[8];
    public boolean[] flags = new boolean[32];
    public int bonus;

    private LevelScene scene;
    private SpriteSet level;
    private StreamLoader script;
    private TextPager pager;
    private boolean talking;
    private ImageBank mapBank;
    private int state = LOADING;
    private int loadStep;
    private boolean ready;
    private int held = NO_KEY;
    private int timer;
    private int speedY;
    private int lastKey = NO_KEY;
    private int pushedBlock = -1;
    private int chest = -1, chestBonus, chestStage;
    private int waitRegister = -1;
    private int skillTimer;
    private int flashTimer;

    public GameCanvas(GameView view) {
        map = view;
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
        gameState = 0;
        jumping = cheatMode = paused = bossActive = cameraLocked = aliveA = false;
        fastMode = 0;
    }

    // Integrity checks of the shipped data, worked out once: true when the file is not the one shipped
    public static boolean verifyChecksum4() {
        if (mapChecked < 0) {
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
            return -1;
        }
    }

    // ---- GameView's calls ----

    public final void restoreOrLoad(boolean newGame, int chapter) {
        if (newGame) {
            GameView.resetSaveData();
            GameView.difficulty = 0;
            chapter = 0;
        }
        gameState = chapter;
        player = null;
        startStage(2);
    }

    // the ending after the last chapter, then the main menu
    public final void returnToMenu() {
        gameState = 201;
        startStage(3);
    }

    // the loader thread starts from paint2, where nothing else of this frame uses the level
    private void startStage(int step) {
        state = LOADING;
        talking = false;
        ready = false;
        loadStep = step;
    }

    // load step 2 starts a chapter with a new player, step 3 moves the player on to the stage gameState
    public final void setMenuScreen(int step) {
        int s = gameState < 100 ? gameState : gameState < 200 ? gameState - 94 : 12;
        try {
            if (mapBank == null) {
                mapBank = new ImageBank("map", 0, 0);
            }
            DataInputStream in = mapBank.open(0);
            in.skip(s * 13);
            int first = in.readUnsignedShort();
            int fx = in.readUnsignedShort();
            int fy = in.readUnsignedShort();
            int cells = in.readUnsignedByte();
            int root = in.readUnsignedByte();
            int startCell = in.readUnsignedByte();
            int x = in.readShort();
            int y = in.readShort();
            in.close();

            if (level != null) {
                level.release();
            }
            scene.reset();
            scene.clearShots();
            scene.setViewport(0, 60, 240, 234);
            scene.loadGroup(first + root, first, fx, fy, cells);
            level = scene.level;

            if (step == 2 || player == null) {
                player = MotionFactory.createPlayer(0);
                player.setBoxSize(24, 45);
            }
            player.posX = x;
            player.posY = y;
            player.standOn(0, -1);
            player.setState(2, 0);
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = null;
                enemyTypes[i] = 0;
            }
            frameTable = null;
            chest = -1;
            pushedBlock = -1;
            waitRegister = -1;
            jumping = paused = cameraLocked = false;

            script = new StreamLoader(this, mapBank);
            script.load(s);
            if (pager != null) {
                pager.dispose();
            }
            pager = new TextPager(mapBank.open(1 + s));
            mapBank.close();

            scene.selectRoom(startCell);
            scene.resetCamera();
            scene.centerOn(x, y);
            setCursorIndex(0, false);
            ready = true;
        } catch (Exception e) {
            new StringBuffer().append("load stage ").append(gameState).append(" err: ").append(e).toString();
        }
    }

    public final void setState(int newState) {
        state = newState;
    }

    // game logic, once a frame
    public final void update2() {
        if (state != PLAYING || talking) {
            return;
        }
        scene.walkStep = fastMode > 0 ? 8 : 5;
        // the scripts read the room in register 3, the lever in 4 and aliveA in 5
        ScriptInterpreter.sharedRegisters[3] = level.room;
        ScriptInterpreter.sharedRegisters[4] = cheatMode ? 1 : 0;
        ScriptInterpreter.sharedRegisters[5] = aliveA ? 1 : 0;
        if (waitRegister >= 0 && ScriptInterpreter.sharedRegisters[waitRegister] > 0) {
            ScriptInterpreter.sharedRegisters[waitRegister]--;
        }
        script.update();
        if (state != PLAYING || talking) {
            return;
        }
        scene.updateStage(gameState);
        if (!paused) {
            move(held);
        }
        fall();
        scene.checkHazards();
        scene.findLedge();
        updateEnemies();
        openChest();
        player.cellIndex = level.cellIndexAt(player.posX, player.posY);
        // framed panels keep the camera in the room; unframed, it follows the player anywhere
        if (!cameraLocked && LevelScene.isFramed()) {
            scene.moveCamera(player.posX, player.posY - 20);
        } else if (!cameraLocked) {
            scene.followTarget(player.posX, player.posY - 20);
        }
        if (bonus > 0) {
            bonus--;
        }
        if (skillTimer > 0 && --skillTimer == 0) {
            player.setState(2, player.getDirection());
        }
        if (player.lives <= 0) {
            state = LOST;
            timer = 0;
            MainCanvas.playOnce(map.sceneLose);
        }
    }

    // animation, once a frame
    public final void updateFrame() {
        if (state != PLAYING || talking) {
            return;
        }
        player.update();
        player.advance();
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
        lastKey = key;
        switch (state) {
            case OVERLAY:
                overlayKey(key);
                return;
            case QUESTION:
                switch (key) {
                    case -7:
                        map.hideMessage();
                        state = PLAYING;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (map.messageChoice == 0) {
                            MainCanvas.requestExit();
                        } else {
                            map.hideMessage();
                            state = PLAYING;
                        }
                        break;
                }
                return;
            case WON:
            case LOST:
                if (++timer > 30 || (timer > 10 && key != NO_KEY)) {
                    if (state == LOST) {
                        GameView.requestState(3);
                    } else {
                        GameView.requestState(gameState == 201 ? 2 : 15);
                    }
                    state = LOADING;
                    ready = false;
                }
                return;
            case PLAYING:
                break;
            default:
                return;
        }
        if (talking) {
            if (animFrame4 > 2) {
                pager.handleKey(key);
            }
            return;
        }
        if (key == -6) {
            state = OVERLAY;
            map.resetCursor();
            map.startSlideIn();
            return;
        }
        if (paused) {
            return;
        }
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

    // the key held down; the player moves by it in the next update2, before gravity
    public final void keyReleased(int key) {
        held = key;
    }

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
                    scene.tryPushBlock(dir);
                    if (player.getState() == 8) {
                        pushedBlock = player.linkedObject;
                    }
                } else if (dir >= 0) {
                    player.setState(2, player.getDirection());
                }
                break;
            case 41:
                if (dir != player.getDirection()) {
                    player.setState(2, player.getDirection());
                }
                break;
            case 35:
                if (dir >= 0 && !scene.tryMoveWithDirection(dir, player.posX, player.posY) && (dir == 0 || dir == 2)) {
                    scene.tryClimb(dir);
                }
                break;
            case 42:
                if (dir == 0 || dir == 2) {
                    scene.tryPullBlock(dir);
                } else {
                    player.setState(35, player.getDirection());
                }
                break;
        }
    }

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
        int line = (local / 32 << 5) + (t == 3 || t == 5 || t == 8 || t == 17 ? 16 : 30);
        if (line - local > 13 || line - local < -5) {
            return false;
        }
        int half = player.getBoxWidth() / 2;
        for (int side = -1; side <= 1; side += 2) {
            int c = level.cellIndexAt(player.posX + side * half, player.posY);
            if (c >= 0 && (level.getTerrain(c) == 10 || level.getTerrain(c) == 11)) {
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
            if (type == 2 || type == 8 || type == 1 && player.getDirection() != dir) {
                player.setState(1, dir);
            }
        } else if (level.isOutsideMargin(player.posX + (dir == 0 ? scene.walkStep : -scene.walkStep), player.posY, player.getBoxWidth(), player.getBoxHeight(), true)) {
            // the room ends here: the player goes on into the room beside it, if there is one
            int dx = (dir == 0 ? 1 : -1) * (player.getBoxWidth() + 4);
            int c = level.findRoomAt(player.posX + dx, player.posY - 1);
            if (c >= 0 && c != level.room) {
                player.posX += dx;
                updateTile();
            }
        }
    }

    private void jump() {
        switch (player.getState()) {
            case 1:
            case 2:
            case 8:
                int t = terrain();
                if (t == 6 || t == 7 || t == 8) {
                    return;
                }
                if (scene.ledgeObject >= 0) {
                    climbLedge();
                    return;
                }
                if (!scene.canAct(1)) {
                    return;
                }
                boolean moving = player.getState() == 1;
                player.setState(4, player.getDirection());
                player.setVelocity(moving ? 7 : 0);
                player.standOn(0, -1);
                speedY = -16;
                jumping = true;
                MainCanvas.playOnce(map.sceneSound);
                break;
        }
    }

    // onto the ledge findLedge found in front of the player
    private void climbLedge() {
        int[] bounds = new int[4];
        level.getBounds(bounds, scene.ledgeObject);
        player.posX = level.toGlobalX(bounds[0] + bounds[2] / 2);
        player.posY = level.toGlobalY(bounds[1]);
        player.setState(2, player.getDirection());
    }

    private void use() {
        switch (player.getState()) {
            case 35:
                scene.tryClimb(player.getDirection());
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
            setCursorIndex(code >> 6 & 1023, false);
            player.setState((code & 3) == 1 ? 10 : 9, player.getDirection());
            return;
        }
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
                speedY += 2;
                if (type == 7 && speedY < 8) {
                    speedY = 8;
                }
                if (speedY > 12) {
                    speedY = 12;
                }
                player.posY += speedY;
                scene.nudgeHorizontal();
                if (speedY > 0 && (scene.tryLand(player.getDirection(), player.posX, player.posY, type == 4 ? 1 : 2) || landsBesidePit())) {
                    jumping = false;
                    if (player.getState() == type) {
                        player.setState(2, player.getDirection());
                    }
                }
                updateTile();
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
                if (type == 8) {
                    player.setState(2, player.getDirection());
                }
                break;
        }
        if (pushedBlock >= 0 && scene.trySnapToPlatform(pushedBlock)) {
            pushedBlock = -1;
        }
    }

    private void updateEnemies() {
        int[] box = new int[4];
        for (int i = 0; i < enemies.length; i++) {
            GameObject e = enemies[i];
            if (e == null || !e.active || e.finished) {
                continue;
            }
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
                            e.setAnimation(103, 2 - e.direction);
                        }
                        int ahead = (player.posX - e.x) * (e.direction == 0 ? 1 : -1);
                        if (ahead > 0 && ahead < 60 && Math.abs(player.posY - e.y) < 30 && scene.enemyCanAttack(i)) {
                            e.setAnimation(107, e.direction);
                        }
                        break;
                    case 107:
                        if (e.frame > 20) {
                            e.setAnimation(103, e.direction);
                        }
                        break;
                }
            }
            if (e.state == 102 || e.state == 106 || e.state == 101) {
                continue;
            }
            box[0] = e.x - e.width / 2;
            box[1] = e.y - e.height;
            box[2] = e.width;
            box[3] = e.height;
            if (player.isHitBox(box, player.posX, player.posY)) {
                int type = player.getState();
                if ((type == 4 || type == 7) && speedY > 0 && player.posY < e.y - e.height / 2) {
                    // landing on an enemy hurts it
                    e.setAnimation(106, e.direction);
                    speedY = -10;
                    int speedX = player.velocity;
                    player.setState(4, player.getDirection());
                    player.setVelocity(speedX);
                    MainCanvas.playOnce(map.sceneExit);
                } else {
                    player.startHurt();
                }
            }
        }
    }

    private void openChest() {
        if (chest < 0) {
            return;
        }
        level.setChestStage(++chestStage);
        if (chestStage >= 16) {
            selectTarget(1, chestBonus);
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
                map.menuCursor = MainCanvas.wrapDecrement(map.menuCursor, 6, true);
                break;
            case -2:
            case 56:
                map.menuCursor = MainCanvas.wrapIncrement(map.menuCursor, 6, true);
                break;
            case -6:
            case -5:
            case 53:
                switch (map.menuCursor) {
                    case 0: // continue
                        map.startSlideOut();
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
                        map.showMessage(cannotExitText, false);
                        break;
                }
                break;
        }
    }

    public final void paint2(Graphics graphics) {
        if (state == LOADING) {
            if (loadStep > 0) {
                map.startLoading(loadStep);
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
        graphics.setClip(0, 0, 240, 320);

        if (flashTimer > 0) {
            flashTimer--;
            if (flashTimer % 2 == 0) {
                MainCanvas.fillScreen(0xFFFFFF);
            }
        }
        graphics.setColor(0x1B2A49);
        graphics.fillRect(0, 0, 240, 60);
        graphics.fillRect(0, 294, 240, 26);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(gameState < 100 ? "Chapter " + (gameState + 1) : gameState < 200 ? "Bonus stage" : "The end", 6, 6, 20);
        graphics.drawString("Lives " + Math.max(player.lives, 0), 234, 6, 24);
        graphics.drawString("Coins " + GameView.score, 234, 26, 24);
        if (bonus > 0) {
            graphics.drawString("+1", 120, 26, 17);
        }

        if (talking) {
            animFrame4++;
            if (pager.isFinished()) {
                talking = false;
            } else {
                pager.drawText();
            }
        }
        switch (state) {
            case OVERLAY:
                map.paintOverlay(graphics);
                break;
            case WON:
            case LOST:
                graphics.setColor(0xFFFF00);
                graphics.drawString(state == WON ? (gameState == 201 ? "The end" : "Chapter complete!") : "No lives left", 120, 150, 17);
                break;
        }
    }

    // ---- LevelScene's calls ----

    // runs script block `block`; with now, at once, so that the caller can read sharedRegisters[0]
    public final void setCursorIndex(int block, boolean now) {
        if (script == null || script.interpreter == null || block >= script.entryCount) {
            return;
        }
        script.interpreter.enterBlock(block);
        script.loaded = true;
        if (now) {
            script.update();
        }
    }

    public final void clearEventFlags() {
        ScriptInterpreter.sharedRegisters[0] = 0;
    }

    // a block ended: the script waits for the next one
    public final void stopSelection() {
        script.loaded = false;
    }

    // kind 0: a coin is picked up; kind 1: bonus n is found
    public final void selectTarget(int kind, int n) {
        if (kind == 1) {
            if (n >= 0 && n < map.bonusCount) {
                map.bonusDone[n] = true;
                map.bonusLevels[n] = gameState < 100 ? gameState : gameState < 200 ? (gameState - 100) / 2 : 5;
            }
            MainCanvas.playOnce(map.sceneNext);
        } else {
            GameView.score++;
            MainCanvas.playOnce(map.sceneRank);
        }
        bonus = 10;
    }

    // kind 1: the chest `id` opens and holds bonus `param`
    public final void selectTargetAt(int kind, int param, int id) {
        if (kind != 1) {
            selectTarget(kind, param);
        } else if (chest < 0) {
            chest = id;
            chestBonus = param;
            chestStage = 0;
            level.setOpeningChest(id);
            level.setChestStage(0);
        }
    }

    // the player left the room: the room now holding the player's feet becomes the current one
    public final void updateTile() {
        int c = level.findRoomAt(player.posX, player.posY - 1);
        if (c >= 0 && c != level.room) {
            scene.selectRoom(c);
        }
    }

    // the player enters room `cell`: the camera keeps to it and the panel opens
    public final void loadLevel(int cell) {
        scene.setCameraBounds(level.getRoomX(), level.getRoomX() + level.getRoomWidth(), level.getRoomY(), level.getRoomY() + level.getRoomHeight());
        scene.setFramed(true);
        level.startTransition(cell, 0);
        player.saveRespawnPoint(1);
        MainCanvas.playOnce(map.sceneLoad);
    }

    // a new enemy of `type` walking in `dir` from (x, y)
    public final void spawnSlot(int type, int dir, int x, int y) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null || enemies[i].finished) {
                GameObject e = MotionFactory.createEnemy(type);
                if (e == null) {
                    return;
                }
                e.x = x;
                e.y = y;
                e.setAnimation(101, dir);
                e.direction = dir;
                enemies[i] = e;
                enemyTypes[i] = type;
                return;
            }
        }
    }

    // the positions the detectors (objects of kind 6) watch: the enemies' feet
    public final void updateTrackedSlots() {
        if (frameTable == null) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            GameObject e = enemies[i];
            frameTable[i] = e == null || !e.active || e.finished ? -1 : e.state;
            if (e != null) {
                slotX[i] = e.x;
                slotY[i] = e.y;
            }
        }
    }

    public final void markBlocked(int n) {
        ScriptInterpreter.sharedRegisters[n] = 1;
    }

    public final void unmarkBlocked(int n) {
        ScriptInterpreter.sharedRegisters[n] = 0;
    }

    // room < 0: the room that holds the player now
    public final void updateFrame(int room, boolean reload) {
        if (room < 0) {
            updateTile();
        } else if (reload || room != level.room) {
            scene.selectRoom(room);
        }
    }

    // the screen flashes for n frames
    public final void triggerEffect(int n) {
        flashTimer = n;
    }

    public final void startEvent(int block) {
        setCursorIndex(block, false);
    }

    // a detector held its enemy: block 62 runs
    public final void enableCursor() {
        setCursorIndex(62, false);
    }

    public final void activate(int unit) {
        if (enemies[unit] != null) {
            enemies[unit].active = true;
        }
    }

    public final void deactivate(int unit) {
        if (enemies[unit] != null) {
            enemies[unit].active = false;
        }
    }

    // ---- the script's calls (ScriptInterpreter, opcodes 0x2a..0x50) ----

    public final void setStage(int stage) {
        gameState = stage;
        startStage(3);
    }

    // register n holds the key pressed this frame
    public final void onKey(int n) {
        ScriptInterpreter.sharedRegisters[n] = lastKey;
    }

    public final void setUnitTarget(int unit, int x, int y) {
        enemies[unit].x = x;
        enemies[unit].y = y;
    }

    public final void deactivateUnit(int unit) {
        enemies[unit].setAnimation(102, enemies[unit].direction);
    }

    public final void setUnitAction(int unit, int action) {
        enemies[unit].setAnimation(action, enemies[unit].direction);
    }

    public final void setUnitMode(int action) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].setAnimation(action, enemies[i].direction);
            }
        }
    }

    // the player gets item n: flag 50 + n
    public final void selectItem(int n) {
        ScriptInterpreter.sharedRegisters[50 + n] = 1;
    }

    // the dialogue's section n opens; play waits until it is read
    public final void loadFrame(int section) {
        pager.selectSection(section);
        talking = true;
        MainCanvas.playOnce(map.sceneSave);
    }

    public final void selectUnitAt(int kind, int x, int y) {
        spawnSlot(kind, 2, x, y);
    }

    public final void startMove(int unit, int dir) {
        enemies[unit].setAnimation(103, dir);
    }

    public final void selectUnitStep(int unit, int dx, int dy) {
        enemies[unit].x += dx;
        enemies[unit].y += dy;
    }

    public final void startUnitMenu(int unit, int dir) {
        enemies[unit].setAnimation(108, dir);
    }

    // objects are counted among the room's objects (values != -1)
    public final void setTileC(int object, int x, int y) {
        level.moveObjectTo(object, x, y);
    }

    public final void startEffect(int sprite, int sheet, int id, int flags) {
        level.setSprite(sprite, sheet, id, flags);
    }

    public final void startEffectList(int[] sprites, int sheet, int id, int flags) {
        for (int i = 0; i < sprites.length; i++) {
            startEffect(sprites[i], sheet, id, flags);
        }
    }

    public final void clearTile(int sprite) {
        level.setVisible(sprite, false);
    }

    public final void clearTileAt(int sprite, int visible) {
        level.setVisible(sprite, visible != 0);
    }

    public final void setTileF(int sprite) {
        level.disable(sprite);
    }

    public final void setTileG(int sprite, int state) {
        level.setState(sprite, state);
    }

    public final void selectPlayer(int behavior) {
        Sprite2 next = MotionFactory.createPlayer(behavior);
        if (next == null) {
            return;
        }
        next.posX = player.posX;
        next.posY = player.posY;
        next.lives = player.lives;
        next.setBoxSize(24, 45);
        next.setState(2, player.getDirection());
        player = next;
    }

    public final void playAction(int type) {
        player.setState(type, player.getDirection());
    }

    // story scene n was seen
    public final void setFlag(int n) {
        flags[n] = true;
        map.stageDone[n] = true;
    }

    public final void setTileE(int sprite, int value) {
        level.setKind(sprite, value);
    }

    public final void setTileD(int sprite, int dx, int dy) {
        level.moveBy(sprite, dx, dy);
    }

    // the player is put at (x, y)
    public final void showUnitInfo(int x, int y) {
        player.posX = x;
        player.posY = y;
        updateTile();
    }

    public final void followCursor() {
        cameraLocked = false;
    }

    // the camera looks at (x, y) until followCursor
    public final void moveCursorTo(int x, int y) {
        cameraLocked = true;
        scene.centerOn(x, y);
    }

    public final void setUnitStep(int unit, int step, int range) {
        enemies[unit].walkStep = step;
        enemies[unit].moveRange = range;
    }

    public final void sendUnitCommand(int unit, int damage) {
        enemies[unit].takeDamage(damage);
        if (enemies[unit].hp <= 0) {
            deactivateUnit(unit);
        }
    }

    public final void setTracking(boolean on) {
        frameTable = on ? new int[enemies.length] : null;
        updateTrackedSlots();
    }

    // the terrain of a grid cell
    public final void setTileA(int row, int column, int value) {
        level.setTerrain(row, column, value);
    }

    public final void setRegion(int left, int right, int top, int bottom) {
        scene.setCameraBounds(left, right, top, bottom);
    }

    public final void setScroll(boolean framed) {
        scene.setFramed(framed);
    }

    public final void setCursorFollow(boolean follow) {
        cameraLocked = !follow;
    }

    // the block a grid cell runs
    public final void setTileB(int row, int column, int block) {
        level.setCellBlock(row, column, block);
    }

    public final void startAttackMove(int unit, int dir) {
        enemies[unit].setAnimation(107, dir);
    }

    // register n counts down from frames, one a frame
    public final void startWait(int n, int frames) {
        waitRegister = n;
        ScriptInterpreter.sharedRegisters[n] = frames;
    }

    public final void setYes(boolean up) {
        cheatMode = up;
    }

    // the chapter's goal: its banner, then the result screen
    public final void showBanner() {
        if (state == PLAYING) {
            state = WON;
            timer = 0;
            MainCanvas.playOnce(map.sceneWin);
        }
    }

    public final void setRetreat(int lives) {
        player.lives = lives;
    }

    public final void startGroupAnimAt(int x, int y, int[] units) {
        for (int i = 0; i < units.length; i++) {
            setUnitTarget(units[i], x, y);
            setUnitAction(units[i], 101);
        }
    }

    public final void startGroupAnimLoop(int x, int y, int[] kinds) {
        for (int i = 0; i < kinds.length; i++) {
            spawnSlot(kinds[i], 2, x + i * 40, y);
        }
    }

    // the player plays animation `type` for `frames` frames
    public final void startSkill(int type, int frames) {
        player.setState(type, player.getDirection());
        skillTimer = frames;
    }

    public final void setBanner(boolean on) {
        bossActive = on;
    }

    public final void triggerAttack() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].state == 103) {
                startAttackMove(i, enemies[i].direction);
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
