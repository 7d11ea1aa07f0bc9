// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (Nokia UI API, served by no registry):
// a MIDP Canvas that takes the whole screen. MainCanvas uses nothing else of it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
