/*
 * Checks the save through GameResources. Money written with writeSave must come back from a later
 * loadResources, and spendMoney must refuse more than the balance. resetSave must raise low money
 * to 8000 and store saveData as record 1 of the game_rms record store. EmulatorRunner clears the
 * emulator's memory stores before each test class loads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest extends PhoneTest {

    @Test
    public void aLaterStartReadsTheSavedBytesBack() throws Exception {
        GameResources.setMoney(12345);
        GameState.saveData[11] = 1;
        GameResources.writeSave();
        // Cleared so that only the stored record can bring the money back.
        GameState.saveData = null;
        GameResources.loadResources();
        assertEquals(12345, GameResources.getMoney());
        // Texts still load from the shipped pack after a save has been read.
        assertEquals("global 31", text(2, 31));
    }

    @Test
    public void spendMoneyRefusesMoreThanTheBalance() {
        GameResources.setMoney(100);
        assertFalse(GameResources.spendMoney(101));
        assertEquals(100, GameResources.getMoney());
        // Spending exactly the balance is allowed and leaves 0, so adding 7 then gives 7.
        assertTrue(GameResources.spendMoney(100));
        GameResources.addMoney(7);
        assertEquals(7, GameResources.getMoney());
    }

    @Test
    public void resetSaveRaisesTheMoneyTo8000AndKeepsMore() throws Exception {
        GameResources.setMoney(20000);
        GameResources.resetSave();
        assertEquals(20000, GameResources.getMoney());
        GameResources.setMoney(500);
        GameResources.resetSave();
        assertEquals(8000, GameResources.getMoney());
        RecordStore store = RecordStore.openRecordStore("game_rms", false);
        // The store's first record must match saveData byte for byte.
        assertArrayEquals(GameState.saveData, store.getRecord(1));
        store.closeRecordStore();
    }
}
