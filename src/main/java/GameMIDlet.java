import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    // The emulator calls startApp again after a pause; only the first call starts the game.
    protected void startApp() {
        if (GameState.midlet != null) {
            return;
        }
        GameState.midlet = this;
        GameState.canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(GameState.canvas);
        new Thread(GameState.canvas).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
