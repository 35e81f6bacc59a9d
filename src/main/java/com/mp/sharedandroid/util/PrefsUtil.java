/*
 * Wraps one private SharedPreferences file, reached through the application context on each call.
 * The typed put or get is chosen by the runtime class of the value or of the default.
 */
package com.mp.sharedandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp.phone.application.AppLibApplication;

/**
 * The app's one preference store. A value is read as the type of the default given for it.
 */
public class PrefsUtil {
    private static final String FILE_NAME = "mp_prefs";

    private static SharedPreferences prefs() {
        return AppLibApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Boolean, Integer, Long and Float keep their type. Anything else, a Double such as 2.5
        // included, is stored as its toString text, "2.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply changes the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences prefs = prefs();
        // Read with a default of the type the value was written as: SharedPreferences throws
        // ClassCastException when, say, an int stored by put(key, 3) is read with the default "0".
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static String getString(String key, String defaultValue) {
        return (String) get(key, defaultValue);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
