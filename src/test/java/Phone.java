import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * The tests' base: starts the stand-in server and the MIDlet in the emulator's headless mode once
 * per test JVM, begins each test on the home page of a fresh session, and presses keys and
 * commands on the screen shown, the way a user does.
 */
public class Phone {

    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static SuperPages host;
    public static boolean splashSeen;
    public static String port;

    public static synchronized SuperPages start() throws Exception {
        if (host == null) {
            port = String.valueOf(freePort());
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/PageServer.java", port).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; !reachable(port); i++) {
                if (i > 300) {
                    throw new IllegalStateException("the stand-in did not start");
                }
                Thread.sleep(100);
            }
            proxy(port);
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "SuperPages"});
            while (SuperPages.instance == null || current() == null) {
                Thread.sleep(20);
            }
            host = SuperPages.instance;
            splashSeen = current() == host.statusScreen && host.splashMode;
            while (!host.getStarted()) {
                Thread.sleep(50);
            }
            await();
        }
        return host;
    }

    // the next requests go to this port
    public static void proxy(String p) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
    }

    // a server that takes the next requests and never answers, until it is closed
    public static ServerSocket silent() throws Exception {
        ServerSocket s = new ServerSocket(0);
        proxy(String.valueOf(s.getLocalPort()));
        return s;
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static boolean reachable(String p) {
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(p))) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Displayable current() {
        return Display.getDisplay(SuperPages.instance).getCurrent();
    }

    // waits until the running download has ended
    public static void await() throws InterruptedException {
        for (int i = 0; i < 200 && (host.loading || current() == host.statusScreen
            && host.statusScreen.showBusy); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(50);
    }

    public static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            press(code);
            await();
        }
    }

    public static void press(int code) {
        Displayable d = current();
        if (d instanceof ListCanvas) {
            ((ListCanvas) d).keyPressed(code);
        } else if (d instanceof MapCanvas) {
            ((MapCanvas) d).keyPressed(code);
        } else {
            ((SplashScreen) d).keyPressed(code);
        }
    }

    public static void command(Command c) throws InterruptedException {
        ((CommandListener) current()).commandAction(c, current());
        await();
    }

    public static Image paint() {
        Image image = Image.createImage(176, 176);
        Displayable d = current();
        if (d instanceof ListCanvas) {
            ((ListCanvas) d).paint(image.getGraphics());
        } else if (d instanceof MapCanvas) {
            ((MapCanvas) d).paint(image.getGraphics());
        } else {
            ((SplashScreen) d).paint(image.getGraphics());
        }
        return image;
    }

    public static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    public ListCanvas list;

    // logs out, which clears the stand-in's area and saved listings and shows the home page
    @Before
    public void logOut() throws Exception {
        start();
        host.execLogout();
        await();
        list = host.list;
    }
}
