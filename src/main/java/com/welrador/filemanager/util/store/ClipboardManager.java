/*
 * Holds the last selection in static state; the list is copied both on the way in and on the way
 * out, so changes to a caller's list never alter the stored one.
 */
package com.welrador.filemanager.util.store;

import com.welrador.filemanager.model.FileItem;

import java.util.ArrayList;

/**
 * The current selection, which delete, copy and move read.
 */
public class ClipboardManager {

    private static ArrayList<FileItem> items = new ArrayList<>();

    public static void setItems(ArrayList<FileItem> selected) {
        items = new ArrayList<>(selected);
    }

    public static ArrayList<FileItem> getItems() {
        return new ArrayList<>(items);
    }
}
