/*
 * Fills one RecyclerView with a folder listing, a shortcut list or search results, and forwards
 * clicks, long clicks, pull-to-refresh and scrolling to a single Listener. Every load increments
 * loadId. The asynchronous type scan and the search capture that id and show their result only if
 * no newer load has started since. All loads end in showItems, which sorts by sortOrder, refills
 * items in place, restores the scroll position and calls onLoadFinished. The view mode stored in
 * AppPreferences chooses between a grid layout and a linear one.
 */
package com.welrador.filemanager.util.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.MainActivity;
import com.welrador.filemanager.a.FileListAdapter;
import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.task.FileDeleteTask;
import com.welrador.filemanager.task.SearchTask;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.DownloadPath;
import com.welrador.filemanager.util.FileTypes;
import com.welrador.filemanager.util.store.FavouriteStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The content list: a folder, a shortcut (files of one type on every volume, the Download folder,
 * favourites or the recycle bin) or search results, with its selection, order and view mode.
 */
public class ContentController implements FileListAdapter.OnFileClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public interface Listener {
        void onLoadFinished();

        void onItemClicked(FileItem fileItem);

        void onItemLongClicked(FileItem fileItem);

        void onRefresh();

        void onScrollPositionChanged(int position);

        void onListScrollChanged(boolean scrolled);
    }

    private final Activity activity;
    private final View handlerLayout;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ArrayList<FileItem> items = new ArrayList<>();
    private final FileListAdapter adapter;
    /**
     * Null once release has run. Every callback checks for null first.
     */
    private Listener listener = null;
    /**
     * -1 while no shortcut is shown, as after clear.
     */
    private int shortcutIndex = -1;
    /**
     * A code for sort. It is applied on the next load, not to the list already shown.
     */
    private int sortOrder = 0;
    /**
     * The last search, kept so reloadSearch can run it again. The path stays null until the first
     * search.
     */
    private String searchPath = null;
    private String searchQuery = null;
    /** Counts the loads, so that a scan or search that finishes late does not replace a newer list. */
    private int loadId = 0;

    public ContentController(Activity activity) {
        this.activity = activity;
        this.handlerLayout = activity.findViewById(R.id.layout_fhandler);
        this.refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        this.recyclerView = (RecyclerView) activity.findViewById(R.id.rv_files);
        // The adapter is built on items, which showItems clears and refills in place before
        // notifying it.
        this.adapter = new FileListAdapter(activity, items).setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Sets the layout manager before the scroll listener below can read it.
        applyLayout();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Position 0 means the first row is visible, so the listener is told the list is
                // scrolled only past it.
                int position = getFirstVisiblePosition();
                if (listener != null) {
                    listener.onScrollPositionChanged(position);
                    listener.onListScrollChanged(position > 0);
                }
            }
        });
    }

    public ContentController setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void release() {
        // Makes any pending scan or search result stale, so nothing reaches the list or the
        // listener afterwards.
        loadId++;
        listener = null;
    }

    public void setVisible(boolean visible) {
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHandlerHidden(boolean hidden) {
        handlerLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setColor(int color) {
        refreshLayout.setColorSchemeColors(color);
        adapter.notifyDataSetChanged();
    }

    public void clear() {
        loadId++;
        shortcutIndex = -1;
        // Also makes pending results stale, so a late scan cannot refill the cleared list.
        showItems(new ArrayList<FileItem>(), 0);
    }

    /** Lists a folder. */
    public void loadPath(String path, int position) {
        loadId++;
        ArrayList<FileItem> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        // A path that cannot be listed, or that is not a folder, shows an empty list.
        if (files != null) {
            for (File file : files) {
                list.add(new FileItem(file));
            }
        }
        showItems(list, position);
    }

    /**
     * 0 images, 1 audio, 2 videos, 3 APKs and 5 documents: those files of every volume, counted
     * in the header. 4 the Download folder and 8 the recycle bin, as folders; 6 favourites.
     */
    public void loadShortcut(int index, int position) {
        // Set before any loading starts, so getShortcutIndex already reports it while a scan runs.
        shortcutIndex = index;
        switch (index) {
            case 4:
                Navigator.active.setPath(DownloadPath.getPath(), true);
                loadPath(DownloadPath.getPath(), position);
                // showItems has already refilled items at this point, since loadPath runs
                // synchronously.
                Navigator.active.setCount(items.size());
                break;
            case 6:
                // Favourites load synchronously, but loadId still moves on so a running scan
                // cannot replace them.
                loadId++;
                showItems(FavouriteStore.getItems(), position);
                break;
            case 8:
                Navigator.active.setPath(FileDeleteTask.getRecycleBinPath(), true);
                loadPath(FileDeleteTask.getRecycleBinPath(), position);
                break;
            default:
                // Shortcut indexes 0, 1, 2, 3 and 5 are also FileTypes codes, so the index is
                // passed on as the type to match.
                scan(index, position);
                break;
        }
    }

    private void scan(final int type, final int position) {
        final int id = ++loadId;
        // The volume list is copied on the UI thread, so the background scan does not read the
        // shared list while it may change.
        final ArrayList<String> volumes = new ArrayList<>(MainActivity.storagePaths);
        new AsyncTask<Void, Void, ArrayList<FileItem>>() {
            @Override
            protected ArrayList<FileItem> doInBackground(Void... voids) {
                ArrayList<FileItem> found = new ArrayList<>();
                for (String volume : volumes) {
                    collect(new File(volume), type, found);
                }
                return found;
            }

            @Override
            protected void onPostExecute(ArrayList<FileItem> found) {
                // If another load started meanwhile, this result is dropped and the count is not
                // touched.
                if (id == loadId) {
                    showItems(found, position);
                    Navigator.active.setCount(found.size());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void collect(File folder, int type, ArrayList<FileItem> found) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, type, found);
                } else if (FileTypes.getType(file.getName()) == type) {
                    found.add(new FileItem(file));
                }
            }
        }
    }

    public int getShortcutIndex() {
        return shortcutIndex;
    }

    public void search(String path, String query, final SearchTask.SearchCallback<ArrayList<FileItem>> callback) {
        final int id = ++loadId;
        searchPath = path;
        searchQuery = query;
        // The caller's callback is wrapped so that progress and results from a search that has
        // been superseded are dropped.
        new SearchTask(path, query, new SearchTask.SearchCallback<ArrayList<FileItem>>() {
            @Override
            public void onProgress(FileItem fileItem, String found) {
                if (id == loadId) {
                    callback.onProgress(fileItem, found);
                }
            }

            @Override
            public void onResult(ArrayList<FileItem> result) {
                if (id == loadId) {
                    // Results always open at the top, after being sorted like any other load.
                    showItems(result, 0);
                    callback.onResult(result);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs the last search again. */
    public void reloadSearch(SearchTask.SearchCallback<ArrayList<FileItem>> callback) {
        if (searchPath != null) {
            search(searchPath, searchQuery, callback);
        }
    }

    /** 0, 1, 2: name, date, size ascending; 4, 5, 6 the same descending. Folders come first. */
    public void sortBy(int order) {
        this.sortOrder = order;
    }

    static void sort(ArrayList<FileItem> list, final int order) {
        Collections.sort(list, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // Folders come before files in both directions, since this check runs before the
                // reversal.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int result;
                // order % 4 picks the key: 1 is the date, 2 is the size, and 0 or 3 fall back to
                // the name. For example, order 5 sorts by date, newest first.
                switch (order % 4) {
                    case 1:
                        result = Long.compare(a.getDateModified(), b.getDateModified());
                        break;
                    case 2:
                        result = Long.compare(a.getSize(), b.getSize());
                        break;
                    default:
                        result = 0;
                        break;
                }
                // Ties, and the name order itself, compare names ignoring case. The reversal below
                // flips this tie-break too.
                if (result == 0) {
                    result = a.getName().compareToIgnoreCase(b.getName());
                }
                return order >= 4 ? -result : result;
            }
        });
    }

    private void showItems(ArrayList<FileItem> list, int position) {
        // Sorts the passed list in place before copying it into items.
        sort(list, sortOrder);
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        // Position 0 and positions past the new end leave the scroll where it is.
        if (position > 0 && position < items.size()) {
            recyclerView.scrollToPosition(position);
        }
        // Stops the pull-to-refresh spinner for every kind of load.
        refreshLayout.setRefreshing(false);
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    public ArrayList<FileItem> getItems() {
        return adapter.getFiles();
    }

    public ArrayList<FileItem> getSelectedItems() {
        return adapter.getSelectedFiles();
    }

    /** Where the current folder's list was last scrolled to. */
    public int getLastPosition() {
        return Navigator.active.getScrollPosition();
    }

    private int getFirstVisiblePosition() {
        // The cast holds in both modes, because GridLayoutManager extends LinearLayoutManager.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public FileListAdapter.SelectMode getSelectMode() {
        return adapter.getSelectMode();
    }

    public void setSelectMode(FileListAdapter.SelectMode selectMode) {
        adapter.setSelectMode(selectMode);
    }

    /** True enters the selection, false leaves it and clears every mark. */
    public void setMultiSelect(boolean multiSelect) {
        if (multiSelect) {
            adapter.setSelectMode(FileListAdapter.SelectMode.WAIT);
        } else {
            adapter.exitSelectionMode();
        }
    }

    public void selectAll(boolean selected) {
        adapter.setAllSelected(selected);
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        adapter.exitSelectionMode();
    }

    /** The adapter alone redraws only holders made later, so the list is laid out anew. */
    public void setViewMode(FileListAdapter.ViewMode viewMode) {
        adapter.setViewMode(viewMode);
        applyLayout();
    }

    private void applyLayout() {
        // The stored value is an index into ViewMode.values() and defaults to 1.
        FileListAdapter.ViewMode viewMode = FileListAdapter.ViewMode.values()[
                AppPreferences.getInstance().getInt("PREFERENCE_VIEW_MODE", 1)];
        // Small, normal and large grids get 6, 5 and 4 columns. Any other mode gets 0 columns,
        // which means a plain list.
        int columns = viewMode == FileListAdapter.ViewMode.GRID_SMALL ? 6
                : viewMode == FileListAdapter.ViewMode.GRID_NORMAL ? 5
                : viewMode == FileListAdapter.ViewMode.GRID_LARGE ? 4 : 0;
        recyclerView.setLayoutManager(columns > 0 ? new GridLayoutManager(activity, columns)
                : new LinearLayoutManager(activity));
        // The adapter is set again after each layout change so that every row is rebuilt for the
        // new mode.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position, FileItem item) {
        if (listener != null) {
            listener.onItemClicked(item);
        }
    }

    @Override
    public void onItemLongClick(int position, FileItem item) {
        if (listener != null) {
            listener.onItemLongClicked(item);
        }
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
