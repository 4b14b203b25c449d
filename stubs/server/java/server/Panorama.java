/*
 * Part of the local stand-in server for the app maker's web API (not app code): the panorama XML
 * API that the 360 viewer (com.rallerex.android.xmlapi) fetches, and its textures, from
 * stubs/server/seed/panorama.json. The viewer's hosts (api.panorama.example,
 * media.panorama.example, media3.example, ...) are mapped to 127.0.0.1 by stubs/server/hosts
 * (-Djdk.net.hosts.file=stubs/server/hosts); they are fetched on port 80.
 */
package server;

import server.Json.A;
import server.Json.O;
import server.LocalServer.Req;
import server.LocalServer.Resp;
import server.Store.Biz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Panorama {
    static final String MEDIA = "http://media.panorama.example";
    private final Store st;

    Panorama(Store st) {
        this.st = st;
    }

    Resp api(Req r) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n");
        String ids = r.p("ids");
        List<String> errors = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        if (ids == null || ids.isEmpty()) errors.add("ids is required");
        String related = r.p("includeRelatedContent", "");
        if (ids != null) {
            for (String id : ids.split(",")) {
                String[] kv = id.trim().split(":");
                if (kv.length != 2) {
                    errors.add("bad id " + id);
                    continue;
                }
                String kind = kv[0].toLowerCase(Locale.US), num = kv[1];
                switch (kind) {
                    case "panorama" -> {
                        if (pano(num) == null) errors.add("no panorama " + num);
                        else panoramaXml(body, num, related.contains("transitionPanoramas"), related.contains("hotspots"));
                    }
                    case "tour" -> {
                        if (!tourXml(body, num)) errors.add("no tour " + num);
                    }
                    case "videoscape" -> {
                        String tour = st.panorama.o("videoscapes").s(num);
                        if (tour == null || !tourXml(body, tour)) errors.add("no videoscape " + num);
                    }
                    case "poi" -> {
                        if (!poiXml(body, num)) errors.add("no poi " + num);
                    }
                    default -> errors.add("unknown id kind " + kind);
                }
            }
        }
        boolean ok = errors.isEmpty();
        x.append(" <status code=\"").append(ok ? 200 : 404).append("\" is_successful=\"").append(ok).append("\"/>\n");
        for (String e : errors) x.append(" <error message=\"").append(esc(e)).append("\"/>\n");
        x.append(body).append("</response>\n");
        return Resp.text(200, "text/xml; charset=utf-8", x.toString());
    }

    private O pano(String id) {
        return st.panorama.o("panoramas").o(id);
    }

    /** The requested panorama, then (with related content) its transition targets, transitions and tags. */
    private void panoramaXml(StringBuilder b, String id, boolean relatedPanos, boolean hotspots) {
        O p = pano(id);
        Set<String> panos = new LinkedHashSet<>();
        panos.add(id);
        if (relatedPanos) for (Object t : p.a("transitions")) panos.add(((O) t).s("to"));
        for (String pid : panos) {
            O q = pano(pid);
            if (q == null) continue;
            String dir = MEDIA + "/MOBILE/" + String.join("/", hashDirs(Long.parseLong(pid))) + "/" + pid;
            b.append(" <panorama id=\"panorama:").append(pid).append("\" name=\"").append(esc(q.s("name")))
                    .append("\" rig_height=\"5.5\" rig_height_units=\"feet\" look_up_restriction=\"80\" look_down_restriction=\"-80\">\n")
                    .append("  <oriented_geolocation latitude=\"").append(q.s("lat")).append("\" longitude=\"").append(q.s("lon"))
                    .append("\" altitude=\"285\" altitude_units=\"feet\" heading=\"").append(q.s("heading", "0")).append("\"/>\n")
                    .append("  <media_resource uri=\"").append(dir).append("/UA8\" type=\"PVR1\" subtype=\"UA8\"/>\n")
                    .append("  <media_resource uri=\"").append(dir).append("/H5/cube.xml\" type=\"PH5T\"/>\n")
                    .append("  <dropoff type=\"9\" name=\"").append(esc(q.s("name"))).append("\" panorama_id=\"panorama:").append(pid)
                    .append("\" yaw=\"").append(q.s("yaw", "0")).append("\" pitch=\"").append(q.s("pitch", "0")).append("\"/>\n")
                    .append(" </panorama>\n");
        }
        if (!hotspots) return;
        for (Object o : p.a("transitions")) {
            O t = (O) o;
            O to = pano(t.s("to"));
            if (to == null) continue;
            b.append(" <transition id=\"transition:").append(t.s("id")).append("\" name=\"To ").append(esc(to.s("name"))).append("\">\n")
                    .append("  <dropoff type=\"22\" name=\"start\" panorama_id=\"panorama:").append(id).append("\" yaw=\"")
                    .append(t.s("yaw")).append("\" pitch=\"").append(t.s("pitch")).append("\"/>\n")
                    .append("  <dropoff type=\"21\" name=\"end\" panorama_id=\"panorama:").append(t.s("to")).append("\" yaw=\"")
                    .append(to.s("yaw", "0")).append("\" pitch=\"").append(to.s("pitch", "0")).append("\"/>\n")
                    .append("  <hotspot yaw=\"").append(t.s("yaw")).append("\" pitch=\"").append(t.s("pitch")).append("\"/>\n")
                    .append(" </transition>\n");
        }
        for (Object o : p.a("tags")) {
            O t = (O) o;
            b.append(" <world_tag id=\"world_tag:").append(t.s("id")).append("\" name=\"").append(esc(t.s("name"))).append("\">\n")
                    .append("  <hotspot yaw=\"").append(t.s("yaw")).append("\" pitch=\"").append(t.s("pitch"))
                    .append("\" type=\"12\" panorama_id=\"panorama:").append(id).append("\"/>\n")
                    .append("  <media_resource uri=\"").append(esc(t.s("url"))).append("\" type=\"WTIM\"/>\n")
                    .append("  <world_tag_attribute attribute_code=\"T\" value=\"").append(esc(t.s("title"))).append("\"/>\n")
                    .append("  <world_tag_attribute attribute_code=\"PU\" value=\"").append(esc(t.s("url"))).append("\"/>\n")
                    .append(" </world_tag>\n");
        }
    }

    private boolean tourXml(StringBuilder b, String id) {
        O t = st.panorama.o("tours").o(id);
        if (t == null) return false;
        b.append(" <tour id=\"tour:").append(id).append("\" name=\"").append(esc(t.s("name"))).append("\">\n");
        for (String pid : t.strs("panoramas")) b.append("  <panorama_id>panorama:").append(pid).append("</panorama_id>\n");
        b.append(" </tour>\n");
        return true;
    }

    private boolean poiXml(StringBuilder b, String id) {
        O poi = st.panorama.o("pois").o(id);
        if (poi == null) return false;
        Biz biz = st.biz(poi.s("ypid"));
        b.append(" <search_result total_matching_records=\"1\"/>\n")
                .append(" <poi id=\"poi:").append(id).append("\" name=\"").append(esc(biz.name)).append("\" phone=\"").append(biz.phone).append("\">\n")
                .append("  <address street1=\"").append(esc(biz.address)).append("\" city_line=\"").append(esc(biz.city)).append(", ")
                .append(biz.state).append(' ').append(biz.zip).append("\"/>\n")
                .append("  <geolocation latitude=\"").append(biz.lat).append("\" longitude=\"").append(biz.lon).append("\"/>\n")
                .append("  <dropoff type=\"9\" name=\"").append(esc(biz.name)).append("\" panorama_id=\"panorama:").append(poi.s("panorama"))
                .append("\" yaw=\"").append(poi.s("yaw", "0")).append("\" pitch=\"").append(poi.s("pitch", "0")).append("\"/>\n")
                .append(" </poi>\n");
        return true;
    }

    /** The viewer's hash directories of a panorama id: base32, padded with A to 6, in pairs, last pair dropped. */
    static List<String> hashDirs(long id) {
        String az = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder code = new StringBuilder();
        for (long bits = id; bits > 0; bits >>= 5) code.insert(0, az.charAt((int) (bits & 0x1f)));
        while (code.length() < 6) code.insert(0, 'A');
        List<String> dirs = new ArrayList<>();
        for (int i = 0; i < code.length(); i += 2) dirs.add(code.substring(i, Math.min(code.length(), i + 2)));
        dirs.remove(dirs.size() - 1);
        return dirs;
    }

    /** Textures and thumbnails: previews, tiles (T_yy_xx), tour previews, 360 thumbnails. */
    Resp texture(Req r) throws IOException {
        String p = r.path;
        int w = 256, h = 256;
        if (p.endsWith("preview.jpg")) {
            w = 1536;
            h = 256; // six cube faces side by side
        } else if (p.contains("/yp360/")) {
            w = h = 92;
        }
        A known = new A();
        for (String id : st.panorama.o("panoramas").keySet()) known.add(id);
        boolean ours = p.startsWith("/cms/") || p.startsWith("/yp360/") || p.startsWith("/MOBILE/photos/");
        for (Object id : known) ours |= p.contains("/" + id + "/") || p.contains("/" + id + ".tiles/");
        if (!ours) throw LocalServer.HttpError.notFound("no texture " + p);
        st.textures.add(p);
        return new Resp(200, "image/jpeg", Auth.picture(p, w, h));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
