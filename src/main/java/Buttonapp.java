import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Buttonapp
extends MIDlet {
    public BellCanvas canvas;

    /**
     * The phone calls startApp again after a pause, so the canvas is made only once.
     */
    public void startApp() {
        if (this.canvas == null) {
            this.canvas = new BellCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    /**
     * Ends the canvas's paint loop, then tells the phone that the MIDlet is gone.
     */
    public void destroyApp(boolean unconditional) {
        BellCanvas.stopFlag = 1;
        this.notifyDestroyed();
    }
}
