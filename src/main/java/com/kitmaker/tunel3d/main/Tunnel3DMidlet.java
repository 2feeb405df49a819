package com.kitmaker.tunel3d.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.InputHandler;

/**
 * Starts the one GameCanvas and runs its loop on a thread of its own. The canvas ends the MIDlet
 * itself through ms_vMIDlet once its loop is over.
 */
public final class Tunnel3DMidlet extends MIDlet {
    public static Tunnel3DMidlet ms_vMIDlet;
    private static GameCanvas canvas;

    protected final void startApp() {
        // startApp comes again after pauseApp: the running canvas is only shown again.
        if (canvas == null) {
            ms_vMIDlet = this;
            canvas = new GameCanvas();
            // from 0 the loop would never wait, and the splash would end at once
            GameCanvas.nextFrameTime = System.currentTimeMillis();
            InputHandler.touchMode = canvas.hasPointerEvents();
            new Thread(canvas).start();
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
