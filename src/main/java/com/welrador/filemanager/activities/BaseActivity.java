/*
 * Base for screens that work on storage. attachBaseContext swaps in a context carrying the stored
 * locale before anything else runs. onCreate then either calls the subclass's onReady at once or
 * asks for WRITE_EXTERNAL_STORAGE. onRequestPermissionsResult completes that path: it calls
 * onReady on a grant and closes the screen on a refusal.
 */
package com.welrador.filemanager.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.welrador.filemanager.util.AppPreferences;

import java.util.Locale;

/**
 * Applies the stored LANGUAGE, asks for the storage permission where it is not granted, and calls
 * onReady once it is.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_STORAGE_PERMISSION = 1;

    /**
     * Subclasses set their content view and wire up their views here instead of in onCreate,
     * because this runs only once storage access is held.
     */
    public abstract void onReady();

    @Override
    protected void attachBaseContext(Context base) {
        // AppPreferences must already be initialised, since this runs before onCreate. With no
        // stored language, the base context and its system locale are kept.
        String language = AppPreferences.getInstance().getString("LANGUAGE", null);
        if (language != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onReady();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults, which happens when the request is interrupted, is treated the
            // same as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onReady();
            } else {
                finish();
            }
        }
    }
}
