/*
 * Walks the folder tree depth first from the given path on a background thread, matching each
 * entry's lower-cased name against the lower-cased query. Each match becomes a FileItem, is added
 * to the result list and is published at once, so onProgress shows hits on the UI thread while the
 * walk goes on. onResult then gets the full list.
 */
package com.welrador.filemanager.task;

import android.os.AsyncTask;

import com.welrador.filemanager.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the files and folders under a folder whose name holds the query, ignoring case.
 */
public class SearchTask extends AsyncTask<Void, FileItem, ArrayList<FileItem>> {

    public interface SearchCallback<T> {
        void onProgress(FileItem fileItem, String path);

        void onResult(T result);
    }

    private final File folder;
    private final String query;
    private final SearchCallback<ArrayList<FileItem>> callback;

    public SearchTask(String path, String query, SearchCallback<ArrayList<FileItem>> callback) {
        this.folder = new File(path);
        // Locale.ROOT makes the lower-casing the same whatever the device language; for example,
        // "I" lowers to "i" even under a Turkish locale.
        this.query = query.toLowerCase(Locale.ROOT);
        this.callback = callback;
    }

    @Override
    protected ArrayList<FileItem> doInBackground(Void... voids) {
        ArrayList<FileItem> results = new ArrayList<>();
        search(folder, results);
        return results;
    }

    private void search(File parent, ArrayList<FileItem> results) {
        File[] files = parent.listFiles();
        // An unreadable folder gives null and is skipped. After cancel, the walk stops at the next
        // folder it enters.
        if (files == null || isCancelled()) {
            return;
        }
        for (File file : files) {
            if (file.getName().toLowerCase(Locale.ROOT).contains(query)) {
                FileItem item = new FileItem(file);
                results.add(item);
                publishProgress(item);
            }
            // Folders are searched whether or not their own name matched.
            if (file.isDirectory()) {
                search(file, results);
            }
        }
    }

    @Override
    protected void onProgressUpdate(FileItem... values) {
        callback.onProgress(values[0], values[0].getPath());
    }

    @Override
    protected void onPostExecute(ArrayList<FileItem> results) {
        // AsyncTask skips onPostExecute after cancel, so a cancelled search never reaches
        // onResult.
        callback.onResult(results);
    }
}
