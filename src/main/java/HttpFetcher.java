import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text measuring and drawing for the screens, and the one running fetch, which Back on the
 * status panel cancels.
 */
public final class HttpFetcher {

    public static HttpConnection connection;
    public static Object running;

    // width of s from start to end, both included
    public static final int substringWidth(String s, int start, int end, Font font) {
        return font.substringWidth(s, start, end - start + 1);
    }

    public static final int textWidth(String s, boolean bold) {
        return (bold ? UiConstants.BOLD_FONT : UiConstants.PLAIN_FONT).stringWidth(s);
    }

    // s cut to the width in the graphics' font, for drawing at x
    public static final String formText(Graphics g, String s, int width, int x) {
        int end = s.length();
        while (end > 0 && g.getFont().substringWidth(s, 0, end) > width) {
            end--;
        }
        return s.substring(0, end);
    }

    public static final void drawBullet(Graphics g, int x, int y) {
        g.fillArc(x, y, 5, 5, 0, 360);
    }

    /**
     * Wraps s at spaces into lines no wider than width in the font of that style, at most as
     * many as starts holds, the last one taking the rest. Line n runs from starts[n] to ends[n],
     * both included; the last one to the end of s. Returns the number of lines.
     */
    public static final int splitLines(String s, int width, int style, int[] starts, int[] ends) {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        int n = 0, start = 0, space = -1;
        for (int i = 0; i < s.length() && n < starts.length - 1; i++) {
            if (substringWidth(s, start, i, font) > width && space > start) {
                starts[n] = start;
                ends[n++] = space - 1;
                start = space + 1;
            }
            if (s.charAt(i) == ' ') {
                space = i;
            }
        }
        starts[n] = start;
        return n + 1;
    }

    // shows text on the status panel; Back there returns code to owner.back
    public static final void showAlert(SpEventHandler owner, int code, String text) {
        SuperPages host = SuperPages.instance;
        host.statusScreen.show(owner, code);
        host.statusScreen.setMessage(text);
        host.show(host.statusScreen);
    }

    // drops the running fetch: it hands nothing on
    public static final void cancel() {
        running = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        connection = null;
    }
}
