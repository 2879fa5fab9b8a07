import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Tinkling Bell as the phone does, once per test class (surefire forks a JVM for each), and
 * drives the canvas through the host's display, so that taps and paints take turns on its event
 * thread as they do on a phone.
 */
public abstract class PhoneTest {
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public static BellCanvas canvas;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
        Headless.main(new String[]{"--resizableDevice", "360", "640", "--appclassloader", "system", "Buttonapp", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        canvas = BellCanvas.instance;
        // The phone shows the canvas a moment after startApp returns.
        for (int k = 0; k < 500 && Display.getDisplay(BellCanvas.midlet).getCurrent() != canvas; ++k) {
            Thread.sleep(10);
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(BellCanvas.midlet).getDisplayAccess();
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    public static void drag(int x, int fromY, int toY) {
        display().pointerPressed(x, fromY);
        display().pointerDragged(x, toY);
        display().pointerReleased(x, toY);
        settle();
    }

    /**
     * Runs the task on the event thread and waits for it, so that all that was sent before is done.
     */
    public static void onEventThread(final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(BellCanvas.midlet).callSerially(new Runnable() {
            public void run() {
                task.run();
                done.countDown();
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void settle() {
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static Image screen() {
        final Image image = Image.createImage(360, 640);
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(image.getGraphics());
            }
        });
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * The leftmost x in the band of rows from y to y + height that has the colour, or -1.
     */
    public static int leftmost(Image image, int y, int height, int colour) {
        for (int x = 0; x < image.getWidth(); ++x) {
            for (int k = y; k < y + height; ++k) {
                if (pixel(image, x, k) == colour) return x;
            }
        }
        return -1;
    }

    /**
     * The colour of a font sheet's first opaque pixel: the colour its text is drawn in.
     */
    public static int ink(Image sheet) {
        int[] rgb = new int[sheet.getWidth() * sheet.getHeight()];
        sheet.getRGB(rgb, 0, sheet.getWidth(), 0, 0, sheet.getWidth(), sheet.getHeight());
        for (int k = 0; k < rgb.length; ++k) {
            if (rgb[k] >>> 24 == 255) return rgb[k] & 0xffffff;
        }
        return -1;
    }

    public static int count(String text, long waitMillis) throws InterruptedException {
        Thread.sleep(waitMillis);
        String all = printed.toString();
        int n = 0;
        for (int k = all.indexOf(text); k >= 0; k = all.indexOf(text, k + 1)) ++n;
        return n;
    }
}
