/*
 * Initializes AppPreferences with the application context when the app process starts, so later
 * callers can use its instance.
 */
package com.welrador.filemanager;

import android.app.Application;

import com.welrador.filemanager.util.AppPreferences;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(getApplicationContext());
    }
}
