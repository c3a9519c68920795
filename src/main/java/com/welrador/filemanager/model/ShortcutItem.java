package com.welrador.filemanager.model;

/**
 * A shortcut of the main grid, also used as the header of a list: icon resource, colour (a
 * colour value, not a resource id), title and the number of items listed.
 */
public class ShortcutItem {
    public int icon;
    public int color;
    public String title;
    public int count;
}
