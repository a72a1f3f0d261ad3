/*
 * Starts the MIDlet under the emulator runner and checks what startup leaves behind. Loading is
 * active right after startApp and ends once the game has counted two frames. After that the
 * images, main menu items, the "game_rms" save record, money and the first about text are all in
 * place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

@RunWith(EmulatorRunner.class)
public class StartTest {

    @Test
    public void theEmulatorStartsTheMidletAndLoadingEnds() throws Exception {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        GameMIDlet midlet = new GameMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertTrue(GameResources.isLoading());
        // Polls every 50 ms for at most 200 rounds (10 seconds) until frameCount reaches 2; if
        // that never happens, the assertion below decides whether loading still ended.
        for (int wait = 0; wait < 200 && GameState.frameCount < 2; wait++) {
            Thread.sleep(50);
        }
        assertFalse(GameResources.isLoading());
        assertEquals(7, GameState.images.length);
        assertArrayEquals(new int[] {0, 2, 3, 4}, GameState.mainMenuItems);
        RecordStore store = RecordStore.openRecordStore("game_rms", false);
        // Record 1 must equal saveData byte for byte, so startup has already written the save.
        assertArrayEquals(GameState.saveData, store.getRecord(1));
        store.closeRecordStore();
        assertEquals(8000, GameResources.getMoney());
        assertEquals("ABOUT 1.0.0", PhoneTest.text(0, 0));
    }
}
