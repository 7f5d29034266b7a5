package com.fenvezo.polyunion.bean;

/** The ad network a native ad came from, by its source code (AdConfig.SDK_SOURCE_*). */
public enum AdSource {
    FENVEZO(0), BAIDU(32), GDT(34), SOUGOU(35), TOUTIAO(57), KUAISHOU(85);

    private final int code;

    AdSource(int code) {
        this.code = code;
    }

    /** The source with this code, or null. */
    public static AdSource of(int code) {
        for (AdSource source : values()) {
            if (source.code == code) {
                return source;
            }
        }
        return null;
    }
}
