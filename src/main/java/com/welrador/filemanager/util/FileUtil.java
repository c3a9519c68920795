/*
 * Turns operation codes into labels, shares selected files, and creates, renames, deletes,
 * measures, copies and moves files and folders. Each write tries java.io first. When that fails,
 * getDocumentFile maps the file onto the storage access tree that FileOpener keeps. This works
 * only for paths on a volume that StorageUtil lists as locked, and only while the grant is still
 * held. copy and move report their progress through ProgressListener.
 */
package com.welrador.filemanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.model.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File writes. Each one tries the plain file call first and, where that fails on a removable
 * volume, goes through the storage access grant (DocumentFile on the kept tree).
 */
public class FileUtil {

    /**
     * Operation codes that getOperationName turns into labels; any other value gives null.
     */
    public static final int OPERATION_COPY = 17;
    public static final int OPERATION_MOVE = 18;
    public static final int OPERATION_DELETE = 19;
    public static final int OPERATION_NEW_FOLDER = 20;
    public static final int OPERATION_RESTORE = 21;
    public static final int OPERATION_RENAME = 22;

    /** The label of an operation code that MainActivity keeps, or null. */
    public static String getOperationName(Context context, int operation) {
        switch (operation) {
            case OPERATION_COPY:
                return context.getString(R.string.copy);
            case OPERATION_MOVE:
                return context.getString(R.string.move);
            case OPERATION_DELETE:
                return context.getString(R.string.delete);
            case OPERATION_NEW_FOLDER:
                return context.getString(R.string.new_folder);
            case OPERATION_RESTORE:
                return context.getString(R.string.restore);
            case OPERATION_RENAME:
                return context.getString(R.string.rename);
            default:
                return null;
        }
    }

    public static boolean hasDirectory(ArrayList<FileItem> items) {
        for (FileItem item : items) {
            if (item.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getNames(ArrayList<FileItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Puts one name per line with no trailing newline, so ["a", "b"] gives "a" and "b" on two
     * lines, and an empty list gives "".
     */
    public static String joinNames(ArrayList<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? "\n" : "").append(name);
        }
        return sb.toString();
    }

    /** Shares the selected files (folders are left out); false when none is left to share. */
    public static boolean shareFiles(Activity activity, ArrayList<FileItem> items) {
        // Folders are left out because only single files get a provider uri to share.
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileItem item : items) {
            if (!item.isDirectory()) {
                uris.add(FileOpener.getUri(activity, new File(item.getPath())));
            }
        }
        if (uris.isEmpty()) {
            return false;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        // The read grant lets the receiving app open the provider uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        return true;
    }

    public static boolean createFolder(Context context, File folder) {
        if (folder.mkdir()) {
            return true;
        }
        // Reached when mkdir fails. The folder is then created by name inside its parent's
        // document, which needs a grant and an existing parent.
        DocumentFile parent = getDocumentFile(context, folder.getParentFile());
        return parent != null && parent.createDirectory(folder.getName()) != null;
    }

    /** Renames within the same folder. */
    public static boolean rename(Context context, File file, File renamed) {
        if (file.renameTo(renamed)) {
            return true;
        }
        // DocumentFile.renameTo takes only a new name, which is why both paths must share a
        // folder.
        DocumentFile document = getDocumentFile(context, file);
        return document != null && document.renameTo(renamed.getName());
    }

    /** Deletes a file, or a folder with its contents. */
    public static boolean delete(Context context, File file) {
        // The contents are deleted first because File.delete removes only empty folders. Failures
        // among the children are not returned, but they leave the folder non-empty, so its own
        // delete then fails.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(context, child);
            }
        }
        // A file that is already gone counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        DocumentFile document = getDocumentFile(context, file);
        return document != null && document.delete();
    }

    /** The size of a file, or of a folder's contents. */
    public static long getSize(File file) {
        // listFiles gives null for a plain file, which ends the recursion with its length. An
        // empty folder sums to 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0L;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /** Copies a file or a folder with its contents to target; each copied file is reported. */
    public static void copy(Context context, File source, File target, ProgressListener listener)
            throws IOException {
        if (source.isDirectory()) {
            // An existing target folder is reused. Otherwise it is created, and when that fails
            // the copy stops with the target path in the exception.
            if (!target.isDirectory() && !createFolder(context, target)) {
                throw new IOException(target.getAbsolutePath());
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(context, child, new File(target, child.getName()), listener);
                }
            }
        } else {
            // Both streams are closed by the try block even when a read or write fails. The output
            // may be a document stream on a locked volume.
            try (InputStream in = new FileInputStream(source); OutputStream out = openOutputStream(context, target)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the file, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // Each file is reported only after its bytes are written and both streams are closed.
            // Folders are never reported.
            listener.onFileCopied(source);
        }
    }

    /** Moves by renaming, or by copying then deleting the source where renaming fails. */
    public static void move(Context context, File source, File target, ProgressListener listener)
            throws IOException {
        // A successful rename reports the source once, even when it is a whole folder.
        if (source.renameTo(target)) {
            listener.onFileCopied(source);
            return;
        }
        copy(context, source, target, listener);
        // The source is deleted only after the whole copy has succeeded. If that delete fails, the
        // copy stays at the target and an IOException is thrown.
        if (!delete(context, source)) {
            throw new IOException(source.getAbsolutePath());
        }
    }

    private static OutputStream openOutputStream(Context context, File file) throws IOException {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // An existing document of that name is written over. Otherwise a new one is created in
            // the parent's document.
            DocumentFile parent = getDocumentFile(context, file.getParentFile());
            DocumentFile document = parent == null ? null : parent.findFile(file.getName());
            if (document == null && parent != null) {
                document = parent.createFile("application/octet-stream", file.getName());
            }
            // Without a grant, or when the document cannot be made, the original
            // FileNotFoundException is passed on.
            if (document == null) {
                throw e;
            }
            return context.getContentResolver().openOutputStream(document.getUri());
        }
    }

    /** The file as a document of the kept storage access tree, or null without a grant. */
    private static DocumentFile getDocumentFile(Context context, File file) {
        Uri treeUri = FileOpener.getTreeUri(context);
        String volume = StorageUtil.getLockedVolume(file.getAbsolutePath());
        // Both a kept tree with a write grant and a locked volume holding the path are needed.
        if (treeUri == null || volume == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The volume prefix is removed and the tree is walked one name at a time. For example,
        // "/storage/card/Music/a.mp3" on volume "/storage/card" leaves "/Music/a.mp3", which
        // splits into "", "Music" and "a.mp3"; the empty part is skipped. A missing name makes the
        // document null, and null is then returned.
        for (String part : file.getAbsolutePath().substring(volume.length()).split("/")) {
            if (document != null && !part.isEmpty()) {
                document = document.findFile(part);
            }
        }
        return document;
    }

    /**
     * Called once for each copied file, or once for a move done by a single rename.
     */
    public interface ProgressListener {
        void onFileCopied(File file);
    }
}
