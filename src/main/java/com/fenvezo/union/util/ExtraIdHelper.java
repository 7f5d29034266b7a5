package com.fenvezo.union.util;

/** Ids a host app may hand in (IDFA, MDID, its own Android id); none is handed in, so each is "". */
public class ExtraIdHelper {
    public static String getIdfa() {
        return "";
    }

    public static String getMdid() {
        return "";
    }

    public static String getAndroidId() {
        return "";
    }
}
