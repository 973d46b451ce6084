// Stand-in for the TNK SDK: the ad configuration holder (server URL, app id and user id) that
// EventReporter reads as plain fields.
package com.tnkfactory.ad.pub;

public class AdConfig {
    public String serverUrl;
    public String appId;
    public String userId;

    public AdConfig() {
    }
}
