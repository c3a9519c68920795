/*
 * Builds the app's launcher activity the way a home screen would, without naming the activity
 * class. start() mounts external storage and grants both storage permissions before the activity
 * is created, so its permission check passes. It then resolves the first MAIN/LAUNCHER activity of
 * this package, loads its class by name, and runs it through setup() and an idle main looper.
 */
package com.welrador.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does: the manifest's launcher activity, with the real
 * application, on a device whose storage is mounted and whose user granted the storage permission.
 */
public final class Launcher {

    private Launcher() {
    }

    public static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) throws if the manifest declares no launcher activity for this package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded from the resolved name, and asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        // Idling runs work posted during creation before the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
