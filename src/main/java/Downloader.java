/*
 * Runs one HTTP download per request call. Request marks the host loading, shows the busy status
 * panel for the handler and id, and starts a Downloader thread. That thread reads the whole
 * response and stores it on the host: for id 6 as a map image plus its Map-Center header,
 * otherwise as UTF-8 text. It then calls the handler's results. HttpFetcher.running names the live
 * download, and once HttpFetcher.cancel or a newer request replaces it, this one neither reports
 * an error nor hands anything on.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * One download: shows the status panel, fetches the URL on its own thread and hands the result
 * to its handler. Id 6 is a map image; any other id is a page's text.
 */
public final class Downloader implements Runnable {

    public SpEventHandler handler;
    public int id;
    public String url;

    public static final void request(SpEventHandler handler, int id, String url, String message,
        String hint) {
        SuperPages host = SuperPages.instance;
        host.loading = true;
        host.statusScreen.show(handler, id);
        host.statusScreen.setMessage(message);
        host.statusScreen.hint = hint;
        host.statusScreen.setBusy(true);
        host.show(host.statusScreen);
        Downloader d = new Downloader();
        d.handler = handler;
        d.id = id;
        d.url = url;
        // Set before the thread starts, so the checks in run see any cancel made from here on.
        HttpFetcher.running = d;
        new Thread(d).start();
    }

    public final void run() {
        SuperPages host = SuperPages.instance;
        try {
            HttpConnection c = (HttpConnection) Connector.open(url);
            // Kept so HttpFetcher.cancel can close it.
            HttpFetcher.connection = c;
            InputStream in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            if (id == 6) {
                host.mapCoordinates = c.getHeaderField("Map-Center");
                host.loader.mapImage = Image.createImage(data, 0, data.length);
            } else {
                host.received = new String(data, "UTF-8");
            }
            c.close();
        } catch (Exception e) {
            if (HttpFetcher.running == this) {
                host.loading = false;
                host.statusScreen.handleStopBusy();
                host.statusScreen.setMessage("The server could not be reached.");
            }
            return;
        }
        if (HttpFetcher.running == this) {
            handler.results(id);
        }
    }
}
