/*
 * Draws a full-screen bell-player screen: a splash image, then a picker of bell thumbnails that
 * plays the chosen bell's MP3, with a volume slider, an exit confirmation and a scrolling about
 * page. The constructor loads images and the character map, fetches banners, then starts a thread
 * that repaints as long as stopFlag is 0, and paint picks a screen from screenState. Touch
 * handlers only change shared fields (selectedBell, bellScroll, volumeSliderX, the dialog flags,
 * scrollOffset), which the next paint reads. All text uses bitmap fonts: codePage turns a
 * character into an index that selects a cell in a 13-column sheet and an advance in a width
 * table. Every third playback, and when the exit dialog is cancelled, a one-shot timer task calls
 * AdLoader.start.
 */
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runnable supplies the endless repaint loop that animThread runs.
 */
public class BellCanvas
extends Canvas
implements Runnable {
    /**
     * Field initializers run before the constructor body, so these sizes are read before
     * setFullScreenMode(true) is called.
     */
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    /**
     * 0 paints the splash and 1 paints the main screen; paint draws nothing for any other value.
     */
    public int screenState = 0;
    public static VolumeControl volumeControl;
    /**
     * Level from 0 to 100, given to each player that playBell creates; setVolume recomputes it
     * from the slider position.
     */
    public static int volume = 70;
    public int statusCode = 0;
    public int statusFlag = 0;
    public static BellCanvas instance;
    public static Buttonapp midlet;
    public Player[] players = new Player[15];
    public int progress = 0;
    public Player currentPlayer;
    /**
     * Counts playBell calls, including ones that fail; at each multiple of 3 an ad task is
     * scheduled.
     */
    public int playCount = 0;
    public int tickCounter = 0;
    public Image whiteFont = null;
    public Image colorFont = null;
    public Image greenFont = null;
    public Image timerFont = null;
    public Image startButton = null;
    public Image cancelButton = null;
    public Image backgroundImage = null;
    public Image[] largeBells;
    public Image[] smallBells;
    public Image volumeButton;
    public Image volumeStrip;
    public Image iconImage;
    public Image textBackground;
    public Image infoButton = null;
    public Image exitButton = null;
    public Image leftArrow;
    public Image rightArrow;
    public Image titleImage;
    /**
     * The repaint loop in run keeps going only while this is 0.
     */
    public static int stopFlag = 0;
    public Thread animThread;
    public Timer adTimer = new Timer();
    /**
     * Entry i goes with the resources /i.mp3, /largei.png and /smalli.png; bellCount is taken from
     * this array's length, 17.
     */
    public String[] bellNames = new String[]{"Cow and bell", "Japanese Temple Bell", "Zen Temple Bell", "Huge bell", "Class bell", "Doorbell", "School Bell", "Temple bell", "Bicycle Bell Ringing", "Fire alarm bell", "Two Tone Doorbell", "Smoke Alarm", "Temple Bell Bigger", "Triangle dinner bell", "Typewriter And Bell", "Church Bells Ringing", "Buddhist Temple Bell"};
    public int optionIndex = 0;
    public int menuIndex = 1;
    public int rowCount = 10;
    /**
     * Index of the leftmost of the four thumbnails shown. Touch handling keeps it between 0 and
     * 13, so bellScroll + 3 reaches at most 16, the last bell index.
     */
    public int bellScroll = 0;
    /**
     * X of the volume knob's centre: the knob image is drawn 15 px to its left, and it also sets
     * how much of the volume strip is shown.
     */
    public int volumeSliderX = 180;
    public int volumeIconY = 519;
    public String pressAnyKeyText = "Press Anywhere on Screen to continue";
    public boolean exitDialogOpen = false;
    public boolean aboutOpen = false;
    public String aboutText = "~About^^Tinkling Bell ^v# ^Oct.2010^Acme Apps Co.^(c) Acme Apps Co. 2010. ^All Rights Reserved.^Developed by Team^Northwind.^support@^acme.example^www.acme.example^^~CREDITS^^~CEO^Alex Carter^~COO^Sam Rivera^~STUDIO HEAD^Jordan Lee^~PROJECT MANAGER^Casey Morgan ^~LEAD DEVELOPER^Taylor Brooks^~ART LEAD^Morgan Reed^~ARTISTS^Riley Evans^Jamie Fox^~GAME DESIGNER^Drew Parker^~QA LEAD^Quinn Hayes^~QUALITY ASSURANCE^Avery Stone^~SOUND^Blake Turner^~SPECIAL THANKS^Cameron Wells";
    private int hiddenState = 0;
    private int gapSize = 30;
    private int frameSize = 9;
    private byte flagByte = 0;
    public int selectedBell = 0;
    public int pointerStartY = 0;
    public int touchX = 0;
    public int lastY = 0;
    public int lastTouchX = 0;
    /**
     * Allows one scroll step per drag on the about page; pointerDragged clears it and
     * pointerReleased sets it again.
     */
    public boolean dragReady = true;
    public int bellCount = this.bellNames.length;
    public boolean spareFlagA = false;
    public boolean spareFlagB = false;
    public int spareCounter = 0;
    public int idleTicks = 0;
    /**
     * Characters read from /codepage.txt with a space put in front, so index 0 is the space, which
     * is also the index charIndex gives any character it cannot find.
     */
    public static char[] codePage;
    public int smallWidthBase = 3;
    /**
     * Advance widths for the 16 px fonts, indexed by codePage position. The base is added when the
     * field is initialized, so a later change to smallWidthBase does not alter this table.
     */
    public int[] smallCharWidths = new int[]{6 + this.smallWidthBase, 3 + this.smallWidthBase, 5 + this.smallWidthBase, 9 + this.smallWidthBase, 7 + this.smallWidthBase, 8 + this.smallWidthBase, 7 + this.smallWidthBase, 3 + this.smallWidthBase, 4 + this.smallWidthBase, 4 + this.smallWidthBase, 7 + this.smallWidthBase, 7 + this.smallWidthBase, 4 + this.smallWidthBase, 5 + this.smallWidthBase, 3 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 4 + this.smallWidthBase, 6 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 3 + this.smallWidthBase, 3 + this.smallWidthBase, 6 + this.smallWidthBase, 5 + this.smallWidthBase, 6 + this.smallWidthBase, 6 + this.smallWidthBase, 9 + this.smallWidthBase, 8 + this.smallWidthBase, 9 + this.smallWidthBase, 8 + this.smallWidthBase, 7 + this.smallWidthBase, 8 + this.smallWidthBase, 5 + this.smallWidthBase, 8 + this.smallWidthBase, 9 + this.smallWidthBase, 2 + this.smallWidthBase, 5 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 9 + this.smallWidthBase, 7 + this.smallWidthBase, 9 + this.smallWidthBase, 6 + this.smallWidthBase, 9 + this.smallWidthBase, 8 + this.smallWidthBase, 8 + this.smallWidthBase, 7 + this.smallWidthBase, 7 + this.smallWidthBase, 7 + this.smallWidthBase, 11 + this.smallWidthBase, 7 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 5 + this.smallWidthBase, 7 + this.smallWidthBase, 5 + this.smallWidthBase, 7 + this.smallWidthBase, 4 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 9 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 4 + this.smallWidthBase, 7 + this.smallWidthBase, 9 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 9 + this.smallWidthBase, 7 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 3 + this.smallWidthBase, 6 + this.smallWidthBase, 7 + this.smallWidthBase, 4 + this.smallWidthBase, 6 + this.smallWidthBase};
    public int widthBase = 2;
    public int[] unusedWidths = new int[]{6 + this.widthBase, 3 + this.widthBase, 5 + this.widthBase, 9 + this.widthBase, 7 + this.widthBase, 8 + this.widthBase, 7 + this.widthBase, 3 + this.widthBase, 4 + this.widthBase, 4 + this.widthBase, 7 + this.widthBase, 7 + this.widthBase, 4 + this.widthBase, 5 + this.widthBase, 3 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 4 + this.widthBase, 6 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 3 + this.widthBase, 3 + this.widthBase, 6 + this.widthBase, 5 + this.widthBase, 6 + this.widthBase, 6 + this.widthBase, 9 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 8 + this.widthBase, 7 + this.widthBase, 8 + this.widthBase, 5 + this.widthBase, 8 + this.widthBase, 7 + this.widthBase, 5 + this.widthBase, 5 + this.widthBase, 6 + this.widthBase, 4 + this.widthBase, 9 + this.widthBase, 7 + this.widthBase, 9 + this.widthBase, 6 + this.widthBase, 9 + this.widthBase, 6 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 7 + this.widthBase, 7 + this.widthBase, 13 + this.widthBase, 7 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 5 + this.widthBase, 7 + this.widthBase, 5 + this.widthBase, 7 + this.widthBase, 4 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 9 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 4 + this.widthBase, 7 + this.widthBase, 9 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 9 + this.widthBase, 7 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 3 + this.widthBase, 6 + this.widthBase, 7 + this.widthBase, 4 + this.widthBase, 6 + this.widthBase};
    public int largeWidthBase = 7;
    /**
     * Advance widths for timerFont, the 26 px font, indexed like smallCharWidths but with a base
     * of 7.
     */
    public int[] largeCharWidths = new int[]{5 + this.largeWidthBase, 3 + this.largeWidthBase, 5 + this.largeWidthBase, 9 + this.largeWidthBase, 7 + this.largeWidthBase, 8 + this.largeWidthBase, 7 + this.largeWidthBase, 3 + this.largeWidthBase, 4 + this.largeWidthBase, 4 + this.largeWidthBase, 7 + this.largeWidthBase, 7 + this.largeWidthBase, 4 + this.largeWidthBase, 5 + this.largeWidthBase, 3 + this.largeWidthBase, 7 + this.largeWidthBase, 8 + this.largeWidthBase, 0 + this.largeWidthBase, 8 + this.largeWidthBase, 6 + this.largeWidthBase, 7 + this.largeWidthBase, 8 + this.largeWidthBase, 8 + this.largeWidthBase, 6 + this.largeWidthBase, 8 + this.largeWidthBase, 8 + this.largeWidthBase, 3 + this.largeWidthBase, 3 + this.largeWidthBase, 6 + this.largeWidthBase, 5 + this.largeWidthBase, 6 + this.largeWidthBase, 6 + this.largeWidthBase, 9 + this.largeWidthBase, 10 + this.largeWidthBase, 8 + this.largeWidthBase, 8 + this.largeWidthBase, 8 + this.largeWidthBase, 6 + this.largeWidthBase, 5 + this.largeWidthBase, 10 + this.largeWidthBase, 9 + this.largeWidthBase, 2 + this.largeWidthBase, 5 + this.largeWidthBase, 8 + this.largeWidthBase, 5 + this.largeWidthBase, 11 + this.largeWidthBase, 7 + this.largeWidthBase, 11 + this.largeWidthBase, 6 + this.largeWidthBase, 9 + this.largeWidthBase, 8 + this.largeWidthBase, 8 + this.largeWidthBase, 7 + this.largeWidthBase, 9 + this.largeWidthBase, 7 + this.largeWidthBase, 14 + this.largeWidthBase, 8 + this.largeWidthBase, 7 + this.largeWidthBase, 6 + this.largeWidthBase, 5 + this.largeWidthBase, 7 + this.largeWidthBase, 5 + this.largeWidthBase, 7 + this.largeWidthBase, 4 + this.largeWidthBase, 6 + this.largeWidthBase, 7 + this.largeWidthBase, 9 + this.largeWidthBase, 7 + this.largeWidthBase, 6 + this.largeWidthBase, 4 + this.largeWidthBase, 7 + this.largeWidthBase, 9 + this.largeWidthBase, 7 + this.largeWidthBase, 6 + this.largeWidthBase, 7 + this.largeWidthBase, 9 + this.largeWidthBase, 7 + this.largeWidthBase, 6 + this.largeWidthBase, 7 + this.largeWidthBase, 3 + this.largeWidthBase, 6 + this.largeWidthBase, 7 + this.largeWidthBase, 4 + this.largeWidthBase, 6 + this.largeWidthBase};
    /**
     * Glyph cell size, rewritten by every drawLabel call (16 or 26). drawWrappedText reads
     * cellWidth to estimate line widths, so it sees whatever value the last drawLabel left.
     */
    private int cellWidth = 16;
    private int cellHeight = 16;
    public int textWidth;
    public String bannerLink1;
    public String bannerLink2;
    public Image bannerImage1;
    public Image bannerImage2;
    /**
     * Index of the first about-page line shown; the drag handler moves it one step at a time and
     * drawWrappedText clamps it.
     */
    public static int scrollOffset = 0;
    /**
     * textAlign, textX, lineSpacing and textStyle are per-line working state that drawWrappedText
     * resets on each call.
     */
    public int textAlign = 20;
    public int textX = 35;
    public int lineSpacing = 25;
    public int textStyle = 0;
    public static int staticCounter = 0;
    /**
     * Fixed layout size: every touch region and draw position in this class is given in this 360 x
     * 640 space, whatever the real screen size.
     */
    public int canvasWidth = 360;
    public int canvasHeight = 640;

    /**
     * instance has to be set before loadImages, because loadCodePage reads resources through
     * BellCanvas.instance. The thread starts last, so its first paint finds the images already
     * loaded.
     */
    public BellCanvas(Buttonapp buttonapp) {
        this.setFullScreenMode(true);
        BellCanvas.midlet = buttonapp;
        instance = this;
        this.loadImages();
        this.init();
        this.loadBanners();
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    private void init() {
    }

    /**
     * Playback is halted but the player is kept; any exception from the player is ignored.
     */
    private void stopPlayer() {
        try {
            if (this.currentPlayer != null) {
                int state = this.currentPlayer.getState();
                // Only a playing player is stopped.
                if (state == Player.STARTED) {
                    this.currentPlayer.stop();
                }
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Each call releases the previous player before building a new one, so only one player is held
     * at a time. Failures are printed and otherwise ignored, which leaves currentPlayer null or
     * partly set up.
     */
    private void playBell(int index) {
        ++this.playCount;
        try {
            try {
                if (this.currentPlayer != null) {
                    this.currentPlayer.deallocate();
                    this.currentPlayer.close();
                    this.currentPlayer = null;
                }
            }
            catch (Exception e) {
                // empty catch block
            }
            // The resource name comes from the bell index, e.g. index 5 gives "/5.mp3".
            this.currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(index).append(".mp3").toString()), "audio/mpeg");
            this.currentPlayer.realize();
            // Under MMAPI, controls can only be obtained from a realized player, so this lookup
            // has to come after realize().
            BellCanvas.volumeControl = (VolumeControl)this.currentPlayer.getControl("VolumeControl");
            if (BellCanvas.volumeControl != null) {
                BellCanvas.volumeControl.setLevel(volume);
            }
            this.currentPlayer.prefetch();
            this.currentPlayer.start();
            // playCount has already been incremented, so the ad task is scheduled on the 3rd, 6th,
            // 9th… call.
            if (this.playCount % 3 == 0) {
                this.startAdTimer();
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception at Play Sound").append(e).toString());
        }
    }

    /**
     * Each image is loaded only while its field is still null, so a repeat call fills in just the
     * missing ones. A single try covers everything: one failed load skips the rest, loadCodePage
     * included.
     */
    private void loadImages() {
        try {
            if (this.colorFont == null) {
                this.colorFont = Image.createImage("/colorFont.png");
            }
            if (this.whiteFont == null) {
                this.whiteFont = Image.createImage("/font.png");
            }
            if (this.greenFont == null) {
                this.greenFont = Image.createImage("/GreenFont.png");
            }
            if (this.titleImage == null) {
                this.titleImage = Image.createImage("/Title.png");
            }
            if (this.timerFont == null) {
                this.timerFont = Image.createImage("/timerFont.png");
            }
            if (this.startButton == null) {
                this.startButton = Image.createImage("/Start.png");
            }
            if (this.cancelButton == null) {
                this.cancelButton = Image.createImage("/Cancel.png");
            }
            if (this.largeBells == null) {
                // One image per entry of bellNames.
                this.largeBells = new Image[this.bellCount];
                for (int i = 0; i < this.bellCount; ++i) {
                    this.largeBells[i] = Image.createImage(new StringBuffer().append("/large").append(i).append(".png").toString());
                }
            }
            if (this.smallBells == null) {
                this.smallBells = new Image[this.bellCount];
                for (int i = 0; i < this.bellCount; ++i) {
                    this.smallBells[i] = Image.createImage(new StringBuffer().append("/small").append(i).append(".png").toString());
                }
            }
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/BG.png");
            }
            if (this.volumeButton == null) {
                this.volumeButton = Image.createImage("/volumebutton.png");
            }
            if (this.textBackground == null) {
                this.textBackground = Image.createImage("/textbg.png");
            }
            if (this.volumeStrip == null) {
                this.volumeStrip = Image.createImage("/volumestrep.png");
            }
            if (this.iconImage == null) {
                this.iconImage = Image.createImage("/icon.png");
            }
            if (this.infoButton == null) {
                this.infoButton = Image.createImage("/info.png");
            }
            if (this.exitButton == null) {
                this.exitButton = Image.createImage("/exit.png");
            }
            if (this.leftArrow == null) {
                this.leftArrow = Image.createImage("/left.png");
            }
            if (this.rightArrow == null) {
                this.rightArrow = Image.createImage("/right.png");
            }
            BellCanvas.loadCodePage();
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception at Load Images").append(e).toString());
        }
    }

    /**
     * serviceRepaints blocks until the pending paint is done, so the loop runs at the paint rate
     * instead of queueing requests. An exception ends the loop and the thread.
     */
    public void run() {
        try {
            while (BellCanvas.stopFlag == 0) {
                this.repaint();
                this.serviceRepaints();
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    public void paint(Graphics graphics) {
        switch (this.screenState) {
            case 0: {
                this.paintSplash(graphics);
                break;
            }
            case 1: {
                this.paintMain(graphics);
                break;
            }
        }
    }

    private void paintSplash(Graphics graphics) {
        graphics.drawImage(this.titleImage, 0, 0, 20);
        // Passes 7 visible lines from y = 588, centred; drawWrappedText widens the 460 width to
        // 520.
        this.drawWrappedText(graphics, this.pressAnyKeyText, this.canvasWidth + 100, 7, 588, 17);
    }

    /**
     * Painted back to front: black fill, background, banner, top buttons (hidden while a dialog is
     * open), thumbnails, arrows, volume, the large bell and its name, then any dialog on top of
     * all of these.
     */
    private void paintMain(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.backgroundImage, 0, 0, 20);
        if (this.bannerImage1 != null) {
            graphics.drawImage(this.bannerImage1, 15, 580, 20);
        }
        if (!(this.exitDialogOpen || this.aboutOpen)) {
            graphics.drawImage(this.infoButton, 12, 9, 20);
            graphics.drawImage(this.exitButton, 294, 9, 20);
        }
        for (int i = 0; i < 4; ++i) {
            // Thumbnails sit 77 px apart starting at x = 29, showing bells bellScroll to
            // bellScroll + 3.
            graphics.drawImage(this.smallBells[this.bellScroll + i], 29 + i * 77, 78, 20);
        }
        // The left arrow shows while bellScroll can still increase and the right one while it can
        // decrease, matching the touch regions that change it.
        if (this.bellScroll < 13) {
            graphics.drawImage(this.leftArrow, 6, 95, 20);
        }
        if (this.bellScroll > 0) {
            graphics.drawImage(this.rightArrow, 336, 95, 20);
        }
        // The clip shows the strip from x = 72 up to volumeSliderX + 2; at the default 180 its
        // width is 110, so the strip is visible as far as x = 182. The clip is reset right after.
        graphics.setClip(72, 529, this.volumeSliderX - 70, 15);
        graphics.drawImage(this.volumeStrip, 82, 530, 20);
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        graphics.drawImage(this.volumeButton, this.volumeSliderX - 15, this.volumeIconY, 20);
        graphics.drawImage(this.largeBells[this.selectedBell], 71, 236, 20);
        // Drawn with size flag 1, so timerFont is used and the style argument 0 has no effect.
        this.drawLabel(graphics, this.bellNames[this.selectedBell], (this.canvasWidth >> 1) - 25, 188, 17, 0, 1);
        if (this.exitDialogOpen) {
            this.paintExitDialog(graphics);
        } else if (this.aboutOpen) {
            this.paintAbout(graphics);
        }
    }

    /**
     * Cancel (left) and Start (right) sit under the touch regions pointerPressed checks while
     * exitDialogOpen is set.
     */
    private void paintExitDialog(Graphics graphics) {
        graphics.drawImage(this.textBackground, 14, 62, 20);
        this.drawLabel(graphics, "Do you want ", 180, 220, 17, 1, 0);
        this.drawLabel(graphics, "to really Exit?", 180, 240, 17, 1, 0);
        graphics.drawImage(this.cancelButton, 30, 525, 20);
        graphics.drawImage(this.startButton, 270, 525, 20);
    }

    private void paintAbout(Graphics graphics) {
        graphics.drawImage(this.textBackground, 14, 62, 20);
        // The about text is shown 7 lines at a time from y = 120; the Start image below acts as
        // the close button, its touch region being x 125–195, y 370–415.
        this.drawWrappedText(graphics, this.aboutText, this.canvasWidth + 100, 7, 120, 17);
        graphics.drawImage(this.startButton, 155, 375, 20);
    }

    /**
     * Before any state is checked, the press point is saved as the origin for about-page scrolling
     * or for the thumbnail strip. In state 1 an open dialog takes the touch; otherwise the region
     * checks below run in order and the first match wins.
     */
    public void pointerPressed(int x, int y) {
        System.out.println(new StringBuffer().append("X==>").append(x).append(" Y==>").append(y).toString());
        if (this.aboutOpen) {
            this.pointerStartY = y;
            this.lastY = y;
        } else if (x > 10 && x < 310 && y > 55 && y < 130) {
            this.touchX = x;
            this.lastTouchX = x;
            this.dragReady = true;
        }
        // On the splash screen any touch moves to the main screen and is used for nothing else.
        if (this.screenState == 0) {
            this.screenState = 1;
            return;
        }
        if (this.screenState == 1) {
            if (this.exitDialogOpen) {
                this.idleTicks = 0;
                // Cancel closes the dialog and also schedules an ad task.
                if (x > 10 && x < 70 && y > 505 && y < 570) {
                    this.exitDialogOpen = false;
                    this.startAdTimer();
                } else if (x > 255 && y > 505 && y < 570) {
                    this.exitDialogOpen = false;
                    BellCanvas.midlet.destroyApp(true);
                }
            } else if (!this.aboutOpen) {
                // Not part of the else-if chain below, so a banner tap is handled even if a later
                // region also matches.
                if (this.bannerImage1 != null && x > 15 && x < 15 + this.bannerImage1.getWidth() && y > 580 && y < 580 + this.bannerImage1.getHeight()) {
                    try {
                        BellCanvas.midlet.platformRequest(this.bannerLink1);
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                }
                // Four columns about 80 px wide map to bellScroll + 0..3; e.g. with bellScroll 2 a
                // tap at x = 150 selects bell 3. Because this strip is checked first, it wins
                // where it overlaps the info and arrow regions.
                if (x > 30 && x < 110 && y > 55 && y < 130) {
                    this.selectedBell = this.bellScroll;
                } else if (x > 110 && x < 190 && y > 55 && y < 130) {
                    this.selectedBell = this.bellScroll + 1;
                } else if (x > 190 && x < 270 && y > 55 && y < 130) {
                    this.selectedBell = this.bellScroll + 2;
                } else if (x > 270 && x < 340 && y > 55 && y < 130) {
                    this.selectedBell = this.bellScroll + 3;
                } else if (y > 200 && y < 450) {
                    this.playBell(this.selectedBell);
                } else if (y > 520 && y < 550 && x > 90 && x < 310) {
                    this.volumeSliderX = x;
                    this.setVolume(this.volumeSliderX);
                } else if (x > 280 && x < 360 && y > 0 && y < 60) {
                    this.exitDialogOpen = true;
                } else if (x > 0 && x < 80 && y > 0 && y < 60) {
                    this.aboutOpen = true;
                    BellCanvas.scrollOffset = 0;
                } else if (x > 0 && y > 74 && x < 48 && y < 157) {
                    ++this.bellScroll;
                    if (this.bellScroll > 13) {
                        this.bellScroll = 13;
                    }
                } else if (x > 316 && y > 74 && x < 360 && y < 157) {
                    --this.bellScroll;
                    if (this.bellScroll < 0) {
                        this.bellScroll = 0;
                    }
                }
            } else {
                // With the about page open, only the close button region reacts.
                this.idleTicks = 0;
                if (x > 125 && x < 195 && y > 370 && y < 415) {
                    this.aboutOpen = false;
                }
            }
            this.repaint();
        }
    }

    /**
     * Maps slider x onto 0–100 with integer division: x = 90 gives 4, 180 gives 43, 310 gives 100.
     * The result is not clamped; callers keep x within 91–309, and it takes effect only when
     * playBell next creates a player.
     */
    public void setVolume(int sliderX) {
        BellCanvas.volume = (sliderX - 80) * 100 / 230;
    }

    public void pointerReleased(int x, int y) {
        // Allows the next drag on the about page to scroll one more step.
        this.dragReady = true;
        super.pointerReleased(x, y);
    }

    /**
     * On the about page, once the drag has moved at least 5 px from the press point, the text
     * scrolls one line: up moves scrollOffset forward and down moves it back. E.g. a press at y =
     * 300 dragged to 294 adds 1, and no further step happens until release. Elsewhere a drag in
     * the slider band moves the volume, except while the exit dialog is open.
     */
    public void pointerDragged(int x, int y) {
        if (this.aboutOpen) {
            if (x > 10 && x < 310 && y > 80 && y < 400) {
                if (this.dragReady) {
                    this.lastY = y;
                    if (this.lastY <= this.pointerStartY - 5) {
                        ++BellCanvas.scrollOffset;
                        this.dragReady = false;
                    } else if (this.lastY >= this.pointerStartY + 5) {
                        --BellCanvas.scrollOffset;
                        this.dragReady = false;
                    }
                }
            }
        } else if ((x <= 10 || x >= 310 || y <= 55 || y >= 130 || this.exitDialogOpen) && y > 520 && y < 612 && x > 90 && x < 287 && !this.exitDialogOpen) {
            this.volumeSliderX = x;
            this.setVolume(this.volumeSliderX);
        }
        this.repaint();
    }

    /**
     * Reads a resource in 512-byte chunks, at most 128 of them, and returns raw bytes for mode 2,
     * the trimmed text for mode 1, or an array of trimmed lines for any other mode.
     */
    public static Object loadResource(String resourcePath, int mode) {
        InputStream resourceAsStream = BellCanvas.instance.getClass().getResourceAsStream(resourcePath);
        int     bytesRead = 0;
        int     chunkCount = 0;
        byte[][] chunks = new byte[128][];
        do {
            try {
                chunks[chunkCount] = new byte[512];
                bytesRead = resourceAsStream.read(chunks[chunkCount]);
                ++chunkCount;
                // A read shorter than 512 bytes is taken as the last one; the thrown exception
                // simply leaves the loop through the catch below.
                if (bytesRead < 512) {
                    throw new Exception("last cycle");
                }
            }
            catch (Exception e) {
                break;
            }
        } while (bytesRead > 0);
        try {
            resourceAsStream.close();
        }
        catch (Exception e) {
            // empty catch block
        }
        // A size that is a multiple of 512 ends on a read of -1 at the end of the stream, which
        // adds no bytes.
        if (bytesRead < 0) {
            bytesRead = 0;
        }

        // Full chunks plus the final partial one: for a 1300-byte file the reads return 512, 512
        // and 276, so chunkCount is 3 and the array holds 2 * 512 + 276 = 1300 bytes.
        byte[] data = new byte[512 * (chunkCount - 1) + bytesRead];
        for (int k = 0; k < chunkCount - 1; ++k) {
            System.arraycopy(chunks[k], 0, data, k * 512, 512);
        }
        System.arraycopy(chunks[chunkCount - 1], 0, data, (chunkCount - 1) * 512, bytesRead);

        if (mode == 2) {
            return data;
        }

        // Decoded with the platform's default encoding; trim removes leading and trailing
        // whitespace and control characters.
        String text = new String(data).trim();
        if (mode == 1) {
            return text;
        }

        // The array is sized as one line plus one per '\n', e.g. "a\nb" gives 2.
        int     length = text.length();
        int     lineCount = 1;
        for (int k = 0; k < length; ++k) {
            if (text.charAt(k) != '\n') continue;
            ++lineCount;
        }
        String[] lines = new String[lineCount];
        int pos = 0;
        // The text was trimmed, so there is no trailing newline and every entry is filled.
        // Trimming each piece also removes a '\r' left before a '\n'.
        while (text.length() > 0) {
            int lineEnd = text.indexOf("\n");
            if (lineEnd >= 0) {
                lines[pos] = text.substring(0, lineEnd).trim();
                text = text.substring(lineEnd + 1);
            } else {
                lines[pos] = text.trim();
                text = "";
            }
            ++pos;
        }
        return lines;
    }

    public static void loadCodePage() {
        // The leading space makes the space character index 0.
        BellCanvas.codePage = new StringBuffer().append(" ").append((String)BellCanvas.loadResource("/codepage.txt", 1)).toString().toCharArray();
        System.out.println(new StringBuffer().append("character mapper loaded : ").append(BellCanvas.codePage.length).append(" bytes").toString());
    }

    /**
     * Linear search returning the first match, or 0 (the space's index) for any character not in
     * codePage.
     */
    public static int charIndex(char c) {
        for (int k = 0; k < BellCanvas.codePage.length; ++k) {
            if (c == BellCanvas.codePage[k]) return k;
        }
        return 0;
    }

    /**
     * The style argument does not affect the result; the width comes from smallCharWidths at the
     * character's codePage index.
     */
    public int smallCharWidth(char c, int style) {
        int charIdx = BellCanvas.charIndex(c);
        return this.smallCharWidths[charIdx];
    }

    /**
     * Upper-cases the text first, as drawLabel does, and adds up the 16 px font advances.
     */
    public int measureText(String text, int style) {
        int width = 0;
        char[] chars = text.toUpperCase().toCharArray();
        for (int k = 0; k < chars.length; ++k) {
            width += this.smallCharWidth(chars[k], style);
        }
        return width;
    }

    public int largeCharWidth(char c, int style) {
        int charIdx = BellCanvas.charIndex(c);
        return this.largeCharWidths[charIdx];
    }

    /**
     * Align 24 right-aligns and 17 centres the text on x; these are Graphics RIGHT|TOP and
     * HCENTER|TOP, and any other value draws from x. Style picks the white, colour or green 16 px
     * sheet, and fontSizeFlag non-zero switches to the 26 px timerFont.
     */
    private void drawLabel(Graphics graphics, String text, int x, int y, int align, int style, int fontSizeFlag) {
        try {
            if (fontSizeFlag == 0) {
                // Writes the shared cell fields, so drawWrappedText's next width estimate uses
                // this size.
                this.cellWidth = this.cellHeight = 16;
            } else {
                this.cellWidth = this.cellHeight = 26;
            }

            // The width used for alignment is always measured with the 16 px advances.
            this.textWidth = this.measureText(text, 0);

            if (align == 24) {
                x -= this.textWidth;
            } else if (align == 17) {
                x -= this.textWidth >> 1;
            }

            char[]   chars = text.toUpperCase().toCharArray();
            int      offsetX  = 0;

            for (int k = 0; k < text.length(); ++k) {
                char character = chars[k];
                int  charIdx   = BellCanvas.charIndex(character);

                // Each glyph is drawn by clipping to one cell and placing the whole sheet so that
                // cell (index % 13, index / 13) falls inside it. E.g. index 15 with 16 px cells is
                // column 2, row 1, so the sheet is drawn at x + offsetX - 32, y - 16.
                graphics.setClip(x + offsetX, y, this.cellWidth, this.cellHeight);
                if (fontSizeFlag == 0) {
                    if (style == 0) {
                        graphics.drawImage(this.whiteFont, x + offsetX - charIdx % 13 * this.cellWidth, y - charIdx / 13 * this.cellHeight, 20);
                    } else if (style == 1) {
                        graphics.drawImage(this.colorFont, x + offsetX - charIdx % 13 * this.cellWidth, y - charIdx / 13 * this.cellHeight, 20);
                    } else {
                        graphics.drawImage(this.greenFont, x + offsetX - charIdx % 13 * this.cellWidth, y - charIdx / 13 * this.cellHeight, 20);
                    }
                    offsetX += this.smallCharWidth(character, 0);
                } else {
                    graphics.drawImage(this.timerFont, x + offsetX - charIdx % 13 * this.cellWidth, y - charIdx / 13 * this.cellHeight, 20);
                    offsetX += this.largeCharWidth(character, 0);
                }
            }
            // Clears the per-glyph clip so later drawing is not cut off.
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in drawstring ").append(e).toString());
        }
    }

    /**
     * If any call throws, the fields after it stay null; paintMain and pointerPressed skip a null
     * bannerImage1.
     */
    public void loadBanners() {
        try {
            this.bannerImage1 = AdLoader.loadImage("banner_1.png", 10000);
            this.bannerLink1 = AdLoader.getLink("banner_1.png");
            this.bannerImage2 = AdLoader.loadImage("banner_2.png", 10000);
            this.bannerLink2 = AdLoader.getLink("banner_2.png");
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("error creating image").append(e).toString());
        }
    }

    private void startAdTimer() {
        try {
            // Each call adds a task that fires once after 500 ms. All share one Timer, and so one
            // thread.
            this.adTimer.schedule(new TimerTask(){
                public void run() {
                    try {
                        // The sleep runs on the shared timer thread, so it also delays any tasks
                        // queued after this one.
                        Thread.sleep(100L);
                        // With progress at 0 both values passed are 0; for example progress 225
                        // would give 100 and 225.
                        AdLoader.start(BellCanvas.this.progress * 100 / 225, BellCanvas.this.progress, 1);
                    }
                    catch (Throwable e) {
                        System.out.println(new StringBuffer().append("Error in IASDK.start ").append(e).toString());
                    }
                }
            }, 500L);
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * visibleLines is the number of lines shown, and top is the y of the first one. A layout of 17
     * centers lines on canvasWidth/2, while 20 and -1 draw from x = 6. '^' forces a line break, and
     * "^^" leaves an empty line. A line starting with '~' is a heading drawn with style 2.
     */
    public void drawWrappedText(Graphics graphics, String text, int width, int visibleLines, int top, int layout) {
        // Spacing and style are reset on every call, since the heading handling below changes
        // textStyle.
        this.lineSpacing = 25;
        this.textStyle = 1;
        // With 7 visible lines this is 6, the offset of the last line drawn.
        int lastVisibleLine = visibleLines - 1;
        width += 60;
        int lastLine = -1;
        char[] chars = text.toCharArray();
        int length = text.length();
        // Sizing estimate from the current cellWidth: the 36-character splash text with 16 px
        // cells gives 36 * 16 / 520 + 50 = 51 entries.
        int[] lineBreaks = new int[length * this.cellWidth / width + 50];
        int[] lineWidths = new int[lineBreaks.length - 1];
        lineBreaks[0] = -1;
        int wordWidth = 0;
        for (int i = 0; i < length; ++i) {
            if (chars[i] != ' ' && chars[i] != '^') {
                // Word width is estimated as cellWidth + 1 per character, not from the real
                // advances.
                wordWidth += this.cellWidth + 1;
            }
            if (i == length - 1 || chars[i] == ' ' || chars[i] == '^') {
                // A word starts a new line if it is the first one, or if adding it plus an 8 px
                // margin would pass the width; otherwise a space of cellWidth is added before it.
                if (lastLine == -1 || lineWidths[lastLine] + wordWidth + 8 > width) {
                    ++lastLine;
                } else {
                    lineWidths[lastLine] += this.cellWidth;
                }
                lineWidths[lastLine] += wordWidth;
                // The end of the line is the separator's index, or the length for the final
                // character so that character is included.
                lineBreaks[lastLine + 1] = ((i == length - 1) ? (i + 1) : i);
                wordWidth = 0;
                // After '^' the next word always starts a new line. For "^^" the second '^' closes
                // a line holding no characters, which gives the empty line. The line substrings
                // are taken from text, not chars, and begin one past the separator, so the
                // separator is not drawn.
                if (chars[i] == '^') {
                    chars[i] = ' ';
                    ++lastLine;
                    this.textStyle = 1;
                }
            }
        }
        StringBuffer sb = new StringBuffer(0);
        // Clamps scrollOffset to 0..lastLine - lastVisibleLine: with 40 lines and 7 shown, the
        // largest offset is 33; if every line fits, the offset is 0.
        if (BellCanvas.scrollOffset < 0) {
            BellCanvas.scrollOffset = 0;
        }
        if (lastLine >= lastVisibleLine) {
            if (BellCanvas.scrollOffset >= lastLine - lastVisibleLine) {
                BellCanvas.scrollOffset = lastLine - lastVisibleLine;
            }
        } else {
            BellCanvas.scrollOffset = 0;
        }
        // textAlign is passed below as drawLabel's align argument: 17 centers on textX, and 20
        // draws left from textX.
        this.textAlign = 20;
        // Draws lines scrollOffset to scrollOffset + lastVisibleLine, each at top + 25 * row + 10.
        for (int i = BellCanvas.scrollOffset; i <= BellCanvas.scrollOffset + lastVisibleLine; ++i) {
            if (layout == -1) {
                this.textAlign = 20;
                this.textX = 6;
            }
            if (layout == 17) {
                this.textAlign = 17;
                this.textX = this.canvasWidth >> 1;
            }
            if (layout == 20) {
                this.textAlign = 20;
                this.textX = 6;
            }
            // Rows past the last wrapped line are skipped.
            if (i < lastLine + 1 && i > -1) {
                sb.setLength(0);
                sb.insert(0, text.substring(lineBreaks[i] + 1, lineBreaks[i + 1]));
                if (sb.length() > 0) {
                    // A leading '~' picks the green style 2. Only layout -1 strips it and centres
                    // the line; with layouts 17 and 20 the '~' stays in the string passed to
                    // drawLabel.
                    if (sb.charAt(0) == '~') {
                        this.textStyle = 2;
                        if (layout == -1) {
                            sb = sb.deleteCharAt(0);
                            this.textAlign = 17;
                            this.textX = this.canvasWidth >> 1;
                        }
                        if (layout == 17) {
                            this.textAlign = 17;
                            this.textX = this.canvasWidth >> 1;
                        }
                        if (layout == 20) {
                            this.textAlign = 20;
                            this.textX = 6;
                        }
                    } else {
                        this.textStyle = 1;
                    }
                    if (this.aboutOpen) {
                        // Only while the about page is open, the first '#' is replaced by the
                        // MIDlet-Version application property.
                        int index = sb.toString().indexOf('#');
                        if (index > -1) {
                            sb = sb.deleteCharAt(index);
                            sb.insert(index, BellCanvas.midlet.getAppProperty("MIDlet-Version"));
                        }
                    }
                }
                // Drawn with 16 px cells, which also sets cellWidth back to 16 for the next call's
                // estimate.
                this.drawLabel(graphics, sb.toString(), this.textX, top + (i - BellCanvas.scrollOffset) * this.lineSpacing + 10, this.textAlign, this.textStyle, 0);
            }
        }
        graphics.setColor(16777215);
        // The up arrow shows when lines are hidden above and the down arrow when lines remain
        // below, centred at x = 180 near y = 325.
        this.drawScrollArrows(graphics, this.canvasWidth >> 1, 325, BellCanvas.scrollOffset > 0, BellCanvas.scrollOffset < lastLine - lastVisibleLine);
    }

    /**
     * Each arrow is five horizontal lines of 10, 8, 6, 4 and 2 px, which narrow to a point. The
     * down arrow spans y to y + 4 and the up arrow y - 10 to y - 6. The clip is reset first so no
     * leftover glyph clip hides them.
     */
    public void drawScrollArrows(Graphics graphics, int x, int y, boolean drawUp, boolean drawDown) {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        if (drawDown) {
            graphics.drawLine(x, y, x + 9, y);
            graphics.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
            graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            graphics.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
            graphics.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
        }
        y -= 10;
        if (drawUp) {
            graphics.drawLine(x, y + 4, x + 9, y + 4);
            graphics.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
            graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            graphics.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
            graphics.drawLine(x + 4, y, x + 4 + 1, y);
        }
    }

    /**
     * Stops any sound when the canvas is hidden; the player is not closed, so playBell releases it
     * on the next play.
     */
    public void hideNotify() {
        this.stopPlayer();
    }
}
