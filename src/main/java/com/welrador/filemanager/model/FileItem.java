/*
 * Snapshot of a File taken in the constructor: name, absolute path, type, size, time and MIME
 * type, plus the POSIX owner and group on Android 8.0 and later. The size and date texts start as
 * null and are filled in by whoever formats them for a list; DialogUtil.showDetails falls back to
 * the raw values while they are null. copy duplicates every field, including the selection flag,
 * so a list can hand out an item that no longer tracks its own.
 */
package com.welrador.filemanager.model;

import android.os.Build;

import com.welrador.filemanager.util.FileTypes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFileAttributes;

/**
 * A file or folder as the lists show it. The values are read from the disk once, when the item
 * is made.
 */
public class FileItem {

    /**
     * Public and mutable, unlike the values read from the file; copy carries it over.
     */
    public boolean selected = false;

    private String name;
    private String path;
    private boolean directory;
    private long size;
    private long dateModified;
    private String mimeType;
    private String owner = "";
    private String group = "";
    private String sizeText;
    private String dateText;

    private FileItem() {
    }

    public FileItem(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.directory = file.isDirectory();
        // Folders get size 0 and no MIME type, so a folder's content size has to be summed
        // separately, as the tasks do with FileUtil.getSize.
        this.size = directory ? 0L : file.length();
        this.dateModified = file.lastModified();
        this.mimeType = directory ? null : FileTypes.getMimeType(path);
        // java.nio.file came with Android 8.0; before it owner and group stay empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            // NOFOLLOW_LINKS makes a symbolic link report its own owner and group, not those of
            // its target.
            PosixFileAttributes attributes = Files.readAttributes(file.toPath(), PosixFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            this.owner = attributes.owner().getName();
            this.group = attributes.group().getName();
        } catch (IOException | UnsupportedOperationException | SecurityException e) {
            // Owner and group stay empty where the file system does not tell them.
        }
    }

    /**
     * Copies field by field through the private constructor, so no disk reads happen. The strings
     * are shared, since String is immutable.
     */
    public FileItem copy() {
        FileItem item = new FileItem();
        item.name = name;
        item.path = path;
        item.directory = directory;
        item.size = size;
        item.dateModified = dateModified;
        item.mimeType = mimeType;
        item.owner = owner;
        item.group = group;
        item.sizeText = sizeText;
        item.dateText = dateText;
        item.selected = selected;
        return item;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changes only the path. Name and the other values are not read again, so after a rename
     * getName still gives the old name.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    @Override
    public String toString() {
        // Lists and logs that print the item show its full path.
        return path;
    }
}
