package com.welrador.filemanager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.MainActivity;

import java.io.File;

/**
 * Opens files in other apps and tells how a path can be written.
 */
public class FileOpener {

    /** The storage access request that MainActivity.onActivityResult answers. */
    public static final int REQUEST_STORAGE_ACCESS = 93;

    public static boolean canRead(File file) {
        return file.canRead();
    }

    /** True where a write can be tried: directly, or through the grant of a removable volume. */
    public static boolean canWrite(File file) {
        return file.canWrite() || StorageUtil.getLockedVolume(file.getAbsolutePath()) != null;
    }

    /**
     * 1: the path is written directly. 2: it lies on a removable volume without a storage access
     * grant, which is asked for now. 0: anything else (with a grant, writes go through it).
     */
    public static int checkWriteMode(Activity activity, File file) {
        if (file.canWrite()) {
            return 1;
        }
        if (StorageUtil.getLockedVolume(file.getAbsolutePath()) == null || getTreeUri(activity) != null) {
            return 0;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_STORAGE_ACCESS);
        return 2;
    }

    /** The tree uri kept after a grant (PREF_URI), when the grant is still held. */
    public static Uri getTreeUri(Context context) {
        String uri = AppPreferences.getInstance().getString("PREF_URI", null);
        if (uri != null) {
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                if (permission.getUri().toString().equals(uri) && permission.isWritePermission()) {
                    return permission.getUri();
                }
            }
        }
        return null;
    }

    /** The storage volume that holds file, as shown in the needs-access message. */
    public static String getStoragePath(File file, Context context) {
        String volume = StorageUtil.getVolume(MainActivity.storagePaths, file.getAbsolutePath());
        return volume != null ? volume : file.getAbsolutePath();
    }

    public static File[] listFiles(File folder) {
        return folder.listFiles();
    }

    public static String getItemCountText(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.item_count, count, count);
    }

    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity, file), FileTypes.getMimeType(file.getPath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    /** A chooser of the apps for the file's type, or for any type with anyType. */
    public static void openWith(File file, Activity activity, boolean anyType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = FileTypes.getMimeType(file.getPath());
        intent.setDataAndType(getUri(activity, file), anyType || mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.open_with)));
    }

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_app), Toast.LENGTH_SHORT).show();
        }
    }
}
