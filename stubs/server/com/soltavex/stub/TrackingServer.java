// Stand-in for the app's tracking server (a test double, not the real service): a plain JDK HttpServer on
// 127.0.0.1:80 that speaks the protocol of /gTraker (validate, gps, log, datamgr, geo, friends, UploadImage,
// DBImage) for www.fleetmaps.example, www.gps-service.example and log-server.example alike. Every answer is
// computed from the Store and the request; nothing is canned.
package com.soltavex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one stand-in tracking server; stop() then start() makes it unreachable and reachable again. */
public final class TrackingServer {
    private static TrackingServer current;

    private final HttpServer http;
    private final ExecutorService pool;

    private TrackingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the one server on 127.0.0.1:80 if it is not running and returns it (idempotent). */
    public static synchronized TrackingServer start() {
        if (current == null) {
            Store.get(); // load the seed data before the first request
            try {
                current = new TrackingServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot bind 127.0.0.1:80", e);
            }
            current.http.start();
        }
        return current;
    }

    /** Stops the server if it runs (connections are then refused); the store keeps its contents. */
    public static synchronized void stop() {
        if (current == null) return;
        current.http.stop(0);
        current.pool.shutdownNow();
        current = null;
    }

    /** True while the server is running. */
    public static synchronized boolean isRunning() { return current != null; }

    /** The store behind the server (the same as Store.get()). */
    public Store store() { return Store.get(); }

    /** Runs the server until the JVM is stopped. */
    public static void main(String[] args) {
        start();
        System.out.println("stand-in tracking server on http://127.0.0.1:80/gTraker (data " + Store.dataDir().toAbsolutePath() + ")");
    }

