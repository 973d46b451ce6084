// Stand-in for the misadex ad server, for tests: a JDK HttpServer on 127.0.0.1 (free port) that
// answers the SDK's schedule, banner and dialog requests from the request and from the slots it
// was given (unknown slot key or missing device id -> error result, slot without fill -> no-fill
// result), serves a PNG image, takes impression, click and landing hits, and records every request.
package com.misadex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MisadexServer {
    public static final String BANNER_CLASS = "com.misadex.core.platform.misadex.MisadexBannerView";

    private static class Slot {
        volatile boolean fill = true;
        final List<JSONObject> platforms = new CopyOnWriteArrayList<>();
    }

    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts the server and returns its base URL. */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a slot whose schedule is the misadex banner ("7") refreshed every delaySeconds. */
    public void addSlot(String key, int delaySeconds) throws Exception {
        slots.put(key, new Slot());
        addPlatform(key, "7", "misadex", BANNER_CLASS, delaySeconds);
    }

    /** Appends a platform entry to the slot's schedule. */
    public void addPlatform(String key, String platformKey, String name, String className, int delaySeconds) throws Exception {
        slots.get(key).platforms.add(new JSONObject().put("key", platformKey).put("name", name)
                .put("class", className).put("delay", delaySeconds));
    }

    /** A slot without fill answers banner requests with result 2. */
    public void setFill(String key, boolean fill) {
        slots.get(key).fill = fill;
    }

    /** Requests received on the path, as path?query. */
    public List<String> requests(String path) {
        List<String> out = new ArrayList<>();
        for (String r : requests) {
            if (r.equals(path) || r.startsWith(path + "?")) out.add(r);
        }
        return out;
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            requests.add(uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery());
            Map<String, String> q = query(uri.getRawQuery());
            String base = url() + "/misadex";
            Slot slot = slots.get(q.getOrDefault("key", ""));
            byte[] body;
            String type = "application/json";
            int status = 200;
            if (path.equals("/misadex/schedule")) {
                JSONObject reply = new JSONObject().put("result", slot == null ? 1 : 0);
                if (slot != null) reply.put("platforms", new JSONArray(slot.platforms));
                body = reply.toString().getBytes("UTF-8");
            } else if (path.equals("/misadex/banner")) {
                JSONObject reply = new JSONObject().put("result", slot == null ? 1 : slot.fill ? 0 : 2);
                if (slot != null && slot.fill) {
                    String html = "<html><body style='margin:0'><a href='" + base + "/landing?key=" + q.get("key")
                            + "'>AD " + q.get("w") + "x" + q.get("h") + "</a></body></html>";
                    reply.put("ad", new JSONObject().put("html", html).put("click_url", base + "/click")
                            .put("bg_color", "#FFFFFF"));
                }
                body = reply.toString().getBytes("UTF-8");
            } else if (path.equals("/misadex/dialog")) {
                boolean device = !q.getOrDefault("did", "").isEmpty();
                JSONObject reply = new JSONObject().put("result", device ? 0 : 1);
                if (device) {
                    reply.put("ad", new JSONObject().put("img", base + "/img.png").put("imp", base + "/imp")
                            .put("clk", base + "/click"));
                }
                body = reply.toString().getBytes("UTF-8");
            } else if (path.equals("/misadex/img.png")) {
                body = png(32, 32, 0x3366CC);
                type = "image/png";
            } else if (path.equals("/misadex/imp") || path.equals("/misadex/click") || path.equals("/misadex/landing")) {
                body = "OK".getBytes("UTF-8");
                type = "text/plain";
            } else {
                body = "not found".getBytes("UTF-8");
                type = "text/plain";
                status = 404;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return out;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
