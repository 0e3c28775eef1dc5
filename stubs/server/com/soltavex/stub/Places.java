// Stand-in for the app's tracking server (a test double, not the real service): the reference data of
// its geo services (addresses, businesses, incidents, weather) loaded from stubs/server/data, and the
// searches over it. Every answer is computed from this data and the request, never canned.
package com.soltavex.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Immutable geo reference data and the geo answers (rows without the KIND line). */
final class Places {
    record Address(String street, String city, String state, String country, double lat, double lng) {
        String text() { return street + ", " + city + ", " + state + ", " + country; }
        String row() { return Store.row(text(), lat, lng, street, city, state, country); }
    }
    record Business(String name, String category, String phone, double lat, double lng,
                    String street, String city, String state, String country) {
        String row() { return Store.row(name, phone, lat, lng, street, city, state, country, category); }
    }
    record Day(double maxF, double minF, String condition, String img) {}
    record Weather(String place, double lat, double lng, double tempF, String condition, String img,
                   String wind, String hum, List<Day> days) {}

    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    final List<Address> addresses = new ArrayList<>();
    final List<Business> businesses = new ArrayList<>();
    final List<Business> incidents = new ArrayList<>();
    final List<Weather> weather = new ArrayList<>();

    Places(Path dir) throws IOException {
        for (String[] f : read(dir.resolve("addresses.txt")))
            addresses.add(new Address(f[0], f[1], f[2], f[3], num(f[4]), num(f[5])));
        for (String[] f : read(dir.resolve("businesses.txt")))
            businesses.add(new Business(f[0], f[1], f[2], num(f[3]), num(f[4]), f[5], f[6], f[7], f[8]));
        for (String[] f : read(dir.resolve("incidents.txt")))
            incidents.add(new Business(f[0], f[1], "", num(f[2]), num(f[3]), f[4], f[5], f[6], f[7]));
        Map<String, List<Day>> days = new LinkedHashMap<>();
        for (String[] f : read(dir.resolve("forecast.txt")))
            days.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new Day(num(f[1]), num(f[2]), f[3], f[4]));
        for (String[] f : read(dir.resolve("weather.txt")))
            weather.add(new Weather(f[0], num(f[1]), num(f[2]), num(f[3]), f[4], f[5], f[6], f[7],
                    days.getOrDefault(f[0], List.of())));
    }

    /** Reads a pipe-separated data file: one record a line, '#' lines and blank lines skipped. */
    static List<String[]> read(Path file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            out.add(f);
        }
        return out;
    }

    static double num(String s) { return Double.parseDouble(s.trim()); }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The address nearest to the point (null only when there are no addresses). */
    Address nearest(double lat, double lng) {
        return addresses.stream().min(Comparator.comparingDouble(a -> miles(lat, lng, a.lat, a.lng))).orElse(null);
    }

    /** Addresses whose text contains every word of q (case-insensitive), fewest extra words first. */
    List<Address> search(String q) {
        List<String> words = words(q, "[\\s,]+");
        List<Address> hits = new ArrayList<>();
        if (words.isEmpty()) return hits;
        for (Address a : addresses) {
            String text = a.text().toLowerCase(Locale.ROOT);
            if (words.stream().allMatch(text::contains)) hits.add(a);
        }
        hits.sort(Comparator.comparingInt(a -> extraWords(a, words))); // stable: file order on ties
        return hits;
    }

    private static int extraWords(Address a, List<String> query) {
        int extra = 0;
        for (String w : words(a.text(), "[^\\p{L}\\p{N}]+"))
            if (query.stream().noneMatch(w::contains)) extra++;
        return extra;
    }

    private static List<String> words(String s, String sep) {
        List<String> out = new ArrayList<>();
        for (String w : (s == null ? "" : s).toLowerCase(Locale.ROOT).split(sep)) if (!w.isEmpty()) out.add(w);
        return out;
    }

    /** Businesses whose name or category contains what ('+' counts as space), nearest to near first, max 10. */
    List<Business> business(String what, String near) {
        List<Business> hits = matching(what);
        double[] p = point(near);
        if (p != null) hits.sort(Comparator.comparingDouble(b -> miles(p[0], p[1], b.lat, b.lng)));
        return hits.size() > 10 ? new ArrayList<>(hits.subList(0, 10)) : hits;
    }

    /** Businesses whose name or category contains text ('+' counts as space), in file order. */
    List<Business> matching(String text) {
        String what = (text == null ? "" : text).replace('+', ' ').trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        List<Business> hits = new ArrayList<>();
        for (Business b : businesses)
            if (b.name.toLowerCase(Locale.ROOT).contains(what) || b.category.toLowerCase(Locale.ROOT).contains(what)) hits.add(b);
        return hits;
    }

    /** "lat,lng" or an address text (first search match) as {lat, lng}; null when it resolves to nothing. */
    double[] point(String near) {
        if (near == null || near.isBlank()) return null;
        Matcher m = LAT_LNG.matcher(near);
        if (m.matches()) return new double[] {num(m.group(1)), num(m.group(2))};
        List<Address> hits = search(near);
        return hits.isEmpty() ? null : new double[] {hits.get(0).lat, hits.get(0).lng};
    }

    /** Incidents within radius miles of the point, nearest first. */
    List<Business> incidents(double lat, double lng, double radius) {
        List<Business> hits = new ArrayList<>();
        for (Business b : incidents) if (miles(lat, lng, b.lat, b.lng) <= radius) hits.add(b);
        hits.sort(Comparator.comparingDouble(b -> miles(lat, lng, b.lat, b.lng)));
        return hits;
    }

    /** WEATHER rows for the place nearest the point: "Now" then up to days day rows (unit "1" = Celsius). */
    List<String> weather(double lat, double lng, int days, String unit) {
        List<String> rows = new ArrayList<>();
        Weather w = weather.stream().min(Comparator.comparingDouble(x -> miles(lat, lng, x.lat, x.lng))).orElse(null);
        if (w == null) return rows;
        String u = "1".equals(unit) ? "1" : "0";
        rows.add(Store.row("Now", w.condition, temp(w.tempF, u), "", u, w.img, w.wind, w.hum));
        LocalDate today = LocalDate.now();
        for (int i = 0; i < Math.min(Math.max(days, 0), w.days.size()); i++) {
            Day d = w.days.get(i);
            String name = today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
            rows.add(Store.row(name, d.condition, temp(d.maxF, u), temp(d.minF, u), u, d.img, "", ""));
        }
        return rows;
    }

    /** Temperature text: whole degrees F, or C = (F-32)*5/9 rounded when unit is "1". */
    static String temp(double f, String unit) {
        return Long.toString(Math.round("1".equals(unit) ? (f - 32) * 5 / 9 : f));
    }
}
