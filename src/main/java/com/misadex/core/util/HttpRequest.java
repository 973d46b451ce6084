/*
 * Performs a blocking HttpURLConnection call with parameters URL-encoded as UTF-8. They are
 * appended to the URL for GET and sent as a form body for POST. The main-thread check comes first:
 * there, the same call is repeated on a new thread, its body and errors are dropped, and null is
 * returned. Both timeouts are 5 seconds, and the connection is disconnected in a finally block.
 */
package com.misadex.core.util;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP call. On the main thread it runs on a worker thread instead and returns null at once;
 * elsewhere it returns the body. A reply other than 200 throws.
 */
public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }

    public String request(final String url, final Map<String, String> params, final HttpMethod method) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Off the main thread, this nested call takes the blocking path below.
                        request(url, params, method);
                    } catch (IOException ignored) {
                    }
                }
            }).start();
            return null;
        }
        String query = encode(params);
        String target = url;
        if (method == HttpMethod.GET && query.length() > 0) {
            // Example: "x?a=1" with {key: k} becomes "x?a=1&key=k". An empty map leaves the URL
            // unchanged.
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The status code and the full URL, including its query, go into the message.
                throw new IOException("HTTP " + conn.getResponseCode() + " " + target);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns no bytes, then decodes the whole body as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Null params give an empty query, and a null value is sent as an empty one, e.g. "key=".
        if (params == null) return "";
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
