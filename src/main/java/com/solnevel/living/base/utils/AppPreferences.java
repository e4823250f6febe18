/*
 * Reads and writes simple values in one private shared-preferences file named by PREF_FILE_NAME.
 * init caches the SharedPreferences object. Every accessor goes through getPrefs, which opens the
 * same file from the passed context when init has not run, so the calls work whether or not init
 * came first. put picks the typed setter from the value's runtime class and writes asynchronously
 * with apply.
 */
package com.solnevel.living.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

public class AppPreferences {

    private static final String PREF_FILE_NAME = "com.solnevel.living.base.utils.PREF_FILE_NAME";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof List) {
            Gson gson = new Gson();
            editor.putString(key, gson.toJson(value));
        } else {
            // Any other type is stored as its toString text; a Double, for example, becomes a
            // string, not a float, and must be read with getString.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return prefs == null
                ? context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                : prefs;
    }

}
