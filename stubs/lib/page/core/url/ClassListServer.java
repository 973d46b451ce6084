// Stand-in for the ad vendor's class-list server: a JDK HttpServer on 127.0.0.1 (free port) that
// serves GET /app/api/getClassList?key=K and /adCMS/api/getClassList?key=K with the reply it was
// given for K (404 for a key it does not know). Point ClassListUrl at it with the system property
// "classlist.host" = getHost().
package lib.page.core.url;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassListServer {
    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> served = new ConcurrentHashMap<>();

    public ClassListServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String key = keyOf(exchange.getRequestURI().getRawQuery());
                String reply = key == null ? null : replies.get(key);
                int status = reply != null ? 200 : 404;
                byte[] body = (reply != null ? reply : "{\"error\":\"unknown key\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                if (key != null) served.merge(key, 1, Integer::sum);
            }
        };
        server.createContext("/app/api/getClassList", handler);
        server.createContext("/adCMS/api/getClassList", handler);
        server.start();
    }

    private static String keyOf(String query) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("key=")) return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** Sets the JSON text answered for this API key. */
    public void answer(String apiKey, String json) {
        replies.put(apiKey, json);
    }

    /** How many replies were sent for this API key. */
    public int served(String apiKey) {
        Integer n = served.get(apiKey);
        return n == null ? 0 : n;
    }

    /** "http://127.0.0.1:PORT", the value for the "classlist.host" property. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
