package com.welrador.filemanager.util;

import android.util.Log;

import com.welrador.filemanager.BuildConfig;

/**
 * Debug logging, written only in debug builds.
 */
public class Logger {

    public static void debug(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, message);
        }
    }
}
