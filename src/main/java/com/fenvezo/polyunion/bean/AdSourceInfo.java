/*
 * Holds the credentials of one ad source: app id, key, token and a display name. The app id and
 * key are fixed at construction, while the token and name can be replaced later through setters.
 */
package com.fenvezo.polyunion.bean;

public class AdSourceInfo {
    private String appId = "";
    private String appKey = "";
    private String token = "";
    private String sourceName = "FenveZo";

    public AdSourceInfo (String appId, String appKey, String token, String sourceName) {
        this.appId = appId;
        this.appKey = appKey;
        this.token = token;
        this.sourceName = sourceName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
