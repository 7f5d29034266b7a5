/*
 * Reads and writes single string values in one private SharedPreferences file shared by all keys;
 * a missing key loads as null, and save writes asynchronously through apply.
 */
package app.settings;

import android.content.Context;

/** Keeps SettingsStore's strings in the app's SharedPreferences. */
public class SettingsStorage
{
    private static final String PREFS = "app.settings";

    public static String load(Context context, String key)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String key, String value)
    {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
