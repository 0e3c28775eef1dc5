// Stand-in for the app's tracking server (a test double, not the real service): its in-memory store of
// accounts, devices, GPS reports, zones, logs, status updates, friends and images, seeded from
// stubs/server/data. Every answer row is computed from this store and the request, never canned.
package com.soltavex.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The one store of the stand-in server; it survives server restarts within the JVM. All methods are synchronized. */
public final class Store {
    public record Device(String account, String id, String name, int frequency, int distance) {}
    public record Report(String deviceId, double lat, double lng, double alt, double speed, double bearing,
                         double accuracy, Date time) {}
    public record Zone(String deviceId, String name, String address, String type, double lat, double lng, double radius) {}
    public record LogEntry(String tag, String msg) {}
    public record Invitation(String from, String to, String msg, String date) {}

    /** A friendship of phones a and b: each one's status towards the other (1 share, 2 hide) and its date. */
    private static final class Link {
        final String a, b, date;
        int statusA = 1, statusB = 1;
        Link(String a, String b, String date) { this.a = a; this.b = b; this.date = date; }
        String other(String p) { return p.equals(a) ? b : a; }
        int statusOf(String p) { return p.equals(a) ? statusA : statusB; }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static Store instance;

    private final Map<String, Map<String, Device>> accounts = new LinkedHashMap<>();
    private final Map<String, List<Report>> reports = new HashMap<>();
    private final Map<String, List<Zone>> zones = new HashMap<>();
    private final List<LogEntry> logs = new ArrayList<>();
    private final Map<String, List<String>> statusUpdates = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> imageTypes = new HashMap<>();
    private Places places;

    private Store() { reset(); }

    /** The one store (seeded on first use). */
    public static synchronized Store get() {
        if (instance == null) instance = new Store();
        return instance;
    }

    /** Data folder: stubs/server/data under the working directory, else the system property stub.data. */
    static Path dataDir() {
        Path p = Path.of("stubs", "server", "data");
        if (Files.isDirectory(p) || System.getProperty("stub.data") == null) return p;
        return Path.of(System.getProperty("stub.data"));
    }

