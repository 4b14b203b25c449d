/*
 * Part of the local stand-in server for the app maker's web API (not app code): login and account
 * calls, users, profiles, reviews and votes, the photo service "yup" and the image CDN (avatars too).
 */
package server;

import server.Json.A;
import server.Json.O;
import server.LocalServer.HttpError;
import server.LocalServer.Req;
import server.LocalServer.Resp;
import server.Store.Biz;
import server.Store.Ctx;
import server.Store.Photo;
import server.Store.Review;
import server.Store.User;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Auth {
    private final Store st;

    Auth(Store st) {
        this.st = st;
        System.setProperty("java.awt.headless", "true");
    }

    private Ctx ctx(Req r) {
        Ctx c = new Ctx();
        c.user = st.user(r.token());
        c.base = r.base();
        return c;
    }

    // ------------------------------------------------------------------ login API

    Resp login(Req r, String path) {
        switch (r.method + " " + path) {
            case "POST oauth/access_token":
                return accessToken(r);
            case "POST users":
                return signUp(r);
            case "PUT users":
                return editProfile(r);
            case "POST forgot_password": {
                User u = st.userByEmail(r.p("email"));
                if (u == null) throw new HttpError(404, Json.o("message", "No account uses that email address.",
                        "error", "user_not_found"));
                u.mails.add("reset_password");
                return Resp.ok(Json.o("message", "Password reset instructions were sent to " + u.email + "."));
            }
            case "POST send_confirmation_email": {
                User u = st.requireUser(r.token());
                u.mails.add("confirmation");
                return Resp.ok(Json.o("message", "A confirmation email was sent to " + u.email + "."));
            }
            case "GET confirm_email": { // the link of the confirmation mail
                User u = st.requireUser(r.token());
                u.verified = true;
                return Resp.ok(st.profile(u, ctx(r), true));
            }
            case "POST auth/gplus/disconnect": {
                User u = st.requireUser(r.token());
                if ("gplus".equals(u.provider)) u.provider = null;
                return Resp.ok(Json.o("message", "disconnected"));
            }
            case "PUT update_password": {
                User u = st.requireUser(r.token());
                String old = r.p("old_password"), pw = r.p("new_password"), confirm = r.p("new_password_confirmation");
                if (u.password != null && !u.password.equals(old)) throw HttpError.of(422, "Your current password is incorrect.");
                if (pw == null || pw.length() < 6) throw HttpError.of(422, "The new password must have at least 6 characters.");
                if (!pw.equals(confirm)) throw HttpError.of(422, "The new passwords do not match.");
                u.password = pw;
                return Resp.ok(st.profile(u, ctx(r), true));
            }
            case "PUT update_email": {
                User u = st.requireUser(r.token());
                String oldEmail = r.p("old_email"), newEmail = r.p("new_email");
                if (oldEmail != null && !oldEmail.equalsIgnoreCase(u.email)) throw HttpError.of(422, "The current email address is incorrect.");
                if (!validEmail(newEmail)) throw HttpError.of(422, "Please enter a valid email address.");
                User other = st.userByEmail(newEmail);
                if (other != null && other != u) throw HttpError.of(422, "That email address is already in use.");
                u.email = newEmail.trim();
                u.verified = false;
                u.mails.add("confirmation");
                return Resp.ok(st.profile(u, ctx(r), true).p("email", u.email));
            }
            case "PUT update_email_subscriptions": {
                User u = st.requireUser(r.token());
                for (String k : List.of("newsletters", "feedback", "activity_updates")) {
                    String v = r.p("pref[" + k + "]");
                    if (v != null) u.subscriptions.put(k, v.equalsIgnoreCase("true") || v.equals("1"));
                }
                O subs = new O();
                for (Map.Entry<String, Boolean> e : u.subscriptions.entrySet()) subs.p(e.getKey(), e.getValue());
                return Resp.ok(Json.o("email_subscription", subs));
            }
            default:
                throw HttpError.notFound("no such login call: " + r.method + " " + path);
        }
    }

    private static boolean validEmail(String e) {
        return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * Refusals are 400 (OAuth invalid_grant; a 401 to a streamed POST reaches a JDK client as an IOException
     * without its body) and carry "error" as a list: the join screen reads its first entry, the sign-in screen "error_reason".
     */
    private Resp accessToken(Req r) {
        String provider = r.p("provider");
        User u;
        if (provider != null && !provider.isEmpty()) {
            String social = r.p("access_token");
            if (social == null || social.isEmpty()) {
                throw new HttpError(400, Json.o("error", A.of("The " + provider + " sign-in was not accepted."), "error_reason", "not_authenticated"));
            }
            // the sign-in stand-ins hand out "<provider>|<email>|<name>"; other tokens get an address of their own
            String[] parts = social.split("\\|", -1);
            String email = parts.length >= 2 && parts[1].contains("@") ? parts[1]
                    : social.contains("@") ? social : provider + "-" + Integer.toHexString(social.hashCode()) + "@" + provider + ".example";
            u = st.userByEmail(email);
            if (u == null) {
                u = st.addUser(email, null);
                u.verified = true;
                String name = parts.length >= 3 ? parts[2].trim() : "";
                int sp = name.indexOf(' ');
                u.first = sp < 0 ? name : name.substring(0, sp);
                u.last = sp < 0 ? "" : name.substring(sp + 1);
            }
            u.provider = provider;
        } else {
            String email = r.p("username"), pw = r.p("password");
            u = st.userByEmail(email);
            if (u == null) {
                throw new HttpError(400, Json.o("error", A.of("No account uses that email address."), "error_reason", "user_not_found"));
            }
            if (u.password == null || !u.password.equals(pw)) {
                throw new HttpError(400, Json.o("error", A.of("The email or password is incorrect."), "error_reason", "not_authenticated"));
            }
        }
        String token = st.issueToken(u);
        O out = Json.o("access_token", token, "token_type", "bearer", "expires_in", 30L * 24 * 3600, "user_id", u.id);
        return Resp.ok(out);
    }

    private Resp signUp(Req r) {
        String email = r.p("user[email]"), pw = r.p("user[new_password]"), confirm = r.p("user[new_password_confirmation]");
        if (!validEmail(email)) throw new HttpError(422, Json.o("email", A.of("is not a valid email address")));
        if (st.userByEmail(email) != null) throw new HttpError(422, Json.o("email", A.of("has already been taken")));
        if (pw == null || pw.length() < 6) throw HttpError.of(422, "The password must have at least 6 characters.");
        if (confirm != null && !confirm.equals(pw)) throw HttpError.of(422, "The passwords do not match.");
        if (!"1".equals(r.p("user[terms]", "1"))) throw HttpError.of(422, "Please accept the terms of use.");
        User u = st.addUser(email.trim(), pw);
        u.first = r.p("user[first_name]", "");
        u.last = r.p("user[last_name]", "");
        u.zip = r.p("user[zip_code]", "");
        Store.City city = st.cityOfZip(u.zip);
        if (city != null) {
            u.city = city.name;
            u.state = city.state;
        }
        u.emailOptIn = r.flag("email_opt_in");
        u.mails.add("confirmation");
        return Resp.json(201, Json.o("id", u.id, "email", u.email, "first_name", u.first, "last_name", u.last));
    }

    private Resp editProfile(Req r) {
        User u = st.requireUser(r.token());
        if (r.has("user[first_name]")) u.first = r.p("user[first_name]");
        if (r.has("user[last_name]")) u.last = r.p("user[last_name]");
        if (r.has("address[zip_code]")) u.zip = r.p("address[zip_code]");
        if (r.has("address[street_address]")) u.street = r.p("address[street_address]");
        if (r.has("address[city]")) u.city = r.p("address[city]");
        if (r.has("address[state]")) u.state = r.p("address[state]");
        for (Map.Entry<String, List<String>> e : r.form.entrySet()) {
            Matcher m = Pattern.compile("user\\[user_attributes\\]\\[(.+)\\]").matcher(e.getKey());
            if (m.matches()) u.attributes.put(m.group(1), "true".equalsIgnoreCase(e.getValue().get(0)));
        }
        u.display = null;
        return Resp.ok(st.profile(u, ctx(r), true));
    }

    // ------------------------------------------------------------------ users and reviews

    /** The user/review calls of the syndication API; null when the path is none of them. */
    Resp users(Req r, String path, String[] seg) throws IOException {
        String m = r.method;
        if (path.equals("v2/users/profile") && m.equals("GET")) {
            Ctx c = ctx(r);
            String uid = r.p("user_id");
            if (uid != null && !uid.isEmpty()) {
                User u = st.users.get(parseInt(uid));
                if (u == null) throw HttpError.notFound("no user " + uid);
                return Resp.ok(st.profile(u, c, c.user == u));
            }
            User u = st.requireUser(r.token());
            return Resp.ok(st.profile(u, c, true));
        }
        if (path.startsWith("v2/users/update_by_id/")) {
            User u = st.requireUser(r.token());
            if (parseInt(seg[3]) != u.id) throw HttpError.of(403, "not your profile");
            if (r.has("user[first_name]")) u.first = r.p("user[first_name]");
            if (r.has("user[last_name]")) u.last = r.p("user[last_name]");
            if (r.has("user[zip_code]")) {
                u.zip = r.p("user[zip_code]");
                Store.City city = st.cityOfZip(u.zip);
                if (city != null) {
                    u.city = city.name;
                    u.state = city.state;
                }
            }
            if (r.has("email_opt_in")) u.emailOptIn = r.flag("email_opt_in");
            u.firstTimeLogin = false;
            return Resp.ok(st.profile(u, ctx(r), true));
        }
        if (path.equals("v2/users/reviews") && (m.equals("PUT") || m.equals("POST"))) return submitReview(r);
        if (path.equals("v2/users/reviews") && m.equals("GET")) {
            String uid = r.p("user_id");
            return userReviews(r, uid != null && !uid.isEmpty() ? parseInt(uid) : st.requireUser(r.token()).id);
        }
        if (seg.length == 4 && seg[0].equals("v2") && seg[1].equals("users") && seg[3].equals("reviews") && m.equals("GET")) {
            return userReviews(r, parseInt(seg[2]));
        }
        if (seg.length == 4 && path.startsWith("v2/users/reviews/")) {
            Review rv = st.reviews.get(seg[3]);
            if (rv == null) throw HttpError.notFound("no review " + seg[3]);
            User u = st.requireUser(r.token());
            if (rv.userId != u.id) throw HttpError.of(403, "not your review");
            if (m.equals("DELETE")) {
                st.reviews.remove(rv.id);
                return Resp.ok(Json.o("deleted", rv.id));
            }
            return editReview(r, rv, u);
        }
        if (path.equals("v2/ratings/get_rating_by_id")) {
            Review rv = st.reviews.get(r.p("id"));
            if (rv == null) throw HttpError.notFound("no review " + r.p("id"));
            return Resp.ok(Json.o("rating", st.review(rv, ctx(r), true)));
        }
        if (path.equals("v2/ratings/scores") && m.equals("POST")) {
            Review rv = st.reviews.get(r.p("rating_score[rating_id]"));
            if (rv == null) throw HttpError.notFound("no review " + r.p("rating_score[rating_id]"));
            int uid = parseInt(r.p("rating_score[user_id]"));
            if (!st.users.containsKey(uid)) throw HttpError.of(422, "rating_score[user_id] is not a user");
            int score = parseInt(r.p("rating_score[score]"));
            if (score != 1 && score != -1) throw HttpError.of(422, "rating_score[score] must be 1 or -1");
            rv.votes.put(uid, score);
            return Resp.ok(Json.o("rating_score", Json.o("rating_id", rv.id, "user_id", uid, "score", score,
                    "thumbs_up", rv.thumbsUp())));
        }
        if (path.equals("v2/users/images") && m.equals("GET")) {
            Ctx c = ctx(r);
            String uid = r.p("user_id");
            int id = uid != null && !uid.isEmpty() ? parseInt(uid) : st.requireUser(r.token()).id;
            List<Photo> list = new ArrayList<>();
            for (Photo p : st.photos.values()) if (!p.deleted && p.userId == id) list.add(p);
            list.sort((a, b) -> Long.compare(b.created, a.created));
            int off = r.i("offset", 0), lim = r.i("limit", 20);
            A out = new A();
            for (Photo p : list.subList(Math.min(off, list.size()), Math.min(list.size(), off + lim))) {
                out.add(st.photo(p, c, true));
            }
            // no "images" when there are none: the app shows its "no photos yet" message only then
            O page = Json.o("request_id", c.requestId, "total_count", list.size());
            if (!out.isEmpty()) page.p("images", out);
            return Resp.ok(page);
        }
        if (path.equals("promos/user_attributes")) {
            User u = st.user(r.token());
            if (u == null) {
                throw new HttpError(401, Json.o("message", Json.o("Errors", A.of("Please sign in again."))));
            }
            A attrs = new A();
            for (Map.Entry<String, Boolean> e : u.attributes.entrySet()) {
                attrs.add(Json.o("attribute_name", e.getKey(), "attribute_state", e.getValue()));
            }
            return Resp.ok(Json.o("new_user_attributes", attrs));
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            throw HttpError.of(400, "not a number: " + s);
        }
    }

    Resp businessReviews(Req r, String id) {
        Biz b = st.requireBiz(id);
        Ctx c = ctx(r);
        List<Review> all = b.reviews();
        if (r.flag("body_required")) all.removeIf(rv -> rv.body == null || rv.body.isEmpty());
        int off = r.i("offset", 0), lim = r.i("limit", 10);
        A out = new A();
        for (Review rv : all.subList(Math.min(off, all.size()), Math.min(all.size(), off + lim))) {
            out.add(st.review(rv, c, false));
        }
        return Resp.ok(Json.o("business_reviews", out, "total_available", all.size(),
                "average_rating", b.rating()));
    }

    private Resp userReviews(Req r, int userId) {
        User u = st.users.get(userId);
        if (u == null) throw HttpError.notFound("no user " + userId);
        Ctx c = ctx(r);
        List<Review> list = new ArrayList<>();
        List<String> ids = r.all("ids");
        String ypid = r.p("ypid");
        for (Review rv : st.reviews.values()) {
            if (rv.userId != userId) continue;
            if (!ids.isEmpty() && !ids.contains(rv.id)) continue;
            if (ypid != null && !ypid.isEmpty() && !rv.biz.ypid.equals(ypid)) continue;
            list.add(rv);
        }
        list.sort((a, b) -> Long.compare(b.created, a.created));
        int off = r.i("offset", 0), lim = r.i("limit", 100);
        A out = new A();
        int votes = 0;
        for (Review rv : list) votes += rv.thumbsUp();
        for (Review rv : list.subList(Math.min(off, list.size()), Math.min(list.size(), off + lim))) {
            out.add(st.review(rv, c, true));
        }
        return Resp.ok(Json.o("ratings", out, "request_id", c.requestId, "total_helpful_votes", votes,
                "total_available", list.size()));
    }

    private Resp submitReview(Req r) {
        User u = st.requireUser(r.token());
        Biz b = st.biz(r.p("ypid"));
        if (b == null) b = st.biz(r.p("listing_id"));
        if (b == null) throw HttpError.of(422, "unknown business");
        int value = (int) Math.round(r.d("value", 0));
        if (value < 1 || value > 5) throw HttpError.of(422, "value must be 1 to 5");
        for (Review rv : st.reviews.values()) {
            if (rv.biz == b && rv.userId == u.id) throw HttpError.of(422, "You already reviewed this business.");
        }
        Review rv = new Review(st.newId(), b, u.id);
        rv.value = value;
        rv.body = r.p("body", "");
        rv.subject = r.p("subject", "");
        rv.source = r.p("source", "YPMOBILE");
        attributes(r, "attribute", rv);
        images(r, "images[][id]", "images[][caption]", rv, u);
        st.reviews.put(rv.id, rv);
        return Resp.ok(Json.o("ratings", Json.o("rating_id", rv.id, "ypid", b.ypid, "value", value)));
    }

    private Resp editReview(Req r, Review rv, User u) {
        if (r.has("rating[value]")) {
            double v = r.d("rating[value]", 0);
            if (v < 1 || v > 5) throw HttpError.of(422, "rating[value] must be 1 to 5");
            rv.value = Math.round(v);
        }
        if (r.has("rating[body]")) rv.body = r.p("rating[body]");
        if (r.has("rating[subject]")) rv.subject = r.p("rating[subject]");
        attributes(r, "rating[attribute]", rv);
        images(r, "rating[images][][id]", "rating[images][][caption]", rv, u);
        rv.updated = System.currentTimeMillis();
        return Resp.ok(Json.o("rating", st.review(rv, ctx(r), false)));
    }

    private static void attributes(Req r, String prefix, Review rv) {
        Pattern p = Pattern.compile(Pattern.quote(prefix) + "\\[(\\w+)\\]");
        for (Map<String, List<String>> m : List.of(r.query, r.form)) {
            for (Map.Entry<String, List<String>> e : m.entrySet()) {
                Matcher mm = p.matcher(e.getKey());
                if (mm.matches()) {
                    try {
                        int score = (int) Math.round(Double.parseDouble(e.getValue().get(0)));
                        if (score > 0) rv.attributes.put(mm.group(1), score);
                    } catch (NumberFormatException ignored) {
                        // not a score: left out
                    }
                }
            }
        }
    }

    /** Links the photos named by repeated id/caption pairs to the review and its business. */
    private void images(Req r, String idKey, String captionKey, Review rv, User u) {
        Photo last = null;
        for (String[] kv : r.formPairs) {
            if (kv[0].equals(idKey)) {
                last = st.photos.get(kv[1]);
                if (last == null || last.userId != u.id) {
                    last = null;
                    continue;
                }
                last.reviewId = rv.id;
                last.ypid = rv.biz.ypid;
                if (!rv.imageIds.contains(last.id)) rv.imageIds.add(last.id);
            } else if (kv[0].equals(captionKey) && last != null) {
                last.caption = kv[1];
            }
        }
    }

    // ------------------------------------------------------------------ photo service

    Resp yup(Req r, String path) throws IOException {
        String[] seg = path.split("/");
        String m = r.method;
        if (path.equals("blob") && (m.equals("PUT") || m.equals("POST"))) {
            User u = st.requireUser(r.token());
            BufferedImage img = r.body.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(r.body));
            if (img == null) throw HttpError.of(400, "The upload is not an image.");
            Photo p = new Photo(st.newId(), u.id, r.body, img.getWidth(), img.getHeight());
            if (r.p("caption") != null) p.caption = r.p("caption");
            st.photos.put(p.id, p);
            return Resp.ok(st.photo(p, ctx(r), false));
        }
        if (seg.length == 3 && seg[0].equals("blob") && seg[1].equals("ypid") && m.equals("GET")) {
            Biz b = st.requireBiz(seg[2]);
            List<Photo> list = b.photos();
            int off = r.i("offset", 0), lim = r.i("limit", 20);
            A out = new A();
            Ctx c = ctx(r);
            for (Photo p : list.subList(Math.min(off, list.size()), Math.min(list.size(), off + lim))) out.add(st.photo(p, c, false));
            return Resp.ok(Json.o("relations", out, "total_count", list.size()));
        }
        if (seg.length == 2 && seg[0].equals("blob") && m.equals("POST")) {
            User u = st.requireUser(r.token());
            Photo p = ownPhoto(seg[1], u);
            if (r.p("caption") != null) {
                if (r.p("caption").toLowerCase().matches(".*\\b(damn|hell)\\b.*")) throw HttpError.of(400, "inappropriate caption");
                p.caption = r.p("caption");
            }
            if ("ypid".equals(r.p("ext_type")) && r.p("ext_id") != null) p.ypid = st.requireBiz(r.p("ext_id")).ypid;
            p.updated = System.currentTimeMillis();
            return Resp.ok(st.photo(p, ctx(r), false));
        }
        if (seg.length == 3 && seg[0].equals("media") && seg[2].equals("profile")) {
            User u = st.requireUser(r.token());
            Photo p = ownPhoto(seg[1], u);
            u.avatarUrl = r.base() + "/cdn/photos/" + p.id + ".jpg";
            return Resp.ok(Json.o("avatar_url", u.avatarUrl));
        }
        if (seg.length == 5 && seg[0].equals("blob") && seg[2].equals("ypid") && seg[4].equals("report")) {
            User u = st.requireUser(r.token());
            Photo p = st.photos.get(seg[1]);
            if (p == null || p.deleted) throw HttpError.notFound("no photo " + seg[1]);
            String reason = r.p("reason", "5");
            if (reason.equals("6")) {
                if (p.userId != u.id) throw HttpError.of(403, "Forbidden");
                p.deleted = true;
                for (Review rv : st.reviews.values()) rv.imageIds.remove(p.id);
            } else {
                p.flags++;
            }
            return Resp.text(200, "text/plain", reason.equals("6") ? "deleted" : "reported");
        }
        throw HttpError.notFound("no such photo call: " + m + " " + path);
    }

    private Photo ownPhoto(String id, User u) {
        Photo p = st.photos.get(id);
        if (p == null || p.deleted) throw HttpError.notFound("no photo " + id);
        if (p.userId != u.id) throw HttpError.of(403, "Forbidden");
        return p;
    }

    /** CDN: stored photos by id (any size suffix), other paths as a generated picture. */
    Resp cdn(Req r, String path) throws IOException {
        Matcher m = Pattern.compile("photos/(\\d+)(?:_(\\d+)(?:x(\\d+))?(?:_crop)?)?(?:\\.jpg)?").matcher(path);
        if (m.matches()) {
            Photo p = st.photos.get(m.group(1));
            if (p == null || p.deleted) throw HttpError.notFound("no photo " + m.group(1));
            if (m.group(2) == null) return new Resp(200, "image/jpeg", p.data);
            int w = Integer.parseInt(m.group(2));
            int h = m.group(3) != null ? Integer.parseInt(m.group(3)) : Math.max(1, p.height * w / Math.max(1, p.width));
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(p.data));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return new Resp(200, "image/jpeg", jpeg(out));
        }
        return new Resp(200, "image/jpeg", picture(path, 320, 240));
    }

    static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A plain picture whose colours follow from its path (for textures, thumbnails, coupons). */
    static byte[] picture(String path, int w, int h) throws IOException {
        int hash = path.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(hash & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color((hash >>> 8) & 0xffffff | 0x404040));
        for (int x = 0; x < w; x += 32) g.drawLine(x, 0, x, h);
        for (int y = 0; y < h; y += 32) g.drawLine(0, y, w, y);
        g.dispose();
        return jpeg(img);
    }
}
