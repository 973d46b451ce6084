// Stand-in for the Mezzo SDK's (com.mz.common) banner reply: error code, SSP flag, ad type,
// rotation time (seconds) and the ads of the "list" array.
package com.mz.common.network.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataNTBanner {
    private final String error_code;
    private final String use_ssp;
    private final String ad_type;
    private String rotatetime;
    private final List<DataBannerAD> listBannerAD = new ArrayList<>();

    public DataNTBanner(JSONObject json) {
        error_code = json.optString("error_code");
        use_ssp = json.optString("use_ssp");
        ad_type = json.optString("ad_type");
        rotatetime = json.optString("rotatetime");
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            listBannerAD.add(new DataBannerAD(list.optJSONObject(i)));
        }
    }

    public String getError_code() {
        return error_code;
    }

    public String getUse_ssp() {
        return use_ssp;
    }

    public String getAd_type() {
        return ad_type;
    }

    public List<DataBannerAD> getListBannerAD() {
        return listBannerAD;
    }

    public String getRotatetime() {
        return rotatetime;
    }

    public void setRotatetime(String rotatetime) {
        this.rotatetime = rotatetime;
    }
}
