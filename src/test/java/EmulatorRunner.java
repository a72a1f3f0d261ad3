import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a test class as the emulator runs the game: loaded and rewritten by a MIDletClassLoader
 * over the compiled classes and resources, on an emulator booted once per JVM.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner {

    private static boolean booted;

    // Gives the emulator's device, bridge and memory RMS a MIDlet
    public static final class IdleMIDlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    public EmulatorRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static synchronized Class<?> load(Class<?> testClass) throws Exception {
        if (!booted) {
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "manifest.mf", IdleMIDlet.class.getName()});
            booted = true;
        }
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                String file = getClassResourceName(name);
                return !new File("target/classes", file).exists() && !new File("target/test-classes", file).exists();
            }
        };
        loader.addURL(new File("target/classes").toURI().toURL());
        loader.addURL(new File("target/test-classes").toURI().toURL());
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(testClass.getName());
    }
}
