package mee;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static Display display;
    public static GameCanvas gs;
    public GameMIDlet() {
        instance = this;
        gs = new GameCanvas();
        // Saves the current state so a later pause sees a code other than 48, unless it is already
        // paused.
        gs.startGame(101, this);
        gs.setFullScreenMode(true);
        display = Display.getDisplay(this);
        display.setCurrent(gs);
    }
    public void startApp() {
        gs.paused = false;
    }
    public void pauseApp() {
        gs.paused = true;
        GameCanvas.clearKeys();
        // Only a non-pause state is saved, so a repeated pause never overwrites pendingCode with
        // 48 itself.
        if (gs.state != 48) {
            gs.stateBeforePause = gs.state;
        }
        gs.state = 48;
        gs.stopMusic();
    }
    public void destroyApp(boolean b) {
        if (b || !b) {
            this.notifyDestroyed();
        }
    }
}
