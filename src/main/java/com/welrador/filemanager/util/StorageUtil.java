package com.welrador.filemanager.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.welrador.filemanager.MainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage volumes: the primary external storage first, then the removable ones, and which of
 * them the plain file calls cannot write.
 */
public class StorageUtil {

    private static final ArrayList<String> lockedVolumes = new ArrayList<>();

    public static ArrayList<String> getStorageDirectories(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Entry 0 is the app's folder on the primary storage; the others sit on removable
        // volumes, as <volume>/Android/data/<package>/files.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }

    /**
     * Records the volumes of the last loaded list that cannot be written directly. The primary
     * volume is looked at only with includePrimary.
     */
    public static void updateStorageState(Context context, boolean includePrimary) {
        ArrayList<String> paths = MainActivity.storagePaths;
        lockedVolumes.clear();
        for (int i = includePrimary ? 0 : 1; i < paths.size(); i++) {
            if (!new File(paths.get(i)).canWrite()) {
                lockedVolumes.add(paths.get(i));
            }
        }
    }

    /** The volume under which path lies, or null. */
    public static String getVolume(ArrayList<String> volumes, String path) {
        String found = null;
        for (String volume : volumes) {
            if ((path.equals(volume) || path.startsWith(volume + "/"))
                    && (found == null || volume.length() > found.length())) {
                found = volume;
            }
        }
        return found;
    }

    /** The volume of path when the plain file calls cannot write it, else null. */
    public static String getLockedVolume(String path) {
        return getVolume(lockedVolumes, path);
    }

    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }

    public static long getUsedSpace(String path) {
        File file = new File(path);
        return file.getTotalSpace() - file.getFreeSpace();
    }
}
