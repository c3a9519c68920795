package com.welrador.filemanager.util;

/**
 * Which bar MainActivity shows: the main screen, a folder or shortcut list, the file handler
 * (select) bar or the search bar.
 */
public enum LayoutMode {
    MAIN, CONTENT, SHORTCUT, FHANDLER, SEARCH
}
