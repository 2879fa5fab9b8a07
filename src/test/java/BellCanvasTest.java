/*
 * Drives the bell canvas through the host display one tap, drag or paint at a time, and checks its
 * state fields and painted pixels. It covers bell scrolling and selection, clip playback with one
 * ad per three plays, the volume slider, the about text and its scrolling, the banner link,
 * stopping a player when the canvas is hidden, and resource loading. All tests in the class share
 * one canvas that PhoneTest starts once, so each test begins from whatever state the one before
 * left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class BellCanvasTest extends PhoneTest {
    /**
     * Test order isn't fixed, so whichever test runs first taps once to leave the splash
     * (screenState 0); later tests find the main screen already showing.
     */
    @Before
    public void mainScreen() {
        if (canvas.screenState == 0) {
            tap(180, 20);
        }
    }

    @Test
    public void arrowsScrollWithinRangeAndColumnTapSelectsVisibleBell() {
        // Fifteen left-arrow taps are more than the range needs; bellScroll stops at 13, its top.
        for (int k = 0; k < 15; ++k) {
            tap(20, 140);
        }
        assertEquals(13, canvas.bellScroll);
        // The right arrow steps back by one, to 12.
        tap(350, 140);
        assertEquals(12, canvas.bellScroll);
        // With the row scrolled to 12, this tap lands on the third visible column and picks bell
        // 12 + 2 = 14.
        tap(230, 100);
        assertEquals(14, canvas.selectedBell);
        Image shown = screen();
        // The big bell area now shows bell 14's large image.
        assertEquals(pixel(canvas.largeBells[14], 0, 0), pixel(shown, 100, 300));
        // The name is centred by its measured width.
        assertEquals(155 - canvas.measureText(canvas.bellNames[14], 0) / 2, leftmost(shown, 188, 26, ink(canvas.timerFont)), 3);
        // Scrolling right past 0 stops at 0.
        for (int k = 0; k < 15; ++k) {
            tap(350, 140);
        }
        assertEquals(0, canvas.bellScroll);
        // x 30..48 is a column as well as the arrow: the column wins.
        tap(40, 100);
        assertEquals(0, canvas.bellScroll);
        assertEquals(0, canvas.selectedBell);
    }

    @Test
    public void tapOnBellPlaysItsClipAfterClosingTheLastAndEveryThirdPlayStartsAdTimer() throws Exception {
        // The last bell has the longest clip, so it still plays when the next tap comes.
        for (int k = 0; k < 15; ++k) {
            tap(20, 140);
        }
        // At scroll 13 the column at x 300 picks the last bell, 13 + 3 = 16, whose clip is
        // /16.mp3.
        tap(300, 100);
        // Both counts are read as they stand, because earlier tests in this JVM may already have
        // played bells or started the canvas's Timer.
        int plays = canvas.playCount;
        int timers = timerThreads();
        // Clears the captured console so that count sees only this test's ad line.
        printed.reset();
        // A tap on the big bell plays the selected bell's clip; frame lengths tell /16.mp3 apart
        // from /0.mp3.
        tap(180, 300);
        Player first = canvas.currentPlayer;
        assertEquals(frames("/16.mp3"), clip(first).getFrameLength());
        assertNotEquals(frames("/0.mp3"), clip(first).getFrameLength());
        // The host starts the clip on its own thread, which a busy machine may delay.
        for (int k = 0; k < 300 && clip(first).getFramePosition() == 0; ++k) {
            Thread.sleep(10);
        }
        assertTrue(clip(first).getFramePosition() > 0);
        // The second play has to close the first clip, which is still playing, before it opens its
        // own.
        tap(180, 300);
        assertFalse(clip(first).isOpen());
        tap(180, 300);
        // Any three plays in a row include one third play, so exactly one ad line is expected
        // within 1.5 s.
        assertEquals(plays + 3, canvas.playCount);
        // The ad is timed by the canvas's one Timer, so the third play starts no thread.
        assertEquals(timers, timerThreads());
        assertEquals(1, count("interstitial ad would show", 1500));
    }

    @Test
    public void sliderPressOrDragMovesKnobAndLevelAndOtherPlacesDoNot() {
        // A tap on the track puts the knob under the finger: x 200 gives volume 52.
        tap(200, 530);
        assertEquals(200, canvas.volumeSliderX);
        assertEquals(52, BellCanvas.volume);
        Image shown = screen();
        // The coloured strip fills the track to the left of the knob only.
        assertEquals(pixel(canvas.volumeStrip, 0, 0), pixel(shown, 180, 537));
        assertNotEquals(pixel(canvas.volumeStrip, 0, 0), pixel(shown, 220, 537));
        // A drag lower on the slider moves it too; 50 px further right gives 21 more volume, so
        // 73.
        drag(250, 560, 560);
        assertEquals(250, canvas.volumeSliderX);
        assertEquals(73, BellCanvas.volume);
        // Taps at x 60 and 320, a drag at x 300 and a drag at y 515 all fall outside the slider's
        // area and leave the knob and volume as they were.
        tap(60, 530);
        tap(320, 530);
        drag(300, 560, 560);
        drag(150, 515, 515);
        assertEquals(250, canvas.volumeSliderX);
        assertEquals(73, BellCanvas.volume);
    }

    @Test
    public void infoShowsCreditsWithVersionScrollsALineAGestureWithinTextAndOkCloses() throws Exception {
        // The info button opens the about text at its first line.
        tap(40, 30);
        assertTrue(canvas.aboutOpen);
        Image shown = screen();
        assertEquals(0, BellCanvas.scrollOffset);
        // Line 3 of the text, "v#", reads v and the MIDlet-Version.
        final Image expected = Image.createImage(360, 640);
        // drawLabel is private, so it is called by reflection to draw the expected line onto a
        // blank image the size of the screen.
        final Method drawLabel = BellCanvas.class.getDeclaredMethod("drawLabel", Graphics.class, String.class, int.class, int.class, int.class, int.class, int.class);
        drawLabel.setAccessible(true);
        // The expected line is drawn on the event thread, where the canvas's own paints run.
        onEventThread(new Runnable() {
            public void run() {
                try {
                    drawLabel.invoke(canvas, expected.getGraphics(), "v1.0.0 ", 180, 205, 17, 1, 0);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Only ink-coloured pixels are compared, across the text's width and one band of rows, so
        // whatever lies behind the label doesn't matter.
        int colour = ink(canvas.colorFont);
        for (int x = 14; x < 346; ++x) {
            for (int y = 205; y < 221; ++y) {
                assertEquals(pixel(expected, x, y) == colour, pixel(shown, x, y) == colour);
            }
        }
        // At the top, only the down arrow shows.
        assertFalse(arrowUp(shown));
        assertTrue(arrowDown(shown));

        // Under 5 px moves nothing; a long drag moves one line.
        drag(150, 300, 296);
        drag(150, 300, 200);
        assertEquals(1, BellCanvas.scrollOffset);
        assertTrue(arrowUp(screen()));
        drag(150, 300, 305);
        drag(150, 300, 305);
        // A paint runs before each read of scrollOffset.
        screen();
        assertEquals(0, BellCanvas.scrollOffset);
        // Sixty 10 px drags are more than the text has lines, so the offset reaches its end, and
        // one more drag leaves it there.
        for (int k = 0; k < 60; ++k) {
            drag(150, 300, 290);
        }
        shown = screen();
        int last = BellCanvas.scrollOffset;
        drag(150, 300, 290);
        screen();
        assertEquals(last, BellCanvas.scrollOffset);
        // At the end, only the up arrow shows.
        assertTrue(arrowUp(shown));
        assertFalse(arrowDown(shown));

        int plays = canvas.playCount;
        // While the about text is open, a tap on the big bell plays nothing.
        tap(180, 300);
        assertEquals(plays, canvas.playCount);
        // This tap is on the OK button.
        tap(160, 390);
        assertFalse(canvas.aboutOpen);
    }

    @Test
    public void bannerTapAsksPhoneToOpenItsLink() throws Exception {
        // The listener collects the text of every host message; the link request should be among
        // them.
        final StringBuffer requests = new StringBuffer();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                requests.append(text);
            }
        });
        tap(100, 600);
        // Gives the request half a second to arrive before the collected text is read.
        Thread.sleep(500);
        assertTrue(requests.toString().endsWith(AdLoader.getLink("banner_1.png")));
    }

    @Test
    public void leavingScreenStopsOnlyAStartedPlayer() {
        // The proxy player records the name of every method called on it except getState.
        StringBuffer calls = new StringBuffer();
        canvas.currentPlayer = player(Player.STARTED, calls);
        // Hiding the canvas behind another screen and showing it again gives a STARTED player a
        // stop call and nothing else.
        hideAndShow();
        assertEquals("stop ", calls.toString());
        calls.setLength(0);
        // A player that isn't started gets no call at all.
        canvas.currentPlayer = player(Player.PREFETCHED, calls);
        hideAndShow();
        assertEquals("", calls.toString());
        // The shared canvas must not keep the fake player for later tests.
        canvas.currentPlayer = null;
    }

    @Test
    public void resourcesReadAsBytesTextOrLinesAndTextIsMeasuredByCodePage() throws Exception {
        // The font is read straight from the classpath, as the reference for byte mode 2.
        InputStream in = BellCanvasTest.class.getResourceAsStream("/font.png");
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            font.write(b);
        }
        assertTrue(font.size() > 512);
        assertTrue(java.util.Arrays.equals(font.toByteArray(), (byte[]) BellCanvas.loadResource("/font.png", 2)));
        // Mode 1 returns the whole file as one string.
        assertEquals("!\"#", ((String) BellCanvas.loadResource("/codepage.txt", 1)).substring(0, 3));
        // lines.txt is 512 bytes, so the last read meets the end of the stream.
        String[] lines = (String[]) BellCanvas.loadResource("/lines.txt", 0);
        // Mode 0 splits the text on line ends and keeps an empty line as "".
        assertTrue(java.util.Arrays.equals(new String[]{"first", "second", "", "third"}, lines));

        // The code page holds 59 characters; 'A' sits at index 33 and 'a' gives 0.
        assertEquals(59, BellCanvas.codePage.length);
        assertEquals(33, BellCanvas.charIndex('A'));
        assertEquals(0, BellCanvas.charIndex('a'));
        // Text width is the sum of character widths: 11 for 'A' and 5 for 'i'.
        assertEquals(11 + 5, canvas.measureText("Ai", 0));
    }

    public static Clip clip(Player player) throws Exception {
        // The host's Player keeps its sound in a private field named clip, which is read by
        // reflection.
        Field field = player.getClass().getDeclaredField("clip");
        field.setAccessible(true);
        return (Clip) field.get(player);
    }

    public static long frames(String clip) throws Exception {
        // A player opened straight on the file gives the clip's length and is closed right after.
        Player player = Manager.createPlayer(BellCanvasTest.class.getResourceAsStream(clip), "audio/mpeg");
        long frames = clip(player).getFrameLength();
        player.close();
        return frames;
    }

    public static int timerThreads() {
        int count = 0;
        // java.util.Timer names its threads Timer-n by default, so this counts live timers.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) ++count;
        }
        return count;
    }

    public static boolean arrowUp(Image shown) {
        // A white pixel at the up arrow's place means it is drawn; arrowDown checks the same way
        // 10 px lower.
        return pixel(shown, 184, 315) == 0xffffff;
    }

    public static boolean arrowDown(Image shown) {
        return pixel(shown, 184, 325) == 0xffffff;
    }

    public static Player player(final int state, final StringBuffer calls) {
        // A dynamic proxy implements Player: getState answers with the given state, and every
        // other call is logged and returns null.
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getState")) return Integer.valueOf(state);
                calls.append(method.getName()).append(' ');
                return null;
            }
        });
    }

    public static void hideAndShow() {
        // Showing a Form takes the canvas off screen, and settle waits until the event thread has
        // handled the change.
        Display.getDisplay(BellCanvas.midlet).setCurrent(new Form("elsewhere"));
        settle();
        Display.getDisplay(BellCanvas.midlet).setCurrent(canvas);
        settle();
    }
}
