/*
 * MIDlet entry point: the first startApp builds the canvas, shows it and runs it on a new thread;
 * later calls only show it again, while pause and destroy stop the music.
 */
package com.dralatec.pub;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public final class Gamelet extends MIDlet {

    public static Gamelet instance;
    private MainCanvas canvas;

    protected void startApp() {
        // The null check keeps a resume from starting a second canvas thread.
        if (canvas == null) {
            instance = this;
            canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        MainCanvas.stopMusic();
    }

    protected void destroyApp(boolean unconditional) {
        MainCanvas.stopMusic();
        MainCanvas.requestExit();
    }
}
