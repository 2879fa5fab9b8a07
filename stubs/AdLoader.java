// Stand-in for the ad service's SDK (IASDK), which can't be had here. It serves a blank banner made
// in code, a link on this machine, and prints where an interstitial ad would show.
import javax.microedition.lcdui.Image;

public class AdLoader {
    /**
     * The banner fills the room under the volume slider, 330x50.
     */
    public static Image loadImage(String name, int timeout) {
        return Image.createImage(330, 50);
    }

    public static String getLink(String name) {
        return new StringBuffer().append("http://localhost/ads/").append(name).toString();
    }

    public static void start(int a, int b, int c) {
        System.out.println(new StringBuffer().append("AdLoader stand-in: an interstitial ad would show now (").append(a).append(", ").append(b).append(", ").append(c).append(")").toString());
    }
}
