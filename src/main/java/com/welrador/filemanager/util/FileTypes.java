/*
 * Sorts a path into a type code by the MIME type the system gives for its extension, and picks a
 * list icon from that code. getType and getIconResource both go through getMimeType, so a path
 * without an extension always counts as OTHER.
 */
package com.welrador.filemanager.util;

import android.webkit.MimeTypeMap;

import com.welrador.explorer.filemanager2.R;

import java.util.Locale;

/**
 * File types by extension, through the MIME type the system gives for it. The type numbers are
 * the shortcut positions that list them.
 */
public class FileTypes {

    /**
     * OTHER covers paths without an extension, extensions the system does not know, and MIME types
     * that fit none of the groups below. Code 4 is not used because that shortcut position lists
     * the Download folder.
     */
    public static final int OTHER = -1;
    public static final int IMAGE = 0;
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;
    public static final int APK = 3;
    public static final int DOCUMENT = 5;

    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static String getMimeType(String path) {
        // The name is cut from the path before the dot is looked for, so a dot in a folder name is
        // not read as an extension. For example, "/sdcard/v1.2/readme" gives null, and
        // "/sdcard/PHOTO.JPG" looks up "jpg".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * The groups are checked in order and the first match wins. Images, audio and video match on
     * their MIME prefix, while an APK needs the exact package-archive type.
     */
    public static int getType(String path) {
        String mime = getMimeType(path);
        if (mime == null) {
            return OTHER;
        } else if (isImage(mime)) {
            return IMAGE;
        } else if (mime.startsWith("audio/")) {
            return AUDIO;
        } else if (mime.startsWith("video/")) {
            return VIDEO;
        } else if (mime.equals(APK_MIME)) {
            return APK;
        } else if (mime.startsWith("text/") || mime.equals("application/pdf") || mime.equals("application/msword")
                || mime.startsWith("application/vnd.ms-") || mime.startsWith("application/vnd.openxmlformats")
                || mime.startsWith("application/vnd.oasis.opendocument")) {
            return DOCUMENT;
        }
        return OTHER;
    }

    public static int getIconResource(String path, boolean isFolder) {
        // A folder gets the folder icon whatever its name, so a folder named "a.jpg" is not shown
        // as an image.
        if (isFolder) {
            return R.drawable.ic_folder;
        }
        switch (getType(path)) {
            case IMAGE:
                return R.drawable.ic_image;
            case AUDIO:
                return R.drawable.ic_audio;
            case VIDEO:
                return R.drawable.ic_video;
            case APK:
                return R.drawable.ic_apk;
            case DOCUMENT:
                return R.drawable.ic_doc;
            default:
                return R.drawable.ic_file;
        }
    }
}
