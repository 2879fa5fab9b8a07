/*
 * Leaves the splash, opens the exit dialog and checks its two buttons and its text, checks that
 * the dialog blocks other taps, that Cancel closes it and brings one ad line, and that confirming
 * ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends PhoneTest {
    @Test
    public void exitAsksCancelRestartsAdTimerAndConfirmEndsTheMidlet() throws Exception {
        // This class runs in its own JVM, so the canvas starts on the splash and one tap leaves
        // it.
        tap(180, 20);
        // The exit button opens the dialog.
        tap(320, 30);
        assertTrue(canvas.exitDialogOpen);
        Image shown = screen();
        assertEquals(pixel(canvas.cancelButton, 0, 0), pixel(shown, 40, 530));
        assertEquals(pixel(canvas.startButton, 0, 0), pixel(shown, 280, 530));
        assertTrue(leftmost(shown, 220, 36, ink(canvas.colorFont)) >= 0);
        // While it asks, other places do nothing.
        tap(180, 300);
        assertEquals(0, canvas.playCount);

        // Clears the captured output so that only the ad line Cancel brings is counted.
        printed.reset();
        tap(40, 530);
        assertFalse(canvas.exitDialogOpen);
        assertEquals(1, count("interstitial ad would show", 1500));

        tap(320, 30);
        // The phone ends the MIDlet's event thread with it, so this tap isn't waited on.
        display().pointerPressed(300, 530);
        // Waits up to five seconds for destroyApp to set stopFlag.
        for (int k = 0; k < 50 && BellCanvas.stopFlag == 0; ++k) {
            Thread.sleep(100);
        }
        assertEquals(1, BellCanvas.stopFlag);
        // The host no longer reports this MIDlet as current.
        assertNotSame(BellCanvas.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
