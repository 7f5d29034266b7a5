package com.fenvezo.union.util;

import java.security.MessageDigest;

/** Encodes a device id before it is sent: the lower-case hex MD5 of its text; "" stays "". */
public class IdEncoder {
    public static String encode(String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
