/*
 * Keeps favourite paths as one newline-joined string in AppPreferences and rebuilds the list on
 * every call, so no cached state has to be kept in step. Each public method reads the paths
 * through getPaths, and add and remove write the whole list back through save. add skips paths
 * that are already stored, so each path appears once, in the order it was first added.
 */
package com.welrador.filemanager.util.store;

import android.text.TextUtils;

import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.util.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Favourite paths, kept in the preferences, one per line, in the order they were added.
 */
public class FavouriteStore {

    private static final String KEY = "FAVOURITES";

    private static ArrayList<String> getPaths() {
        String stored = AppPreferences.getInstance().getString(KEY, "");
        // An empty stored string splits into a single empty element, which the next line drops, so
        // having no favourites yields an empty list.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(stored.split("\n")));
        paths.remove("");
        return paths;
    }

    private static void save(ArrayList<String> paths) {
        AppPreferences.getInstance().putString(KEY, TextUtils.join("\n", paths));
    }

    public static ArrayList<FileItem> getItems() {
        ArrayList<FileItem> items = new ArrayList<>();
        for (String path : getPaths()) {
            items.add(new FileItem(new File(path)));
        }
        return items;
    }

    public static int getCount() {
        return getPaths().size();
    }

    /** The items that are favourites already. */
    public static ArrayList<FileItem> getDuplicates(ArrayList<FileItem> items) {
        ArrayList<String> paths = getPaths();
        ArrayList<FileItem> duplicates = new ArrayList<>();
        for (FileItem item : items) {
            // Matching is by path string alone.
            if (paths.contains(item.getPath())) {
                duplicates.add(item);
            }
        }
        return duplicates;
    }

    public static void add(ArrayList<FileItem> items) {
        ArrayList<String> paths = getPaths();
        for (FileItem item : items) {
            if (!paths.contains(item.getPath())) {
                paths.add(item.getPath());
            }
        }
        save(paths);
    }

    public static void remove(ArrayList<FileItem> items) {
        ArrayList<String> paths = getPaths();
        for (FileItem item : items) {
            // Paths that are not stored are ignored; remove drops only the first match, which is
            // the only one because add never stores a path twice.
            paths.remove(item.getPath());
        }
        save(paths);
    }
}
