/*
 * Wires the navigation drawer of one activity to a single Listener. The constructor finds the
 * drawer, the favourite count label and the favourites list in the activity's layout. It makes
 * itself the click handler of every view in ITEMS and fills a FavouriteAdapter from
 * FavouriteStore. Taps on drawer entries and on favourites are forwarded to the listener, and are
 * dropped while none is set. updateFavouriteCount must be called after the store changes, since
 * the adapter is refilled only there and in the constructor.
 */
package com.welrador.filemanager.util.controller;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.a.FavouriteAdapter;
import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.util.FileOpener;
import com.welrador.filemanager.util.store.FavouriteStore;

/**
 * The navigation drawer: its items, and the favourites with their count.
 */
public class NavigationHandler implements View.OnClickListener, FavouriteAdapter.OnFavouriteClickListener {

    /**
     * Receives what the user picked in the drawer: either a view id from ITEMS or a favourite.
     */
    public interface Listener {
        void onNavigationItemClicked(int id);

        /**
         * onItemClick below passes false for longClick.
         */
        void onFavouriteItemClicked(FileItem fileItem, boolean longClick);
    }

    /**
     * Every id must exist in the activity's layout, because the constructor calls
     * setOnClickListener on findViewById's result without checking for null.
     */
    private static final int[] ITEMS = {R.id.btn_home, R.id.btn_images, R.id.btn_audios, R.id.btn_videos,
            R.id.btn_apks, R.id.btn_downloads, R.id.btn_docs, R.id.btn_favorite, R.id.btn_recycle_bin,
            R.id.btn_pc_file_tranfer, R.id.btn_theme, R.id.btn_set_language, R.id.btn_rate_apps,
            R.id.btn_share_apps, R.id.btn_feedback, R.id.btn_version};

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final TextView favouriteCount;
    private final FavouriteAdapter favouriteAdapter;
    /**
     * Null until setListener is called, so taps before then are ignored.
     */
    private Listener listener = null;

    public NavigationHandler(Activity activity) {
        this.activity = activity;
        this.drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        this.favouriteCount = (TextView) activity.findViewById(R.id.tv_favourite_count);
        for (int id : ITEMS) {
            activity.findViewById(id).setOnClickListener(this);
        }
        // setOnItemClickListener returns a FavouriteAdapter, so its chained result is what gets
        // stored; the store is read here and again on each updateFavouriteCount.
        this.favouriteAdapter = new FavouriteAdapter(activity, FavouriteStore.getItems()).setOnItemClickListener(this);
        RecyclerView favourites = (RecyclerView) activity.findViewById(R.id.rv_favourites);
        favourites.setLayoutManager(new LinearLayoutManager(activity));
        favourites.setAdapter(favouriteAdapter);
        // Sets the label now, so the count matches the store before any favourite changes.
        updateFavouriteCount();
    }

    /**
     * Returns this so the call can be chained after the constructor; a later call replaces the
     * earlier listener.
     */
    public NavigationHandler setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Closes the drawer; true when it was open. */
    public boolean close() {
        // Uses isDrawerVisible, so a drawer that is only partly slid out also counts as open and
        // gets closed.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /** Lists the favourites again, with their count. */
    public void updateFavouriteCount() {
        favouriteAdapter.setItems(FavouriteStore.getItems());
        // The count is read from the adapter after setItems, so the label and the list agree; for
        // example, three stored paths give FileOpener's text for 3.
        favouriteCount.setText(FileOpener.getItemCountText(activity, favouriteAdapter.getItemCount()));
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The view id tells the listener which entry of ITEMS was tapped.
            listener.onNavigationItemClicked(view.getId());
        }
    }

    @Override
    public void onItemClick(int position, FileItem item) {
        if (listener != null) {
            listener.onFavouriteItemClicked(item, false);
        }
    }
}
