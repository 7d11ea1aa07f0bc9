/*
 * Runs every screen outside gameplay as a state machine, and forwards the gameplay state (12) to a
 * GameCanvas. A screen change is requested by writing pendingState, either directly or through
 * requestState. applyPendingState then frees what the old screen held and sets up the new one, and
 * render draws whichever screen currentState names once per frame. Most screens share one slide
 * animation (slideAmount, slideIn, slideDone). startSlideIn and startSlideOut choose its
 * direction, drawPanel or slideBarAt advance it one step per frame, and screens act on input or
 * leave only once slideDone is set. Progress is read from packed record slots in loadTables and
 * written back on the result screen, so the slot keys on both sides must match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {

    /**
     * Screen that render dispatches on. The constructor sets it to -1, which matches no case, so
     * nothing is drawn until the first pending state is applied.
     */
    private static int currentState;
    /**
     * Target screen waiting to be applied; -1 means none. applyPendingState consumes it and resets
     * it to -1.
     */
    private static int pendingState = -1;
    /**
     * Screen that was active before the last switch. Overlay screens (help, about, sound toggle,
     * collection) send pendingState back to it when they close.
     */
    private static int previousState = -1;
    /**
     * Per-screen frame counter, reset to 0 on every switch. The splash blinks its prompt with it,
     * and the loading screen keeps it in 0..7 to pick a spinner position.
     */
    public static int animFrame;
    public static int loadCounter;
    /**
     * Grows by one per frame on the block fade screen and drives the block sizes there. It is
     * reset to 0 on every switch.
     */
    public static int fadeOffset;

    /**
     * Created in load step 0 and driven once per frame while currentState is 12.
     */
    private GameCanvas engine;
    /**
     * Image bank shared by all screens. Many draws call getImage for its effect and then draw the
     * bank's image field, so those two calls must stay next to each other.
     */
    public static ImageBank sprites;
    public static ImageBank smallSprites;
    /**
     * Selects the branch that runInLoadStep performs: 0 and 1 load resources, 2 and 3 load engine
     * stages, and -1 after stopLoading does nothing.
     */
    private static int loadStep = 0;
    /**
     * False from startLoading until stopLoading. The loading screen holds its progress bar while
     * this is false.
     */
    private static boolean loadDone = true;
    private static ShutdownTask loadTask;

    /**
     * Loading-bar value, raised by loadStepSize every other frame. loadProgress / loadStepSize
     * gives the phase that starts or waits for a load step.
     */
    private int loadProgress = 0;
    private int loadStepSize = 10;

    /**
     * Sound players are created in load step 1 and stay null before then.
     */
    public SoundPlayer soundCursor;
    public SoundPlayer soundSelect;
    public SoundPlayer soundJump;
    public SoundPlayer soundCoin;
    public SoundPlayer soundBack;
    public SoundPlayer soundPlate;
    public SoundPlayer soundRoom;
    public SoundPlayer soundDialogue;
    public SoundPlayer soundStomp;
    public SoundPlayer soundBonus;
    public SoundPlayer soundWin;
    public SoundPlayer soundLose;
    /**
     * Chapter whose results are shown, derived from GameCanvas.stage on entering state 15. It
     * indexes maxCounts, so it must be 0..5 when the result list is drawn.
     */
    private int resultChapter;

    /**
     * Blink counter for tickFlash: -1 means idle, and 0..19 means blinking.
     */
    private int flashTimer;
    /**
     * Yes/no dialog drawn at the end of render. For messageChoice, 0 means yes and 1 means no.
     */
    private boolean messageShown;
    int messageChoice;
    private String messageText;
    /**
     * Timed banner state for paintMessage. It shows while textTimer is above 0 and hides when
     * textTimer reaches textDuration; a textDuration of -1 keeps the banner up.
     */
    private int textTimer;
    private String textBody;
    private int textDuration;

    /**
     * Logo y per intro step. The last entry is the logo's resting height, which paintTitle also
     * uses for the menus.
     */
    private int[] introLogoY;
    /**
     * Card positions packed as one int each: the low 16 bits are x and the high 16 bits are y,
     * unpacked with & 65535 and >> 16.
     */
    private int[] cardPosA;
    private int[] cardPosB;

    /**
     * introTick counts splash frames, and introPlaying is cleared by a key press so the intro can
     * run on to its end.
     */
    private boolean introPlaying;
    private int introTick;

    /**
     * Decoded text lines for help, about or the table parser. Leaving states 4, 11 or 13 releases
     * it.
     */
    private Codec table;
    /**
     * itemCount is the number of lines in table, and listScroll is the first line shown on the
     * help and about screens.
     */
    private int itemCount;
    private int listScroll;
    /**
     * Collection list state: listLength rows in the current tab, scrollTop is the first of six
     * visible rows, selectedRow is the highlighted row, and tabIndex is 0 for stages or 1 for
     * bonuses.
     */
    private int listLength;
    private int scrollTop;
    private int selectedRow;
    private int tabIndex;
    /**
     * Left x of the number column and of the title column in the chapter list.
     */
    private int textX1;
    private int textX2;

    /**
     * Highlighted entry in the chapter list.
     */
    private int choiceIndex;
    /**
     * Marquee step of drawFittedText, worth 4 pixels each. It is shared by every call, so screens
     * zero it when the selected text changes.
     */
    private int marqueeOffset;

    /**
     * Highlighted menu entry and a 0..7 counter; the highlight frame switches every 4 counts.
     */
    public int menuCursor;
    private int cursorFrame;
    private int listScrollTop;
    /**
     * Screen to enter once the current slide-out finishes. The value 1000 means open a dialog
     * instead of switching.
     */
    private int nextState;

    /**
     * Half-height, in pixels, that the current panel is open. slideIn gives the direction, and
     * slideDone is set once the panel is fully open or fully closed.
     */
    private int slideAmount;
    public boolean slideDone;
    public boolean slideIn;

    /**
     * Parsed by loadTables: one title and description per stage, and one name and detail per
     * bonus, each with its own done flag.
     */
    public String[] titles;
    private String[] descriptions;
    public String[] names;
    private String[] details;
    public boolean[] stageDone;
    public boolean[] bonusDone;
    public int stageCount;
    public int bonusCount;
    /**
     * Chapter of each bonus, used by the result screen. loadTables fills every entry with -1, so
     * only entries set elsewhere can match a chapter.
     */
    public int[] bonusLevels;

    /**
     * Bonus total per chapter 0..5, the divisor of both bonus percentages.
     */
    private static int[] maxCounts = {4, 3, 4, 4, 2, 3};
    /**
     * Chapter of each of 20 bonuses, used by chapter select. Chapter 0 appears 4 times, chapter 1
     * three times, and so on, matching maxCounts entry by entry.
     */
    private static int[] bonusGroups = {0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5, 5};

    /**
     * Progress values saved on the result screen. mode is 0 for a run through the chapters in
     * order and 1 for a chapter replayed from chapter select.
     */
    public static boolean tutorialOn;
    public static int score;
    public static int mode;
    /**
     * True when the record has no saved game. The play menu then drops its first entry and shows
     * four.
     */
    private boolean noSave;
    /**
     * Won flag per chapter. The number of true flags decides how many chapters chapter select
     * lists.
     */
    private boolean[] chapterWon;

    /**
     * Chapter to continue from, clamped to 0..5 when written.
     */
    public static int savedChapter;

    private static SoundPlayer musicSplash;
    static SoundPlayer musicOpen;
    static SoundPlayer musicAbout;
    static SoundPlayer musicHome;

    /**
     * Loading and sound-prompt images, each loaded the first time its screen draws.
     */
    private Image loadingTitle;
    private Image loadingMid;
    private Image loadingLeft;
    private Image loadingSpinner;
    private Image soundPic;

    /**
     * Static table of Palette objects. Each is built from two colour arrays of equal length that
     * pair up index by index, except the first, which takes two single colours.
     */
    public static Palette[] palettes = {
        new Palette(2154156, 0xff0000),
        new Palette(
            new int[]{5333211, 1480308, 1751438, 2154156, 2875568, 12383718, 16777215},
            new int[]{8684676, 6316128, 7697781, 9342606, 9671571, 14540253, 16777215}
        ),
        new Palette(
            new int[]{12845056, 5636096, 15249165, 11041792, 8809793, 9839122, 6300928, 16741749},
            new int[]{23492, 10326, 10080215, 6590100, 5273458, 1989280, 3691341, 7714303}
        ),
        new Palette(
            new int[]{2365709, 2760208, 2102537, 1970432, 1444864},
            new int[]{5967872, 6689536, 5377536, 4722432, 4131584}
        ),
        new Palette(
            new int[]{2365709, 2760208, 2102537, 1970432, 1444864},
            new int[]{1383722, 1646385, 1119781, 330527, 264215}
        ),
        new Palette(
            new int[]{591104, 2169103, 1839104, 2037002, 19734804, 1444864},
            new int[]{591104, 1119781, 1119781, 330527, 1383722, 264215}
        ),
        new Palette(
            new int[]{591104, 2169103, 1839104, 2037002, 19734804, 1444864},
            new int[]{591104, 5967872, 4722432, 5377536, 6689536, 4131584}
        ),
        new Palette(
            new int[]{9728053, 11635273, 13413235, 7297064, 5783552, 4338713, 15323552, 8609579, 12228709},
            new int[]{3552615, 4934019, 7565479, 4605050, 2630727, 1315623, 10723021, 5460347, 6249618}
        ),
        new Palette(
            new int[]{9728053, 11635273, 13413235, 7297064, 5783552, 4338713, 15323552, 8609579, 12228709},
            new int[]{12939841, 15572038, 16758859, 10767390, 7747350, 4338713, 16436874, 8609579, 12228709}
        ),
        new Palette(
            new int[]{312818, 304882, 321266, 324317, 8701938, 324285},
            new int[]{15902724, 15910660, 15894532, 15886084, 15918724, 15877636}
        ),
        new Palette(
            new int[]{15790192, 15790256, 15790144, 15781936, 14708752, 13651984, 15769616},
            new int[]{7393520, 11590896, 4241648, 3188208, 1074144, 1063376, 1081328}
        )
    };

    /**
     * Sets the starting values for the intro, the lists, the dialog and the slide. flashTimer -1
     * keeps tickFlash idle, and currentState -1 keeps render from drawing any screen yet.
     */
    public GameView(MainCanvas display) {
        this.introLogoY = new int[]{36, 61, 96, 80, 89, 80, 89, 89, 89};
        this.cardPosA = new int[]{8192110, 9502813, 10551371, 10616907, 10682443, 10616907};
        this.cardPosB = new int[]{8126595, 8913042, 9568403, 9502867, 9437331, 9502867};
        this.introPlaying = true;
        this.introTick = 0;
        this.listLength = 20;
        this.scrollTop = 0;
        this.selectedRow = 0;
        this.tabIndex = 0;
        this.textX1 = 10;
        this.textX2 = 50;
        this.choiceIndex = 0;
        this.marqueeOffset = 0;
        this.cursorFrame = 0;
        this.listScrollTop = 0;
        this.nextState = 0;
        this.slideAmount = 0;
        this.slideDone = false;
        this.slideIn = true;
        this.noSave = false;
        this.chapterWon = new boolean[6];
        this.resultChapter = 0;
        this.flashTimer = -1;
        this.messageShown = false;
        this.messageChoice = 0;
        this.messageText = "";
        this.textTimer = 0;
        this.textBody = "";
        this.textDuration = 10;
        currentState = -1;
    }

    /**
     * Records which step to load, marks loading unfinished, and starts a new thread running a
     * ShutdownTask built on this view. The loading screen waits on loadDone until stopLoading sets
     * it again.
     */
    public final synchronized void startLoading(int step) {
        loadStep = step;
        loadDone = false;
        loadTask = new ShutdownTask(this);
        new Thread(loadTask).start();
    }

    /**
     * Marks loading finished and sets loadStep to -1, so a later runLoadStep does nothing.
     */
    public static synchronized void stopLoading() {
        loadDone = true;
        loadStep = -1;
        loadTask = null;
    }

    public static boolean isLoadDone() {
        return loadDone;
    }

    /**
     * Performs the resource load for loadStep. An exception ends the step at the point where it
     * happens, so later fields of that step stay unset.
     */
    public final synchronized void runLoadStep() {
        switch (loadStep) {
            case 0:
                try {
                    engine = new GameCanvas(this);
                    SpriteLayer.loadSprites();
                    TileMap.bank0 = new ImageBank("4", 180, 20);
                    TileMap.bank0.close();
                    TileMap.bank1 = new ImageBank("5", 46, 20);
                    TileMap.bank1.close();
                    TileMap.bank2 = new ImageBank("6", 126, 20);
                    TileMap.bank2.close();
                    sprites = new ImageBank("raw", 22, 20);
                    sprites.close();
                    smallSprites = new ImageBank("small", 46, 50);
                    smallSprites.close();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                try {
                    musicSplash = new SoundPlayer(0);
                    musicOpen = new SoundPlayer(3);
                    musicAbout = new SoundPlayer(2);
                    musicHome = new SoundPlayer(1);
                    this.soundCursor = new SoundPlayer(4);
                    this.soundSelect = new SoundPlayer(5);
                    this.soundJump = new SoundPlayer(6);
                    this.soundCoin = new SoundPlayer(7);
                    this.soundBack = new SoundPlayer(8);
                    this.soundPlate = new SoundPlayer(9);
                    this.soundBonus = new SoundPlayer(10);
                    this.soundRoom = new SoundPlayer(11);
                    this.soundDialogue = new SoundPlayer(12);
                    this.soundStomp = new SoundPlayer(13);
                    this.soundWin = new SoundPlayer(19);
                    this.soundLose = new SoundPlayer(20);
                    // The record is loaded before loadTables, because loadTables reads its packed
                    // slots to fill the done flags and the saved progress.
                    ScriptInterpreter.initTables();
                    MainCanvas.loadRecord();
                    loadTables();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                // Steps 2 and 3 only forward the matching stage number to the engine.
                engine.loadStage(2);
                return;
            case 3:
                engine.loadStage(3);
                return;
        }
    }

    /**
     * Decodes text resource index of the sprite bank into table and sets itemCount to its line
     * count. On failure, the previous table and itemCount stay as they were.
     */
    private void loadText(int index) {
        try {
            GameCanvas.currentTime();
            this.table = new Codec(sprites.getData(index));
            GameCanvas.currentTime();
            sprites.close();
            this.itemCount = this.table.lineCount;
        } catch (Exception e) {
            String.valueOf(new StringBuffer().append("load txt err @:").append(index));
        }
    }

    /**
     * Switches to the pending screen if there is one. It first frees what the old screen held: the
     * splash unloads the sprite bank, and the text screens release table. It then resets the
     * shared counters and the dialog and sets up the new screen. previousState is captured before
     * currentState changes, so overlays can return to it.
     */
    public final void applyPendingState() {
        if (pendingState < 0) {
            return;
        }
        previousState = currentState;
        currentState = pendingState;

        switch (previousState) {
            case 0:
                sprites.unload();
                break;
            case 4:
            case 11:
            case 13:
                // table can be null here, for example when loadText failed.
                if (this.table != null) {
                    this.table.release();
                    this.table = null;
                    System.gc();
                }
                break;
        }

        pendingState = -1;
        animFrame = 0;
        fadeOffset = 0;
        // Closes any dialog so it does not carry over into the new screen.
        hideMessage();

        switch (currentState) {
            case 0:
                MainCanvas.playLooped(musicSplash);
                this.introTick = 0;
                this.introPlaying = true;
                this.menuCursor = 0;
                break;
            case 2:
            case 3:
                MainCanvas.stopMusic();
                startSlideIn();
                this.menuCursor = 0;
                this.cursorFrame = 0;
                this.listScrollTop = 0;
                break;
            case 4:
                loadText(34);
                this.listScroll = 0;
                startSlideIn();
                this.flashTimer = 0;
                break;
            case 9:
                break;
            case 10:
                startSlideIn();
                break;
            case 11:
                loadText(22);
                this.listScroll = 0;
                startSlideIn();
                this.flashTimer = 0;
                break;
            case 12:
                MainCanvas.stopMusic();
                break;
            case 13:
                startSlideIn();
                this.tabIndex = 0;
                // tabIndex was just set to 0, so the list length here is stageCount.
                this.listLength = tabIndex == 0 ? this.stageCount : this.bonusCount;
                this.flashTimer = 0;
                break;
            case 14:
                startSlideIn();
                this.flashTimer = 0;
                break;
            case 15:
                startSlideIn();
                // Stage numbers 100 to 105 map in pairs to chapters 0 to 2, and any other stage
                // number is kept as the chapter. For example, stage 103 gives resultChapter 1.
                this.resultChapter = GameCanvas.stage;
                switch (this.resultChapter) {
                    case 100:
                    case 101:
                        this.resultChapter = 0;
                        break;
                    case 102:
                    case 103:
                        this.resultChapter = 1;
                        break;
                    case 104:
                    case 105:
                        this.resultChapter = 2;
                        break;
                }
                // A replayed chapter (mode 1) only saves the collection flags. A run through the
                // chapters in order also advances and saves the chapter progress.
                if (mode == 1) {
                    for (int i = 0; i < this.stageCount; i++) {
                        MainCanvas.writePacked(stageDone[i] ? 1 : 0, 433, i);
                    }
                    for (int i = 0; i < this.bonusCount; i++) {
                        MainCanvas.writePacked(bonusDone[i] ? 1 : 0, 113, i);
                    }
                    MainCanvas.saveRecord();
                } else {
                    // A chapter of 6 or more skips all saving; this break leaves case 15.
                    if (this.resultChapter + 1 > 6) {
                        break;
                    }
                    // Marks the chapter held in savedChapter as won, then moves savedChapter to
                    // the next chapter. Chapter 2 gives 3, while chapter 5 gives 6, which is
                    // clamped back to 5.
                    this.chapterWon[savedChapter] = true;
                    savedChapter = this.resultChapter + 1;
                    if (savedChapter > 5) {
                        savedChapter = 5;
                    }
                    for (int i = 0; i < this.stageCount; i++) {
                        MainCanvas.writePacked(stageDone[i] ? 1 : 0, 433, i);
                    }
                    for (int i = 0; i < this.bonusCount; i++) {
                        MainCanvas.writePacked(bonusDone[i] ? 1 : 0, 113, i);
                    }
                    for (int i = 0; i < 6; i++) {
                        MainCanvas.writePacked(chapterWon[i] ? 1 : 0, 17, i);
                    }
                    // The second argument of each writePacked call is the slot key that loadTables
                    // reads back, so the keys here and there must stay the same.
                    MainCanvas.writePacked(savedChapter, 1025, 0);
                    // Slot 1 records whether a saved game exists. noSave follows it at once, so
                    // the play menu shows the right entries on return.
                    if (savedChapter > 0) {
                        MainCanvas.writePacked(1, 1, 0);
                        this.noSave = false;
                    } else {
                        MainCanvas.writePacked(0, 1, 0);
                        this.noSave = true;
                    }
                    MainCanvas.writePacked(score, 1041, 0);
                    MainCanvas.writePacked(tutorialOn ? 1 : 0, 1121, 0);
                    MainCanvas.writePacked(ScriptInterpreter.sharedRegisters[53], 1137, 0);
                    MainCanvas.writePacked(ScriptInterpreter.sharedRegisters[55], 1153, 0);
                    MainCanvas.saveRecord();
                }
                break;
        }
    }

    /**
     * Only records the target; the switch happens at the next applyPendingState.
     */
    public static void requestState(int state) {
        pendingState = state;
    }

    /**
     * While active, counts 1..19 and draws small sprite 1 anchored bottom-right at (240, 320) on
     * odd counts only. That is 10 blinks, after which count 20 sets flashTimer back to -1.
     */
    public final void tickFlash() {
        if (this.flashTimer < 0) {
            return;
        }
        this.flashTimer++;
        if (this.flashTimer >= 20) {
            this.flashTimer = -1;
            return;
        }
        if (this.flashTimer % 2 == 0) {
            return;
        }
        smallSprites.getImage(1, (byte) -1);
        MainCanvas.graphics.drawImage(smallSprites.image, 240, 320, 40);
    }

    /**
     * Draws the current screen and handles its keys for this frame, then draws the yes/no dialog
     * and the timed banner on top. The label states lets the loading screen leave the whole switch
     * early.
     */
    public final void render(Graphics graphics) {
        states:
        switch (currentState) {
            case 0: {
                Graphics screen = MainCanvas.graphics;
                int frame = introTick / 2;
                paintBackground(screen);
                // the intro runs in phases of three frames each, measured from the end of introLogoY
                int phase = introLogoY.length;
                // While introTick is below 9, the logo y comes from entry introTick / 2, so
                // introTick 0..8 reads entries 0..4. After that, the logo rests at the last entry.
                int logoY = introLogoY[phase - 1];
                if (introTick < phase) {
                    logoY = introLogoY[frame];
                }
                screen.drawImage(sprites.getImage(5, (byte) -1), 20, logoY + 0, 36);

                // Phase start 7: frames 7..9 draw 33-pixel-wide cells of image 18, cell number
                // frame - 7.
                phase -= 2;
                if (frame >= phase && frame <= phase + 2) {
                    MainCanvas.drawImageClipped(sprites.getImage(18, (byte) -1), 106, 109, (frame - phase) * 33, 0, 33, 33);
                }

                // Phase start 10: frames 10..12 draw images 8..10 and 11..13 at card positions
                // 0..2.
                phase += 3;
                if (frame >= phase && frame <= phase + 2) {
                    screen.drawImage(sprites.getImage(frame + 8 - phase, (byte) -1), cardPosA[frame - phase] & 65535, 0 + (cardPosA[frame - phase] >> 16 & 65535), 3);
                    screen.drawImage(sprites.getImage(frame + 11 - phase, (byte) -1), cardPosB[frame - phase] & 65535, 0 + (cardPosB[frame - phase] >> 16 & 65535), 3);
                }

                // Phase start 13: frames 13..15 hold images 10 and 13 at the x of position 2, with
                // y taken from positions 3..5.
                phase += 3;
                if (frame >= phase && frame <= phase + 2) {
                    screen.drawImage(sprites.getImage(10, (byte) -1), cardPosA[2] & 65535, 0 + (cardPosA[frame - phase + 3] >> 16 & 65535), 3);
                    screen.drawImage(sprites.getImage(13, (byte) -1), cardPosB[2] & 65535, 0 + (cardPosB[frame - phase + 3] >> 16 & 65535), 3);
                }

                // Phase start 16: the two cards move apart. At frame 16 they shift by 5 pixels
                // each way, at frame 17 by 10, and from frame 18 by 40 pixels per frame (frame 18
                // gives -40 and +40).
                phase += 3;
                if (frame >= phase) {
                    int offsetA = -(frame - phase - 1) * 40;
                    int offsetB = (frame - phase - 1) * 40;

                    if (frame == phase) {
                        offsetA = 5;
                        offsetB = -5;
                    } else if (frame == phase + 1) {
                        offsetA = 10;
                        offsetB = -10;
                    }

                    screen.drawImage(sprites.getImage(10, (byte) -1), (cardPosA[2] & 65535) + offsetA, 0 + (cardPosA[2] >> 16 & 65535), 3);
                    screen.drawImage(sprites.getImage(13, (byte) -1), (cardPosB[2] & 65535) + offsetB, 0 + (cardPosB[2] >> 16 & 65535), 3);
                }

                // A key only ends the intro from frame 12 on, which is introTick 24.
                if (introTick / 2 >= 12 && MainCanvas.keyState != MainCanvas.NO_KEY) {
                    introPlaying = false;
                }

                introTick++;
                // Until a key is pressed, introTick is sent back to 24 whenever it reaches 30, so
                // the intro loops over frames 12..14 and never reaches the parting cards. After a
                // key, it runs on, and frame 21 (introTick 42) requests the main menu.
                if (introPlaying) {
                    if (introTick / 2 >= 15) {
                        introTick = 24;
                    }
                } else if (introTick / 2 > 20) {
                    pendingState = 2;
                }

                // The prompt image shows for 4 frames out of every 8, only from frame 12 on.
                if (++animFrame / 4 % 2 == 0) {
                    if (introTick / 2 >= 12) {
                        sprites.getImage(14, (byte) -1);
                        graphics.drawImage(sprites.image, 120, 270, 17);
                    }
                }
                break;
            }
            case 1: {
                paintBackground(MainCanvas.graphics);
                MainCanvas.graphics.setColor(0);
                // blocks shrink diagonally until none is left, then the intro starts
                boolean finished = true;
                // The grid is 9 columns by 11 rows of 30x32 cells. Each block is col + row + 33 -
                // fadeOffset wide, capped at 30 and centred in its cell. Cell (0,0) at fadeOffset
                // 10 is 23 wide with a left inset of 3. The last cell (8,10) disappears when
                // fadeOffset reaches 52, and the next frame requests the splash.
                for (int col = 0; col < 9; col++) {
                    for (int row = 0; row < 11; row++) {
                        int blockW = col + row + 30 - fadeOffset + 3;
                        int blockH = col + row + 32 - fadeOffset + 3;
                        if (blockW >= 0 && blockH >= 0) {
                            if (blockW > 30) {
                                blockW = 30;
                            }
                            if (blockH > 32) {
                                blockH = 32;
                            }
                            MainCanvas.graphics.fillRect(col * 30 + (30 - blockW >> 1), (row << 5) + (32 - blockH >> 1), blockW, blockH);
                            finished = false;
                        }
                    }
                }
                fadeOffset++;
                if (finished) {
                    pendingState = 0;
                }
                break;
            }
            case 2:
                paintMainMenu(graphics);
                break;
            case 3:
                paintPlayMenu(graphics);
                break;
            case 4:
                paintHelp(graphics);
                break;
            case 7:
                MainCanvas.fillScreen(0);
                // Code -7 turns music off, and -6, -5 and 53 set volume 80. Either choice goes on
                // to the block fade screen (state 1).
                switch (MainCanvas.keyState) {
                    case -7:
                        MainCanvas.musicVolume = 0;
                        pendingState = 1;
                        break;
                    case -6:
                    case 53:
                    case -5:
                        MainCanvas.musicVolume = 80;
                        pendingState = 1;
                        break;
                }
                // The prompt image is loaded once; if loading fails, soundPic stays null.
                if (soundPic == null) {
                    try {
                        ImageBank load = new ImageBank("load", 5, 0);
                        load.close();
                        soundPic = load.getImage(4, (byte) -1);
                    } catch (Exception e) {
                        String.valueOf(new StringBuffer().append("err @ create sound pic : ").append(e.getMessage()));
                    }
                }
                graphics.drawImage(soundPic, 120, 160, 33);
                graphics.setColor(16777215);
                graphics.drawString(GameCanvas.TEXT_ENABLE_SOUND, 120, 165, 17);
                MainCanvas.graphics.setColor(16777215);
                MainCanvas.graphics.drawString(GameCanvas.TEXT_YES, 6, 301, 20);
                MainCanvas.graphics.setColor(16777215);
                MainCanvas.graphics.drawString(GameCanvas.TEXT_NO, 234, 301, 24);
                break;
            case 9:
                // The four loading images are read once, after which that bank is unloaded and
                // closed.
                if (this.loadingTitle == null) {
                    try {
                        ImageBank imgLoader = new ImageBank("load", 5, 0);
                        this.loadingTitle = imgLoader.getImage(0, (byte) -1);
                        this.loadingMid = imgLoader.getImage(1, (byte) -1);
                        this.loadingLeft = imgLoader.getImage(2, (byte) -1);
                        this.loadingSpinner = imgLoader.getImage(3, (byte) -1);
                        imgLoader.unload();
                        imgLoader.close();
                        System.gc();
                    } catch (Exception e) {
                        String.valueOf(new StringBuffer().append("err @ create loading pic : ").append(e.getMessage()));
                    }
                }
                MainCanvas.fillScreen(0);
                MainCanvas.graphics.setColor(16777215);
                MainCanvas.graphics.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
                graphics.drawImage(loadingLeft, 58, 128, 20);
                graphics.drawImage(loadingMid, 87, 135, 20);
                graphics.drawImage(this.loadingTitle, 120, 176, 33);

                int spinnerX = 0;
                int spinnerY = 0;
                // Eight spinner offsets around the loading image, one per value of animFrame % 8.
                switch (animFrame % 8) {
                    case 0:
                        spinnerX = 11;
                        spinnerY = 0;
                        break;
                    case 1:
                        spinnerX = 3;
                        spinnerY = 3;
                        break;
                    case 2:
                        spinnerX = 0;
                        spinnerY = 11;
                        break;
                    case 3:
                        spinnerX = 3;
                        spinnerY = 19;
                        break;
                    case 4:
                        spinnerX = 11;
                        spinnerY = 21;
                        break;
                    case 5:
                        spinnerX = 18;
                        spinnerY = 19;
                        break;
                    case 6:
                        spinnerX = 21;
                        spinnerY = 11;
                        break;
                    case 7:
                        spinnerX = 18;
                        spinnerY = 4;
                        break;
                }
                graphics.drawImage(loadingSpinner, spinnerX + 58, spinnerY + 128, 20);
                animFrame = (animFrame + 1) % 8;

                MainCanvas.graphics.setColor(11119275);
                MainCanvas.graphics.fillRect(60, 180, 120, 10);
                MainCanvas.graphics.setColor(15266553);
                MainCanvas.graphics.drawRect(59, 179, 122, 12);
                MainCanvas.graphics.setColor(29116);

                // The bar width uses the progress clamped to 1..100: loadProgress 50 gives 60 of
                // the 120 pixels.
                int barProgress = loadProgress;
                if (barProgress <= 0) {
                    barProgress = 1;
                }
                if (barProgress > 100) {
                    barProgress = 100;
                }
                MainCanvas.graphics.fillRect(60, 180, barProgress * 120 / 100, 10);

                // The switch runs only on even frames, which are also the only frames where
                // progress grows. Each phase is therefore met once, so step 0 starts at phase 3
                // and step 1 at phase 6, exactly once each.
                int currentPhase = loadProgress / loadStepSize;
                if (animFrame % 2 == 0) {
                    try {
                        switch (currentPhase) {
                            case 3:
                                startLoading(0);
                                break;
                            case 4:
                            case 7:
                                // hold the progress bar until the loader thread has finished
                                if (!loadDone) {
                                    // Leaving the switch skips both the exit check and the
                                    // increment, so the bar stays on phase 4 or 7 until the load
                                    // finishes, while the spinner keeps turning.
                                    break states;
                                }
                                break;
                            case 6:
                                startLoading(1);
                                break;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                // Exit at 100 + 5 steps, which is 150 with a step of 10, goes to the sound prompt
                // (state 7).
                if (loadProgress >= 100 + loadStepSize * 5) {
                    pendingState = 7;
                }
                if (animFrame % 2 == 0) {
                    loadProgress += loadStepSize;
                }
                break;
            case 10:
                // Codes -7 and 32771 return at once without the closing slide.
                switch (MainCanvas.keyState) {
                    case -7:
                    case 32771:
                        pendingState = previousState;
                        break;
                }
                drawPanel(graphics, 40, 153, 19315, 160);
                // Closed after a slide-out: go back to the screen underneath.
                if (!slideIn && slideDone) {
                    pendingState = previousState;
                }
                if (slideDone && slideIn) {
                    switch (MainCanvas.keyState) {
                        case -6:
                        case 52:
                        case 54:
                        case -4:
                        case -3:
                        case 53:
                        case -5:
                            // Any of these codes toggles volume between 0 and 80. Muting also
                            // stops the music that is playing.
                            MainCanvas.musicVolume = MainCanvas.musicVolume == 0 ? 80 : 0;
                            if (MainCanvas.musicVolume == 0) {
                                MainCanvas.stopMusic();
                            }
                            MainCanvas.playOnce(soundSelect);
                            break;
                    }
                    graphics.setColor(13369335);
                    graphics.drawString(MainCanvas.musicVolume == 0 ? GameCanvas.TEXT_SOUND_OFF : GameCanvas.TEXT_SOUND_ON, 120, 151, 17);
                }
                break;
            case 11:
                paintAbout(graphics);
                break;
            case 12:
                // The engine gets one frame in this order: logic, animation, key press, held key,
                // then paint.
                engine.updateLogic();
                engine.animate();
                engine.keyPressed(MainCanvas.keyState);
                engine.keyHeld(MainCanvas.keyPushed);
                engine.paint(graphics);
                break;
            case 13:
                paintCollection(graphics);
                break;
            case 14:
                paintChapterSelect(graphics);
                break;
            case 15:
                paintResult(graphics);
                break;
        }

        if (messageShown) {
            // Codes -4, 54, -3 and 52 flip between yes (0) and no (1).
            switch (MainCanvas.keyState) {
                case -4:
                case 54:
                case -3:
                case 52:
                    messageChoice = messageChoice == 0 ? 1 : 0;
                    break;
            }
            // The dialog uses the shared slide fields, so showMessage restarts the slide and the
            // buttons appear only once it is fully open.
            drawPanel(graphics, 70, 153, 19315, 180);
            if (slideDone && slideIn) {
                graphics.setColor(1929890);
                if (messageChoice == 0) {
                    graphics.fillRect(93, 180, 24, 24);
                } else {
                    graphics.fillRect(123, 180, 24, 24);
                }
                graphics.setColor(13500157);
                graphics.drawString(messageText, 120, 159, 17);
                graphics.drawString(GameCanvas.TEXT_YES, 105, 183, 17);
                graphics.drawString(GameCanvas.TEXT_NO, 135, 183, 17);
                tickFlash();
            }
        }
        paintMessage(graphics);
    }

    /**
     * Opens the yes/no dialog. isExit true preselects yes (0), and false preselects no (1).
     */
    void showMessage(String text, boolean isExit) {
        messageShown = true;
        messageChoice = isExit ? 0 : 1;
        messageText = text;
        startSlideIn();
    }

    void hideMessage() {
        messageShown = false;
        messageText = "";
    }

    /**
     * Draws the timed banner while textTimer is above 0. Once the panel is open, each frame adds 1
     * until textDuration is reached, which sets textTimer to 0 and hides the banner; a
     * textDuration of -1 never hides it.
     */
    private void paintMessage(Graphics graphics) {
        if (textTimer <= 0) {
            return;
        }
        drawPanel(graphics, 140, 153, 19315, 160);
        if (slideDone && slideIn) {
            if (((byte[]) null)[0] == 1) {
                this.drawOutlinedText(graphics, textBody, 120, 91, 17, 16777215, 3876352);
            } else {
                int startIdx = 0;
                int endIdx = 0;
                for (int i = 0; i < 2 && i < ((byte[]) null)[0]; i++) {
                    if (i == 0) {
                        startIdx = 0;
                    } else {
                        startIdx += ((byte[]) null)[i];
                    }
                    endIdx = i + 1 >= ((byte[]) null)[0] ? textBody.length() : startIdx + ((byte[]) null)[i + 1];
                    if (endIdx >= textBody.length()) {
                        endIdx = textBody.length();
                    }
                    graphics.setColor(16776960);
                    this.drawOutlinedText(graphics, textBody.substring(startIdx, endIdx), 120, 81 + i * 20, 17, 16777215, 3876352);
                }
            }
            if (textDuration == -1) {
                return;
            }
            textTimer++;
            if (textTimer >= textDuration) {
                textTimer = 0;
            }
        }
    }

    /**
     * Draws the text four times in the outline colour, shifted one pixel diagonally each way, then
     * once in the main colour on top.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
        graphics.setColor(outline);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.setColor(outline);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Fills the screen, then draws sprites 4 and 1 anchored bottom-centre at (120, 320), with 1 on
     * top.
     */
    private void paintBackground(Graphics graphics) {
        MainCanvas.fillScreen(2440564);
        sprites.getImage(4, (byte) -1);
        graphics.drawImage(sprites.image, 120, 320, 33);
        sprites.getImage(1, (byte) -1);
        graphics.drawImage(sprites.image, 120, 320, 33);
    }

    /**
     * Menu backdrop: the background plus the logo at its resting y.
     */
    private void paintTitle(Graphics graphics) {
        paintBackground(graphics);
        int lastY = introLogoY[introLogoY.length - 1];
        graphics.drawImage(sprites.getImage(5, (byte) -1), 20, lastY + 0, 36);
    }

    /**
     * Help screen. Code -7 closes the panel, and once it is closed the previous screen returns.
     * While open, 10 lines show from listScroll: down scrolls only while lines remain below the
     * window, and up only while listScroll > 0.
     */
    private void paintHelp(Graphics graphics) {
        switch (MainCanvas.keyState) {
            case -7:
                startSlideOut();
                break;
        }
        // The screen is cleared only when fully open or while closing, so the menu behind shows
        // while the panel opens.
        if (slideIn && slideDone || !slideIn) {
            MainCanvas.fillScreen(13677);
        }
        drawPanel(graphics, 280, 24, 19315, 160);
        if (!slideIn && slideDone) {
            pendingState = previousState;
        }
        if (slideDone && slideIn) {
            switch (MainCanvas.keyPushed) {
                case -2:
                case 56:
                    if (listScroll + 10 < itemCount) {
                        listScroll = MainCanvas.wrapIncrement(listScroll, itemCount, false);
                    }
                    break;
                case -1:
                case 50:
                    if (listScroll > 0) {
                        listScroll = MainCanvas.wrapDecrement(listScroll, itemCount, false);
                    }
                    break;
            }
            graphics.drawImage(smallSprites.getImage(24, (byte) -1), 0, 297, 36);
            int y = 25;
            smallSprites.getImage(18, (byte) -1);
            MainCanvas.drawImageClipped(smallSprites.image, 230, 25, 0, 0, 5, 11);
            MainCanvas.drawImageClipped(smallSprites.image, 230, 284, 5, 0, 5, 11);
            graphics.setColor(44767);
            graphics.drawRect(230, 37, 5, 244);
            graphics.setColor(1703860);
            // The scroll thumb is 2440 / lineCount high, which is 10 visible lines out of 244
            // pixels. With 40 lines it is 61 pixels high, and at listScroll 20 its top is at 37 +
            // 122 = 159.
            graphics.fillRect(231, 37 + listScroll * 244 / table.lineCount, 4, 2440 / table.lineCount);
            graphics.setColor(13369335);
            for (int i = listScroll; i < listScroll + 10 && i < itemCount; i++) {
                graphics.drawString(this.table.getLine(i), 10, y, 20);
                y += MainCanvas.FontHeight + 2;
            }
            tickFlash();
        }
    }

    /**
     * Same layout and scrolling as paintHelp; only the text loaded on entry differs (resource 22
     * here, 34 for help).
     */
    private void paintAbout(Graphics graphics) {
        switch (MainCanvas.keyState) {
            case -7:
                startSlideOut();
                break;
        }
        if (slideIn && slideDone || !slideIn) {
            MainCanvas.fillScreen(13677);
        }
        drawPanel(graphics, 280, 24, 19315, 160);
        if (!slideIn && slideDone) {
            pendingState = previousState;
        }
        if (slideDone && slideIn) {
            switch (MainCanvas.keyPushed) {
                case -2:
                case 56:
                    if (listScroll + 10 < itemCount) {
                        listScroll = MainCanvas.wrapIncrement(listScroll, itemCount, false);
                    }
                    break;
                case -1:
                case 50:
                    if (listScroll > 0) {
                        listScroll = MainCanvas.wrapDecrement(listScroll, itemCount, false);
                    }
                    break;
            }

            graphics.drawImage(smallSprites.getImage(24, (byte) -1), 0, 297, 36);
            int y = 25;

            smallSprites.getImage(18, (byte) -1);
            MainCanvas.drawImageClipped(smallSprites.image, 230, 25, 0, 0, 5, 11);
            MainCanvas.drawImageClipped(smallSprites.image, 230, 284, 5, 0, 5, 11);
            graphics.setColor(44767);
            graphics.drawRect(230, 37, 5, 244);
            graphics.setColor(1703860);
            graphics.fillRect(231, 37 + listScroll * 244 / table.lineCount, 4, 2440 / table.lineCount);

            graphics.setColor(13369335);
            for (int i = listScroll; i < listScroll + 10 && i < itemCount; i++) {
                graphics.drawString(this.table.getLine(i), 10, y, 20);
                y += MainCanvas.FontHeight + 2;
            }
            tickFlash();
        }
    }

    /**
     * Collection screen with two tabs, stages and bonuses. It shows six rows at a time, a
     * completion percentage, and the selected entry's text.
     */
    private void paintCollection(Graphics graphics) {
        switch (MainCanvas.keyState) {
            case -7:
            case 32771:
                startSlideOut();
                break;
        }
        if (slideIn && slideDone || !slideIn) {
            MainCanvas.fillScreen(13677);
        }

        if (slideIn && slideDone) {
            graphics.drawImage(smallSprites.getImage(15, (byte) -1), 60 * (tabIndex == 0 ? 1 : 3), 0, 17);

            for (int i = 0; i < 2; i++) {
                DrawUtil.drawAnchored(smallSprites.getImage(16, (byte) -1), 60 * (i == 0 ? 1 : 3), 5, i * 30, i == tabIndex ? 0 : 15, 30, 15, 17);
            }
        }

        drawPanel(graphics, 260, 15, 19315, 155);
        if (!slideIn && slideDone) {
            pendingState = previousState;
        }

        if (slideIn && slideDone) {
            switch (MainCanvas.keyState) {
                case 52:
                case 54:
                case -4:
                case -3:
                    // Changing tab restarts the list from its first row with the new tab's length,
                    // and resets the marquee.
                    tabIndex = MainCanvas.wrapDecrement(tabIndex, 2, true);
                    this.scrollTop = 0;
                    this.selectedRow = 0;
                    this.listLength = tabIndex == 0 ? this.stageCount : this.bonusCount;
                    marqueeOffset = 0;
                    break;
            }

            switch (MainCanvas.keyState) {
                case -2:
                case 56:
                    selectedRow = MainCanvas.wrapIncrement(selectedRow, listLength, false);
                    // Keeps the selection inside the six-row window. From scrollTop 0, moving to
                    // row 6 makes scrollTop 1.
                    if (scrollTop + 6 - 1 < selectedRow) {
                        scrollTop = selectedRow - 6 + 1;
                    }
                    marqueeOffset = 0;
                    break;
                case -1:
                case 50:
                    selectedRow = MainCanvas.wrapDecrement(selectedRow, listLength, false);
                    if (scrollTop > selectedRow) {
                        scrollTop = selectedRow;
                    }
                    marqueeOffset = 0;
                    break;
            }

            graphics.drawImage(smallSprites.getImage(24, (byte) -1), 0, 282, 36);
            graphics.drawImage(smallSprites.getImage(41, (byte) -1), 145, 280, 36);

            // The percentage uses fixed totals of 32 stages and 20 bonuses: 8 done stages give 8 *
            // 100 / 32 = 25.
            int maxCount = tabIndex == 0 ? 32 : 20;
            int completedCount = 0;

            if (tabIndex == 0) {
                for (int i = 0; i < stageDone.length; i++) {
                    if (stageDone[i]) {
                        completedCount++;
                    }
                }
            }
            if (tabIndex == 1) {
                for (int i = 0; i < bonusDone.length; i++) {
                    if (bonusDone[i]) {
                        completedCount++;
                    }
                }
            }

            drawNumber(completedCount * 100 / maxCount, 185, 270);

            smallSprites.getImage(18, (byte) -1);

            int x = 230;
            MainCanvas.drawImageClipped(smallSprites.image, x, 32, 0, 0, 5, 11);
            MainCanvas.drawImageClipped(smallSprites.image, x, 272, 5, 0, 5, 11);
            graphics.setColor(44767);
            graphics.drawRect(x, 44, 5, 220);
            graphics.setColor(1703860);
            // The thumb height is 1320 / listLength, which is 6 visible rows out of 220 pixels.
            graphics.fillRect(x + 1, 44 + scrollTop * 220 / listLength, 4, 1320 / listLength);

            int y = 40;
            for (int i = scrollTop; i < listLength && i < scrollTop + 6; i++) {
                if (i == selectedRow) {
                    graphics.setColor(1929890);
                    graphics.fillRect(48, y + 9 - 2, 177, 22);
                }
                graphics.drawImage(smallSprites.getImage(9 + tabIndex, (byte) -1), 20, y + 7, 20);

                String label;
                // Entries not yet done show the locked label with no icon. Done entries draw their
                // icon from sheet3, with bonuses starting at index 0 and stages at 20.
                if (tabIndex == 0 && !stageDone[i] || tabIndex == 1 && !bonusDone[i]) {
                    graphics.setColor(13500157);
                    label = GameCanvas.TEXT_LOCKED;
                } else {
                    graphics.drawImage(SpriteLayer.sheet3.getImage((tabIndex == 1 ? 0 : 20) + i, (byte) -1), 31, y + 11 + 7, 3);
                    graphics.setColor(13500157);
                    label = tabIndex == 0 ? titles[i] : names[i];
                }
                graphics.drawString(label, 53, y + 9, 20);
                y += 37;
            }

            graphics.setColor(13500157);
            // The selected entry's text goes through drawFittedText, so long text scrolls as a
            // marquee in the bottom strip.
            if (tabIndex == 0 && !stageDone[selectedRow] || tabIndex == 1 && !bonusDone[selectedRow]) {
                drawFittedText(graphics, tabIndex == 0 ? GameCanvas.TEXT_NOT_SEEN : GameCanvas.TEXT_NOT_FOUND, 0, 285, 240, 35, 0);
            } else {
                drawFittedText(graphics, tabIndex == 0 ? descriptions[selectedRow] : details[selectedRow], 0, 285, 240, 35, 0);
            }
            tickFlash();
        }
    }

    /**
     * Draws 0..100 from digit cells 6 pixels wide in small sprite 30, taking a digit's cell at
     * source x digit * 6. Digits go at x 185, 193 and 201, and x only moves to place the trailing
     * 8-pixel cell at source 60. For 42, the digits 4 and 2 go at 185 and 193 and the trailing
     * cell at 201. Values above 100 draw only the trailing cell.
     */
    private void drawNumber(int value, int x, int y) {
        smallSprites.getImage(30, (byte) -1);
        if (value < 10) {
            MainCanvas.drawImageClipped(smallSprites.image, 185, y, value * 6, 0, 6, 9);
            x += 8;
        } else if (value < 100) {
            MainCanvas.drawImageClipped(smallSprites.image, 185, y, value / 10 * 6, 0, 6, 9);
            x += 8;
            MainCanvas.drawImageClipped(smallSprites.image, 193, y, value % 10 * 6, 0, 6, 9);
            x += 8;
        } else if (value == 100) {
            MainCanvas.drawImageClipped(smallSprites.image, 185, y, 6, 0, 6, 9);
            x += 8;
            MainCanvas.drawImageClipped(smallSprites.image, 193, y, 0, 0, 6, 9);
            x += 8;
            MainCanvas.drawImageClipped(smallSprites.image, 201, y, 0, 0, 6, 9);
            x += 8;
        }
        MainCanvas.drawImageClipped(smallSprites.image, x, y, 60, 0, 8, 9);
    }

    /**
     * Result screen. A confirm code leaves it, and on any other frame it lists the bonuses whose
     * chapter is resultChapter, with the found percentage.
     */
    private void paintResult(Graphics graphics) {
        if (slideIn && slideDone || !slideIn) {
            MainCanvas.fillScreen(13677);
        }

        if (slideIn && slideDone) {
            graphics.drawImage(smallSprites.getImage(15, (byte) -1), 120, 0, 17);
            graphics.drawImage(smallSprites.getImage(17, (byte) -1), 120, 5, 17);
        }

        drawPanel(graphics, 260, 9, 19315, 155);
        if (slideIn && slideDone) {
            graphics.drawImage(smallSprites.getImage(24, (byte) -1), 0, 282, 36);

            switch (MainCanvas.keyState) {
                case -7:
                case -6:
                case -5:
                case 53:
                    // From chapter 5 on, the engine returns to its menu. Otherwise a run through
                    // the chapters in order continues at savedChapter, already advanced on entry,
                    // and a replay goes back to chapter select.
                    if (resultChapter >= 5) {
                        engine.returnToMenu();
                        pendingState = 12;
                        break;
                    }
                    if (mode == 0) {
                        engine.restoreOrLoad(false, savedChapter);
                        pendingState = 12;
                        break;
                    }
                    pendingState = 14;
                    break;
                default:
                    int y = 40;
                    int foundCount = 0;
                    for (int i = 0; i < bonusCount; i++) {
                        if (bonusLevels[i] == resultChapter) {
                            foundCount++;
                            graphics.drawImage(smallSprites.getImage(10, (byte) -1), 30, y + 7, 20);

                            graphics.drawImage(SpriteLayer.sheet3.getImage(i + 0, (byte) -1), 41, y + 11 + 7, 3);

                            graphics.setColor(13500157);
                            graphics.drawString(names[i], 73, y + 9, 20);
                            y += 37;
                        }
                    }
                    graphics.setColor(13500157);
                    // Percentage of the chapter's bonus total: 2 found out of 3 gives 66.
                    graphics.drawString(new StringBuffer().append(GameCanvas.TEXT_BONUSES_FOUND).append(foundCount * 100 / maxCounts[resultChapter]).append("%").toString(), 120, 293, 17);
                    break;
            }
        }
    }

    /**
     * Lists one entry per won chapter, taken by index from 0, so 2 won flags list chapters 0 and
     * 1. Confirming replays the highlighted chapter in mode 1, and closing returns to the play
     * menu.
     */
    private void paintChapterSelect(Graphics graphics) {
        switch (MainCanvas.keyState) {
            case -7:
            case 32771:
                startSlideOut();
                break;
        }
        int unlocked = 0;
        for (int i = 0; i < 6; i++) {
            if (chapterWon[i]) {
                unlocked++;
            }
        }
        paintTitle(graphics);
        // The panel grows with the list: 2 entries give 26 * 5 = 130 pixels.
        int panelHeight = 26 * (unlocked + 3);
        drawPanel(graphics, panelHeight, 15, 19315, 160);
        if (!slideIn && slideDone) {
            pendingState = 3;
        }
        if (slideIn && slideDone) {
            if (unlocked == 0) {
                graphics.setColor(13500157);
                graphics.drawString(GameCanvas.TEXT_NO_CHAPTER, 120, 151, 17);
                return;
            }
            int chosen = -1;
            switch (MainCanvas.keyState) {
                case -6:
                case -5:
                case 53:
                    chosen = choiceIndex;
                    break;
                case -2:
                case 56:
                    choiceIndex = MainCanvas.wrapIncrement(choiceIndex, unlocked, false);
                    break;
                case -1:
                case 50:
                    choiceIndex = MainCanvas.wrapDecrement(choiceIndex, unlocked, false);
                    break;
            }
            if (chosen >= 0) {
                mode = 1;
                engine.restoreOrLoad(false, choiceIndex);
                pendingState = 12;
            }

            // The first entry starts so the list sits centred: 2 entries start at (320 - 52) / 2 -
            // 15 = 119.
            int y = (320 - unlocked * 26) / 2 - 15;
            for (int i = 0; i < unlocked; i++) {
                if (i == choiceIndex) {
                    graphics.setColor(1929890);
                    graphics.fillRect(textX2 - 5, y, 240 - textX2 - 10, 24);
                    graphics.setColor(13500157);
                    graphics.drawString(GameCanvas.CHAPTER_NUMBERS[i], textX1, y + 3, 20);
                    drawFittedText(graphics, GameCanvas.CHAPTER_TITLES[i], textX2 - 5, y, 240 - textX2 - 10, 24, 1);
                } else {
                    graphics.setColor(13500157);
                    graphics.drawString(GameCanvas.CHAPTER_NUMBERS[i], textX1, y + 3, 20);
                    graphics.drawString(GameCanvas.CHAPTER_TITLES[i], textX2, y + 3, 20);
                }
                y += 28;
            }

            // Footer items sit relative to the panel's bottom edge: with height 130, 320 - 95 - 8
            // = 217.
            graphics.drawImage(smallSprites.getImage(24, (byte) -1), 0, 320 - (320 - panelHeight) / 2 - 8, 36);
            int total = maxCounts[choiceIndex];
            int found = 0;
            // Counts done bonuses whose bonusGroups entry is the highlighted chapter. bonusGroups
            // has 20 entries, so bonusCount must not exceed 20.
            for (int i = 0; i < bonusDone.length; i++) {
                if (bonusDone[i] && bonusGroups[i] == choiceIndex) {
                    found++;
                }
            }
            int percent = found * 100 / total;
            graphics.drawImage(smallSprites.getImage(41, (byte) -1), 145, 320 - (320 - panelHeight) / 2 - 10, 36);
            drawNumber(percent, 185, 320 - (320 - panelHeight) / 2 - 20);
            tickFlash();
        }
    }

    /**
     * Draws text in a box, with vertical centring based on an 18-pixel line height. Text that fits
     * is left-aligned with a 5-pixel inset when align is 1, and centred otherwise. Wider text is
     * clipped to the box and moves left 4 pixels per call from the right edge. It restarts once it
     * has fully passed: with width 240 and text 300 wide, that is after step 136, since 544 > 540.
     * The clip is then set back to the full screen.
     */
    public final void drawFittedText(Graphics graphics, String text, int x, int y, int width, int height, int align) {
        if (MainCanvas.PixelText.stringWidth(text) <= width) {
            if (align == 1) {
                graphics.drawString(text, x + 5, y + (height - 18) / 2, 20);
            } else {
                graphics.drawString(text, x + width / 2, y + (height - 18) / 2, 17);
            }
        } else {
            // text wider than the box scrolls through it as a marquee
            graphics.setClip(x, y, width, height);

            graphics.drawString(text, x + width - (marqueeOffset << 2), y + (height - 18) / 2, 20);

            int step = marqueeOffset + 1;
            marqueeOffset = step;
            if (step << 2 > MainCanvas.PixelText.stringWidth(text) + width) {
                marqueeOffset = 0;
            }
            graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        }
    }

    /**
     * Puts the menu highlight back on the first entry.
     */
    public final void resetCursor() {
        menuCursor = 0;
        cursorFrame = 0;
        listScrollTop = 0;
    }

    /**
     * Main menu. While the quit dialog is up, keys only answer it. Confirming yes (0) asks the
     * canvas to exit, and any other answer closes the dialog.
     */
    private void paintMainMenu(Graphics graphics) {
        if (messageShown) {
            switch (MainCanvas.keyState) {
                case -7:
                    hideMessage();
                    break;
                case 32771:
                    break;
                case -6:
                case -5:
                case 53:
                    hideMessage();
                    if (messageChoice == 0) {
                        MainCanvas.requestExit();
                        break;
                    }
                    hideMessage();
                    break;
                case 32770:
                    break;
                case 32769:
                    break;
            }
            return;
        }

        paintTitle(graphics);
        // Style 4 bar, centred, 98 wide and up to 110 high around y 200.
        if (slideIn || !slideDone) {
            slideBarAt(graphics, 98, 110, 0, 1929890, 200, 4);
        }
        // After the slide-out, either switch to the chosen screen or, for 1000, open the quit
        // dialog with no preselected.
        if (!slideIn && slideDone) {
            if (nextState == 1000) {
                showMessage(GameCanvas.TEXT_QUIT, false);
            } else {
                pendingState = nextState;
            }
        }
        if (slideDone && slideIn) {
            int selectAction = -1;
            switch (MainCanvas.keyState) {
                case -6:
                case -5:
                case 53:
                    MainCanvas.playOnce(soundSelect);
                    selectAction = menuCursor;
                    break;
                case -2:
                case 56:
                    int oldCursor = menuCursor;
                    // Five entries. listScrollTop keeps the cursor within a five-row window.
                    menuCursor = MainCanvas.wrapIncrement(menuCursor, 5, false);
                    if (listScrollTop + 5 - 1 < menuCursor) {
                        listScrollTop = menuCursor - 5 + 1;
                    }
                    if (menuCursor != oldCursor) {
                        MainCanvas.playOnce(soundCursor);
                    }
                    break;
                case -1:
                case 50:
                    oldCursor = menuCursor;
                    menuCursor = MainCanvas.wrapDecrement(menuCursor, 5, false);
                    if (listScrollTop > menuCursor) {
                        listScrollTop = menuCursor;
                    }
                    if (menuCursor != oldCursor) {
                        MainCanvas.playOnce(soundCursor);
                    }
                    break;
            }
            // Entries in order lead to the play menu (3), sound toggle (10), help (4), about (11)
            // and the quit dialog (1000). Each closes the bar first.
            switch (selectAction) {
                case 0:
                    nextState = 3;
                    startSlideOut();
                    break;
                case 1:
                    nextState = 10;
                    startSlideOut();
                    break;
                case 2:
                    nextState = 4;
                    startSlideOut();
                    break;
                case 3:
                    nextState = 11;
                    startSlideOut();
                    break;
                case 4:
                    nextState = 1000;
                    startSlideOut();
                    break;
            }

            sprites.getImage(15, (byte) -1);

            int y = 155;
            // each 4-bit group of the constant selects the label row of one entry
            for (int i = listScrollTop; i < listScrollTop + 5 && i < 5; i++) {
                if (i == menuCursor) {
                    // The highlight behind the selected entry alternates between two 99-pixel
                    // frames of small sprite 11 every 4 counts.
                    DrawUtil.drawAnchored(smallSprites.getImage(11, (byte) -1), 120, y - 2, cursorFrame / 4 == 0 ? 0 : 99, 0, 99, 18, 17);
                }
                // Labels are 63x15 cells of the sprite 15 strip, with the selected version at
                // source x 63. The existing comment explains how the constant selects the row.
                DrawUtil.drawAnchored(sprites.image, 120, y, i == menuCursor ? 63 : 0, (554579 >> (i << 2) & 0xf) * 15, 63, 15, 17);
                y += 20;
            }
            cursorFrame++;
            cursorFrame %= 8;
        }
    }

    /**
     * Play menu. Its entries depend on noSave. Its dialog starts a new game: the engine is reset
     * and loaded fresh. Yes clears registers 50..60 and turns the tutorial on, while no sets items
     * through unlockItems with the tutorial off. Both answers enter gameplay.
     */
    private void paintPlayMenu(Graphics graphics) {
        if (messageShown) {
            switch (MainCanvas.keyState) {
                case -7:
                    hideMessage();
                    break;
                case 32771:
                    break;
                case -6:
                case 53:
                case -5:
                    MainCanvas.playOnce(soundSelect);
                    hideMessage();
                    GameCanvas.resetState();
                    engine.restoreOrLoad(true, -1);
                    if (messageChoice == 0) {
                        ScriptInterpreter.sharedRegisters[50] = 0;
                        ScriptInterpreter.sharedRegisters[53] = 0;
                        ScriptInterpreter.sharedRegisters[52] = 0;
                        ScriptInterpreter.sharedRegisters[56] = 0;
                        ScriptInterpreter.sharedRegisters[51] = 0;
                        ScriptInterpreter.sharedRegisters[54] = 0;
                        ScriptInterpreter.sharedRegisters[55] = 0;
                        ScriptInterpreter.sharedRegisters[57] = 0;
                        ScriptInterpreter.sharedRegisters[58] = 0;
                        ScriptInterpreter.sharedRegisters[59] = 0;
                        ScriptInterpreter.sharedRegisters[60] = 0;
                        lockExtras();
                        tutorialOn = true;
                    } else {
                        unlockItems();
                        tutorialOn = false;
                    }
                    pendingState = 12;
                    break;
                case 32770:
                    break;
                case 32769:
                    break;
            }
            return;
        }

        paintTitle(graphics);
        // Without a save there are four entries, so the bar is 10 pixels shorter.
        slideBarAt(graphics, 98, 110 - (noSave ? 10 : 0), 0, 1929890, 200, 4);

        if (!slideIn && slideDone) {
            if (nextState == 1000) {
                showMessage(GameCanvas.TEXT_TUTORIAL, true);
            } else {
                pendingState = nextState;
            }
        }

        if (slideDone && slideIn) {
            int selectAction = -1;
            switch (MainCanvas.keyState) {
                case -7:
                    nextState = 2;
                    startSlideOut();
                    break;
                case -6:
                case 53:
                case -5:
                    MainCanvas.playOnce(soundSelect);
                    selectAction = menuCursor;
                    break;
                case -2:
                case 56:
                    int oldCursor = menuCursor;
                    // The cursor range is 5 entries with a save, or 4 without one.
                    menuCursor = MainCanvas.wrapIncrement(menuCursor, 5 - (noSave ? 1 : 0), false);
                    if (menuCursor != oldCursor) {
                        MainCanvas.playOnce(soundCursor);
                    }
                    break;
                case -1:
                case 50:
                    oldCursor = menuCursor;
                    menuCursor = MainCanvas.wrapDecrement(menuCursor, 5 - (noSave ? 1 : 0), false);
                    if (menuCursor != oldCursor) {
                        MainCanvas.playOnce(soundCursor);
                    }
                    break;
            }

            // With a save, the entries are continue at savedChapter, new game (dialog with yes
            // preselected), chapter select, collection and back. Without a save, continue is gone
            // and the rest move up by one. New game then opens its dialog after the slide-out.
            switch (selectAction) {
                case 0:
                    if (noSave) {
                        mode = 0;
                        nextState = 1000;
                        startSlideOut();
                    } else {
                        mode = 0;
                        engine.restoreOrLoad(false, savedChapter);
                        pendingState = 12;
                    }
                    break;
                case 1:
                    if (noSave) {
                        nextState = 14;
                        startSlideOut();
                    } else {
                        mode = 0;
                        showMessage(GameCanvas.TEXT_TUTORIAL, true);
                    }
                    break;
                case 2:
                    if (noSave) {
                        nextState = 13;
                        startSlideOut();
                    } else {
                        pendingState = 14;
                    }
                    break;
                case 3:
                    if (noSave) {
                        nextState = 2;
                        startSlideOut();
                    } else {
                        pendingState = 13;
                    }
                    break;
                case 4:
                    if (!noSave) {
                        pendingState = 2;
                    }
                    break;
            }

            sprites.getImage(15, (byte) -1);

            // The list moves down 10 pixels when it has four entries, matching the shorter bar.
            int y = 155 + (noSave ? 10 : 0);
            for (int i = 0; i < 5 - (noSave ? 1 : 0); i++) {
                if (i == menuCursor) {
                    DrawUtil.drawAnchored(smallSprites.getImage(11, (byte) -1), 120, y - 2, cursorFrame / 4 == 0 ? 0 : 99, 0, 99, 18, 17);
                }
                DrawUtil.drawAnchored(sprites.image, 120, y, i == menuCursor ? 63 : 0, ((noSave ? 37890 : 606241) >> (i << 2) & 0xf) * 15, 63, 15, 17);
                y += 20;
            }
            cursorFrame++;
            cursorFrame %= 8;
        }
    }

    // full-width panel that opens or closes around centerY by a tenth of its height per frame
    public final void drawPanel(Graphics graphics, int height, int edges, int color, int centerY) {
        // slideDone is cleared at every call and set again only when the panel reaches fully open
        // or fully closed. With height 160, slideAmount goes 16, 32 … 80, and the sixth call
        // clamps it at 80 and sets slideDone. The low 4 bits of edges pick the corner sprites of
        // the top edge and the next 4 bits those of the bottom edge.
        this.slideDone = false;
        graphics.setColor(19315);
        graphics.fillRect(0, centerY - this.slideAmount, 240, this.slideAmount << 1);
        drawFullEdge(graphics, centerY - this.slideAmount, false, edges & 0xf);
        drawFullEdge(graphics, centerY + this.slideAmount, true, edges >> 4 & 0xf);
        this.slideAmount += (this.slideIn ? 1 : -1) * height / 10;
        if (this.slideAmount > height / 2) {
            this.slideDone = true;
            this.slideAmount = height / 2;
        }
        if (this.slideAmount <= 0) {
            this.slideDone = true;
            this.slideAmount = 0;
        }
    }

    /**
     * Six-entry panel drawn by the engine's screens. Code -7 slides it out, and once it is closed
     * the engine is set to state 2.
     */
    public final void paintOverlay(Graphics graphics) {
        switch (MainCanvas.keyState) {
            case -7:
                startSlideOut();
                break;
        }
        slideBarAt(graphics, 90, 250, 24, 1929890, 320, 1);
        if (!slideIn && slideDone) {
            engine.setState(2);
        }
        if (slideIn && slideDone) {
            sprites.getImage(15, (byte) -1);
            int y = 202;
            for (int i = 0; i < 6; i++) {
                DrawUtil.drawAnchored(sprites.image, 45, y, i == menuCursor ? 63 : 0, (8803489 >> (i << 2) & 0xf) * 15, 63, 15, 17);
                y += 20;
            }
            cursorFrame++;
            cursorFrame %= 8;
        }
    }

    // style 1 grows from the left edge, 2 and 3 are left-aligned, 4 is centred horizontally
    private void slideBarAt(Graphics graphics, int width, int height, int edges, int color, int centerY, int style) {
        if (style == 1) {
            slideDone = false;
            graphics.setColor(color);
            // Style 1 grows in width with the opening: width 90 and height 250 at slideAmount 50
            // give 90 * 100 / 250 = 36 pixels.
            graphics.fillRect(0, centerY - slideAmount, (width * slideAmount << 1) / height, slideAmount << 1);
            drawSegmentEdge(graphics, 0, centerY - slideAmount, (width * slideAmount << 1) / height, true, edges & 0xf);
            drawSegmentEdge(graphics, 0, centerY - 2, (width * slideAmount << 1) / height, false, edges >> 4 & 0xf);
            slideAmount += (slideIn ? 1 : -1) * height / 10;
            if (slideAmount > height / 2) {
                slideDone = true;
                slideAmount = height / 2;
            }
            if (slideAmount <= 0) {
                slideDone = true;
                slideAmount = 0;
            }
            if (slideDone && slideAmount > 0) {
                drawVerticalLine(graphics, width, centerY - slideAmount + 2, slideAmount << 1);
                drawVerticalLine(graphics, 2, centerY - slideAmount + 2, slideAmount << 1);
            }
        } else if (style == 2) {
            slideDone = false;
            graphics.setColor(color);
            graphics.fillRect(0, centerY - slideAmount, width, slideAmount << 1);
            drawSegmentEdge(graphics, 0, centerY - slideAmount, width, false, edges & 0xf);
            drawSegmentEdge(graphics, 0, centerY + slideAmount, width, true, edges >> 4 & 0xf);
            drawVerticalLine(graphics, width, centerY - slideAmount + 2, slideAmount << 1);
            slideAmount += (slideIn ? 1 : -1) * height / 10;
            if (slideAmount > height / 2) {
                slideDone = true;
                slideAmount = height / 2;
            }
            if (slideAmount <= 0) {
                slideDone = true;
                slideAmount = 0;
            }
        } else if (style == 3) {
            slideDone = false;
            graphics.setColor(color);
            graphics.fillRect(0, centerY - slideAmount, width, slideAmount << 1);
            drawSegmentEdge(graphics, 0, centerY - slideAmount, width, true, edges & 0xf);
            drawVerticalLine(graphics, width, centerY - slideAmount + 2, slideAmount << 1);
            slideAmount += (slideIn ? 1 : -1) * height / 10;
            if (slideAmount > height / 2) {
                slideDone = true;
                slideAmount = height / 2;
            }
            if (slideAmount <= 0) {
                slideDone = true;
                slideAmount = 0;
            }
        } else if (style == 4) {
            slideDone = false;
            graphics.setColor(color);
            graphics.fillRect((240 - width) / 2, centerY - slideAmount, width, slideAmount << 1);
            if (slideAmount > 0) {
                drawSegmentEdge(graphics, (240 - width) / 2, centerY - slideAmount, width, false, edges & 0xf);
                drawSegmentEdge(graphics, (240 - width) / 2, centerY + slideAmount, width, true, edges >> 4 & 0xf);
            }
            slideAmount += (slideIn ? 1 : -1) * height / 10;
            if (slideAmount > height / 2) {
                slideDone = true;
                slideAmount = height / 2;
            }
            // Style 4 counts as closed only at -20 or below, so closing runs past zero. With
            // height 110 the steps go 55, 44 … 0, -11, -22, and then slideDone is set and the
            // value reset to 0.
            if (slideAmount <= -20) {
                slideDone = true;
                slideAmount = 0;
            }
        }
    }

    /**
     * Draws a fixed 50-pixel band across the full width from y 135 to 185, with edge lines and
     * corner sprites 0 and 3 (flag 0x9) on both sides.
     */
    public final void drawCenterPanel(Graphics graphics, int x, int y) {
        graphics.setColor(0x4b73);
        graphics.fillRect(0, 135, 240, 50);
        drawFullEdge(graphics, 135, false, 0x9);
        drawFullEdge(graphics, 185, true, 0x9);
    }

    /**
     * Restarts the opening from fully closed.
     */
    public final void startSlideIn() {
        this.slideDone = false;
        this.slideIn = true;
        this.slideAmount = 0;
    }

    /**
     * slideAmount is kept, so the panel closes from its current size.
     */
    public final void startSlideOut() {
        this.slideDone = false;
        this.slideIn = false;
    }

    /**
     * Two-pixel vertical line, the second pixel one to the left in the other colour.
     */
    private static void drawVerticalLine(Graphics graphics, int x, int y, int length) {
        graphics.setColor(0x6bef);
        graphics.drawLine(x, y, x, y + length);
        x--;
        graphics.setColor(0xc0ef);
        graphics.drawLine(x, y, x, y + length);
    }

    /**
     * Three horizontal lines step away from y, downward when up is false and upward when true.
     * Flag bit 0 puts a corner sprite at the left end, bit 1 ending at the middle, bit 2 starting
     * at the middle and bit 3 at the right end. Corners sit above the lines when up is false and
     * below them when true, using the odd frames when up.
     */
    private void drawSegmentEdge(Graphics graphics, int x, int y, int width, boolean up, int flags) {
        int deltaY = up ? -1 : 1;
        graphics.setColor(0x6bef);
        graphics.drawLine(x, y, x + width, y);
        y += deltaY;
        graphics.setColor(0xc0ef);
        graphics.drawLine(x, y, x + width, y);
        y += deltaY;
        graphics.setColor(131078);
        graphics.drawLine(x, y, x + width, y);

        smallSprites.getImage(42, (byte) -1);
        int iconW = smallSprites.image.getWidth();
        int iconH = smallSprites.image.getHeight();

        for (int i = 0; i < 4; i++) {
            if ((flags >> i & 1) > 0) {
                int iconX = 0;
                int iconY = 0;
                switch (i) {
                    case 0:
                        iconX = 0;
                        iconY = up ? 1 : 0;
                        break;
                    case 1:
                        iconX = width / 2 - iconW;
                        iconY = up ? 3 : 2;
                        break;
                    case 2:
                        iconX = width / 2;
                        iconY = up ? 1 : 0;
                        break;
                    case 3:
                        iconX = width - iconW;
                        iconY = up ? 3 : 2;
                        break;
                }
                MainCanvas.drawSprite(smallSprites.image, iconX, up ? y + 1 : y - iconH, iconY);
            }
        }
    }

    /**
     * Same as drawSegmentEdge but spans the full 240-pixel width, with its middle at 120.
     */
    private void drawFullEdge(Graphics graphics, int baseY, boolean inverted, int cornerFlags) {
        int dir = inverted ? -1 : 1;
        graphics.setColor(27631);
        graphics.drawLine(0, baseY, 240, baseY);
        baseY += dir;
        graphics.setColor(49391);
        graphics.drawLine(0, baseY, 240, baseY);
        baseY += dir;
        graphics.setColor(131078);
        graphics.drawLine(0, baseY, 240, baseY);

        smallSprites.getImage(42, (byte) -1);
        int w = smallSprites.image.getWidth();
        int h = smallSprites.image.getHeight();

        for (int i = 0; i < 4; i++) {
            if ((cornerFlags >> i & 1) > 0) {
                int srcX = 0;
                int srcY = 0;
                switch (i) {
                    case 0:
                        srcX = 0;
                        srcY = inverted ? 1 : 0;
                        break;
                    case 1:
                        srcX = 120 - w;
                        srcY = inverted ? 3 : 2;
                        break;
                    case 2:
                        srcX = 120;
                        srcY = inverted ? 1 : 0;
                        break;
                    case 3:
                        srcX = 240 - w;
                        srcY = inverted ? 3 : 2;
                        break;
                }
                MainCanvas.drawSprite(smallSprites.image, srcX, inverted ? baseY + 1 : baseY - h, srcY);
            }
        }
    }

    /**
     * Builds the stage list from resource 23 and the bonus list from resource 33, splitting each
     * line at the first "|" into title and text. A line without "|" throws, which ends parsing.
     * The flags and saved progress are read from the record after the try whether parsing finished
     * or not.
     */
    private void loadTables() {
        try {
            byte[] data = sprites.getData(23);
            table = new Codec(data);
            sprites.close();
            this.stageCount = table.lineCount;
            this.titles = new String[this.stageCount];
            this.descriptions = new String[this.stageCount];
            this.stageDone = new boolean[this.stageCount];

            for (int i = 0; i < this.stageCount; i++) {
                this.stageDone[i] = MainCanvas.readPacked(433, i) == 1;
            }

            // each line holds "title|description"
            for (int i = 0; i < this.stageCount; i++) {
                String line = table.getLine(i);
                this.titles[i] = line.substring(0, line.indexOf("|"));
                this.descriptions[i] = line.substring(line.indexOf("|") + 1);
            }
            table.release();
            table = null;

            data = sprites.getData(33);
            table = new Codec(data);
            sprites.close();
            this.bonusCount = table.lineCount;
            this.names = new String[this.bonusCount];
            this.details = new String[this.bonusCount];
            this.bonusDone = new boolean[this.bonusCount];
            this.bonusLevels = new int[this.bonusCount];
            for (int i = 0; i < this.bonusCount; i++) {
                this.bonusDone[i] = MainCanvas.readPacked(113, i) == 1;
                this.bonusLevels[i] = -1;
            }
            for (int i = 0; i < this.bonusCount; i++) {
                String line = table.getLine(i);
                this.names[i] = line.substring(0, line.indexOf("|"));
                this.details[i] = line.substring(line.indexOf("|") + 1);
            }
            table.release();
            table = null;
            System.gc();
        } catch (Exception e) {
        }

        for (int i = 0; i < this.stageCount; i++) {
            this.stageDone[i] = MainCanvas.readPacked(433, i) == 1;
        }
        for (int i = 0; i < this.bonusCount; i++) {
            this.bonusDone[i] = MainCanvas.readPacked(113, i) == 1;
        }
        for (int i = 0; i < 6; i++) {
            this.chapterWon[i] = MainCanvas.readPacked(17, i) == 1;
        }
        // These slot keys match those written on the result screen, so a changed key on either
        // side loses saved progress.
        savedChapter = MainCanvas.readPacked(1025, 0);
        this.noSave = MainCanvas.readPacked(1, 0) == 0;
        tutorialOn = MainCanvas.readPacked(1121, 0) == 1;
        ScriptInterpreter.sharedRegisters[53] = MainCanvas.readPacked(1137, 0);
        ScriptInterpreter.sharedRegisters[55] = MainCanvas.readPacked(1153, 0);
    }

    /**
     * Clears the chapter, the saved flag, the score, the tutorial flag and the two saved
     * registers, then writes the record. The collection and chapter-won flags are left untouched.
     */
    public static void resetSaveData() {
        MainCanvas.writePacked(0, 1025, 0);
        MainCanvas.writePacked(0, 1, 0);
        MainCanvas.writePacked(0, 1041, 0);
        MainCanvas.writePacked(0, 1121, 0);
        MainCanvas.writePacked(0, 1137, 0);
        MainCanvas.writePacked(0, 1153, 0);
        MainCanvas.saveRecord();
    }

    /**
     * Sets registers 50..60 to 1, then lockExtras clears 58..60 again, so 50..57 end at 1.
     */
    public final void unlockItems() {
        ScriptInterpreter.sharedRegisters[50] = 1;
        ScriptInterpreter.sharedRegisters[52] = 1;
        ScriptInterpreter.sharedRegisters[56] = 1;
        ScriptInterpreter.sharedRegisters[51] = 1;
        ScriptInterpreter.sharedRegisters[54] = 1;
        ScriptInterpreter.sharedRegisters[55] = 1;
        ScriptInterpreter.sharedRegisters[57] = 1;
        ScriptInterpreter.sharedRegisters[53] = 1;
        ScriptInterpreter.sharedRegisters[58] = 1;
        ScriptInterpreter.sharedRegisters[59] = 1;
        ScriptInterpreter.sharedRegisters[60] = 1;
        lockExtras();
    }

    /**
     * Clears registers 58, 59 and 60, for both new-game branches.
     */
    public static void lockExtras() {
        ScriptInterpreter.sharedRegisters[58] = 0;
        ScriptInterpreter.sharedRegisters[59] = 0;
        ScriptInterpreter.sharedRegisters[60] = 0;
    }
}
