// Stand-in for the Mezzo SDK's (com.mz.common) SSP reply, plus whether its click was sent.
package com.mz.common.network.data;

import org.json.JSONObject;

public class DataNTSSP {
    public enum SSPCLICK { YES, NO }

    private final String error_code;
    private final String code_type;
    private final String img_path;
    private final String dsp_imp;
    private final String dsp_click;
    private String ssp_imp;
    private final String ssp_click;
    private SSPCLICK chk_ssp_click = SSPCLICK.NO;
    private final String bg_color;
    private final String adm;
    private final String html;
    private final String landing_url;

    public DataNTSSP(JSONObject json) {
        error_code = json.optString("error_code");
        code_type = json.optString("code_type");
        img_path = json.optString("img_path");
        dsp_imp = json.optString("dsp_imp");
        dsp_click = json.optString("dsp_click");
        ssp_imp = json.optString("ssp_imp");
        ssp_click = json.optString("ssp_click");
        bg_color = json.optString("bg_color");
        adm = json.optString("adm");
        html = json.optString("html");
        landing_url = json.optString("landing_url");
    }

    public String getError_code() {
        return error_code;
    }

    public String getCode_type() {
        return code_type;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getDsp_imp() {
        return dsp_imp;
    }

    public String getDsp_click() {
        return dsp_click;
    }

    public String getSsp_imp() {
        return ssp_imp;
    }

    public void setSsp_imp(String ssp_imp) {
        this.ssp_imp = ssp_imp;
    }

    public String getSsp_click() {
        return ssp_click;
    }

    public SSPCLICK getChk_ssp_click() {
        return chk_ssp_click;
    }

    public void setChk_ssp_click(SSPCLICK chk) {
        chk_ssp_click = chk;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getAdm() {
        return adm;
    }

    public String getHtml() {
        return html;
    }

    public String getLanding_url() {
        return landing_url;
    }
}
