/*
 * Runs the game's screen: the constructor records the screen size in GameState and sets loading
 * mode 1. run loads the resources on its own thread, switches to mode 0, then loops forever,
 * counting frames and sleeping 50 ms between repaints. paint clears to black and lets
 * GameResources draw the loading progress. keyPressed only raises flags in GameState that other
 * code reads and clears.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Loading starts in mode 1 before the canvas is shown: mode 2 draws a text that is not loaded
     * yet.
     */
    public GameCanvas() {
        GameState.screenWidth = getWidth();
        GameState.screenHeight = getHeight();
        GameResources.setLoadingMode(1);
    }

    public void run() {
        // Resources load on this thread, so paint keeps running during the load and can show its
        // progress.
        GameResources.loadResources();
        GameResources.setLoadingMode(0);
        while (true) {
            GameState.frameCount++;
            repaint();
            // serviceRepaints waits until paint has run, so each frame is drawn before the sleep
            // starts.
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the thread.
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        // drawProgress draws nothing once loading is over
        GameResources.drawProgress(g);
    }

    protected void keyPressed(int keyCode) {
        GameState.anyKeyPressed = true;
        // The raw codes -6 and -7 are checked before getGameAction, so those keys never also set a
        // direction or fire flag.
        if (keyCode == -6) {
            GameState.softLeftPressed = true;
            return;
        }
        if (keyCode == -7) {
            GameState.softRightPressed = true;
            return;
        }
        // Other keys are mapped through the device's game actions; a key with no matching action
        // only sets anyKeyPressed.
        switch (getGameAction(keyCode)) {
            case UP:
                GameState.upPressed = true;
                break;
            case DOWN:
                GameState.downPressed = true;
                break;
            case LEFT:
                GameState.leftPressed = true;
                break;
            case RIGHT:
                GameState.rightPressed = true;
                break;
            case FIRE:
                GameState.firePressed = true;
                break;
        }
    }
}
