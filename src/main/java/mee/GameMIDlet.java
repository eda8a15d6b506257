/*
 * Creates one game canvas, starts it with this MIDlet, shows it full screen, and turns lifecycle
 * calls into canvas fields. Pausing sets the paused flag, clears keys, stops music and moves the
 * canvas to state 48.
 */
package mee;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static Display display;
    public static GameCanvas canvas;
    public GameMIDlet() {
        instance = this;
        canvas = new GameCanvas();
        canvas.startGame(101, this);
        canvas.setFullScreenMode(true);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }
    /**
     * Resuming only clears the paused flag and does not restore stateBeforePause itself.
     */
    public void startApp() {
        canvas.paused = false;
    }
    public void pauseApp() {
        canvas.paused = true;
        GameCanvas.clearKeys();
        // Only a non-pause state is saved, so a repeated pause never overwrites stateBeforePause with
        // 48 itself.
        if (canvas.state != 48) {
            canvas.stateBeforePause = canvas.state;
        }
        canvas.state = 48;
        canvas.stopMusic();
    }
    public void destroyApp(boolean b) {
        this.notifyDestroyed();
    }
}
