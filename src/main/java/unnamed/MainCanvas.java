/*
 * Drives a full-screen game loop: run() asks for a repaint about every 70 ms until requestExit
 * sets the exit flag, then tells the midlet it is destroyed. Each paint first steps a short
 * loading animation of a logo and progress bar, then hands every later frame to GameView. Key
 * events from the platform are held in static fields, and paint copies them into keyState once per
 * frame. Static helpers draw through the Graphics stored only while paint runs, control a single
 * current SoundPlayer, give random numbers and wrapped counters, and pack integers into a 73-byte
 * record saved with RMS.
 */
package unnamed;

import com.dralatec.pub.Gamelet;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable {

    // Screen Size
    static final int
            WIDTH = 240,
            HEIGHT = 320;

    // Fonts
    public static final Font PixelText = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    public static int
            FontHeight = PixelText.getHeight();

    /**
     * Only LOAD_DONE is negative, and paint tests load_state < 0 to switch to game rendering, so
     * the other values only need to be distinct switch labels.
     */
    private static final int
            LOAD_START     = 00,
            LOAD_WAIT_LOGO = 10,
            LOAD_PULSE     = 01,
            LOAD_WAITBAR   = 20,
            LOAD_GLIDEBAR  = 02,
            LOAD_DONE      = -100;

    // Keys
    static final int
            NO_KEY = 0x0FFFFFFF;
    /**
     * keyState is the per-frame snapshot of the last press. keyPushed keeps the pressed code
     * across frames until a release is seen after a rendered frame.
     */
    public static int
            keyState,
            keyPushed;
    /**
     * keyHoldDuration is reset on each press and counts up once per game frame, so it gives the
     * frames since the last press.
     */
    private static int
            keyReleased,
            keyHoldDuration = 0,
            currentKey;

    // The one and only world object
    private GameView world;
    private static boolean exitFlag = false;
    private static boolean pausedFlag = false;

    // Loading Graphics
    private int load_state = LOAD_START;
    /**
     * Set only for the length of paint and nulled at its end, so the static draw helpers work only
     * when called from within paint.
     */
    public static Graphics graphics = null;
    /**
     * One Sprite is reused for every draw, and after each draw its image is put back to the 10x10
     * blank image.
     */
    private static Sprite spriteDrawer;
    private static Image tinyTransparent;
    private Image logo;
    private Image progressBar;

    // Music Stuff
    private static SoundPlayer currentSong;
    private static boolean isLooping = false;
    public static int musicVolume = 80;

    private static Random rand;

    /**
     * Stays null until loadRecord succeeds, so loadRecord must run before readPacked, writePacked
     * or saveRecord.
     */
    private static byte[] record;

    public MainCanvas() {
        super();
        world = new GameView(this);

        keyState = NO_KEY;
        keyPushed = NO_KEY;
        keyReleased = NO_KEY;
        currentKey = NO_KEY;

        keyHoldDuration = 0;

        exitFlag = false;

        getWidth();
        getHeight();

        rand = new Random(GameCanvas.currentTime());
    }

    public static void requestExit() {
        exitFlag = true;
    }

    public synchronized final void run() {
        try {
            while (!exitFlag) {

                // Frame budget of 70 ms, about 14 frames a second, spent in a yield loop after
                // repaint is queued.
                long endTime = GameCanvas.currentTime() + 70L;

                repaint();

                // Wait out the rest of the 70 ms frame
                for ( ; endTime > GameCanvas.currentTime(); Thread.yield() ) {
                }
            }

        } catch (Exception e) {
        }

        // Reached once the loop ends, whether through requestExit or an exception.
        Gamelet.instance.notifyDestroyed();
    }

    public final void showNotify() {
        pausedFlag = false;
    }

    public final void hideNotify() {
        pausedFlag = true;
    }

    protected final void keyPressed(int code) {
        currentKey = code;
        keyPushed = code;
        keyHoldDuration = 0;
    }

    protected final void keyReleased(int code) {
        keyReleased = code;
    }

    public final void paint(Graphics gg) {
        graphics = gg;

        if(spriteDrawer==null) {
            tinyTransparent = Image.createImage(10,10);
            spriteDrawer = new Sprite(tinyTransparent);
        }

        graphics.setClip(0,0,WIDTH,HEIGHT);
        graphics.setFont(PixelText);

        // While paused, only key code -6 resumes the game, and it restarts the current song only
        // if that song was looping. All held keys are cleared, so the resume press never reaches
        // the game.
        if(pausedFlag) {
            if(currentKey == -6) {
                if(musicVolume != 0) {
                    if(currentSong!=null) {
                        if(isLooping) {
                            playLooped(currentSong);
                        }
                    }
                }
                pausedFlag = false;
            }
            currentKey = NO_KEY;
            keyReleased = NO_KEY;
            keyPushed = NO_KEY;
            return;
        }

        if (load_state < 0) {
            world.applyPendingState();
            keyState = currentKey;
            currentKey = NO_KEY;
            world.render(graphics);
            keyHoldDuration++;

            // A release clears keyPushed only after at least one frame has rendered with it, so
            // short taps are still seen.
            if(keyReleased != NO_KEY) {
                keyPushed = NO_KEY;
                keyReleased = NO_KEY;
            }
        } else {
            try {
                // The "logo" bank is read once. Its first image is the logo strip and its second
                // is the progress bar.
                if(logo == null) {
                    ImageBank ib = new ImageBank("logo",0,0);
                    logo = ib.nextImage();
                    progressBar = ib.nextImage();
                    ib.close();
                }

                fillScreen(0xFFFFFF);
                // Two regions of the logo strip are shown: columns 0 to 115 at (62,59) and columns
                // 116 to 176 at (27,195).
                drawImageClipped(logo,62,59,0,0,116,77);
                drawImageClipped(logo,27,195,116,0,61,77);

                switch (load_state) {
                    case LOAD_START:
                        load_state = LOAD_WAIT_LOGO;
                        break;
                    case LOAD_WAIT_LOGO:
                        GameView.animFrame = 5;
                        load_state = LOAD_PULSE;
                        break;
                    // animFrame counts down from 5, moving the bar from x=242 (past the 240-pixel
                    // width) to x=117 in 25-pixel steps. It drops to -1 after the frame drawn at
                    // 0, so this phase lasts six frames.
                    case LOAD_PULSE:
                        graphics.drawImage(progressBar,117+GameView.animFrame*25,206,20);

                        if(--GameView.animFrame < 0) {
                            load_state = LOAD_WAITBAR;
                        }
                        break;
                    case LOAD_WAITBAR:
                        graphics.drawImage(progressBar,117,206,20);
                        load_state = LOAD_GLIDEBAR;
                        break;
                    case LOAD_GLIDEBAR:
                        graphics.drawImage(progressBar,117,206,20);

                        // When loadCounter reaches 10, the loading images are released, GameView
                        // is asked for state 9, and later frames use the game branch.
                        if(++GameView.loadCounter == 10) {
                            logo = progressBar = null;
                            System.gc();
                            GameView.requestState(9);
                            load_state = LOAD_DONE;
                        }
                        break;
                }
            } catch(Exception e) { new StringBuffer().append("Loading Err @ ").append(load_state).toString(); }

            currentKey = NO_KEY;
        }

        graphics = null;
    }

    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0,0,WIDTH,HEIGHT);
    }

    /**
     * Shows the imgW by imgH region that starts at (imgX,imgY) in img at screen point (x,y): the
     * clip is the target rectangle and the image is shifted back by the region offset. For
     * example, imgX=116 and x=27 draw img at -89. Anchor 20 is TOP|LEFT. The full-screen clip is
     * put back afterwards.
     */
    public static void drawImageClipped(Image img,int x,int y, int imgX,int imgY, int imgW, int imgH) {
        graphics.setClip(x,y,imgW,imgH);
        graphics.drawImage(img,x-imgX,y-imgY,20);
        graphics.setClip(0,0,WIDTH,HEIGHT);
    }

    public static void drawSprite(Image image,int x, int y, int transform) {
        spriteDrawer.setImage(image,image.getWidth(),image.getHeight());
        spriteDrawer.setTransform(transform);
        spriteDrawer.setPosition(x,y);
        spriteDrawer.paint(graphics);
        spriteDrawer.setImage(tinyTransparent,10,10);
        spriteDrawer.setTransform(Sprite.TRANS_NONE);
    }

    public static void drawAnchoredSprite(Image image,int x, int y, int anchor) {
        int w = image.getWidth();
        int h = image.getHeight();
        spriteDrawer.setImage(image,w,h);

        // LEFT or no horizontal bit leaves x as it is. HCENTER with w=30 moves x left by 15, and
        // RIGHT moves it left by the full width. The vertical switch below works the same way.
        switch(anchor&(Graphics.RIGHT|Graphics.LEFT|Graphics.HCENTER)) {
            case Graphics.HCENTER:
                x-=w>>1;
                break;
            case Graphics.RIGHT:
                x-=w;
                break;
        }
        switch(anchor&(Graphics.BOTTOM|Graphics.TOP|Graphics.VCENTER)) {
            case Graphics.VCENTER:
                y-=h>>1;
                break;
            case Graphics.BOTTOM:
                y-=h;
                break;
        }

        // Always drawn mirrored left to right, whatever anchor is passed.
        spriteDrawer.setTransform(Sprite.TRANS_MIRROR);
        spriteDrawer.setPosition(x,y);
        spriteDrawer.paint(graphics);
        spriteDrawer.setImage(tinyTransparent,10,10);
        spriteDrawer.setTransform(Sprite.TRANS_NONE);
    }

    /**
     * Does nothing at zero volume. It stops any current song first, and the new one becomes
     * current only if s.start() returns true. isLooping lets a resume from pause restart it.
     */
    public static void playLooped(SoundPlayer s) {
        if(musicVolume == 0) return;
        stopMusic();
        if(s==null) return;

        try {
            if(s.start()) {
                s.player.setLoopCount(10000);
                s.player.start();
                currentSong=s;
                isLooping=true;
            }
        } catch(Exception e) {
        }
    }

    /**
     * stopMusic has already cleared isLooping, so a one-shot sound is not replayed when the game
     * resumes from pause.
     */
    public static void playOnce(SoundPlayer s) {
        if(musicVolume == 0) return;
        stopMusic();
        if(s==null) return;

        try {
            if(s.start()) {
                s.player.setLoopCount(1);
                s.player.start();
                currentSong=s;
            }
        } catch(Exception e) {
        }
    }

    public static void stopMusic() {
        if(currentSong!=null) {
            try {
                if(currentSong.player!=null) {
                    currentSong.player.stop();
                }
            } catch(Exception e) {
            }
            currentSong=null;
        }
        isLooping=false;
    }

    /**
     * Both ends are included. With min=3 and max=5, r%3 lies in 0 to 2, so the result lies in 3 to
     * 5.
     */
    public static int randomRange(int min,int max) {
        int r = Math.abs(rand.nextInt());
        return (r%(max-min+1))+min;
    }

    /**
     * With num=4 and max=5, the increment reaches 5 and returns 0 when looping, or stays at 4
     * otherwise.
     */
    public static int wrapIncrement(int num,int max,boolean loopToZero) {
        num++;
        if(num >= max) {
            num = loopToZero?0:max-1;
        }
        return num;
    }

    /**
     * With num=0, the decrement goes to -1 and returns max-1 when looping, or 0 otherwise.
     */
    public static int wrapDecrement(int num,int max,boolean loopToMax) {
        num--;
        if(num < 0) {
            num=loopToMax?(max-1):0;
        }
        return num;
    }

    /**
     * Overwrites record ID 1 with the whole buffer. Errors are ignored, and the store is closed in
     * finally.
     */
    public static void saveRecord() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore ("CatDuoLa3_v1",true);
            if(r==null) return;

            r.setRecord(1,record,0,record.length);
        } catch (Exception e) {
        } finally {
            try { if(r!=null) r.closeRecordStore(); } catch (Exception e) { }
        }
    }

    /**
     * An empty store gets 73 zero bytes added as its first record, which RMS numbers 1, so
     * saveRecord and later loads use the same ID.
     */
    public static void loadRecord() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore ("CatDuoLa3_v1",true);
            if(r==null) return;

            if(r.getNumRecords() == 0) { // Default rec
                record = null;
                record = new byte[73];
                r.addRecord(record,0,record.length);
            } else { // Load
                record = null;
                record = r.getRecord(1);
            }

        } catch (Exception e) {
        } finally {
            try { if(r!=null) r.closeRecordStore(); } catch (Exception e) { }
        }
    }

    // info: low 4 bits are the field size in bytes, the rest is the base offset
    public static int readPacked(int info,int i) {
        int n = 0;
        int size = info&0xF;
        // info=0x52 means size 2 and base 5. Element i=3 then starts at byte 11 and is read
        // little-endian as record[11] | record[12]<<8. Bytes past index 72 are skipped.
        int offset = (info>>4)+i*size;
        if(offset >= 73) return 0;

        int I=0; for(I=offset;(I<73)&&(I-offset<size);I++)
        {
            // The shift is (I-offset)*8, because subtraction binds tighter than <<.
            n|=(0xFF&record[I])<<(I-offset<<3);
        }

        return n;
    }
    /**
     * Stores n little-endian, low byte first, into size bytes. Any higher bits of n are dropped,
     * and bytes past index 72 are not written.
     */
    public static void writePacked(int n,int info,int i) {
        int size = info&0xF;
        int offset = (info>>4)+i*size;
        if(offset >= 73) return;

        int I=0; for(I=offset;(I<73)&&(I-offset<size);I++)
        {
            record[I] = (byte) (0xFF&n);
            n>>=8;
        }
    }
}
