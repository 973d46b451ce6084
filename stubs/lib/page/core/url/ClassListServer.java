// Stand-in for the ad vendor's class-list server: a JDK HttpServer on 127.0.0.1 (free port) that
// serves GET /app/api/getClassList?key=K and /adCMS/api/getClassList?key=K with the reply it was
// given for K (404 for a key it does not know). Point ClassListUrl at it with the system property
// "classlist.host" = getHost().
package lib.page.core.url;

import com.standin.LocalServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassListServer extends LocalServer {
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> served = new ConcurrentHashMap<>();

    public ClassListServer() throws IOException {
        start();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/app/api/getClassList") && !path.startsWith("/adCMS/api/getClassList")) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = query(exchange.getRequestURI().getRawQuery()).get("key");
        String reply = key == null ? null : replies.get(key);
        int status = reply != null ? 200 : 404;
        byte[] body = (reply != null ? reply : "{\"error\":\"unknown key\"}").getBytes(StandardCharsets.UTF_8);
        reply(exchange, status, "application/json; charset=utf-8", body);
        if (key != null) served.merge(key, 1, Integer::sum);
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
        return url();
    }
}
