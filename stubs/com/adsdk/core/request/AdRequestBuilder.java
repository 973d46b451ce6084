// Stand-in for the Mezzo SDK's (com.adsdk.core) request builder: the banner and SSP query strings
// ("?" + URL-encoded parameters, appended to the URL).
package com.adsdk.core.request;

import android.content.Context;

import java.net.URLEncoder;

public class AdRequestBuilder {
    private static final String[] NAMES = {"user_age", "email", "account", "gender", "publisher", "media",
            "section", "media_type", "key", "width", "height", "store_url", "user_age_level", "keyword", "external"};

    public AdRequestBuilder(Context context) {
    }

    public String buildBannerQuery(String userAge, String email, String account, String gender, String publisher,
                                   String media, String section, String mediaType, String key, String width,
                                   String height, String storeUrl, String userAgeLevel, String keyword, String external) throws Exception {
        return query(userAge, email, account, gender, publisher, media, section, mediaType, key, width, height,
                storeUrl, userAgeLevel, keyword, external);
    }

    public String buildSspQuery(String userAge, String email, String account, String gender, String publisher,
                                String media, String section, String mediaType, String key, String width,
                                String height, String storeUrl, String userAgeLevel, String keyword, String external) throws Exception {
        return query(userAge, email, account, gender, publisher, media, section, mediaType, key, width, height,
                storeUrl, userAgeLevel, keyword, external);
    }

    private static String query(String... values) throws Exception {
        StringBuilder sb = new StringBuilder("?");
        for (int i = 0; i < NAMES.length; i++) {
            if (i > 0) sb.append('&');
            sb.append(NAMES[i]).append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
        }
        return sb.toString();
    }
}
