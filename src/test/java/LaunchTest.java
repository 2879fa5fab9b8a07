/*
 * Checks the first screen of a freshly started canvas, the splash with its title and prompt. It
 * then checks that one tap moves to the main screen without playing a bell, and that the main
 * screen paints the background, the small and large bells, the buttons, the volume knob, the
 * banner and the bell name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LaunchTest extends PhoneTest {
    @Test
    public void startShowsSplashAndFirstTapShowsMainScreen() {
        Image splash = screen();
        assertEquals(0, canvas.screenState);
        assertEquals(pixel(canvas.titleImage, 0, 0), pixel(splash, 180, 300));
        // "Press Anywhere on Screen to continue" in the colour font, at the foot of the splash.
        assertTrue(leftmost(splash, 588, 50, ink(canvas.colorFont)) >= 0);

        tap(180, 300);
        // The tap only changes screens; playCount stays at 0.
        assertEquals(1, canvas.screenState);
        assertEquals(0, canvas.playCount);
        Image main = screen();
        assertEquals(pixel(canvas.backgroundImage, 0, 0), pixel(main, 5, 300));
        // Small bells 0 and 3 sit at the two ends of the visible row.
        assertEquals(pixel(canvas.smallBells[0], 0, 0), pixel(main, 40, 90));
        assertEquals(pixel(canvas.smallBells[3], 0, 0), pixel(main, 270, 90));
        assertEquals(pixel(canvas.largeBells[0], 0, 0), pixel(main, 100, 300));
        assertEquals(pixel(canvas.infoButton, 0, 0), pixel(main, 20, 20));
        assertEquals(pixel(canvas.exitButton, 0, 0), pixel(main, 300, 20));
        assertEquals(pixel(canvas.volumeButton, 0, 0), pixel(main, canvas.volumeSliderX, 530));
        assertEquals(pixel(canvas.bannerImage1, 0, 0), pixel(main, 100, 600));
        // The bell name is drawn in the timer font's colour.
        assertTrue(leftmost(main, 188, 26, ink(canvas.timerFont)) >= 0);
    }
}
