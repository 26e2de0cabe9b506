/*
 * Thin wrappers that store and read single string and boolean values in the app-private
 * SharedPreferences file named "PREF", fetching the preferences anew on each call. Saves go
 * through apply(), which updates memory at once and writes to disk in the background without
 * reporting failure. Loads return def when the key is absent.
 */
package com.solranor.keyboard.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    public static void saveString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String loadString(Context context, String key, String def) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    public static boolean loadBoolean(Context context, String key, boolean def) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }
}
