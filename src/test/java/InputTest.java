/*
 * Checks the canvas's key handling and GameResources' input helpers. Key events sent through the
 * emulator's display must raise the matching GameState flags, and clearFlags must lower them
 * again. pauseTimer must move its lastTick only after enough frames have passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class InputTest extends PhoneTest {

    @Test
    public void keyEventsSetTheFlagsAndClearFlagsClearsThem() throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameState.midlet).getDisplayAccess();
        // getKeyCode turns the game actions into device key codes, which keyPressed maps back
        // through getGameAction.
        display.keyPressed(GameState.canvas.getKeyCode(Canvas.UP));
        display.keyPressed(GameState.canvas.getKeyCode(Canvas.FIRE));
        display.keyPressed(-6);
        display.keyPressed(-7);
        // Events arrive on another thread; this waits, for up to about two seconds, for softRight,
        // the last key sent.
        for (int wait = 0; wait < 100 && !GameState.softRightPressed; wait++) {
            Thread.sleep(20);
        }
        assertTrue(GameState.upPressed && GameState.firePressed && GameState.softLeftPressed && GameState.softRightPressed);
        assertFalse(GameState.downPressed || GameState.leftPressed || GameState.rightPressed);
        assertTrue(GameState.anyKeyPressed);
        GameResources.clearFlags();
        assertFalse(GameState.upPressed || GameState.firePressed || GameState.softLeftPressed || GameState.softRightPressed);
        assertFalse(GameState.anyKeyPressed);
    }

    @Test
    public void pauseTimerMovesEveryFourFrames() throws Exception {
        GameState.frameCount = 10;
        GameResources.pauseTimer();
        GameState.frameCount = 13;
        GameResources.pauseTimer();
        // Frame 13 is only three frames after 10, so lastTick stays at 10; at 14, four frames on,
        // it moves.
        assertEquals(10, field(GameResources.class, "lastTick"));
        GameState.frameCount = 14;
        GameResources.pauseTimer();
        assertEquals(14, field(GameResources.class, "lastTick"));
    }
}
