/*
 * Base for the emulator tests: EmulatorRunner runs every subclass. startPhone builds a MIDlet and
 * canvas on a fresh MIDlet context once per class and loads the resources on the test thread. The
 * static helpers read private static fields by reflection, fetch loaded strings, make a filled
 * off-screen image and read one pixel.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * Sets the game up as its start does, with loading run on the test's thread.
 */
@RunWith(EmulatorRunner.class)
public abstract class PhoneTest {

    static final int WHITE = 0xFFFFFF;

    static final int BACKGROUND = 0x400000;

    @BeforeClass
    public static void startPhone() {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        // The MIDlet is built directly rather than through startApp, so GameCanvas.run never
        // starts and no thread repaints or counts frames.
        GameState.midlet = new GameMIDlet();
        // The MIDlet must be the bridge's current one, or paint is never called headless
        MIDletBridge.setCurrentMIDlet(GameState.midlet);
        GameState.canvas = new GameCanvas();
        Display.getDisplay(GameState.midlet).setCurrent(GameState.canvas);
        GameResources.loadResources();
        // Mode 0, as run sets it once loading is over.
        GameResources.setLoadingMode(0);
    }

    static Object field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null, so only static fields can be read.
        return field.get(null);
    }

    static String text(int file, int index) throws Exception {
        // texts is indexed first by file, then by string, and holds the raw ISO-8859-1 bytes.
        return new String(((byte[][][]) field(GameResources.class, "texts"))[file][index], "ISO-8859-1");
    }

    static Image screen() {
        Image image = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        Graphics g = image.getGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so only the RGB value is compared.
        return rgb[0] & 0xFFFFFF;
    }
}
