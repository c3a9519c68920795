package com.welrador.filemanager.model;

/**
 * One entry of the file handler bar: a drawable resource and its label.
 */
public class ActionItem {
    public int icon;
    public String title;
}
