/*
 * Reads and writes strings and JSON arrays in one private preferences file. A missing string reads
 * as "", and a missing or unparsable array reads as an empty one.
 */
package com.fenvezo.union.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/** The SDK's own preferences file. */
public class SharedPrefsUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fenvezo_union", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply commits in memory at once and writes to disk in the background, so a later read
        // sees the value even before it is saved.
        prefs(context).edit().putString(key, value).apply();
    }

    /** The array stored under key; an empty one when there is none. */
    public static JSONArray getJsonArray(Context context, String key) {
        try {
            return new JSONArray(prefs(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