    // ---- request handling

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q;
            try {
                q = query(ex.getRequestURI().getRawQuery());
            } catch (IllegalArgumentException e) {
                text(ex, 400, "error");
                return;
            }
            Store s = Store.get();
            try {
                switch (path) {
                    case "/gTraker/validate" -> answer(ex, "validate", s.validate(q.get("account"), q.get("dev"), q.get("phonename")) ? "1" : "0");
                    case "/gTraker/gps" -> gps(ex, s, q);
                    case "/gTraker/log" -> { s.addLog(q.getOrDefault("tag", ""), q.getOrDefault("msg", "")); answer(ex, "log", "ok"); }
                    case "/gTraker/datamgr" -> datamgr(ex, s, q);
                    case "/gTraker/geo" -> geo(ex, s.places(), q);
                    case "/gTraker/friends" -> friends(ex, s, q);
                    case "/gTraker/UploadImage" -> upload(ex, s, q, body);
                    case "/gTraker/DBImage" -> image(ex, s, q);
                    default -> text(ex, 400, "error");
                }
            } catch (IllegalArgumentException | NullPointerException | java.time.DateTimeException e) {
                text(ex, 400, "error"); // a missing or malformed parameter
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void gps(HttpExchange ex, Store s, Map<String, String> q) throws IOException {
        String dev = required(q, "dev"), account = q.get("account");
        if (s.hasAccount(account) && s.devices(account).stream().noneMatch(d -> d.id().equals(dev)))
            s.addDevice(account, dev, dev, 60, 100); // an unregistered phone of a known account
        String time = q.get("time");
        Date t = time == null || time.isBlank() ? new Date() : Store.parseTime(time);
        s.addReport(dev, num(q, "lat"), num(q, "lng"), num(q, "alt", 0), num(q, "speed", 0),
                num(q, "bearing", 0), num(q, "acc", 0), t);
        answer(ex, "gps", "ok");
    }

    private static void datamgr(HttpExchange ex, Store s, Map<String, String> q) throws IOException {
        switch (q.getOrDefault("cmd", "")) {
            case "devices" -> answer(ex, "devices", s.deviceRows(q.get("account")));
            case "history" -> answer(ex, "events", s.historyRows(required(q, "device"), required(q, "date")));
            case "track" -> answer(ex, "track", s.trackRows(required(q, "device")));
            case "zones" -> answer(ex, "zones", s.zoneRows(required(q, "device")));
            case "status" -> { s.addStatus(required(q, "dev"), q.getOrDefault("msg", "")); answer(ex, "status", "ok"); }
            default -> text(ex, 400, "error");
        }
    }

    private static void geo(HttpExchange ex, Places p, Map<String, String> q) throws IOException {
        switch (q.getOrDefault("cmd", "")) {
            case "address" -> answer(ex, "address", p.search(q.get("q")).stream().map(Places.Address::row).toList());
            case "reverse" -> {
                Places.Address a = p.nearest(num(q, "lat"), num(q, "lng"));
                answer(ex, "reverse", a == null ? List.of() : List.of(a.row()));
            }
            case "business" -> answer(ex, "businesses", p.business(q.get("q"), q.get("near")).stream().map(Places.Business::row).toList());
            case "poi" -> answer(ex, "businesses", p.matching(q.get("q")).stream().map(Places.Business::row).toList());
            case "incidents" -> answer(ex, "incidents",
                    p.incidents(num(q, "lat"), num(q, "lng"), num(q, "radius", 10)).stream().map(Places.Business::row).toList());
            case "weather" -> answer(ex, "weather", p.weather(num(q, "lat"), num(q, "lng"),
                    (int) num(q, "days", Integer.MAX_VALUE), q.getOrDefault("unit", "0")));
            default -> text(ex, 400, "error");
        }
    }

    private static void friends(HttpExchange ex, Store s, Map<String, String> q) throws IOException {
        String cmd = q.getOrDefault("cmd", ""), dev = required(q, "dev");
        if (cmd.equals("list")) {
            answer(ex, "friends", s.friendRows(dev));
            return;
        }
        String friend = required(q, "friend");
        boolean ok = true;
        switch (cmd) {
            case "invite" -> s.invite(dev, friend, q.get("msg"));
            case "accept" -> ok = s.accept(dev, friend);
            case "remove" -> s.removeFriend(dev, friend);
            case "status" -> ok = s.setFriendStatus(dev, friend, (int) num(q, "status"));
            default -> { text(ex, 400, "error"); return; }
        }
        answer(ex, "friends", ok ? "ok" : "error");
    }

    private static void upload(HttpExchange ex, Store s, Map<String, String> q, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        for (String p : (type == null ? "" : type).split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null || !"POST".equals(ex.getRequestMethod())) { text(ex, 400, "error"); return; }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length;
            int headEnd = indexOf(body, crlf2, headStart);
            if (headEnd < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            if (head.contains("name=\"uploadedFile\"") || head.matches("(?s).*name=uploadedFile(;|\\s|$).*")) {
                String partType = null;
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) partType = line.substring(13).trim();
                s.putImage(imageId(q), Arrays.copyOfRange(body, headEnd + 4, end), partType);
                answer(ex, "image", "ok");
                return;
            }
            at = end + 2;
        }
        text(ex, 400, "error");
    }

    private static void image(HttpExchange ex, Store s, Map<String, String> q) throws IOException {
        String id = imageId(q);
        byte[] b = s.image(id);
        if (b == null) { text(ex, 404, "not found"); return; }
        send(ex, 200, s.imageType(id), b);
    }

    /** "Devices.photo.ID" -> ID (a name without that prefix is used whole). */
    private static String imageId(Map<String, String> q) {
        String name = required(q, "name");
        return name.startsWith("Devices.photo.") ? name.substring("Devices.photo.".length()) : name;
    }

    // ---- helpers

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Query values URL-decoded as UTF-8 ('+' is a space); the first of repeated names wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + name);
        return v;
    }

    private static double num(Map<String, String> q, String name) { return Double.parseDouble(required(q, name)); }

    private static double num(Map<String, String> q, String name, double dflt) {
        String v = q.get(name);
        return v == null || v.isBlank() ? dflt : Double.parseDouble(v);
    }

    private static void answer(HttpExchange ex, String kind, String line) throws IOException {
        answer(ex, kind, List.of(line));
    }

    /** KIND, then one line per record: kind + "\n" + rows joined by "\n". */
    private static void answer(HttpExchange ex, String kind, List<String> rows) throws IOException {
        text(ex, 200, kind + "\n" + String.join("\n", rows));
    }

    private static void text(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
