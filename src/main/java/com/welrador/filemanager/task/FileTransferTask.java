/*
 * Copies or moves FileItems into one destination folder on a background thread, in three passes.
 * First it refuses if any folder would go into itself; then it sorts the items into pending and
 * duplicated; then, for a copy, it checks free space before transferring the pending items. The
 * subfolder and space checks each end the task before any file changes. Results are kept in fields
 * and reported from onPostExecute on the UI thread, and the duplicated list is handed back so a
 * caller can run it again with Mode.REPLACE.
 */
package com.welrador.filemanager.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Copies (operation 17) or moves (18) items into a folder. In NORMAL mode items whose name is
 * taken there are left alone and reported; REPLACE overwrites them.
 */
public class FileTransferTask extends AsyncTask<Void, String, Integer> implements FileUtil.ProgressListener {

    public enum Mode {
        /**
         * NORMAL leaves existing targets alone; REPLACE deletes each existing target before
         * writing it again.
         */
        NORMAL, REPLACE
    }

    private final Context context;
    private final ArrayList<FileItem> items;
    private final File destination;
    private final int operation;
    private Mode mode = Mode.NORMAL;
    private Listener listener = null;
    /**
     * Items that already sit in the destination, or whose name exists there, collected in NORMAL
     * mode only.
     */
    private final ArrayList<FileItem> duplicated = new ArrayList<>();
    private FileItem subfolderItem = null;
    private boolean notEnoughSpace = false;
    private String error = null;

    public interface Listener {
        void onProgressUpdate(String message);

        void onOperationFinished();

        void onNotEnoughSpace();

        void onOperationError(String error);

        void onOperationSuccess(int count);

        void onFilesDuplicated(String names, ArrayList<FileItem> files);

        void onSubfolderError(FileItem fileItem);
    }

    public FileTransferTask(Activity activity, ArrayList<FileItem> items, String destination, int operation) {
        this.context = activity.getApplicationContext();
        this.items = items;
        this.destination = new File(destination);
        this.operation = operation;
    }

    public FileTransferTask setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public FileTransferTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        String destinationPath = destination.getAbsolutePath();
        for (FileItem item : items) {
            // Comparing against the path plus "/" catches destination /a/b for folder /a but not
            // destination /ab.
            if (item.isDirectory() && (destinationPath.equals(item.getPath())
                    || destinationPath.startsWith(item.getPath() + "/"))) {
                subfolderItem = item;
                return 0;
            }
        }
        ArrayList<FileItem> pending = new ArrayList<>();
        long size = 0L;
        for (FileItem item : items) {
            File target = new File(destination, item.getName());
            // In REPLACE mode an item already in the destination is neither pending nor
            // duplicated, so it is skipped without any report.
            if (target.getAbsolutePath().equals(item.getPath())) {
                // Already there: a copy would need another name, a move has nothing to do.
                if (mode == Mode.NORMAL) {
                    duplicated.add(item);
                }
            } else if (target.exists() && mode == Mode.NORMAL) {
                duplicated.add(item);
            } else {
                pending.add(item);
                // Only pending items add to the size checked below.
                size += FileUtil.getSize(new File(item.getPath()));
            }
        }
        // Space is checked for a copy only. For example, 2 GB of pending items against 1.5 GB
        // usable sets notEnoughSpace and copies nothing.
        if (operation == FileUtil.OPERATION_COPY && size > destination.getUsableSpace()) {
            notEnoughSpace = true;
            return 0;
        }
        int count = 0;
        for (FileItem item : pending) {
            File source = new File(item.getPath());
            File target = new File(destination, item.getName());
            try {
                // In REPLACE mode the old target is removed first, so the copy or move starts from
                // a missing target. A failed delete counts as that item's error.
                if (target.exists() && !FileUtil.delete(context, target)) {
                    throw new IOException(target.getAbsolutePath());
                }
                if (operation == FileUtil.OPERATION_MOVE) {
                    FileUtil.move(context, source, target, this);
                } else {
                    FileUtil.copy(context, source, target, this);
                }
                count++;
            } catch (IOException e) {
                // The loop goes on with the next item, and error keeps only the last message.
                error = e.getMessage();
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
            listener.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (listener == null) {
            return;
        }
        // The two early stops are reported alone. Otherwise an error, a success count and the
        // duplicates can all come from the same run.
        if (subfolderItem != null) {
            listener.onSubfolderError(subfolderItem);
        } else if (notEnoughSpace) {
            listener.onNotEnoughSpace();
        } else {
            if (error != null) {
                listener.onOperationError(error);
            }
            if (count > 0) {
                listener.onOperationSuccess(count);
            }
            if (!duplicated.isEmpty()) {
                listener.onFilesDuplicated(FileUtil.joinNames(FileUtil.getNames(duplicated)), duplicated);
            }
        }
        listener.onOperationFinished();
    }
}
