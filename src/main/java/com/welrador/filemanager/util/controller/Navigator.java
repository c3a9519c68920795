package com.welrador.filemanager.util.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.MainActivity;
import com.welrador.filemanager.model.ShortcutItem;
import com.welrador.filemanager.util.AppUtil;
import com.welrador.filemanager.util.FileOpener;
import com.welrador.filemanager.util.StorageUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The bar above the content list: a path bar for folders and a header (icon, title, count) for
 * shortcut, favourite, recycle bin and search lists. It keeps the current folder, the folder where
 * browsing began (back goes up to it), the modes MainActivity asks about and the search state.
 */
public class Navigator {

    public enum PathMode {
        NONE, STANDARD, SHORTCUT, RECYCLE_BIN, FAVOURITE, SEARCH
    }

    public interface PathListener {
        void onPathClicked(String path);
    }

    /** The navigator of the shown MainActivity, through which the content list sets the folder and count. */
    static Navigator active = null;

    private final Activity activity;
    private final View bar;
    private final ViewGroup pathLayout;
    private final View pathScroll;
    private final View headerLayout;
    private PathListener listener = null;

    private PathMode mode = PathMode.NONE;
    private PathMode prevMode = PathMode.NONE;
    private PathMode returnMode = PathMode.NONE;
    private PathMode originMode = PathMode.NONE;
    private String root = null;
    private String current = null;
    /** False while a list that is not a folder (shortcut, favourites, search results) is shown. */
    private boolean folderList = true;
    private ShortcutItem header = null;
    private ShortcutItem searchHeader = null;
    private boolean searchRoot = true;
    private String searchPath = null;
    private String searchBase = null;
    private int color = AppUtil.ACCENT_COLOR;
    private final HashMap<String, Integer> scrollPositions = new HashMap<>();

    public Navigator(Activity activity) {
        this.activity = activity;
        this.bar = activity.findViewById(R.id.layout_navigator);
        this.pathLayout = (ViewGroup) activity.findViewById(R.id.layout_path);
        this.pathScroll = activity.findViewById(R.id.scroll_path);
        this.headerLayout = activity.findViewById(R.id.layout_header);
        active = this;
    }

    public Navigator setListener(PathListener listener) {
        this.listener = listener;
        return this;
    }

    public void release() {
        if (active == this) {
            active = null;
        }
        listener = null;
    }

    /** Back at the main screen: the internal storage is the current folder again. */
    public void reset(Context context) {
        root = MainActivity.rootPath;
        current = MainActivity.rootPath;
        folderList = true;
        returnMode = PathMode.NONE;
        searchRoot = true;
    }

    public void setVisible(boolean visible, PathMode pathMode) {
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mode = pathMode;
        if (pathMode != PathMode.SEARCH) {
            prevMode = pathMode;
        }
        updateBar();
    }

    public PathMode getMode() {
        return mode;
    }

    /** The last mode other than SEARCH: while search results are shown, where the search started. */
    public PathMode getPrevMode() {
        return prevMode;
    }

    /** The list a folder was opened from (setReturnMode), which back at its top returns to. */
    public PathMode getReturnMode() {
        return returnMode;
    }

    public void setReturnMode(PathMode pathMode) {
        this.returnMode = pathMode;
    }

    /** The mode the last search was started from. */
    public PathMode getOriginMode() {
        return originMode;
    }

    /**
     * Shows a folder. It is pushed on the way from where browsing began when it lies below it and
     * a folder is shown (or a folder list: downloads, recycle bin); otherwise browsing begins here.
     */
    public void setPath(String path, boolean isRoot) {
        boolean below = root != null && (path.equals(root) || path.startsWith(root + "/"));
        boolean push = mode == PathMode.STANDARD
                || folderList && (mode == PathMode.SHORTCUT || mode == PathMode.RECYCLE_BIN);
        if (isRoot || !below || !push) {
            root = path;
        }
        current = path;
        folderList = true;
        updateBar();
    }

    public String getCurrentPath() {
        return current;
    }

    public boolean isAtRoot() {
        return !folderList || current == null || current.equals(root);
    }

