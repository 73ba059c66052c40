/*
 * Saves and reads strings, booleans, ints and longs in the single private preferences file
 * "lightsheep". Each call fetches the file again from the given context. Because a missing key
 * reads as a fixed default, callers cannot tell an unsaved key from a saved "", false or 0.
 */
package com.peldevia.lightsheep.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings live in one preferences file. A key never saved reads as "", false or 0.
 */
public class UtilSharedPreference {
    private static final String NAME = "lightsheep";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background. A read
        // right after sees the new value, but a failed write is never reported.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void saveInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static long getLongValue(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }
}
