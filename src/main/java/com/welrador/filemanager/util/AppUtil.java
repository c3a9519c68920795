/*
 * Static helpers whose only shared state is ACCENT_COLOR, which callers set and the screens read
 * when they colour views. The store, share and mail helpers each build an Intent and pass it to
 * open, which logs instead of failing when no app can handle it.
 */
package com.welrador.filemanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.BuildConfig;

/**
 * The theme colour, screen size and the links to the store, mail and share apps.
 */
public class AppUtil {

    public static final String PREF_PRIMARY_COLOR = "PRIMARY_COLOR";
    private static final String STORE_URL = "https://play.google.com/store/apps/";

    /** The theme colour: bars, path bar, list icons and storage cards. */
    public static int ACCENT_COLOR = 0xFF3F51B5;

    /** The stored theme colour, or the default one. */
    public static int getPrimaryColor(Context context) {
        // With nothing stored, the colorPrimary resource is returned; ThemeDialog writes this key.
        return AppPreferences.getInstance().getInt(PREF_PRIMARY_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size of the current display as {width, height}; the two values swap when the
        // screen rotates.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void setScreenFlag(Activity activity, boolean enabled) {
        if (enabled) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void rateApp(Activity activity) {
        // For example, package com.example.app opens STORE_URL followed by
        // details?id=com.example.app.
        open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + "details?id=" + activity.getPackageName())));
    }

    public static void openMoreApps(Activity activity, String developerId) {
        open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + "dev?id=" + developerId)));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + "details?id=" + activity.getPackageName());
        // The chooser asks the user each time which app should receive the store link.
        open(activity, Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void sendFeedback(Activity activity, String packageName, String email) {
        // ACTION_SENDTO with a mailto: URI is matched by mail apps; the subject carries the
        // package name and version name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback) + ": " + packageName + " "
                + BuildConfig.VERSION_NAME);
        open(activity, intent);
    }

    public static void showVersionInfo(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.version_info, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Only ActivityNotFoundException is caught; with no store app or browser installed, for
     * example, rateApp just logs.
     */
    private static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug("AppUtil", "no app for " + intent);
        }
    }
}
