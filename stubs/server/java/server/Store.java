/*
 * Part of the local stand-in server for the app maker's web API (not app code): the seed data
 * (stubs/server/seed/*.json) and all state of a run (users, tokens, reviews, photos, MyBook,
 * history, short links, beacons), plus the Business JSON and the search itself.
 */
package server;

import server.Json.A;
import server.Json.O;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final String[] DAY3 = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    boolean log = Boolean.getBoolean("server.log");
    final Path seedDir;
    final List<City> cities = new ArrayList<>();
    final Map<String, O> categories = new LinkedHashMap<>(); // lower-case name -> {name, code, l3}
    final Map<String, Biz> byYpid = new LinkedHashMap<>();
    final Map<String, Biz> byLid = new HashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Review> reviews = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    /** Video ad id by ypid (seed media.json). */
    final Map<String, String> videos = new HashMap<>();
    final Map<String, MyBook> mybooks = new HashMap<>(); // keyed as history
    final Map<String, List<Activity>> history = new HashMap<>(); // "u:<id>" or "v:<vrid>"
    final Map<String, String> shortLinks = new LinkedHashMap<>();
    final O theatres;
    final O panorama;
    /** Every beacon, pixel and call-tracking hit, as "METHOD path?query". */
    public final List<String> beacons = Collections.synchronizedList(new ArrayList<>());
    /** Every panorama texture and thumbnail path served. */
    final List<String> textures = new ArrayList<>();
    final List<O> listingImprovements = new ArrayList<>();
    final List<O> fuelReports = new ArrayList<>();
    final List<O> checkins = new ArrayList<>();
    final O flags;
    private final AtomicLong ids = new AtomicLong(20000);
    private long lastTs;

    Store() {
        seedDir = findSeed();
        for (Object c : (A) read("cities.json")) cities.add(new City((O) c));
        for (Object c : (A) read("categories.json")) categories.put(((O) c).s("name").toLowerCase(), (O) c);
        for (Object o : (A) read("businesses.json")) {
            Biz b = new Biz((O) o);
            byYpid.put(b.ypid, b);
            byLid.put(b.lid, b);
            for (Coupon c : b.coupons) coupons.put(c.id, c);
        }
        for (Object o : (A) read("users.json")) {
            O u = (O) o;
            User user = new User((int) u.d("id", 0), u.s("email"), u.s("password"));
            user.first = u.s("first_name");
            user.last = u.s("last_name");
            user.zip = u.s("zip_code", "");
            user.city = u.s("city", "");
            user.state = u.s("state", "");
            user.verified = u.b("verified");
            user.firstTimeLogin = false;
            user.created = parseTime("2020-01-15 10:00:00");
            users.put(user.id, user);
        }
        for (Object o : (A) read("reviews.json")) {
            O r = (O) o;
            Review rv = new Review(r.s("id"), byYpid.get(r.s("ypid")), (int) r.d("user_id", 0));
            rv.value = r.d("value", 0);
            rv.subject = r.s("subject", "");
            rv.body = r.s("body", "");
            rv.created = rv.updated = parseTime(r.s("created_at"));
            reviews.put(rv.id, rv);
        }
        O media = (O) read("media.json");
        for (Object o : media.a("photos")) {
            O m = (O) o;
            try {
                Photo p = new Photo(m.s("id"), (int) m.d("user_id", 0), Auth.picture("photos/" + m.s("id"), 640, 480), 640, 480);
                p.ypid = m.s("ypid");
                p.caption = m.s("caption", "");
                p.created = p.updated = parseTime(m.s("created_at"));
                p.reviewId = m.s("review_id");
                if (p.reviewId != null) reviews.get(p.reviewId).imageIds.add(p.id);
                photos.put(p.id, p);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Object o : media.a("videos")) videos.put(((O) o).s("ypid"), ((O) o).s("id"));
        theatres = (O) read("theatres.json");
        panorama = (O) read("panorama.json");
        flags = new O();
    }

    private static Path findSeed() {
        String prop = System.getProperty("server.seed");
        if (prop != null) return Paths.get(prop);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory must do
        }
        for (Path start : starts) {
            for (Path p = start; p != null; p = p.getParent()) {
                Path s = p.resolve("stubs/server/seed");
                if (Files.isDirectory(s)) return s;
            }
        }
        throw new IllegalStateException("seed directory stubs/server/seed not found (set -Dserver.seed=DIR)");
    }

    private Object read(String name) {
        try {
            return Json.parse(new String(Files.readAllBytes(seedDir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ------------------------------------------------------------------ model

    static final class City {
        final String name, state;
        final double lat, lon;
        final List<String> zips;

        City(O o) {
            name = o.s("city");
            state = o.s("state");
            lat = o.d("lat", 0);
            lon = o.d("lon", 0);
            zips = o.strs("zips");
        }

        String full() {
            return name + ", " + state;
        }
    }

    final class Biz {
        final O seed;
        final String ypid, lid, name, address, city, state, zip, phone;
        final double lat, lon;
        final List<String> cats;
        final String[] hours = new String[7]; // "HH:mm-HH:mm" per day from Monday, null = closed
        final boolean open24;
        final List<Coupon> coupons = new ArrayList<>();
        /** fuel grade (regular, mid_grade, premium, diesel) -> {price, time, source} */
        final Map<String, Object[]> fuel = new LinkedHashMap<>();

        Biz(O o) {
            seed = o;
            ypid = o.s("ypid");
            lid = o.s("lid");
            name = o.s("name");
            address = o.s("address");
            city = o.s("city");
            state = o.s("state");
            zip = o.s("zip");
            phone = o.s("phone");
            lat = o.d("lat", 0);
            lon = o.d("lon", 0);
            cats = o.strs("cats");
            Object h = o.get("hours");
            open24 = "24h".equals(h);
            if (open24) {
                java.util.Arrays.fill(hours, "00:00-24:00");
            } else if (h instanceof O) {
                for (Map.Entry<String, Object> e : ((O) h).entrySet()) {
                    String[] range = e.getKey().split("-");
                    int from = dayIndex(range[0]), to = dayIndex(range[range.length - 1]);
                    for (int d = from; ; d = (d + 1) % 7) {
                        hours[d] = String.valueOf(e.getValue());
                        if (d == to) break;
                    }
                }
            }
            for (Object c : o.a("coupons")) coupons.add(new Coupon((O) c, this));
            O f = o.o("fuel");
            if (f != null) {
                long seeded = System.currentTimeMillis() - 2 * 3600_000L;
                for (String grade : f.keySet()) fuel.put(grade, new Object[]{f.d(grade, 0), seeded, "OPIS"});
            }
        }

        String heading() {
            return cats.isEmpty() ? "" : cats.get(0);
        }

        String headingCode() {
            O c = categories.get(heading().toLowerCase());
            return c == null ? "" : c.s("code");
        }

        boolean restaurant() {
            for (String c : cats) {
                O cat = categories.get(c.toLowerCase());
                if (cat != null && "RESTAURANT".equals(cat.s("l3"))) return true;
            }
            return false;
        }

        List<Review> reviews() {
            List<Review> out = new ArrayList<>();
            for (Review r : Store.this.reviews.values()) if (r.biz == this) out.add(r);
            out.sort(Comparator.comparingLong((Review r) -> r.created).reversed());
            return out;
        }

        double rating() {
            List<Review> rs = reviews();
            if (rs.isEmpty()) return 0;
            double sum = 0;
            for (Review r : rs) sum += r.value;
            return Math.round(sum / rs.size() * 2) / 2.0;
        }

        List<Photo> photos() {
            List<Photo> out = new ArrayList<>();
            for (Photo p : Store.this.photos.values()) if (!p.deleted && ypid.equals(p.ypid)) out.add(p);
            return out;
        }

        boolean openAt(LocalDateTime t) {
            if (open24) return true;
            String h = hours[t.getDayOfWeek().getValue() - 1];
            if (h == null) return false;
            String[] r = h.split("-");
            String now = String.format("%02d:%02d", t.getHour(), t.getMinute());
            return now.compareTo(r[0]) >= 0 && now.compareTo(r[1]) < 0;
        }

        List<String> features() {
            return seed.strs("features");
        }

        /** Action buttons: the seed's (reservations, order_online) and movie times for theatres. */
        List<String> actions() {
            List<String> out = new ArrayList<>();
            if (seed.o("actions") != null) out.addAll(seed.o("actions").keySet());
            if (seed.s("theatre") != null) {
                out.add("movie_times");
                out.add("movie_ticketing");
            }
            return out;
        }
    }

    static int dayIndex(String d) {
        String s = d.trim().toLowerCase();
        for (int i = 0; i < 7; i++) if (DAYS[i].startsWith(s.substring(0, Math.min(3, s.length())))) return i;
        throw new IllegalArgumentException("day " + d);
    }

    static final class Coupon {
        final String id, title, desc, expires, code;
        final O seed;
        final Biz biz;

        Coupon(O o, Biz biz) {
            seed = o;
            id = o.s("id");
            title = o.s("title");
            desc = o.s("desc", "");
            expires = o.s("expires", "2030-12-31");
            code = o.s("code", "");
            this.biz = biz;
        }
    }

    static final class User {
        final int id;
        String email, password, first = "", last = "", display, zip = "", street = "", city = "", state = "", phone = "";
        String avatarUrl = "", provider;
        boolean verified, firstTimeLogin = true, emailOptIn;
        long created = System.currentTimeMillis();
        final Map<String, Boolean> attributes = new LinkedHashMap<>();
        final Map<String, Boolean> subscriptions = new LinkedHashMap<>();
        final List<String> mails = new ArrayList<>();

        User(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            attributes.put("pta_member", false);
            attributes.put("teacher", false);
            subscriptions.put("newsletters", true);
            subscriptions.put("feedback", true);
            subscriptions.put("activity_updates", true);
        }

        String displayName() {
            if (display != null) return display;
            if (first == null || first.isEmpty()) return null;
            return first + (last == null || last.isEmpty() ? "" : " " + last.charAt(0) + ".");
        }
    }

    static final class Review {
        final String id;
        final Biz biz;
        final int userId;
        double value;
        String subject = "", body = "", source = "YPMOBILE";
        long created, updated;
        final Map<String, Integer> attributes = new LinkedHashMap<>();
        final List<String> imageIds = new ArrayList<>();
        final Map<Integer, Integer> votes = new HashMap<>();

        Review(String id, Biz biz, int userId) {
            this.id = id;
            this.biz = biz;
            this.userId = userId;
            created = updated = System.currentTimeMillis();
        }

        int thumbsUp() {
            int n = 0;
            for (int v : votes.values()) if (v > 0) n++;
            return n;
        }
    }

    static final class Photo {
        final String id;
        final int userId;
        final byte[] data;
        final int width, height;
        String caption = "", ypid, reviewId;
        long created = System.currentTimeMillis(), updated = created;
        boolean deleted;
        int flags;

        Photo(String id, int userId, byte[] data, int width, int height) {
            this.id = id;
            this.userId = userId;
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    static final class Collection {
        String code, name, description = "", icon = "", scope = "PRIVATE", type = "USER_DEFINED";
        long created = System.currentTimeMillis(), updated = created;
        final LinkedHashSet<String> ypids = new LinkedHashSet<>();
        int views;
    }

    static final class Note {
        String noteid, ypid, text, uvrid;
        long ts;
    }

    static final class MyBook {
        final LinkedHashMap<String, Long> businesses = new LinkedHashMap<>(); // ypid -> added
        final LinkedHashMap<String, Collection> collections = new LinkedHashMap<>();
        final LinkedHashMap<String, Long> coupons = new LinkedHashMap<>(); // coupon id -> added
        final List<Note> notes = new ArrayList<>();
        final List<String> shortcuts = new ArrayList<>();
        final Map<String, Long> lastActivity = new HashMap<>(); // ypid -> last touch
    }

    static final class Activity {
        long ts;
        String type, label, ypid;
    }

    MyBook mybook(User u) {
        return mybook(u, null);
    }

    /** A user's MyBook, or else a signed-out visitor's (by vrid). */
    MyBook mybook(User u, String vrid) {
        return mybooks.computeIfAbsent(historyKey(u, vrid), k -> new MyBook());
    }

    // ------------------------------------------------------------------ users and tokens

    User user(String token) {
        if (token == null) return null;
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User requireUser(String token) {
        User u = user(token);
        if (u == null) throw LocalServer.HttpError.unauthorized();
        return u;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    User addUser(String email, String password) {
        int id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(100) + 1;
        User u = new User(id, email, password);
        users.put(id, u);
        return u;
    }

    Biz biz(String id) {
        if (id == null) return null;
        Biz b = byYpid.get(id);
        return b != null ? b : byLid.get(id);
    }

    Biz requireBiz(String id) {
        Biz b = biz(id);
        if (b == null) throw LocalServer.HttpError.notFound("no business " + id);
        return b;
    }

    // ------------------------------------------------------------------ time

    static long parseTime(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    static String fmt(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    /** "yyyy-MM-dd HH:mm:ss +0000" (images, users). */
    static String imageTime(long t) {
        return fmt("yyyy-MM-dd HH:mm:ss Z", t);
    }

    /** "yyyy-MM-dd'T'HH:mm:ss+0000" (reviews). */
    static String reviewTime(long t) {
        return fmt("yyyy-MM-dd'T'HH:mm:ssZ", t);
    }

    // ------------------------------------------------------------------ geography

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String norm(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim();
    }

    /** Where a search looks: a city, a zip or a point with a radius. */
    static final class Place {
        City city;
        String zip;
        double lat = Double.NaN, lon = Double.NaN, radius = 25;

        boolean hasPoint() {
            return !Double.isNaN(lat);
        }

        boolean contains(Biz b) {
            if (zip != null) return zip.equals(b.zip);
            if (city != null) return city.name.equalsIgnoreCase(b.city) && city.state.equalsIgnoreCase(b.state);
            return hasPoint() && miles(lat, lon, b.lat, b.lon) <= radius;
        }
    }

    City cityOf(String text) {
        String n = " " + norm(text) + " ";
        City best = null;
        for (City c : cities) {
            if (n.contains(" " + norm(c.name) + " ") && (best == null || c.name.length() > best.name.length())) best = c;
        }
        return best;
    }

    City cityOfZip(String zip) {
        for (City c : cities) if (c.zips.contains(zip)) return c;
        return null;
    }

    City nearestCity(double lat, double lon) {
        City best = null;
        for (City c : cities) {
            if (best == null || miles(lat, lon, c.lat, c.lon) < miles(lat, lon, best.lat, best.lon)) best = c;
        }
        return best;
    }

    /** The place of a request: lat/lon first, else g (city, "city st", zip); null when unknown. */
    Place place(LocalServer.Req r) {
        Place p = new Place();
        if (r.has("lat") && r.has("lon") && !Double.isNaN(r.d("lat", Double.NaN))) {
            p.lat = r.d("lat", 0);
            p.lon = r.d("lon", 0);
            return p;
        }
        String g = r.p("g");
        if (g == null || g.isBlank()) return null;
        // a city named in g wins ("Los Angeles, CA 90012" is the city); a zip alone is the zip
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b(\\d{5})\\b").matcher(g);
        p.city = cityOf(g);
        if (p.city == null && m.find()) {
            p.zip = m.group(1);
            p.city = cityOfZip(p.zip);
        }
        if (p.city == null && p.zip == null) return null;
        if (p.city != null) {
            p.lat = p.city.lat;
            p.lon = p.city.lon;
        }
        return p;
    }

    // ------------------------------------------------------------------ matching

    private static final Map<String, String> SYNONYMS = Map.of(
            "food", "restaurants", "cinema", "movie", "cinemas", "movie", "gas", "gas stations",
            "dentist", "dentists", "coffee", "coffee", "motel", "hotels", "mechanic", "auto repair");
    private static final Set<String> STOP = Set.of("and", "the", "near", "me", "in", "of", "browse", "x", "all", "a");

    static String stem(String w) {
        if (w.endsWith("ies")) return w.substring(0, w.length() - 3) + "y";
        if (w.matches(".*(s|x|z|ch|sh)es") && w.length() > 4) return w.substring(0, w.length() - 2);
        if (w.endsWith("s") && w.length() > 3) return w.substring(0, w.length() - 1);
        return w;
    }

    static List<String> tokens(String term) {
        List<String> out = new ArrayList<>();
        for (String t : norm(term).split(" ")) if (!t.isEmpty() && !STOP.contains(t)) out.add(t);
        return out;
    }

    static boolean wordMatch(String token, String text) {
        String st = stem(token);
        for (String w : norm(text).split(" ")) {
            if (w.isEmpty()) continue;
            if (w.startsWith(token) || stem(w).equals(st) || (token.length() > 3 && w.startsWith(st))) return true;
            if (w.length() >= 4 && token.startsWith(w) && token.length() - w.length() <= 2) return true; // movies ~ movie
        }
        return false;
    }

    /** Relevance score of a term against a business (0 = no match); every token must match. */
    int score(Biz b, String term, boolean categoryOnly, boolean menu) {
        List<String> toks = tokens(term);
        if (toks.isEmpty()) return 1;
        String lname = norm(b.name);
        if (!categoryOnly && !menu && lname.equals(norm(term))) return 100;
        int score = 0;
        for (String t : toks) {
            int s = 0;
            if (menu) {
                for (String item : menuItems(b)) if (wordMatch(t, item)) s = 3;
            } else {
                if (!categoryOnly && wordMatch(t, b.name)) s = 5;
                for (String c : b.cats) if (wordMatch(t, c)) s = Math.max(s, c.equals(b.heading()) ? 4 : 3);
                if (!categoryOnly && s == 0 && b.seed.s("chain") != null && wordMatch(t, b.seed.s("chain"))) s = 2;
                String syn = SYNONYMS.get(t);
                if (s == 0 && syn != null) for (String c : b.cats) if (norm(c).contains(syn)) s = 2;
            }
            if (s == 0) return 0;
            score += s;
        }
        return score;
    }

    List<String> menuItems(Biz b) {
        List<String> out = new ArrayList<>();
        O menu = b.seed.o("menu");
        if (menu == null) return out;
        for (String section : menu.keySet()) {
            for (Object item : (A) menu.get(section)) out.add(String.valueOf(((A) item).get(0)));
        }
        return out;
    }

    // ------------------------------------------------------------------ JSON of the model

    /** Context of a Business rendering: who asks, from where, in which request. */
    static final class Ctx {
        User user;
        String vrid;
        double lat = Double.NaN, lon = Double.NaN;
        String requestId = UUID.randomUUID().toString();
        String base;
        boolean full;
        String searchTerm;
        boolean menuSearch;
    }

    O business(Biz b, Ctx c) {
        O j = new O();
        O seed = b.seed;
        double rating = b.rating();
        List<Review> rs = b.reviews();
        j.p("id", b.ypid).p("ypid", b.ypid).p("listing_id", b.lid).p("name", b.name)
                .p("address", b.address).p("city", b.city).p("state", b.state).p("zip", b.zip)
                .p("phone", b.phone).p("latitude", b.lat).p("longitude", b.lon).p("mappable", true)
                .p("heading_text", b.heading()).p("heading_code", b.headingCode())
                .p("primary_collection", b.heading());
        A heads = new A();
        for (String cat : b.cats) {
            O co = categories.get(cat.toLowerCase());
            if (co != null) heads.add(co.s("code"));
        }
        j.p("headings", heads).p("display_categories", new A(b.cats)).p("categories", new A(b.cats));
        j.p("average_rating", rating).p("rating_count", rs.size()).p("rateable", "1");
        boolean paid = seed.b("paid");
        j.p("is_paid", paid).p("listing_type", paid ? "advertiser" : "free").p("tier", paid ? 1 : 5);
        j.p("omit_address", "false").p("omit_phone", false).p("itl_block", false);
        if (seed.s("chain") != null) j.p("chain_id", seed.s("chain"));
        if (seed.s("tour") != null) j.p("tour_id", seed.s("tour"));
        if (videos.containsKey(b.ypid)) j.p("video_ad", Json.o("video_id", videos.get(b.ypid), "image_url", c.base + "/cdn/video/" + videos.get(b.ypid) + ".jpg"));
        if (seed.get("years") != null) j.p("seniority_years", seed.s("years"));
        if (!Double.isNaN(c.lat)) j.p("distance", Math.round(miles(c.lat, c.lon, b.lat, b.lon) * 100) / 100.0);
        LocalDateTime now = LocalDateTime.now();
        j.p("open_now", b.openAt(now)).p("open24_hours", b.open24);
        j.p("hours", hours(b, now));
        j.p("impression_data", Json.o("source", "LOCAL", "impression_id", c.requestId + "-" + b.ypid,
                "listing_id", b.lid, "request_id", c.requestId, "srid", c.requestId, "ypid", b.ypid,
                "heading_code", b.headingCode()));
        if (!b.coupons.isEmpty()) {
            j.p("coupon_flag", "Y");
            A cs = new A();
            for (Coupon cp : b.coupons) cs.add(coupon(cp, c, false));
            j.p("coupons", cs);
        } else {
            j.p("coupon_flag", "N");
        }
        j.p("features", features(b));
        j.p("description", description(b));
        List<Photo> ps = b.photos();
        A imgs = new A();
        for (Photo p : ps) imgs.add(photo(p, c, false));
        j.p("img_paths", imgs);
        if (seed.o("menu") != null) {
            j.p("has_menu_text", "true");
            j.p("menu_cat", "menu");
            if (c.full) j.p("menus", menu(b));
            if (c.menuSearch && c.searchTerm != null) {
                List<String> hits = new ArrayList<>();
                for (String item : menuItems(b)) {
                    for (String t : tokens(c.searchTerm)) if (wordMatch(t, item)) hits.add(item);
                }
                if (!hits.isEmpty()) j.p("search_snippet", Json.o("menu_text", A.of(String.join("|", hits))));
            }
        }
        if (b.restaurant()) {
            j.p("rating_attributes", A.of(Json.o("name", "Food", "id", "1"), Json.o("name", "Service", "id", "2"),
                    Json.o("name", "Atmosphere", "id", "3")));
        }
        if (c.full) {
            A ratings = new A();
            for (Review r : rs) {
                if (ratings.size() >= 5) break;
                ratings.add(review(r, c, false));
            }
            j.p("ratings", ratings);
            j.p("media", media(b, c, 0, 100));
            A also = new A();
            for (Biz o : byYpid.values()) {
                if (o != b && o.heading().equals(b.heading()) && also.size() < 3) also.add(o.ypid);
            }
            j.p("syn_also_clicked", also);
        }
        Review mine = null;
        if (c.user != null) {
            for (Review r : rs) if (r.userId == c.user.id) mine = r;
        }
        j.p("is_reviewed_by_current_user", mine != null);
        if (mine != null && c.full) j.p("current_user_review", review(mine, c, false));
        if (c.user != null || c.vrid != null) j.p("personalization", personalization(b, c));
        return j;
    }

    O hours(Biz b, LocalDateTime now) {
        int today = now.getDayOfWeek().getValue() - 1;
        A todayHours = new A();
        if (b.hours[today] != null) todayHours.add(A.of(DAY3[today], b.open24 ? "Open 24 Hours" : range12(b.hours[today])));
        A detail = new A();
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < 7) {
            int j = i;
            while (j + 1 < 7 && b.hours[j + 1] != null && b.hours[j + 1].equals(b.hours[i])) j++;
            if (b.hours[i] != null) {
                String days = i == j ? DAY3[i] : DAY3[i] + " - " + DAY3[j];
                String h = b.open24 ? "Open 24 Hours" : range12(b.hours[i]);
                detail.add(A.of(days, h));
                if (text.length() > 0) text.append(", ");
                text.append(days).append(' ').append(h);
            }
            i = j + 1;
        }
        return Json.o("today", Json.o("hours", todayHours),
                "details", A.of(Json.o("label", "Regular Hours", "text", text.toString(), "hours", detail)));
    }

    static String time12(String hhmm) {
        String[] p = hhmm.split(":");
        int h = Integer.parseInt(p[0]) % 24;
        return (h % 12 == 0 ? 12 : h % 12) + ":" + p[1] + (h < 12 ? " am" : " pm");
    }

    static String range12(String range) {
        String[] r = range.split("-");
        return time12(r[0]) + " - " + time12(r[1]);
    }

    O features(Biz b) {
        O f = new O();
        O s = b.seed;
        f.p("features", new A(b.features()));
        if (b.restaurant()) f.p("cuisine", new A(b.cats.subList(0, Math.max(1, b.cats.size() - 1))));
        if (s.s("price_range") != null) f.p("restaurant_price_range", A.of(s.s("price_range")));
        if (s.s("bbb") != null) {
            f.p("bbb_grade", A.of(s.s("bbb"))).p("bbb_accreditation", A.of("Y"));
        }
        if (s.s("theatre") != null) f.p("tms_source_id", A.of(s.s("theatre")));
        if (b.heading().equals("Gas Stations")) {
            A services = new A();
            for (String x : b.features()) services.add(x);
            f.p("uber_service", services);
        }
        String[][] grades = {{"regular", "final_regular_fuel_price"}, {"mid_grade", "final_mid_fuel_price"},
                {"premium", "final_premium_fuel_price"}, {"diesel", "final_diesel_fuel_price"}};
        for (String[] g : grades) {
            Object[] v = b.fuel.get(g[0]);
            if (v == null) continue;
            f.p(g[1], A.of(String.format(Locale.US, "%.3f", (Double) v[0])));
            f.p(g[1] + "_time", A.of(fmt("yyyy-MM-dd HH:mm:ss z", (Long) v[1])));
            f.p(g[1] + "_source", A.of(v[2]));
            if (!"OPIS".equals(v[2])) f.p(g[0] + "_fuel_price", A.of(String.format(Locale.US, "%.3f", (Double) v[0])));
        }
        O actions = s.o("actions");
        if (actions != null || s.s("theatre") != null) {
            O a = new O();
            if (actions != null) {
                for (String k : actions.keySet()) a.p(k, A.of(Json.o("url", actions.s(k), "source_code", "LOCAL")));
            }
            if (s.s("theatre") != null) {
                a.p("movie_times", A.of(Json.o("url", "", "source_code", "LOCAL")));
                a.p("movie_ticketing", A.of(Json.o("source_code", "LOCAL")));
            }
            f.p("actions", a);
        }
        f.p("claimed", A.of(b.seed.b("paid") ? "true" : "false"));
        return f;
    }

    O description(Biz b) {
        O s = b.seed;
        O d = new O();
        if (s.s("info") != null) d.p("general_info", s.s("info"));
        if (s.s("slogan") != null) d.p("slogan", s.s("slogan"));
        if (s.s("payment") != null) d.p("payment_text", s.s("payment"));
        d.p("amenities", new A(b.features()));
        if (s.s("website") != null) d.p("additional_urls", A.of(Json.o("destination", s.s("website"))));
        O std = new O();
        StringBuilder op = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (b.hours[i] != null) {
                std.p(DAYS[i], b.hours[i]);
                if (op.length() > 0) op.append("; ");
                op.append(DAY3[i]).append(' ').append(b.open24 ? "24 Hours" : range12(b.hours[i]));
            }
        }
        d.p("op_hours", op.toString());
        d.p("hours_xltd", Json.o("default", Json.o("standard_hours", std)));
        return d;
    }

    O menu(Biz b) {
        O menu = b.seed.o("menu");
        A entries = new A();
        int n = 0;
        for (String section : menu.keySet()) {
            entries.add(Json.o("type", "section", "name", section, "title", section, "id", "s" + n, "desc", "", "orderNum", n));
            int k = 0;
            for (Object o : (A) menu.get(section)) {
                A item = (A) o;
                entries.add(Json.o("type", "item", "id", "i" + n + "_" + k, "title", item.get(0), "name", item.get(0),
                        "desc", item.size() > 2 ? item.get(2) : "", "orderNum", k, "spicy", 0,
                        "prices", A.of(Json.o("title", "", "desc", "", "price", String.valueOf(item.get(1)), "orderNum", 0)),
                        "allergens", new A(), "allergenFree", new A(), "restrictions", new A()));
                k++;
            }
            n++;
        }
        return Json.o("title", b.name + " Menu", "footnote", "", "desc", "", "name", b.name, "entries", entries);
    }

    O coupon(Coupon cp, Ctx c, boolean withBusiness) {
        O s = cp.seed;
        O attrs = Json.o("coupon_desc_header", cp.title, "coupon_desc_bullets", cp.desc,
                "coupon_full_image_path", c.base + "/cdn/coupons/" + cp.id + ".jpg");
        if (s.get("pct") != null) attrs.p("coupon_discount_percentage", s.s("pct"));
        if (s.get("price") != null) attrs.p("coupon_price_dollars", s.s("price"));
        O j = Json.o("id", cp.id, "coupon_source_code", "LOCAL", "coupon_url", c.base + "/web/coupons/" + cp.id,
                "coupon_title", cp.title, "coupon_description", cp.desc,
                "coupon_disclaimer", "One per customer. Not valid with other offers.",
                "coupon_expiration_date", cp.expires, "coupon_estimated_dollars", s.d("dollars", 0),
                "coupon_attributes", attrs, "coupon_attrs", Json.o("coupon_code", cp.code));
        boolean inBook = (c.user != null || c.vrid != null) && mybook(c.user, c.vrid).coupons.containsKey(cp.id);
        j.p("personalization", Json.o("in_my_book", inBook));
        if (withBusiness) {
            Ctx plain = copy(c);
            plain.full = false;
            j.p("business", business(cp.biz, plain));
        }
        return j;
    }

    static Ctx copy(Ctx c) {
        Ctx n = new Ctx();
        n.user = c.user;
        n.vrid = c.vrid;
        n.lat = c.lat;
        n.lon = c.lon;
        n.requestId = c.requestId;
        n.base = c.base;
        n.full = c.full;
        return n;
    }

    O personalization(Biz b, Ctx c) {
        MyBook mb = mybook(c.user, c.vrid);
        A notes = new A();
        for (Note n : mb.notes) if (n.ypid.equals(b.ypid)) notes.add(note(n));
        A cols = new A();
        for (Collection col : mb.collections.values()) if (col.ypids.contains(b.ypid)) cols.add(collection(col, c.user));
        O p = Json.o("in_my_book", mb.businesses.containsKey(b.ypid), "has_note", !notes.isEmpty(),
                "notes", notes, "collections", cols);
        if (!Double.isNaN(c.lat)) p.p("distance", Math.round(miles(c.lat, c.lon, b.lat, b.lon) * 100) / 100.0);
        return p;
    }

    O note(Note n) {
        return Json.o("noteid", n.noteid, "notes", n.text, "ts", n.ts, "uvrid", n.uvrid, "ypid", n.ypid);
    }

    O collection(Collection col, User owner) {
        return Json.o("code", col.code, "name", col.name, "description", col.description, "icon", col.icon,
                "count", col.ypids.size(), "follower_count", 0, "scope", col.scope, "type", col.type,
                "unique_collection_id", owner.id + ":" + col.code, "views", col.views,
                "mybook_shared_url", "PUBLIC".equals(col.scope) ? "http://short.example/c" + owner.id + col.code.hashCode() : "",
                "viewer", Json.o("role", "OWNER"),
                "owner", Json.o("facebook_uid", "", "first_name", owner.first, "last_name", owner.last),
                "created_at", imageTime(col.created), "updated_at", imageTime(col.updated));
    }

    O review(Review r, Ctx c, boolean withBusiness) {
        User author = users.get(r.userId);
        A scores = new A();
        for (Map.Entry<String, Integer> e : r.attributes.entrySet()) {
            String name = switch (e.getKey()) {
                case "1" -> "Food";
                case "2" -> "Service";
                case "3" -> "Atmosphere";
                default -> "Attribute " + e.getKey();
            };
            scores.add(Json.o("id", e.getKey(), "name", name, "score", e.getValue(), "active", true));
        }
        A imgs = new A();
        for (String id : r.imageIds) {
            Photo p = photos.get(id);
            if (p != null && !p.deleted) imgs.add(photo(p, c, false));
        }
        Integer myVote = c.user == null ? null : r.votes.get(c.user.id);
        O j = Json.o("id", r.id, "created_at", reviewTime(r.created), "updated_at", reviewTime(r.updated),
                "author_user_id", r.userId, "author_name", author == null ? "" : author.displayName(),
                "body", r.body, "value", r.value, "rating", r.value, "subject", r.subject,
                "review_source", r.source, "image_count", imgs.size(), "images", imgs,
                "current_user_marked_helpful", myVote != null && myVote > 0, "current_user_following", false,
                "rating_attribute_scores", scores, "ypid", Integer.parseInt(r.biz.ypid), "listing_id", r.biz.lid,
                "verified", author != null && author.verified, "suppressed", false, "thumbs_up", r.thumbsUp());
        if (author != null) j.p("user_info", profile(author, c, false));
        if (withBusiness) {
            Ctx plain = copy(c);
            plain.full = false;
            j.p("business", business(r.biz, plain));
        }
        return j;
    }

    O photo(Photo p, Ctx c, boolean withBusiness) {
        User u = users.get(p.userId);
        O j = Json.o("id", p.id, "created_at", imageTime(p.created), "updated_at", imageTime(p.updated),
                "blob_media_type", "image/jpeg", "user_type", "YPmobile", "rating_id", p.reviewId == null ? "" : p.reviewId,
                "user_id", p.userId, "user", u == null ? "" : u.displayName(), "ext_id", p.ypid == null ? "" : p.ypid,
                "image_path", "photos/" + p.id, "full_image_path", c.base + "/cdn/photos/" + p.id + ".jpg",
                "caption", p.caption, "height", p.height, "width", p.width, "type_id", 1, "primary", 0,
                "deleted", p.deleted ? 1 : 0, "verified", 1, "flag_count", p.flags, "state", 1, "tags", new A());
        if (u != null) j.p("user_info", profile(u, c, false));
        if (withBusiness && p.ypid != null && biz(p.ypid) != null) {
            Ctx plain = copy(c);
            plain.full = false;
            j.p("business", business(biz(p.ypid), plain));
        }
        return j;
    }

    O media(Biz b, Ctx c, int offset, int limit) {
        A data = new A();
        if (b.seed.s("tour") != null) data.add(Json.o("media_category", "yp360", "id", b.seed.s("tour")));
        String video = videos.get(b.ypid);
        if (video != null) {
            data.add(Json.o("media_category", "video_ad", "id", video, "video_path", c.base + "/video/" + video + "/" + video + "_360.mp4",
                    "video_thumbnail_path", c.base + "/cdn/video/" + video + "_thumb.jpg", "video_image_path", c.base + "/cdn/video/" + video + ".jpg"));
        }
        for (Photo p : b.photos()) {
            O j = photo(p, c, false);
            j.p("media_category", "image");
            data.add(j);
        }
        A page = new A(data.subList(Math.min(offset, data.size()), Math.min(data.size(), offset + limit)));
        A covers = new A();
        for (Object o : data) if ("image".equals(((O) o).get("media_category")) && covers.isEmpty()) covers.add(o);
        return Json.o("total_count", data.size(), "covers", covers, "logos", new A(), "data", page);
    }

    /** UserProfile JSON; own = the caller's own profile (email and settings). */
    O profile(User u, Ctx c, boolean own) {
        int reviewCount = 0;
        for (Review r : reviews.values()) if (r.userId == u.id) reviewCount++;
        int imageCount = 0;
        for (Photo p : photos.values()) if (!p.deleted && p.userId == u.id) imageCount++;
        A attrs = new A();
        for (Map.Entry<String, Boolean> e : u.attributes.entrySet()) {
            attrs.add(Json.o("attribute_name", e.getKey(), "attribute_state", e.getValue()));
        }
        int votes = 0;
        for (Review r : reviews.values()) if (r.userId == u.id) votes += r.thumbsUp();
        O user = Json.o("created_at", imageTime(u.created), "id", u.id, "first_name", u.first, "last_name", u.last,
                "display_name", u.displayName(), "location", u.city.isEmpty() ? "" : u.city + ", " + u.state,
                "city", u.city, "state", u.state, "zip_code", u.zip, "avatar_url", u.avatarUrl.isEmpty() ? null : u.avatarUrl,
                "verified", u.verified, "total_helpful_votes", votes, "user_attributes", attrs,
                "badges", new A());
        if (own) {
            user.p("email", u.email).p("street_address", u.street).p("phone_number", u.phone)
                    .p("autogenerated_email", false).p("first_time_login", u.firstTimeLogin);
        }
        return Json.o("current_user", own, "user", user, "reviews", Json.o("count", reviewCount),
                "images", Json.o("count", imageCount));
    }

    // ------------------------------------------------------------------ history

    String historyKey(User u, String vrid) {
        return u != null ? "u:" + u.id : "v:" + (vrid == null ? "" : vrid);
    }

    void record(User u, String vrid, String type, Biz b, String label) {
        Activity a = new Activity();
        a.ts = Math.max(System.currentTimeMillis(), lastTs + 1); // epoch ms, unique within the run
        lastTs = a.ts;
        a.type = type;
        a.label = label;
        a.ypid = b == null ? null : b.ypid;
        history.computeIfAbsent(historyKey(u, vrid), k -> new ArrayList<>()).add(0, a);
        if (u != null && b != null) mybook(u).lastActivity.put(b.ypid, System.currentTimeMillis());
    }

    /** Businesses to show when browsing MyBook: activity order or name. */
    List<Biz> sorted(java.util.Collection<String> ypids, MyBook mb, String sort, String order) {
        List<Biz> list = new ArrayList<>();
        for (String y : ypids) if (biz(y) != null) list.add(biz(y));
        Comparator<Biz> cmp;
        if ("name".equals(sort)) {
            cmp = Comparator.comparing((Biz b) -> b.name.toLowerCase());
        } else {
            cmp = Comparator.comparingLong((Biz b) -> Math.max(mb.lastActivity.getOrDefault(b.ypid, 0L),
                    mb.businesses.getOrDefault(b.ypid, 0L)));
        }
        if ("desc".equalsIgnoreCase(order) || (order == null && !"name".equals(sort))) cmp = cmp.reversed();
        list.sort(cmp);
        return list;
    }

    static DayOfWeek today() {
        return LocalDateTime.now().getDayOfWeek();
    }
}
