// Stand-in for the Mezzo ad server, for tests: a JDK HttpServer on 127.0.0.1 (free port) that
// answers the SDK's config, media check, banner and SSP requests from the request and from its
// settings (error code, SSP use and code type, ad type, rotation time, number of ads, OM
// verification), serves PNG images, takes impression and click reports, and records every request.
package com.mz.server;

import com.standin.LocalServer;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MezzoServer extends LocalServer {
    public volatile String errorCode = "0";
    public volatile String useSsp = "0";
    public volatile String adType = "1";
    public volatile String rotateTime = "30";
    public volatile int adCount = 1;
    public volatile String sspErrorCode = "0";
    public volatile String sspCodeType = "1";
    public volatile boolean omsdk = false;

    private final AtomicInteger bannerCount = new AtomicInteger();
    private final AtomicInteger sspCount = new AtomicInteger();
    private final String runId = Long.toString(System.nanoTime(), 36);

    @Override
    protected void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            byte[] body;
            String type = "application/json";
            int status = 200;
            if (path.equals("/mz/config")) {
                body = "{}".getBytes("UTF-8");
            } else if (path.equals("/mz/verify")) {
                boolean known = !q.getOrDefault("publisher", "").isEmpty() && !q.getOrDefault("media", "").isEmpty()
                        && !q.getOrDefault("section", "").isEmpty();
                body = new JSONObject().put("result", known ? "1" : "0").toString().getBytes("UTF-8");
            } else if (path.startsWith("/mz/banner/")) {
                body = banner(q).toString().getBytes("UTF-8");
            } else if (path.equals("/mz/ssp")) {
                body = ssp().toString().getBytes("UTF-8");
            } else if (path.startsWith("/mz/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(320, 50, path.hashCode() & 0xFFFFFF);
            } else if (path.matches("/mz/(imp|click|ssp/imp|ssp/click|landing|logo)")) {
                type = "text/plain";
                body = "ok".getBytes("UTF-8");
            } else {
                status = 404;
                type = "text/plain";
                body = "not found".getBytes("UTF-8");
            }
            reply(ex, status, type, body);
        } catch (Exception e) {
            ex.close();
        }
    }

    /** The ad list starts one ad further on each request, so a rotation shows the next ad. */
    private JSONObject banner(Map<String, String> q) throws Exception {
        int n = bannerCount.getAndIncrement();
        boolean web = "0".equals(q.get("media_type"));
        JSONArray list = new JSONArray();
        for (int k = 0; "0".equals(errorCode) && k < adCount; k++) {
            int i = (n + k) % adCount;
            String img = url() + "/mz/img/banner" + i + ".png";
            String landing = url() + "/mz/landing?ad=" + i;
            list.put(new JSONObject().put("img_path", img).put("img_name", "banner" + i + ".png")
                    .put("html", web ? "<a href=\"" + landing + "\"><img src=\"" + img + "\"></a>" : "")
                    .put("bg_color", "FFFFFF").put("impression_api", url() + "/mz/imp?ad=" + i)
                    .put("click_api", "").put("click_tracking_api", url() + "/mz/click?ad=" + i)
                    .put("landing_url", landing).put("viewability_imp_api", "").put("viewability_time", 0)
                    .put("isomsdk", omsdk ? 1 : 0).put("end_datetime", "")
                    .put("verification", omsdk ? new JSONArray().put(url() + "/mz/omid.js") : new JSONArray()));
        }
        return new JSONObject().put("error_code", errorCode).put("use_ssp", useSsp).put("ad_type", adType)
                .put("rotatetime", rotateTime).put("list", list);
    }

    /** Each reply carries a new request key, which its impression and click URLs repeat. */
    private JSONObject ssp() throws Exception {
        String key = runId + "-" + sspCount.incrementAndGet();
        return new JSONObject().put("error_code", sspErrorCode).put("code_type", sspCodeType)
                .put("img_path", url() + "/mz/img/ssp_" + key + ".png")
                .put("landing_url", url() + "/mz/landing?ssp=" + key)
                .put("ssp_imp", url() + "/mz/ssp/imp?i_request_key=" + key)
                .put("ssp_click", url() + "/mz/ssp/click?i_request_key=" + key)
                .put("dsp_imp", "").put("dsp_click", "").put("bg_color", "FFFFFF").put("html", "").put("adm", "");
    }
}
