// Stand-in for the page server and the map server of the MIDlet, which can't be had here.
// Run it as `java stubs/PageServer.java PORT` from the project's folder; the emulator reaches it
// as its HTTP proxy, so it reads the path and query of the absolute URIs it is sent. It composes
// each page from the files in stubs/data, keeps the area and the saved listings of the one
// client it serves, and draws each map as a PNG.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public class PageServer {

    static final String[] CELLS = {"Categories", "Restaurants", "Hotels", "Auto Repair",
        "Weather", "Movies", "Saved", "Location", "Legal Terms"};
    static final String RESULTS_MENU = "Details|11,Directions|6,Map|1,Call|3,Save|9,Home|4,Help|5";
    static List<String[]> states, listings, forecast, movies, reviews, theaters;
    static List<String> legal;
    static String area;
    static final Set<String> saved = new LinkedHashSet<>();

    public static void main(String[] args) throws IOException {
        Path data = Path.of("stubs", "data");
        states = read(data, "states");
        listings = read(data, "listings");
        forecast = read(data, "forecast");
        movies = read(data, "movies");
        reviews = read(data, "reviews");
        theaters = read(data, "theaters");
        legal = Files.readAllLines(data.resolve("legal.txt"));
        area = states.get(0)[0];
        HttpServer server = HttpServer.create(
            new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", PageServer::handle);
        server.start();
    }

    static List<String[]> read(Path data, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name + ".txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body;
        if (exchange.getRequestURI().getPath().endsWith("/PngMapToPng.cgi")) {
            body = map(q, exchange);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            body = page(q).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // ---------------------------------------------------------------- pages

    static String page(Map<String, String> q) {
        String page = q.getOrDefault("page", "");
        if (page.equals("logout")) {
            area = states.get(0)[0];
            saved.clear();
            page = "home";
        }
        if (!page.isEmpty()) {
            return render(query("list", page));
        }
        String text = q.getOrDefault("text", "");
        int form = num(q, "form"), index = num(q, "index"), sel = num(q, "sel");
        String list = q.getOrDefault("list", "home");
        Map<String, String> next = q;
        List<String> categories = categories(q.get("letter"));
        if (form == 0 && list.equals("home") && index >= 0 && index < CELLS.length) {
            next = cell(index);
        } else if (form == 2 && index >= 0 && index < categories.size()) {
            next = query("list", "results", "cat", categories.get(index), "start", "0");
        } else if (form == 9797) {
            next = query("list", "categories", "letter", text);
        } else if (form == 937 || form == 936) {
            if (form == 937) {
                saved.add(text);
            } else {
                saved.remove(text);
            }
            next = query("list", "saved", "start", "0");
        } else if (form == 8 && (list.equals("results") || list.equals("saved"))) {
            List<String[]> shown = listed(q);
            int start = num(q, "start");
            if (text.equals("Next")) {
                next = new LinkedHashMap<>(q);
                next.put("start", String.valueOf(start + 5));
            } else if (index == 9 && text.startsWith("Directions") && start + sel < shown.size()) {
                String[] l = shown.get(start + sel);
                next = directions(l[7], l[8], l[4]);
            } else if (index >= 0 && index < 5 && start + index < shown.size()) {
                next = query("list", "listing", "ref", shown.get(start + index)[0]);
            }
        } else if (form == 8 && list.equals("movies") && index >= 0 && index < movies.size()) {
            next = query("list", "movie", "ref", movies.get(index)[0]);
        } else if (form == 8 && list.equals("theaters")) {
            List<String[]> shown = showing(q.get("movie"));
            if (index == 9 && text.startsWith("Directions") && sel >= 0 && sel < shown.size()) {
                String[] t = shown.get(sel);
                next = directions(t[5], t[6], t[3]);
            } else if (index >= 0 && index < shown.size()) {
                next = query("list", "theater", "ref", shown.get(index)[0]);
            }
        } else if (form == 4 && text.startsWith("Map")) {
            return "map=http://maps.example/cgi/PngMapToPng.cgi?profile=MotorolaT721&route="
                + q.get("x1") + "," + q.get("y1") + "," + q.get("x2") + "," + q.get("y2") + "\n";
        } else if (form == 5 && find(states, 0, text) != null) {
            area = text;
            next = query("list", "home");
        } else if (form == 20 && text.indexOf('-') > 0) {
            next = query("list", "day", "key", text);
        } else if (form == 31 && (text.startsWith("Reviews") || text.startsWith("Theaters"))) {
            next = text.startsWith("Reviews") ? query("list", "reviews", "ref", q.get("ref"))
                : query("list", "theaters", "movie", q.get("ref"));
        }
        return render(next);
    }

    static Map<String, String> cell(int index) {
        switch (index) {
            case 0:
                return query("list", "categories");
            case 1:
            case 2:
            case 3:
                return query("list", "results", "cat", CELLS[index], "start", "0");
            case 4:
                return query("list", "weather");
            case 5:
                return query("list", "movies");
            case 6:
                return query("list", "saved", "start", "0");
            case 7:
                return query("list", "location");
            default:
                return query("list", "legal");
        }
    }

    static String render(Map<String, String> q) {
        StringBuilder p = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (List.of("form", "index", "sel", "text").contains(e.getKey())) {
                continue;
            }
            encoded.append(encoded.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        put(p, "query", encoded);
        String list = q.getOrDefault("list", "home");
        String[] state = find(states, 0, area);
        switch (list) {
            case "help":
                header(p, 40, 0, "Help", "n");
                for (int i = 0; i < CELLS.length; i++) {
                    put(p, "line", i + 1);
                    put(p, "line", CELLS[i]);
                }
                break;
            case "legal":
                header(p, 41, 0, "Legal Terms", "");
                legal.forEach(l -> put(p, "line", l));
                break;
            case "categories":
                header(p, 2, 0, "Categories", "j");
                put(p, "pageType", 2);
                categories(q.get("letter")).forEach(c -> put(p, "item", c));
                menu(p, "Home|4");
                break;
            case "results":
            case "saved":
                results(p, q);
                break;
            case "listing": {
                String[] l = find(listings, 0, q.get("ref"));
                header(p, 3, 0, "Listing Details", "k");
                put(p, "marker", "$");
                for (int i : new int[] {1, 4, 5, 6, 2}) {
                    if (!l[i].isEmpty()) {
                        put(p, "line", l[i]);
                    }
                }
                break;
            }
            case "directions":
                header(p, 4, 0, "Directions", "k");
                put(p, "style", "*");
                long x1 = Long.parseLong(q.get("x1")), y1 = Long.parseLong(q.get("y1"));
                long x2 = Long.parseLong(q.get("x2")), y2 = Long.parseLong(q.get("y2"));
                double mpd = 69.0 / 1000000;
                double ns = (y2 - y1) * mpd, ew = (x2 - x1) * mpd * Math.cos(Math.toRadians(y1 / 1e6));
                put(p, "item", "Start at the centre of " + state[1]);
                put(p, "item", String.format("Head %s %.1f mi", ns >= 0 ? "north" : "south", Math.abs(ns)));
                put(p, "item", String.format("Turn %s %.1f mi", ew >= 0 ? "east" : "west", Math.abs(ew)));
                put(p, "item", "Arrive at " + q.get("to"));
                menu(p, "Map|6,Home|4");
                break;
            case "location":
                header(p, 5, 800, "Location", "cd");
                states.forEach(s -> put(p, "media", s[1] + " " + s[0]));
                break;
            case "weather":
                header(p, 20, 1, "Weather " + state[1], "");
                for (String[] f : forecast) {
                    if (f[0].equals(area)) {
                        put(p, "item", f[1] + "~" + f[2] + "~" + f[3] + "/" + f[4] + "~" + f[0] + "-" + f[1]);
                    }
                }
                menu(p, "Home|4");
                break;
            case "day": {
                String key = q.get("key");
                String[] f = forecast.stream().filter(r -> key.equals(r[0] + "-" + r[1])).findFirst()
                    .orElse(forecast.get(0));
                header(p, 21, 2, f[1], "k");
                for (int i : new int[] {12, 3, 4, 5, 6, 7, 8, 9, 10, 11}) {
                    put(p, "line", f[i]);
                }
                menu(p, "Home|4");
                break;
            }
            case "movies":
                header(p, 8, 3, "Movies", "");
                put(p, "pageType", 6);
                put(p, "menuState", 14);
                put(p, "style", "@");
                for (String[] m : movies) {
                    put(p, "item", m[1]);
                    put(p, "listing", m[0] + "|" + m[1] + "||||");
                }
                menu(p, "Home|4");
                break;
            case "movie": {
                String[] m = find(movies, 0, q.get("ref"));
                header(p, 31, 4, m[1], "k");
                for (int i = 2; i <= 4; i++) {
                    put(p, "line", m[i]);
                }
                put(p, "line", "Cast");
                for (String name : m[5].split(";")) {
                    put(p, "line", name);
                }
                put(p, "line", "Synopsis");
                put(p, "line", m[6]);
                put(p, "line", m[7]);
                menu(p, "Reviews|6,Theaters|6,Home|4");
                break;
            }
            case "reviews": {
                String[] m = find(movies, 0, q.get("ref"));
                header(p, 32, 46, "Reviews", "k");
                put(p, "line", m[1]);
                put(p, "line", m[8]);
                put(p, "line", "***");
                for (String[] r : reviews) {
                    if (r[0].equals(m[0])) {
                        put(p, "line", r[1]);
                        put(p, "line", r[2]);
                    }
                }
                menu(p, "Home|4");
                break;
            }
            case "theaters":
                header(p, 8, 0, "Theaters", "k");
                put(p, "pageType", 6);
                put(p, "menuState", 19);
                put(p, "style", "*");
                for (String[] t : showing(q.get("movie"))) {
                    put(p, "item", t[1] + "~" + t[3]);
                    put(p, "theater", t[0] + "|" + t[3] + "|" + t[5] + "|" + t[6]);
                }
                menu(p, "Call|3,Directions|6,Home|4");
                break;
            case "theater": {
                String[] t = find(theaters, 0, q.get("ref"));
                header(p, 34, 0, t[1], "k");
                put(p, "line", t[1]);
                put(p, "line", t[3]);
                put(p, "line", t[4]);
                put(p, "line", "Show times: " + t[8]);
                break;
            }
            default:
                header(p, 0, 999, "SuperPages", "");
                for (String c : CELLS) {
                    put(p, "item", c);
                }
                menu(p, "Help|5,Log Out|14");
        }
        return p.toString();
    }

    static void results(StringBuilder p, Map<String, String> q) {
        boolean isSaved = q.get("list").equals("saved");
        List<String[]> shown = listed(q);
        int start = Math.max(0, Math.min(num(q, "start"), shown.size() - 1));
        int end = Math.min(start + 5, shown.size());
        header(p, 8, 0, isSaved ? "Saved" : q.get("cat"), "k");
        put(p, "pageType", 1);
        put(p, "pageId", 1001);
        put(p, "style", "@");
        put(p, "highlight", shown.subList(start, end).stream().filter(l -> l[9].equals("1")).count());
        if (!isSaved) {
            put(p, "footer", (start + 1) + "-" + end + " of " + shown.size());
        }
        if (shown.isEmpty()) {
            put(p, "line", isSaved ? "No saved listings." : "No listings in this area.");
        }
        for (String[] l : shown.subList(start, end)) {
            put(p, "item", l[4].isEmpty() ? l[1] : l[1] + "~" + l[4]);
            put(p, "listing", l[0] + "|" + l[1] + "|" + l[4] + "|" + l[7] + "|" + l[8] + "|" + l[9]);
        }
        if (end < shown.size()) {
            put(p, "item", "Next");
        }
        menu(p, isSaved ? RESULTS_MENU.replace("Save|9", "Remove|10") : RESULTS_MENU);
    }

    // the listings that a results or saved page shows, sponsored first
    static List<String[]> listed(Map<String, String> q) {
        List<String[]> shown = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (String[] l : listings) {
                boolean in = q.get("list").equals("saved") ? saved.contains(l[0])
                    : l[2].equals(q.get("cat")) && l[3].equals(area);
                if (in && l[9].equals("1") == (pass == 0)) {
                    shown.add(l);
                }
            }
        }
        return shown;
    }

    static List<String> categories(String letter) {
        Set<String> names = new TreeSet<>();
        for (String[] l : listings) {
            if (letter == null || l[2].toLowerCase().startsWith(letter)) {
                names.add(l[2]);
            }
        }
        return new ArrayList<>(names);
    }

    static List<String[]> showing(String movie) {
        List<String[]> shown = new ArrayList<>();
        for (String[] t : theaters) {
            if (t[2].equals(area) && List.of(t[7].split(";")).contains(movie)) {
                shown.add(t);
            }
        }
        return shown;
    }

    static Map<String, String> directions(String x, String y, String to) {
        String[] s = find(states, 0, area);
        return query("list", "directions", "x1", s[2], "y1", s[3], "x2", x, "y2", y, "to", to);
    }

    static void header(StringBuilder p, int form, int type, String title, String flags) {
        put(p, "form", form);
        put(p, "type", type);
        put(p, "title", title);
        put(p, "flags", flags);
    }

    static void menu(StringBuilder p, String entries) {
        for (String entry : entries.split(",")) {
            put(p, "menu", entry);
        }
    }

    static void put(StringBuilder p, String key, Object value) {
        p.append(key).append('=').append(value).append('\n');
    }

    static Map<String, String> query(String... pairs) {
        Map<String, String> q = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            q.put(pairs[i], pairs[i + 1]);
        }
        return q;
    }

    static String[] find(List<String[]> rows, int column, String value) {
        return rows.stream().filter(r -> r[column].equals(value)).findFirst().orElse(null);
    }

    static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- maps

    // one pixel is 139 * scale units; y grows upward
    static byte[] map(Map<String, String> q, HttpExchange exchange) throws IOException {
        int w = num(q, "width"), h = num(q, "height");
        double unit = 139 * Double.parseDouble(q.get("scale"));
        double cx = 0, cy = 0;
        long[] route = null;
        if (q.containsKey("route")) {
            route = longs(q.get("route"));
            cx = (route[0] + route[2]) / 2;
            cy = (route[1] + route[3]) / 2;
            exchange.getResponseHeaders().set("Map-Center", (long) cx + "," + (long) cy);
        }
        if (q.containsKey("x")) {
            cx = Long.parseLong(q.get("x"));
            cy = Long.parseLong(q.get("y"));
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xf2efe6));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xc0c0c0));
        double step = 1000;
        while (step / unit < 24) {
            step *= 2;
        }
        for (double x = Math.ceil((cx - w * unit / 2) / step) * step; x < cx + w * unit / 2; x += step) {
            int px = (int) Math.round(w / 2.0 + (x - cx) / unit);
            g.drawLine(px, 0, px, h);
        }
        for (double y = Math.ceil((cy - h * unit / 2) / step) * step; y < cy + h * unit / 2; y += step) {
            int py = (int) Math.round(h / 2.0 - (y - cy) / unit);
            g.drawLine(0, py, w, py);
        }
        g.setColor(Color.RED);
        String[] points = q.getOrDefault("points", "").split(",", -1);
        for (int i = 0; i + 1 < points.length; i += 5) {
            int px = (int) Math.round(w / 2.0 + (Long.parseLong(points[i]) - cx) / unit);
            int py = (int) Math.round(h / 2.0 - (Long.parseLong(points[i + 1]) - cy) / unit);
            g.fillOval(px - 4, py - 4, 9, 9);
        }
        if (route != null) {
            g.setColor(Color.BLUE);
            g.setStroke(new BasicStroke(3));
            g.drawLine((int) Math.round(w / 2.0 + (route[0] - cx) / unit),
                (int) Math.round(h / 2.0 - (route[1] - cy) / unit),
                (int) Math.round(w / 2.0 + (route[2] - cx) / unit),
                (int) Math.round(h / 2.0 - (route[3] - cy) / unit));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static long[] longs(String s) {
        String[] parts = s.split(",");
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Long.parseLong(parts[i]);
        }
        return values;
    }
}