    public boolean canGoBack() {
        return !isAtRoot() && current.startsWith(root + "/");
    }

    /** Goes up one folder and returns it; with refresh the bar shows it at once. */
    public String goBack(boolean refresh) {
        current = new File(current).getParent();
        if (refresh) {
            updateBar();
        }
        return current;
    }

    public void beginSearch() {
        searchPath = current;
        searchBase = root;
        searchRoot = true;
        originMode = prevMode;
    }

    /** True while a folder opened from the search results is shown. */
    public boolean isInSearchSubfolder() {
        return mode == PathMode.SEARCH && !searchRoot;
    }

    public boolean isAtSearchRoot() {
        return mode == PathMode.SEARCH && searchRoot;
    }

    public void setSearchRoot(boolean searchRoot) {
        this.searchRoot = searchRoot;
        updateBar();
    }

    /** Back from a folder opened from the results: the folder searched is current again. */
    public void leaveSearchSubfolder() {
        current = searchPath;
        root = searchBase;
        searchRoot = true;
        updateBar();
    }

    public void setHeader(ShortcutItem shortcutItem) {
        header = shortcutItem;
        folderList = false;
        returnMode = PathMode.NONE;
        updateBar();
    }

    public void setSearchHeader(ShortcutItem shortcutItem) {
        searchHeader = shortcutItem;
        updateBar();
    }

    /** The number of items the list under the header holds. */
    void setCount(int count) {
        if (header != null) {
            header.count = count;
            updateBar();
        }
    }

    public void refreshHeader() {
        updateBar();
    }

    public void setColor(int color) {
        this.color = color;
        updateBar();
    }

    /** Lifts the bar above the list while the list is scrolled. */
    public void setExpanded(boolean expanded, boolean animate) {
        bar.setElevation(expanded ? 0f : activity.getResources().getDimension(R.dimen.margin_xxsmall_size));
    }

    public void setScrollPosition(int position) {
        if (current != null) {
            scrollPositions.put(current, position);
        }
    }

    /** Where the list of the current folder was scrolled to when it was last shown. */
    int getScrollPosition() {
        Integer position = current != null ? scrollPositions.get(current) : null;
        return position != null ? position : 0;
    }

    private void updateBar() {
        boolean showHeader = mode != PathMode.STANDARD
                && (mode == PathMode.SEARCH ? searchRoot : isAtRoot());
        ShortcutItem shown = mode == PathMode.SEARCH ? searchHeader : header;
        headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        pathScroll.setVisibility(showHeader ? View.GONE : View.VISIBLE);
        if (showHeader && shown != null) {
            ImageView icon = (ImageView) headerLayout.findViewById(R.id.iv_header);
            icon.setImageResource(shown.icon);
            icon.getBackground().mutate().setColorFilter(shown.color != 0 ? shown.color : color, PorterDuff.Mode.SRC_IN);
            ((TextView) headerLayout.findViewById(R.id.tv_header_title)).setText(shown.title);
            ((TextView) headerLayout.findViewById(R.id.tv_header_count))
                    .setText(FileOpener.getItemCountText(activity, shown.count));
        } else if (!showHeader && current != null) {
            showPath();
        }
    }

    /** One segment a folder, from the storage volume (or where browsing began) to the current one. */
    private void showPath() {
        pathLayout.removeAllViews();
        String volume = StorageUtil.getVolume(MainActivity.storagePaths, current);
        String base = volume != null ? volume : root;
        String title = volume == null ? new File(base).getName()
                : activity.getString(volume.equals(MainActivity.rootPath) ? R.string.internal_storage : R.string.sd_card);
        addSegment(title, base);
        if (current.startsWith(base + "/")) {
            String path = base;
            for (String part : current.substring(base.length() + 1).split("/")) {
                path = path + "/" + part;
                addSegment(part, path);
            }
        }
    }

    private void addSegment(String title, final String path) {
        TextView segment = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_path, pathLayout, false);
        segment.setText(pathLayout.getChildCount() > 0 ? "> " + title : title);
        segment.setTextColor(color);
        segment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPathClicked(path);
                }
            }
        });
        pathLayout.addView(segment);
    }
}
