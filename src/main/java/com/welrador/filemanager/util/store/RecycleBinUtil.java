package com.welrador.filemanager.util.store;

import android.content.Context;

import com.welrador.filemanager.task.FileDeleteTask;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Moves items into the recycle bin folder and back. The original path of each item in the bin is
 * kept in the preferences under the item's path in the bin.
 */
public class RecycleBinUtil {

    private static final String KEY = "RECYCLE_BIN:";

    /** Where an item of the bin, or a file inside a folder of the bin, came from. */
    public static String getOriginalPath(String path) {
        String bin = FileDeleteTask.getRecycleBinPath();
        if (!path.startsWith(bin + "/")) {
            return path;
        }
        String relative = path.substring(bin.length() + 1);
        int slash = relative.indexOf('/');
        String top = slash < 0 ? relative : relative.substring(0, slash);
        String original = AppPreferences.getInstance().getString(KEY + bin + "/" + top, null);
        if (original == null) {
            return path;
        }
        return slash < 0 ? original : original + relative.substring(slash);
    }

    public static void moveToBin(Context context, File file, FileUtil.ProgressListener listener) throws IOException {
        File bin = new File(FileDeleteTask.getRecycleBinPath());
        File target = new File(bin, file.getName());
        for (int i = 1; target.exists(); i++) {
            target = new File(bin, file.getName() + " (" + i + ")");
        }
        FileUtil.move(context, file, target, listener);
        AppPreferences.getInstance().putString(KEY + target.getAbsolutePath(), file.getAbsolutePath());
    }

    /** Puts an item of the bin back at its original path, making its folder again if it is gone. */
    public static void restore(Context context, File file, FileUtil.ProgressListener listener) throws IOException {
        File original = new File(getOriginalPath(file.getAbsolutePath()));
        if (original.exists() || original.equals(file)) {
            throw new IOException(original.getAbsolutePath());
        }
        File parent = original.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException(parent.getAbsolutePath());
        }
        FileUtil.move(context, file, original, listener);
        AppPreferences.getInstance().putString(KEY + file.getAbsolutePath(), null);
    }

    /** Deletes a file or folder for good, and its record when it was in the bin. */
    public static boolean delete(Context context, File file) {
        boolean deleted = FileUtil.delete(context, file);
        if (deleted) {
            AppPreferences.getInstance().putString(KEY + file.getAbsolutePath(), null);
        }
        return deleted;
    }
}
