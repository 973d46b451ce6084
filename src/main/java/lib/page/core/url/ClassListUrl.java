/*
 * Builds the class-list request URL for an API key and names the cache key under which the
 * response is stored.
 */
package lib.page.core.url;

import lib.page.core.util.Logger;

public class ClassListUrl {
    public static String appInfoUri = "core://application/appinfo";

    String apiKey;

    public ClassListUrl(String apiKey) {
        this.apiKey = apiKey;
    }

    public String buildUrl(boolean isAdApi) {
        String url;
        // The host comes from the classlist.host system property when set, otherwise the built-in
        // default; the key is appended without URL encoding, and the flag only switches between
        // the two paths.
        final String adCmsUrl = System.getProperty("classlist.host", "https://api.vendor.example") + "/adCMS/api/getClassList?key=";
        final String appUrl = System.getProperty("classlist.host", "https://api.vendor.example") + "/app/api/getClassList?key=";
        if (isAdApi) {
            url = String.format("%s%s", adCmsUrl, apiKey);
        } else {
            url = String.format("%s%s", appUrl, apiKey);
        }
        Logger.debug("URL => " + url);
        return url;
    }

}
