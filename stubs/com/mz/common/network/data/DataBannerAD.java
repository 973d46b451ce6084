// Stand-in for the Mezzo SDK's (com.mz.common) banner ad: one entry of the banner reply's list.
package com.mz.common.network.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataBannerAD {
    private final int viewability_time;
    private String viewability_imp_api;
    private final List<String> verificationList = new ArrayList<>();
    private final String bg_color;
    private final String img_path;
    private final String img_name;
    private final int isomsdk;
    private final String end_datetime;
    private final String impression_api;
    private final String click_api;
    private final String click_tracking_api;
    private final String landing_url;
    private final String html;

    public DataBannerAD(JSONObject json) {
        viewability_time = json.optInt("viewability_time");
        viewability_imp_api = json.optString("viewability_imp_api");
        bg_color = json.optString("bg_color");
        img_path = json.optString("img_path");
        img_name = json.optString("img_name");
        isomsdk = json.optInt("isomsdk");
        end_datetime = json.optString("end_datetime");
        impression_api = json.optString("impression_api");
        click_api = json.optString("click_api");
        click_tracking_api = json.optString("click_tracking_api");
        landing_url = json.optString("landing_url");
        html = json.optString("html");
        JSONArray verification = json.optJSONArray("verification");
        for (int i = 0; verification != null && i < verification.length(); i++) {
            verificationList.add(verification.optString(i));
        }
    }

    public int getViewability_time() {
        return viewability_time;
    }

    public String getViewability_imp_api() {
        return viewability_imp_api;
    }

    public void setViewability_imp_api(String api) {
        viewability_imp_api = api;
    }

    /** URLs of the ad's measurement scripts. */
    public List<String> getVerificationList() {
        return verificationList;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getImg_name() {
        return img_name;
    }

    public int getIsomsdk() {
        return isomsdk;
    }

    public String getEnd_datetime() {
        return end_datetime;
    }

    public String getImpression_api() {
        return impression_api;
    }

    public String getClick_api() {
        return click_api;
    }

    public String getClick_tracking_api() {
        return click_tracking_api;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public String getHtml() {
        return html;
    }
}
