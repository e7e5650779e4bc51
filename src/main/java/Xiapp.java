/*
 * MIDlet entry point: the constructor reads a terminal name from the descriptor, creates the
 * Display and MainCanvas and publishes them with itself in static fields. startApp shows the
 * canvas, openUrl hands a URL to the platform, and exit asks for destruction and clears the static
 * app reference.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Xiapp extends MIDlet {

    public static Xiapp app;
    public static MainCanvas screen;
    public static Display display;
    /**
     * Stays "N73" only when the description attribute is absent.
     */
    private static String term = "N73";
    public Xiapp() {
        getAppProperty("MIDlet-1");
        term = getAppProperty("MIDlet-Description");
        if (term != null) {
            // Keeps the text after the first colon; "abc:N95" gives "N95", and with no colon
            // indexOf returns -1 so the whole string is kept.
            int i = term.indexOf(":");
            term = term.substring(i + 1, term.length());
            System.out.println("term=" + term);
        }
        display = Display.getDisplay(this);
        app = this;
        screen = new MainCanvas(display);
    }

    // MIDlet 方法
    public void startApp() {
        display.setCurrent(screen);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public final void openUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet must exit before the request is served;
            // here the result is only printed.
            boolean mustExit = platformRequest(url);
            System.out.println("flag = " + String.valueOf(mustExit));
        } catch (ConnectionNotFoundException error) {
            error.printStackTrace();
        }

    }

    public static void exit() {
        // Needs the constructor to have run, since app is set there.
        app.notifyDestroyed();
        app = null;
    }
}
