/*
 * A process-wide wrapper over the private app_preferences file that hands out typed reads and
 * writes by key. getInstance returns null until init has run. Writes go through apply, so a read
 * sees them at once while they are saved to disk in the background.
 */
package com.welrador.filemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. init runs in MyApplication, before any
 * activity.
 */
public class AppPreferences {

    private static AppPreferences instance = null;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
