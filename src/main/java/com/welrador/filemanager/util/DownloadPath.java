/*
 * Gives the absolute path of the Download folder on the primary external storage and counts its
 * entries, with 0 when the folder cannot be listed.
 */
package com.welrador.filemanager.util;

import android.os.Environment;

import java.io.File;

/**
 * The public Download folder of the primary storage.
 */
public class DownloadPath {

    public static String getPath() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static int getFileCount() {
        File[] files = new File(getPath()).listFiles();
        return files != null ? files.length : 0;
    }
}
