/*
 * Checks how loading reacts to different build resources by swapping the emulator's resource class
 * loader and running GameResources.loadResources again. A build.cfg pack with more and demo
 * entries sets the link and the trial, the shipped empty one sets neither, a one-language text
 * pack drops a main menu item, and a missing build.cfg must end the MIDlet. The After method puts
 * the shipped loader back so later tests see the real files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;

public class BuildVariantTest extends PhoneTest {

    /**
     * Captured when the class initialises, after EmulatorRunner has installed its loader over the
     * compiled resources.
     */
    private static final ClassLoader SHIPPED = MIDletResourceLoader.classLoader;

    // Starts the game again with some resources replaced; a null one is missing
    private static void startWith(String name, byte[] resource) {
        final Map<String, byte[]> replaced = new HashMap<String, byte[]>();
        replaced.put(name, resource);
        // With a null parent, only this override and SHIPPED answer; a name mapped to null makes
        // that resource look absent.
        MIDletResourceLoader.classLoader = new ClassLoader(null) {
            public InputStream getResourceAsStream(String name) {
                if (replaced.containsKey(name)) {
                    return replaced.get(name) == null ? null : new ByteArrayInputStream(replaced.get(name));
                }
                return SHIPPED.getResourceAsStream(name);
            }
        };
        // Loads on the test thread while the replacement loader is in place; shippedResources
        // undoes the swap after each test.
        GameResources.loadResources();
    }

    @After
    public void shippedResources() {
        MIDletResourceLoader.classLoader = SHIPPED;
    }

    @Test
    public void moreAndDemoEntriesSetTheLinkAndTheTrial() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("/more.cfg", "http://localhost/more".getBytes());
        entries.put("/demo.cfg", "TIME<45>".getBytes());
        startWith("build.cfg", PackWriter.pack(entries));
        assertEquals("http://localhost/more", GameState.moreUrl);
        assertTrue(GameState.demoMode);
        assertEquals(45, GameState.demoTime);
        // Loading rearranges the main menu strings: with the demo entry, slot 4 holds string 4,
        // while the shipped build puts string 5 there.
        assertEquals("MAIN_MENU 4", text(4, 4));
    }

    @Test
    public void theShippedBuildHasNeitherAndNoMoreEntry() throws Exception {
        // Cleared first because another test in this class may already have set them through a
        // replaced build.cfg.
        GameState.moreUrl = null;
        GameState.demoMode = false;
        GameResources.loadResources();
        assertNull(GameState.moreUrl);
        assertFalse(GameState.demoMode);
        assertEquals("MAIN_MENU 5", text(4, 4));
        assertEquals("MAIN_MENU 6", text(4, 6));
    }

    @Test
    public void oneLanguageDropsTheLanguageItem() throws Exception {
        // texts(1) writes only language folder 0, so hasLanguages is expected to be false and menu
        // item 1 is left out.
        startWith("txt.dat", PackWriter.pack(PackWriter.texts(1)));
        assertFalse(GameState.hasLanguages);
        assertArrayEquals(new int[] {0, 2, 3}, GameState.mainMenuItems);
    }

    @Test
    public void noBuildConfigEndsTheMidlet() throws Exception {
        // The private destroyed flag of MIDlet is read by reflection; the test expects it to
        // become true once the game ends itself.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertFalse(destroyed.getBoolean(GameState.midlet));
        // Loading goes on after the end, and a repaint on the ended display may never return
        Thread start = new Thread() {
            public void run() {
                startWith("build.cfg", null);
            }
        };
        // A daemon thread, so a load that blocks cannot keep the JVM alive.
        start.setDaemon(true);
        start.start();
        // Polls up to 100 times at 20 ms, about two seconds in all.
        for (int wait = 0; wait < 100 && !destroyed.getBoolean(GameState.midlet); wait++) {
            Thread.sleep(20);
        }
        assertTrue(destroyed.getBoolean(GameState.midlet));
        // Waits at most 2 s; a thread that is still blocked is left behind.
        start.join(2000);
        // The other tests need a running MIDlet
        shippedResources();
        // startPhone builds a fresh MIDlet and canvas and loads the shipped resources again.
        startPhone();
    }
}