    /** Drops everything and reloads the seed data files. */
    public synchronized void reset() {
        accounts.clear(); reports.clear(); zones.clear(); logs.clear(); statusUpdates.clear();
        links.clear(); invitations.clear(); images.clear(); imageTypes.clear();
        Path dir = dataDir();
        try {
            places = new Places(dir);
            for (String[] f : Places.read(dir.resolve("accounts.txt"))) {
                addAccount(f[0]);
                if (f.length > 1 && !f[1].isEmpty())
                    addDevice(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            }
            for (String[] f : Places.read(dir.resolve("reports.txt")))
                addReport(f[0], Places.num(f[1]), Places.num(f[2]), Places.num(f[3]), Places.num(f[4]),
                        Places.num(f[5]), Places.num(f[6]), f[7]);
            for (String[] f : Places.read(dir.resolve("zones.txt")))
                addZone(f[0], f[1], f[2], f[3], Places.num(f[4]), Places.num(f[5]), Places.num(f[6]));
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server data not found in " + dir.toAbsolutePath(), e);
        }
    }

    synchronized Places places() { return places; }

    // ---- accounts and devices

    /** Adds an account (a 12-digit id); no-op if it exists. */
    public synchronized void addAccount(String id) {
        if (id == null || !id.matches("\\d{12}")) throw new IllegalArgumentException("account must be 12 digits: " + id);
        accounts.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    /** True when the account exists. */
    public synchronized boolean hasAccount(String id) { return id != null && accounts.containsKey(id); }

    /** Adds (or replaces) device id (a phone number) of an existing account with name, frequency secs, distance m. */
    public synchronized void addDevice(String account, String id, String name, int frequency, int distance) {
        Map<String, Device> devs = accounts.get(account);
        if (devs == null) throw new IllegalArgumentException("unknown account " + account);
        devs.put(id, new Device(account, id, name, frequency, distance));
    }

    /** The devices of an account, in order of addition (empty for an unknown account). */
    public synchronized List<Device> devices(String account) {
        return new ArrayList<>(accounts.getOrDefault(account, Map.of()).values());
    }

    /** The device with this id (first account holding it), or null. */
    public synchronized Device device(String id) {
        for (Map<String, Device> devs : accounts.values()) if (devs.containsKey(id)) return devs.get(id);
        return null;
    }

    /** validate: true when the account exists; the phone then becomes its device named name (60 s, 100 m) if not yet. */
    public synchronized boolean validate(String account, String phone, String name) {
        if (!hasAccount(account) || phone == null || phone.isEmpty()) return false;
        if (!accounts.get(account).containsKey(phone))
            addDevice(account, phone, name == null || name.isBlank() ? phone : name, 60, 100);
        return true;
    }

    // ---- reports

    /** Adds a GPS report (speed m/s, bearing degrees, accuracy m). */
    public synchronized void addReport(String deviceId, double lat, double lng, double alt, double speed,
                                       double bearing, double accuracy, Date time) {
        reports.computeIfAbsent(deviceId, k -> new ArrayList<>())
                .add(new Report(deviceId, lat, lng, alt, speed, bearing, accuracy, new Date(time.getTime())));
    }

    /** Adds a GPS report with time "yyyy-MM-dd HH:mm:ss" (JVM default time zone). */
    public synchronized void addReport(String deviceId, double lat, double lng, double alt, double speed,
                                       double bearing, double accuracy, String time) {
        addReport(deviceId, lat, lng, alt, speed, bearing, accuracy, parseTime(time));
    }

    /** The reports of a device, oldest first. */
    public synchronized List<Report> reports(String deviceId) {
        List<Report> out = new ArrayList<>(reports.getOrDefault(deviceId, List.of()));
        out.sort(Comparator.comparing(Report::time));
        return out;
    }

    static Date parseTime(String s) {
        return Date.from(LocalDateTime.parse(s.trim(), TIME).atZone(ZoneId.systemDefault()).toInstant());
    }

    static String formatTime(Date d) {
        return LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault()).format(TIME);
    }

    /** 1 when the device's newest report is less than one hour old, else 0. */
    public synchronized int status(String deviceId) {
        List<Report> r = reports(deviceId);
        return !r.isEmpty() && System.currentTimeMillis() - r.get(r.size() - 1).time().getTime() < 3_600_000L ? 1 : 0;
    }

    /** A DEVICE row for report r, with the given id field (the device id, or a time for history rows). */
    private String deviceRow(String id, Report r) {
        Device d = device(r.deviceId());
        Places.Address a = places.nearest(r.lat(), r.lng());
        return row(id, d == null ? r.deviceId() : d.name(), status(r.deviceId()), r.lat(), r.lng(), r.alt(),
                r.speed(), r.bearing(), r.accuracy(), d == null ? 60 : d.frequency(), d == null ? 100 : d.distance(),
                formatTime(r.time()), a == null ? "" : a.street(), a == null ? "" : a.city(),
                a == null ? "" : a.state(), a == null ? "" : a.country());
    }

    /** cmd=devices: a DEVICE row (newest report) per device of the account that has reports. */
    public synchronized List<String> deviceRows(String account) {
        List<String> rows = new ArrayList<>();
        for (Device d : devices(account)) {
            List<Report> r = reports(d.id());
            if (!r.isEmpty()) rows.add(deviceRow(d.id(), r.get(r.size() - 1)));
        }
        return rows;
    }

    /** cmd=track: the DEVICE row of the device's newest report, id = "HH:mm:ss" as in history rows (empty list if it has none). */
    public synchronized List<String> trackRows(String deviceId) {
        List<Report> r = reports(deviceId);
        if (r.isEmpty()) return new ArrayList<>();
        Report last = r.get(r.size() - 1);
        return new ArrayList<>(List.of(deviceRow(formatTime(last.time()).substring(11), last)));
    }

    /** cmd=history: DEVICE rows of the device's reports on date yyyy-MM-dd, oldest first, id = "HH:mm:ss". */
    public synchronized List<String> historyRows(String deviceId, String date) {
        List<String> rows = new ArrayList<>();
        for (Report r : reports(deviceId)) {
            String t = formatTime(r.time());
            if (t.startsWith(date + " ")) rows.add(deviceRow(t.substring(11), r));
        }
        return rows;
    }

    // ---- zones

    /** Adds a zone to a device (type "G" or another letter such as "R"). */
    public synchronized void addZone(String deviceId, String name, String address, String type,
                                     double lat, double lng, double radius) {
        zones.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(new Zone(deviceId, name, address, type, lat, lng, radius));
    }

    /** The zones of a device, in order of addition. */
    public synchronized List<Zone> zones(String deviceId) { return new ArrayList<>(zones.getOrDefault(deviceId, List.of())); }

    /** cmd=zones: ZONE rows of the device. */
    public synchronized List<String> zoneRows(String deviceId) {
        List<String> rows = new ArrayList<>();
        for (Zone z : zones(deviceId)) rows.add(row(z.name(), z.address(), z.type(), z.lat(), z.lng(), z.radius()));
        return rows;
    }

    // ---- logs and status updates

    /** Stores an error-log entry. */
    public synchronized void addLog(String tag, String msg) { logs.add(new LogEntry(tag, msg)); }

    /** The error-log entries, oldest first. */
    public synchronized List<LogEntry> logs() { return new ArrayList<>(logs); }

    /** Stores a status update of a phone. */
    public synchronized void addStatus(String phone, String msg) {
        statusUpdates.computeIfAbsent(phone, k -> new ArrayList<>()).add(msg);
    }

    /** The status updates of a phone, oldest first. */
    public synchronized List<String> statusUpdates(String phone) { return new ArrayList<>(statusUpdates.getOrDefault(phone, List.of())); }

    // ---- friends

    private Link link(String p, String q) {
        for (Link l : links) if ((l.a.equals(p) && l.b.equals(q)) || (l.a.equals(q) && l.b.equals(p))) return l;
        return null;
    }

    /** from invites to (msg kept); replaces an earlier invitation from→to; no-op if they are friends already. */
    public synchronized void invite(String from, String to, String msg) {
        if (from.equals(to) || link(from, to) != null) return;
        invitations.removeIf(i -> i.from().equals(from) && i.to().equals(to));
        invitations.add(new Invitation(from, to, msg == null ? "" : msg, LocalDate.now().toString()));
    }

    /** phone accepts inviter's invitation: both become friends, each sharing (1); false if there was none. */
    public synchronized boolean accept(String phone, String inviter) {
        if (link(phone, inviter) != null) return true;
        if (!invitations.removeIf(i -> i.from().equals(inviter) && i.to().equals(phone))) return false;
        invitations.removeIf(i -> i.from().equals(phone) && i.to().equals(inviter));
        links.add(new Link(inviter, phone, LocalDate.now().toString()));
        return true;
    }

    /** Drops the friendship and any invitation between p and q. */
    public synchronized void removeFriend(String p, String q) {
        links.remove(link(p, q));
        invitations.removeIf(i -> (i.from().equals(p) && i.to().equals(q)) || (i.from().equals(q) && i.to().equals(p)));
    }

    /** Sets phone's status towards its friend (1 share, 2 hide); false if they are not friends or status is not 1/2. */
    public synchronized boolean setFriendStatus(String phone, String friend, int status) {
        Link l = link(phone, friend);
        if (l == null || (status != 1 && status != 2)) return false;
        if (phone.equals(l.a)) l.statusA = status; else l.statusB = status;
        return true;
    }

    /** phone's status towards friend (1 share, 2 hide), or null if they are not friends. */
    public synchronized Integer friendStatus(String phone, String friend) {
        Link l = link(phone, friend);
        return l == null ? null : l.statusOf(phone);
    }

    /** The pending invitations, oldest first. */
    public synchronized List<Invitation> invitations() { return new ArrayList<>(invitations); }

    /** cmd=list: FRIEND rows of phone: its friends (pending 0), then invitations waiting for it (pending 1, myStatus 0). */
    public synchronized List<String> friendRows(String phone) {
        List<String> rows = new ArrayList<>();
        for (Link l : links) {
            if (!l.a.equals(phone) && !l.b.equals(phone)) continue;
            String f = l.other(phone);
            rows.add(row(f, nameOf(f), l.date, l.statusOf(phone), 0));
        }
        for (Invitation i : invitations)
            if (i.to().equals(phone)) rows.add(row(i.from(), nameOf(i.from()), i.date(), 0, 1));
        return rows;
    }

    private String nameOf(String phone) {
        Device d = device(phone);
        return d == null ? phone : d.name();
    }

    // ---- images

    /** Stores the image bytes of a device (contentType may be null). */
    public synchronized void putImage(String deviceId, byte[] bytes, String contentType) {
        images.put(deviceId, bytes.clone());
        imageTypes.put(deviceId, contentType);
    }

    /** The stored image bytes of a device, or null. */
    public synchronized byte[] image(String deviceId) {
        byte[] b = images.get(deviceId);
        return b == null ? null : b.clone();
    }

    /** The content type to serve a device's image with: the uploaded image/* type, else image/png. */
    public synchronized String imageType(String deviceId) {
        String t = imageTypes.get(deviceId);
        return t != null && t.toLowerCase().startsWith("image/") ? t : "image/png";
    }

    // ---- rows

    /** One '|'-separated row; '|' and line breaks inside fields become spaces, doubles print as Double.toString. */
    static String row(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append('|');
            sb.append(String.valueOf(fields[i] == null ? "" : fields[i]).replaceAll("[|\r\n]", " "));
        }
        return sb.toString();
    }
}
