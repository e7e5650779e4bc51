import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone the tests play on: the real MIDlet in MicroEmulator (headless, in this JVM, on the
 * system class loader so that the tests see the game's classes), with a memory record store and the
 * settings of the built JAD. Keys go to the current screen as the phone sends them.
 */
public final class Phone {

    public interface Check {
        boolean ok() throws Exception;
    }

    /** The URLs the program asked the phone to open (platformRequest). */
    public static final Vector<String> requests = new Vector<String>();

    public static void start() throws Exception {
        // The JAD built into target/ supplies the application's properties.
        start("target/sanheyi.jad");
    }

    public static void start(String jad) throws Exception {
        // Added before the emulator starts, so no request is missed. Each message containing
        // "URL:" records the trimmed text after it.
        Message.addListener((level, title, text, error) -> {
            int at = text == null ? -1 : text.indexOf("URL:");
            if (at >= 0) {
                requests.addElement(text.substring(at + 4).trim());
            }
        });
        // 240 × 320 is the screen size the tests' pixel positions assume.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad,
                "--resizableDevice", "240", "320", "Xiapp"});
        waitFor("the program starts", () -> Xiapp.screen != null && current() == Xiapp.screen);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static void press(int code) {
        // Press and release, then wait two frames (160 ms) for the screen to react.
        display().keyPressed(code);
        display().keyReleased(code);
        frames(2);
    }

    public static void frames(int n) {
        try {
            // One frame is 80 ms of wall time and is not synced with the game's repaint.
            Thread.sleep(80L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitFor(String what, Check check) {
        // Waits twenty seconds. A check that throws counts as not yet, since fields can be null
        // while the screen changes, and the last error goes into the failure.
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            frames(1);
        }
        fail("never: " + what + (last == null ? "" : " (" + last + ")"));
    }

    /** Sound question → no, the splash, the main menu → 开始游戏: the game-select screen. */
    public static void toGameSelect() throws Exception {
        press(-7);
        waitFor("the main menu", () -> state() == 2);
        press(-5);
        waitFor("the game-select screen", () -> state() == 3);
    }

    static Object mainField(String name) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Xiapp.screen);
    }

    /** MainCanvas's state (1 splash, 2 menu, 3 game select, 31 sound, 32 help, 33 about, 40/41/42 games, ...). */
    public static int state() throws Exception {
        return ((Integer) mainField("state")).intValue();
    }

    /** Sends a key that leaves a game and, the moment the main menu is shown, presses '#': the menu must run on. */
    public static void leaveGame(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        long end = System.currentTimeMillis() + 20000;
        // No frames here: '#' must land the moment the canvas is current again, so this spins.
        while (current() != Xiapp.screen && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        press(35);
        // Read before waiting, so a changed animTick proves the menu animates.
        Object tick = mainField("animTick");
        waitFor("the main menu runs on", () -> state() == 2 && !tick.equals(mainField("animTick")));
    }

    /** What the phone's screen shows now. */
    public static BufferedImage screen() throws Exception {
        // The emulator's display image sits behind private fields of Common.
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        Common common = (Common) f.get(null);
        Field c = Common.class.getDeclaredField("emulatorContext");
        c.setAccessible(true);
        EmulatorContext context = (EmulatorContext) c.get(common);
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // Copied into an RGB image so getRGB gives opaque colours: black reads 0xFF000000 and
        // white -1.
        BufferedImage out = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(screen.getImage(), 0, 0, null);
        return out;
    }

    /** Writes what the phone's screen shows now to a PNG. */
    public static void shot(String png) throws Exception {
        ImageIO.write(screen(), "png", new File(png));
    }
}
