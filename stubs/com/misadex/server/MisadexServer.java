// Stand-in for the misadex ad server, for tests: a JDK HttpServer on 127.0.0.1 (free port) that
// answers the SDK's schedule, banner and dialog requests from the request and from the slots it
// was given (unknown slot key or missing device id -> error result, slot without fill -> no-fill
// result), serves a PNG image, takes impression, click and landing hits, and records every request.
package com.misadex.server;

import com.standin.LocalServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MisadexServer extends LocalServer {
    public static final String BANNER_CLASS = "com.misadex.core.platform.misadex.MisadexBannerView";

    private static class Slot {
        volatile boolean fill = true;
        final List<JSONObject> platforms = new CopyOnWriteArrayList<>();
    }

    private final Map<String, Slot> slots = new ConcurrentHashMap<>();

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

    @Override
    protected void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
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
            reply(ex, status, type, body);
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }
}
