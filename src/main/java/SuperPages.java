import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It asks the page server for each page, puts the page into the one ListCanvas and
 * sends every action the canvas reports back to the server, which answers with the next page.
 */
public final class SuperPages extends MIDlet implements SpEventHandler {

    public static SuperPages instance, defaultPages;
    public Timer timer;
    public StringBuffer urlBuffer;
    public SplashScreen statusScreen;
    public ListCanvas list;
    public MapCanvas loader;
    public ItemStore itemStore = new ItemStore();
    public Vector imageList = new Vector(), icons = new Vector(), shownPages = new Vector();
    public int imageIndex, screenWidth, screenState, painting, inputLocked, openMode,
        selectedIndex, startIndex, lastIndex, savedSelection, savedScroll, pendingSelection,
        selectionState, pageType, pageId, highlightLimit, jumpCount, jumpLastKey = -1, jumpIndex;
    public char jumpChar;
    public boolean splashMode, really_started, backEnabled = true, locked, keepLocked,
        exitOnBack, backToStart, waiting, homeFlag, keepOpen, jumpTo, loading;
    public String mapCoordinates, received, query = "";
    public ListingItem selectedItem, currentItem;
    public ChannelItem selectedChannel;
    public RatingItem selectedRating;
    public SpEventHandler pendingListener;

