/*
 * Stand-in for the app maker's web API: a small local replacement server (not app code).
 * It answers the app's calls (syndication/consumer API, MyBook, community events, login, photo
 * service "yup", tracking beacons and pixel, Uber estimate, image CDN, web pages, short links and
 * the panorama XML API with its textures) from the seed data in stubs/server/seed/, keeping all
 * state in memory for one run. Built on the JDK's com.sun.net.httpserver (JDK only); binds to
 * 127.0.0.1 only.
 *
 * Base paths (the app's string resources point here): /syndication/ /login/ /yup/ /cdn/ /ypcst/
 * /tapad/ /tapixel/ /uber/ /web/ /s/ /video/ /yp360/; panorama: /V2/API.SVC/XML/GET, /MOBILE/...,
 * /TOURX/..., /xmlapi/DYN/MOBILE/... (hosts of the code mapped to 127.0.0.1 by stubs/server/hosts).
 *
 * Start: javac -d target/server stubs/server/java/server/*.java && java -cp target/server server.LocalServer [port]
 * (default 8480; further ports, e.g. 80 for the panorama hosts, may follow). Seed: stubs/server/seed/
 * (or -Dserver.seed=DIR).
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final Auth auth;
    private final Panorama panorama;

    private LocalServer(int port) throws IOException {
        store = new Store();
        auth = new Auth(store);
        api = new Api(store, auth);
        panorama = new Panorama(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static LocalServer start(int port) {
        try {
            return new LocalServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory state (users, reviews, beacons, MyBook...), for tests that check what was kept. */
    public Store store() {
        return store;
    }

    /** "http://127.0.0.1:PORT/" + prefix, e.g. url("syndication/") for the settings_debug syndicationUrl. */
    public String url(String prefix) {
        return "http://127.0.0.1:" + port() + "/" + prefix;
    }

    // ---- what the server now holds, for tests ----

    /** Tracking beacons, pixels and call-tracking hits received, in order. */
    public List<String> beacons() {
        synchronized (store) {
            return new ArrayList<>(store.beacons);
        }
    }

    /** The panorama textures and thumbnails served (paths, e.g. /MOBILE/AA/AH/8001/H5/preview.jpg), in order. */
    public List<String> textures() {
        synchronized (store) {
            return new ArrayList<>(store.textures);
        }
    }

    /** A token for a seed or signed-up user (as if signed in), or null if there is no such user. */
    public String tokenFor(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? null : store.issueToken(u);
        }
    }

    public boolean hasUser(String email) {
        synchronized (store) {
            return store.userByEmail(email) != null;
        }
    }

    /** The mails the server has sent a user ("confirmation", "reset_password"), oldest first. */
    public List<String> mails(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? List.of() : new ArrayList<>(u.mails);
        }
    }

    /** A user's school-program attributes as the server keeps them (name to checked). */
    public Map<String, Boolean> attributes(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? Map.of() : new LinkedHashMap<>(u.attributes);
        }
    }

    /** Reviews of a business (ypid or listing id). */
    public int reviewCount(String id) {
        synchronized (store) {
            return store.requireBiz(id).reviews().size();
        }
    }

    /** The text of a review, or null when there is no such review. */
    public String reviewText(String reviewId) {
        synchronized (store) {
            Store.Review review = store.reviews.get(reviewId);
            return review == null ? null : review.body;
        }
    }

    /** Photos linked to a business (ypid or listing id). */
    public int photoCount(String id) {
        synchronized (store) {
            return store.requireBiz(id).photos().size();
        }
    }

    /** The ypids in a user's MyBook. */
    public List<String> myBook(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? List.of() : new ArrayList<>(store.mybook(u).businesses.keySet());
        }
    }

    /** A user's MyBook collections, each as "name (scope): ypid, ypid". */
    public List<String> myBookCollections(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            List<String> out = new ArrayList<>();
            if (u != null) for (Store.Collection c : store.mybook(u).collections.values()) out.add(c.name + " (" + c.scope + "): " + String.join(", ", c.ypids));
            return out;
        }
    }

    /** The size ("WxH") of the uploaded photo that a user's collection of that name has as its icon, or null. */
    public String myBookCollectionIcon(String email, String name) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            if (u != null) for (Store.Collection c : store.mybook(u).collections.values()) {
                Store.Photo p = c.name.equals(name) ? store.photos.get(c.icon.substring(c.icon.lastIndexOf('/') + 1)) : null;
                if (p != null) return p.width + "x" + p.height;
            }
            return null;
        }
    }

    /** The coupon ids a user saved in MyBook. */
    public List<String> myBookCoupons(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? List.of() : new ArrayList<>(store.mybook(u).coupons.keySet());
        }
    }

    /** A user's private notes, each as "ypid: text". */
    public List<String> myBookNotes(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            List<String> out = new ArrayList<>();
            if (u != null) for (Store.Note n : store.mybook(u).notes) out.add(n.ypid + ": " + n.text);
            return out;
        }
    }

    /** The current price of a grade (regular, mid_grade, premium, diesel) at a gas station, or null. */
    public Double fuelPrice(String id, String grade) {
        synchronized (store) {
            Object[] v = store.requireBiz(id).fuel.get(grade);
            return v == null ? null : (Double) v[0];
        }
    }

    /** The ypids of the businesses viewed (history), newest first, of a user (email) or else of a vrid. */
    public List<String> history(String emailOrVrid) {
        synchronized (store) {
            Store.User u = store.userByEmail(emailOrVrid);
            List<String> out = new ArrayList<>();
            for (Store.Activity a : store.history.getOrDefault(store.historyKey(u, emailOrVrid), List.of())) {
                if (a.ypid != null) out.add(a.ypid);
            }
            return out;
        }
    }

    /** The businesses users asked to add: "name|city,state", oldest first. */
    public List<String> addedBusinesses() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Json.O li : store.listingImprovements) out.add(li.s("name") + "|" + li.s("address"));
            return out;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        LocalServer s = start(port);
        System.out.println("LocalServer on http://127.0.0.1:" + s.port() + "/");
        for (int i = 1; i < args.length; i++) {
            // extra ports, e.g. 80 for the panorama hosts mapped by stubs/server/hosts
            LocalServer extra = start(Integer.parseInt(args[i]));
            System.out.println("LocalServer also on http://127.0.0.1:" + extra.port() + "/");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = null;
        try {
            req = new Req(ex);
            synchronized (store) {
                resp = route(req);
            }
        } catch (HttpError e) {
            resp = Resp.json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(500, Json.o("message", String.valueOf(e)));
        }
        if (req != null && store.log) {
            System.out.println(resp.status + " " + req.method + " " + ex.getRequestURI());
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", resp.type);
        // no kept-alive connections: a client would send a later PUT/POST on one the server has dropped
        h.set("Connection", "close");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) {
            h.set(e.getKey(), e.getValue());
        }
        byte[] body = "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : resp.body;
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private Resp route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/syndication/")) return api.handle(r, p.substring("/syndication/".length()));
        if (p.startsWith("/login/")) return auth.login(r, p.substring("/login/".length()));
        if (p.startsWith("/yup/")) return auth.yup(r, p.substring("/yup/".length()));
        if (p.startsWith("/cdn/")) return auth.cdn(r, p.substring("/cdn/".length()));
        if (p.startsWith("/ypcst/") || p.startsWith("/tapad/") || p.startsWith("/tapixel")) return api.beacon(r);
        if (p.startsWith("/uber/")) return api.uber(r, p.substring("/uber/".length()));
        if (p.startsWith("/s/")) return api.resolveShort(r, p.substring(3));
        if (p.startsWith("/web/")) return api.web(r, p.substring("/web/".length()));
        if (p.startsWith("/V2/API.SVC/")) return panorama.api(r);
        if (p.startsWith("/MOBILE/") || p.startsWith("/TOURX/") || p.startsWith("/xmlapi/DYN/")
                || p.startsWith("/yp360/") || p.startsWith("/cms/")) {
            return panorama.texture(r);
        }
        throw HttpError.notFound("no such path: " + p);
    }

    // ------------------------------------------------------------------------------------------

    /** One request: method, decoded path, query and form parameters, body, headers. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        /** Form pairs in order, for repeated groups such as images[][id] / images[][caption]. */
        final List<String[]> formPairs = new ArrayList<>();
        final byte[] body;
        final Headers headers;
        final String host;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            parse(ex.getRequestURI().getRawQuery(), query, null);
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = headers.getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.startsWith("image/"))) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (text.contains("=") && !text.trim().startsWith("{")) {
                    parse(text, form, formPairs);
                }
            }
        }

        private static void parse(String raw, Map<String, List<String>> into, List<String[]> pairs) {
            if (raw == null) return;
            for (String piece : raw.split("&")) {
                if (piece.isEmpty()) continue;
                int eq = piece.indexOf('=');
                String k = dec(eq < 0 ? piece : piece.substring(0, eq));
                String v = eq < 0 ? "" : dec(piece.substring(eq + 1));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                if (pairs != null) pairs.add(new String[]{k, v});
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** First value of a query or form parameter, else null. */
        String p(String k) {
            List<String> v = query.get(k);
            if (v == null || v.isEmpty()) v = form.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        boolean has(String k) {
            return p(k) != null;
        }

        boolean flag(String k) {
            String v = p(k);
            return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
        }

        /** All values of k and k[] from query and form. */
        List<String> all(String k) {
            List<String> out = new ArrayList<>();
            for (Map<String, List<String>> m : List.of(query, form)) {
                if (m.containsKey(k)) out.addAll(m.get(k));
                if (m.containsKey(k + "[]")) out.addAll(m.get(k + "[]"));
            }
            return out;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(p(k).trim().replace(',', '.'));
            } catch (Exception e) {
                return def;
            }
        }

        /** The caller's token: oauth_token / access_token parameter or an Authorization: Bearer header. */
        String token() {
            String t = p("oauth_token");
            if (t == null || t.isEmpty()) t = p("access_token");
            String a = headers.getFirst("Authorization");
            if ((t == null || t.isEmpty()) && a != null && a.regionMatches(true, 0, "Bearer ", 0, 7)) {
                t = a.substring(7).trim();
            }
            return t == null || t.isEmpty() ? null : t;
        }

        String base() {
            return "http://" + host;
        }
    }

    /** A response: status, content type, body and extra headers. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, Object json) {
            return new Resp(status, "application/json; charset=utf-8",
                    Json.write(json).getBytes(StandardCharsets.UTF_8));
        }

        static Resp ok(Object json) {
            return json(200, json);
        }

        static Resp text(int status, String type, String text) {
            return new Resp(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        Resp header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    /** An error answer with a JSON body. */
    static final class HttpError extends RuntimeException {
        final int status;
        final Json.O body;

        HttpError(int status, Json.O body) {
            super(Json.write(body));
            this.status = status;
            this.body = body;
        }

        static HttpError of(int status, String message) {
            return new HttpError(status, Json.o("message", message));
        }

        static HttpError notFound(String message) {
            return of(404, message);
        }

        static HttpError unauthorized() {
            return new HttpError(401, Json.o("message", "invalid or missing oauth_token",
                    "error", "invalid_token", "error_reason", "not_authenticated"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
