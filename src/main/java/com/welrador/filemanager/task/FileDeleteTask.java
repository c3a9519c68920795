/*
 * Runs a recycle, permanent delete or restore over a list of FileItem on a background thread and
 * reports to a Listener on the UI thread. doInBackground first, for recycling only, sums the item
 * sizes and stops with tooLarge before touching anything if they exceed the cache folder's free
 * space. It then handles the items one by one, counting successes and keeping the last IOException
 * message. Progress names come through publishProgress, for recycle and restore by way of the
 * onFileCopied callback. onPostExecute turns the fields into listener calls, ending with
 * onDeleteFinished whenever a listener is set.
 */
package com.welrador.filemanager.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welrador.filemanager.MainActivity;
import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.util.FileUtil;
import com.welrador.filemanager.util.store.RecycleBinUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Mode 0 moves the items into the recycle bin, 1 deletes them for good and 2 restores items of
 * the bin to their original paths.
 */
public class FileDeleteTask extends AsyncTask<Void, String, Integer> implements FileUtil.ProgressListener {

    public static final int MODE_RECYCLE = 0;
    public static final int MODE_DELETE = 1;
    public static final int MODE_RESTORE = 2;

    /** The app's cache folder, which holds the recycle bin; set by MainActivity.init. */
    public static String cachePath = null;

    private final Context context;
    private final ArrayList<FileItem> items;
    private final int mode;
    private Listener listener = null;
    private String folderToDelete = null;
    private String error = null;
    private boolean tooLarge = false;

    public interface Listener {
        void onDeleteProgress(int deleteMode, String message);

        void onDeleteError(int deleteMode, String error);

        void onFolderTooLarge();

        void onDeleteSuccess(int deleteMode, int count);

        void onDeleteFinished(int count);
    }

    public FileDeleteTask(Activity activity, ArrayList<FileItem> items, int mode) {
        // Only the application context is kept, so the running task holds no reference to the
        // activity.
        this.context = activity.getApplicationContext();
        this.items = items;
        this.mode = mode;
    }

    public static String getRecycleBinPath() {
        // Creates the RecycleBin folder under cachePath on each call if it is missing, so
        // cachePath must be set before the first call.
        File bin = new File(cachePath, "RecycleBin");
        bin.mkdirs();
        return bin.getAbsolutePath();
    }

    public static int getRecycleBinCount() {
        // list() gives null when the folder cannot be read, which counts as 0.
        String[] names = new File(getRecycleBinPath()).list();
        return names != null ? names.length : 0;
    }

    public FileDeleteTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The folder whose items are all deleted: it goes too once it is empty. */
    public void setFolderToDelete(String path) {
        this.folderToDelete = path;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (mode == MODE_RECYCLE) {
            // All sizes are summed before anything moves. For example, folders of 300 MB and 500
            // MB need 800 MB usable in the cache folder, or nothing is recycled.
            long size = 0L;
            for (FileItem item : items) {
                size += FileUtil.getSize(new File(item.getPath()));
            }
            // The bin lives in the app's own storage, which may hold less than the items.
            if (size > new File(cachePath).getUsableSpace()) {
                tooLarge = true;
                return 0;
            }
        }
        int count = 0;
        for (FileItem item : items) {
            File file = new File(item.getPath());
            try {
                if (mode == MODE_RECYCLE) {
                    RecycleBinUtil.moveToBin(context, file, this);
                } else if (mode == MODE_RESTORE) {
                    RecycleBinUtil.restore(context, file, this);
                } else if (RecycleBinUtil.delete(context, file)) {
                    publishProgress(file.getName());
                } else {
                    throw new IOException(file.getAbsolutePath());
                }
                count++;
            } catch (IOException e) {
                // The loop carries on after a failure, and error keeps only the last message.
                error = e.getMessage();
            }
        }
        // The emptied folder is removed only when no item failed, it has no entries left, and it
        // is not one of the storage roots in MainActivity.storagePaths.
        if (folderToDelete != null && error == null) {
            File folder = new File(folderToDelete);
            String[] left = folder.list();
            if (left != null && left.length == 0 && !MainActivity.storagePaths.contains(folderToDelete)) {
                folder.delete();
            }
        }
        return count;
    }

    /** Each file moved or copied is reported as progress. */
    @Override
    public void onFileCopied(File file) {
        publishProgress(file.getName());
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null) {
            listener.onDeleteProgress(mode, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (listener == null) {
            return;
        }
        // tooLarge means nothing was done, so neither error nor success is reported. Otherwise a
        // partial run reports both the last error and the success count.
        if (tooLarge) {
            listener.onFolderTooLarge();
        } else {
            if (error != null) {
                listener.onDeleteError(mode, error);
            }
            if (count > 0) {
                listener.onDeleteSuccess(mode, count);
            }
        }
        listener.onDeleteFinished(count);
    }
}