    public final void startApp() {
        if (statusScreen != null) {
            return;
        }
        instance = defaultPages = this;
        timer = new Timer();
        urlBuffer = new StringBuffer();
        // forecast icons: element k stands for weather code 201 + k and moon code 301 + k
        for (byte i = 1; i <= 5; i++) {
            imageList.addElement(getImage(i));
        }
        statusScreen = new SplashScreen();
        list = new ListCanvas();
        loader = new MapCanvas();
        splashMode = true;
        show(statusScreen);
        timer.schedule(getTimerTask(this), 2000L);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    // the end of the splash
    public final void task(int id) {
        splashMode = false;
        really_started = true;
        goHome();
    }

    public final void results(int id) {
        String page = received;
        scorch_earth();
        if (showPage(page)
            && (shownPages.size() == 0 || !page.equals(shownPages.lastElement()))) {
            shownPages.addElement(page);
        }
    }

    public final void back(int id) {
        loading = false;
        if (Display.getDisplay(this).getCurrent() == list && shownPages.size() > 0) {
            shownPages.removeElementAt(shownPages.size() - 1);
            if (shownPages.size() == 0) {
                goHome();
                return;
            }
        }
        if (shownPages.size() == 0) {
            exit();
            return;
        }
        showPage((String) shownPages.lastElement());
    }

    public final void action(int formId, int index, String text) {
        if (formId == 9797) {
            text = String.valueOf(jumpChar);
        }
        request(query + "&form=" + formId + "&index=" + index + "&sel=" + selectedIndex
            + "&text=" + encode(text));
    }

    public final void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    public final SpTimerTask getTimerTask(SpEventHandler handler) {
        return new SpTimerTask(handler, 0);
    }

    public final Image getImage(byte id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean getStarted() {
        return really_started;
    }

    public final boolean useJumpTo() {
        return jumpTo;
    }

    public final void changeCast(int menuState, int index) {
        currentItem = (ListingItem) itemStore.getItem(index);
    }

    public final void goHome() {
        shownPages.removeAllElements();
        request("page=home");
    }

    public final void showIconPage() {
        goHome();
    }

    public final void handleHelp(int state) {
        request("page=help");
    }

    public final void execDetailPage(SpEventHandler handler, int formId, int index, String name) {
        action(formId, index, name);
    }

    public final void execLogout() {
        shownPages.removeAllElements();
        request("page=logout");
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void scorch_earth() {
        received = null;
        Runtime.getRuntime().gc();
    }

    private void request(String q) {
        Downloader.request(this, 1, "http://maps.example/cgi/Page.cgi?" + q, "Loading...", null);
    }

    /**
     * Puts a page, one key=value a line, into the list canvas and shows it. A page that is a
     * map goes to the map canvas instead, and false is returned.
     */
    private boolean showPage(String page) {
        ListCanvas l = list;
        int form = l.actionId;
        String flags = "";
        for (int start = 0, end; start < page.length(); start = end + 1) {
            if ((end = page.indexOf('\n', start)) < 0) {
                end = page.length();
            }
            String line = page.substring(start, end);
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq), value = line.substring(eq + 1);
            if (key.equals("map")) {
                loader.showMapFromUrl(this, value, form);
                return false;
            } else if (key.equals("query")) {
                query = value;
            } else if (key.equals("form")) {
                form = Integer.parseInt(value);
                l.reset(this, form);
                l.mediaItems.removeAllElements();
                itemStore.removeAllElements();
                pageType = pageId = highlightLimit = 0;
            } else if (key.equals("type")) {
                int type = Integer.parseInt(value);
                l.setMode(type);
                if (type == 2 || type == 4 || type == 46) {
                    l.mode = type;
                }
            } else if (key.equals("pageType")) {
                pageType = Integer.parseInt(value);
            } else if (key.equals("pageId")) {
                pageId = Integer.parseInt(value);
            } else if (key.equals("highlight")) {
                highlightLimit = Integer.parseInt(value);
            } else if (key.equals("menuState")) {
                l.menuState = (byte) Integer.parseInt(value);
            } else if (key.equals("title")) {
                l.title = value;
            } else if (key.equals("footer")) {
                l.footer = value;
            } else if (key.equals("style")) {
                l.lineStyle = value.charAt(0);
            } else if (key.equals("marker")) {
                l.sectionMarker = value.charAt(0);
            } else if (key.equals("flags")) {
                flags = value;
            } else if (key.equals("line")) {
                l.addLine(value);
            } else if (key.equals("item")) {
                l.addItem(value.replace('~', '\n'));
            } else if (key.equals("menu")) {
                l.menuItems.addElement(value);
            } else if (key.equals("media")) {
                l.mediaItems.addElement(value);
            } else if (key.equals("listing")) {
                String[] f = fields(value, 6);
                ListingItem item = new ListingItem();
                item.reference = f[0];
                item.name = f[1];
                item.address = f[2];
                item.firstId = f[3];
                item.secondId = f[4];
                item.highlight = f[5];
                itemStore.addElement(item);
            } else if (key.equals("theater")) {
                String[] f = fields(value, 4);
                ChannelItem item = new ChannelItem();
                item.reference = f[0];
                item.address = f[1];
                item.firstId = f[2];
                item.secondId = f[3];
                itemStore.addElement(item);
            }
        }
        keepOpen = flags.indexOf('k') >= 0;
        jumpTo = flags.indexOf('j') >= 0;
        l.hasNumbers = flags.indexOf('n') >= 0;
        l.compact = flags.indexOf('c') >= 0;
        l.digitMode = flags.indexOf('d') >= 0;
        jumpCount = jumpTo ? 1 : 0;
        jumpChar = '\u0000';
        jumpLastKey = -1;
        jumpIndex = 0;
        if (itemStore.size() > 0) {
            l.selectIndex(0);
        }
        loading = false;
        show(l);
        l.repaint();
        return true;
    }

    // the fields of a record, split at '|'; an empty field is null
    private static String[] fields(String s, int count) {
        String[] f = new String[count];
        for (int i = 0, start = 0, end; i < count && start <= s.length(); i++, start = end + 1) {
            if ((end = s.indexOf('|', start)) < 0) {
                end = s.length();
            }
            if (end > start) {
                f[i] = s.substring(start, end);
            }
        }
        return f;
    }

    // percent-encodes all but letters and digits, as UTF-8
    private static String encode(String s) {
        StringBuffer b = new StringBuffer();
        try {
            byte[] bytes = (s == null ? "" : s).getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                char c = (char) (bytes[i] & 0xff);
                if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
                    b.append(c);
                } else {
                    b.append('%').append(Integer.toHexString(0x100 | c).substring(1));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
        }
        return b.toString();
    }
}
