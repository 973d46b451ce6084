// Stand-in for the Mezzo SDK's (com.mz.common) click-link listener (custom click mode).
package com.mz.common.listener;

public interface AdLinkListener {
    void onClickUrl(String adLinkId, String url);
}
