/*
 * Runs the file manager's single main screen. It switches between a home layout (shortcut tiles,
 * storage cards, recycle-bin and PC-transfer buttons) and a content view, where Navigator holds
 * the path, mode and header and ContentController loads and selects list items. Selections are
 * copied into ClipboardManager by updateSelectionUi, and later paste, delete and rename steps read
 * them from there. The last chosen operation, typed name and recycle-bin choice stay in fields, so
 * onActivityResult can replay the operation once storage access is granted. Background copy, move,
 * delete and restore tasks report through listener callbacks, which end the selection, close the
 * progress dialog and reload the list for the current mode.
 */
package com.welrador.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bsoft.core.AdBuilder;
import com.bsoft.core.AdClosedListener;
import com.bsoft.core.InterstitialAd;
import com.bsoft.core.ads.BannerAdBuilder;
import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.activities.BaseActivity;
import com.welrador.filemanager.activities.FTPServerActivity;
import com.welrador.filemanager.a.FileHandlerAdapter;
import com.welrador.filemanager.a.FileListAdapter;
import com.welrador.filemanager.a.ShortcutAdapter;
import com.welrador.filemanager.model.ActionItem;
import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.model.ShortcutItem;
import com.welrador.filemanager.task.FileDeleteTask;
import com.welrador.filemanager.task.FileTransferTask;
import com.welrador.filemanager.task.SearchTask;
import com.welrador.filemanager.ui.ThemeDialog;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.AppUtil;
import com.welrador.filemanager.util.DialogUtil;
import com.welrador.filemanager.util.DownloadPath;
import com.welrador.filemanager.util.FileOpener;
import com.welrador.filemanager.util.FileUtil;
import com.welrador.filemanager.util.KeyboardUtil;
import com.welrador.filemanager.util.LayoutMode;
import com.welrador.filemanager.util.Logger;
import com.welrador.filemanager.util.StorageUtil;
import com.welrador.filemanager.util.controller.ContentController;
import com.welrador.filemanager.util.controller.NavigationHandler;
import com.welrador.filemanager.util.controller.Navigator;
import com.welrador.filemanager.util.store.ClipboardManager;
import com.welrador.filemanager.util.store.FavouriteStore;
import com.welrador.filemanager.util.store.RecycleBinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as the listener of the action-bar adapter, the shortcut adapter, both file tasks, the
 * content controller, the drawer handler, the navigator's path bar and the theme dialog, so every
 * one of their callbacks lands in this class on the activity instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, FileHandlerAdapter.OnItemClickListener,
        ShortcutAdapter.Listener, FileTransferTask.Listener, FileDeleteTask.Listener, ContentController.Listener,
        NavigationHandler.Listener, Navigator.PathListener, ThemeDialog.Listener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * First entry of storagePaths, set on every storage load; prepareProcess opens it when a copy
     * or move is started from a shortcut list.
     */
    public static String rootPath = null;
    /**
     * Replaced on each storage load; index 0 is always presented as internal storage and any later
     * entries as SD cards.
     */
    public static ArrayList<String> storagePaths = new ArrayList<>();
    private View recycleBinBigButton;
    private View pcFileTransferBigButton;
    private View pcFileTransferBigParent;
    private View recycleBinBigParent;
    private Navigator navigator;
    private ContentController contentController;
    private NavigationHandler navigationHandler;
    private AdBuilder exitAd;
    private ViewGroup storageContainer;
    private FrameLayout adContainer;
    private View toolbar;
    private View selectBar;
    private View searchBar;
    private View navButton;
    private View backButton;
    private View adsButton;
    private View moreButton;
    private ImageView searchButton;
    private View selectButton;
    private View cancelSelectButton;
    private View backSearchButton;
    private View clearSearchButton;
    private View searchSearchButton;
    private EditText searchInput;
    private View mainLayout;
    /**
     * Time of the last accepted click on elapsedRealtime's clock, used by onClick to drop rapid
     * repeats.
     */
    private long lastClickTime = 0L;
    /**
     * Eight tiles built by initShortcuts; their indices are used as shortcut numbers elsewhere: 4
     * is downloads, 6 is favourites and 7 opens the more-apps page.
     */
    private ArrayList<ShortcutItem> shortcutItems = null;
    private RecyclerView handlerRecyclerView = null;
    private ArrayList<ActionItem> handlerItems = null;
    private FileHandlerAdapter handlerAdapter = null;
    private TextView multiSelectText = null;
    private TextView selectLabelText = null;
    /**
     * Operation the user last chose; progress, error and success messages are labelled from it,
     * and onActivityResult uses it to decide which step to run again after access is granted.
     */
    private int fileOperation = 16;
    private ProgressDialog progressDialog = null;
    /**
     * Name typed in the new-folder or rename dialog, kept so createFolder or renameSelected can
     * run again from onActivityResult without asking a second time.
     */
    private String newName = null;
    /**
     * Choice made in the delete confirmation; startDelete reads it both on the first run and when
     * replayed after an access grant.
     */
    private boolean moveToRecycleBin = false;
    /**
     * Read by getCurrentLayoutMode(false); showMainLayout sets it and openFolder clears it, but
     * showContent leaves it alone, so it can say MAIN while content is on screen.
     */
    private boolean isMainLayout = true;
    /**
     * Flipped by toggleSelectAll, recomputed from counts in updateSelectionUi and reset by
     * setSelectMode and resetHandlerBar; startDelete uses it to decide whether the current folder
     * itself is handed to the delete task.
     */
    private boolean isSelectedAll = false;
    private ShortcutAdapter shortcutAdapter = null;
    /**
     * Last layout that was not SEARCH; closeSearch restores the toolbars of this layout and
     * backFromSearchLayout decides from it where to return.
     */
    private LayoutMode prevLayoutMode = LayoutMode.MAIN;
    /**
     * Shared callback for searches started through refreshSearch and reloadSearchResults: each hit
     * updates the progress text and the final list closes the search UI.
     */
    private SearchTask.SearchCallback<ArrayList<FileItem>> searchCallback = new SearchTask.SearchCallback<ArrayList<FileItem>>() {
        @Override
        public void onProgress(FileItem fileItem, String path) {
            MainActivity.this.onSearchUpdate(fileItem);
        }

        @Override
        public void onResult(ArrayList<FileItem> results) {
            MainActivity.this.onSearchFinished(results);
        }
    };
    /**
     * Set by runSearch; only the callback built in searchInBackground reads it, delivering a
     * result once and then clearing it.
     */
    private boolean isSearching = false;
    /**
     * Set after file operations and deletes; on the way back to the home layout,
     * reloadStorageIfNeeded then rebuilds the storage cards so used space is current.
     */
    private boolean storageChanged = false;
    private InterstitialAd interstitialAd = null;

    /**
     * The message changes only while the progress dialog is showing, so hits arriving after it was
     * dismissed do not reopen it.
     */
    private void onSearchUpdate(FileItem fileItem) {
        String name = fileItem.getName();
        Logger.debug("onUpdateSearch", "found " + name);
        updateProgressMessage(getString(R.string.search) + " " + name);
    }

    /**
     * Passes false to closeSearch so the results stay listed; only the toolbars and keyboard are
     * reset before the dialog is closed.
     */
    private void onSearchFinished(ArrayList<FileItem> results) {
        Logger.debug(TAG, "onPostSearch: size=" + results.size());
        showSearchHeader(results.size());
        closeSearch(false);
        dismissProgress();
    }

    /**
     * Order matters: the three controllers must exist before initViews, because initHandlerList
     * asks contentController for its select mode and applyThemeColor tints navigator and
     * contentController. The delete cache path is set before any delete task can run.
     */
    private void init() {
        setupWindow();
        setContentView(R.layout.activity_main);
        // The activity ends only from this close callback; on the home layout onBackPressed shows
        // this ad instead of finishing directly.
        this.exitAd = new AdBuilder.Builder(this, getString(R.string.native_advanced_admob), new AdClosedListener() {
            @Override
            public void onClosed() {
                MainActivity.this.finish();
            }
        }).setCancelable(false).setAutoLoad(false).build();
        // Global accent color shared with other classes; it must be set before applyThemeColor and
        // tintStorageViews read it.
        AppUtil.ACCENT_COLOR = AppUtil.getPrimaryColor(this);
        this.navigator = new Navigator(this).setListener(this);
        this.contentController = new ContentController(this).setListener(this);
        this.navigationHandler = new NavigationHandler(this).setListener(this);
        // Static path on FileDeleteTask, set once here so every later delete, recycle or restore
        // task sees the app's cache directory.
        FileDeleteTask.cachePath = getCacheDir().getAbsolutePath();
        initProgressDialog();
        initViews();
        initListeners();
        applyThemeColor();
        // Starting in MAIN also clears the content list and resets the navigator through
        // showMainLayout.
        setLayoutMode(LayoutMode.MAIN);
    }

    @Override
    public void onReady() {
        // All setup, including setContentView, runs from this callback, so no view field is usable
        // before it fires.
        init();
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consume the back key so the dialog can't be dismissed
                return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP;
            }
        });
        // Together with the key listener this keeps the dialog open until dismissProgress closes
        // it, so the user cannot interrupt a running task by touching outside.
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Each call resets the text to the loading string, so a message left by an earlier search or
     * task is not shown again.
     */
    private void showProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(getString(R.string.loading));
            this.progressDialog.show();
        }
    }

    /**
     * Task progress may arrive after the dialog was dismissed; the isShowing check keeps such late
     * updates from doing anything.
     */
    private void updateProgressMessage(String message) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.setMessage(message);
        }
    }

    /**
     * Several completion paths call this one after another, such as onSearchFinished and
     * refreshAfterOperation; when no dialog is showing the call does nothing.
     */
    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * fromView true reads the real visibility of the home layout, false reads the isMainLayout
     * flag; onBackPressed passes true because a shortcut opened through showContent hides the home
     * layout without clearing the flag.
     */
    private LayoutMode getCurrentLayoutMode(boolean fromView) {
        return (fromView ? this.mainLayout.getVisibility() == View.VISIBLE : this.isMainLayout) ? LayoutMode.MAIN
                : LayoutMode.CONTENT;
    }

    /**
     * Toolbars are updated first, then the content area; CONTENT always opens in STANDARD path
     * mode, and the remaining modes (SHORTCUT, FHANDLER, SEARCH) change only the toolbars here.
     */
    private void setLayoutMode(LayoutMode layoutMode) {
        updateViewsForLayout(layoutMode);
        switch (layoutMode) {
            case MAIN:
                showMainLayout();
                break;
            case CONTENT:
                showContent(Navigator.PathMode.STANDARD);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing the content and resetting the navigator every time home is shown means the next
     * folder or shortcut starts with a fresh path and list.
     */
    private void showMainLayout() {
        this.isMainLayout = true;
        this.mainLayout.setVisibility(View.VISIBLE);
        this.contentController.setVisible(false);
        this.navigator.setVisible(false, Navigator.PathMode.NONE);
        this.contentController.clear();
        this.navigator.reset(this);
    }

    /**
     * Hides the home layout and shows list and path bar in the given path mode; it loads nothing,
     * so callers follow it with navigateTo or a shortcut load.
     */
    private void showContent(Navigator.PathMode pathMode) {
        this.mainLayout.setVisibility(View.GONE);
        this.contentController.setVisible(true);
        this.navigator.setVisible(true, pathMode);
    }

    /**
     * Action items are rebuilt first so the bar never appears with stale buttons. In plain folders
     * the bar shows for WAIT and PROCESS; in recycle bin, favourites and search it shows for every
     * mode except NONE.
     */
    private void updateHandlerVisibility(FileListAdapter.SelectMode selectMode) {
        Navigator.PathMode pathMode = this.navigator.getMode();
        updateActionItems(selectMode, pathMode);
        if (pathMode != Navigator.PathMode.RECYCLE_BIN && pathMode != Navigator.PathMode.FAVOURITE
                && pathMode != Navigator.PathMode.SEARCH) {
            switch (selectMode) {
                case NONE:
                    this.contentController.setHandlerHidden(true);
                    this.handlerRecyclerView.setVisibility(View.GONE);
                    break;
                case WAIT:
                    this.contentController.setHandlerHidden(false);
                    this.handlerRecyclerView.setVisibility(View.VISIBLE);
                    break;
                case PROCESS:
                    this.contentController.setHandlerHidden(false);
                    this.handlerRecyclerView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            switch (selectMode) {
                case NONE:
                    this.contentController.setHandlerHidden(true);
                    this.handlerRecyclerView.setVisibility(View.GONE);
                    break;
                default:
                    this.contentController.setHandlerHidden(false);
                    this.handlerRecyclerView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Every button and big tile goes to onClick, which applies the click debounce; the keyboard's
     * search action bypasses it and calls startSearch directly.
     */
    private void initListeners() {
        this.navButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.adsButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.selectButton.setOnClickListener(this);
        this.cancelSelectButton.setOnClickListener(this);
        this.pcFileTransferBigButton.setOnClickListener(this);
        this.recycleBinBigButton.setOnClickListener(this);
        this.pcFileTransferBigParent.setOnClickListener(this);
        this.recycleBinBigParent.setOnClickListener(this);
        this.backSearchButton.setOnClickListener(this);
        this.clearSearchButton.setOnClickListener(this);
        this.searchSearchButton.setOnClickListener(this);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled;
                // Returning true consumes only the search action; any other editor action returns
                // false and keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MainActivity.this.startSearch();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * get(0) requires at least one storage path; that first path becomes rootPath. Card views are
     * rebuilt from scratch on every call, including reloads after file operations.
     */
    private void loadStorageDevices() {
        storagePaths = StorageUtil.getStorageDirectories(this);
        rootPath = storagePaths.get(0);
        StorageUtil.updateStorageState(this, false);
        // Removing old cards first keeps a reload from stacking duplicates under the existing
        // ones.
        this.storageContainer.removeAllViews();
        // Counts only secondary volumes and is used only when there are three or more paths,
        // giving titles like "SD card 1" and "SD card 2"; with exactly two paths the second is
        // simply "SD card".
        int sdCardNumber = 0;
        for (int i = 0; i < storagePaths.size(); i++) {
            final String path = storagePaths.get(i);
            long totalSpace = StorageUtil.getTotalSpace(path);
            long usedSpace = StorageUtil.getUsedSpace(path);
            int icon = i == 0 ? R.drawable.ic_phone : R.drawable.ic_card;
            String title;
            if (i == 0) {
                title = getString(R.string.internal_storage);
            } else if (storagePaths.size() == 2) {
                title = getString(R.string.sd_card);
            } else {
                sdCardNumber++;
                title = getString(R.string.sd_card) + " " + sdCardNumber;
            }
            // A volume that reports zero total or zero used space gets no card; this also keeps
            // createStorageView from dividing by zero.
            if (totalSpace > 0L && usedSpace > 0L) {
                View view = createStorageView(icon, title, totalSpace, usedSpace);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.bg_effect_navigation);
                    // Each card captures its own path, so the click opens that volume's root
                    // folder after offering an interstitial.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug(MainActivity.TAG, "pathStorage=" + path);
                            MainActivity.this.showInterstitialAd();
                            MainActivity.this.openFolder(path);
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Cards are separated by a bottom margin; the last path index gets none. The
                    // check is by index, so if the last path is skipped the card before it keeps
                    // its margin.
                    int margin = (int) getResources().getDimension(R.dimen.margin_xxsmall_size);
                    if (i == storagePaths.size() - 1) {
                        margin = 0;
                    }
                    layoutParams.setMargins(0, 0, 0, margin);
                    this.storageContainer.addView(view, layoutParams);
                }
            }
        }
        // Tinting runs after all cards are added because it walks the container's children.
        tintStorageViews();
    }

    /**
     * Hides the keyboard, marks the screen as not home, rebuilds the action bar for the
     * controller's current select mode, switches to STANDARD content, then loads the path as root
     * with scroll position 0. Because the select mode is kept, a paste in progress survives
     * opening a folder.
     */
    protected void openFolder(String path) {
        showKeyboard(false);
        this.isMainLayout = false;
        setSelectMode(getCurrentFileMode());
        setLayoutMode(LayoutMode.CONTENT);
        navigateTo(path, true, 0);
    }

    /**
     * Applies the accent color to each card's icon background and capacity bar; it runs after
     * storage load and again when the theme changes. Each child is expected to be a layout_storage
     * view holding btn_storage and pb_capacity_storage.
     */
    private void tintStorageViews() {
        int color = AppUtil.ACCENT_COLOR;
        for (int i = 0; i < this.storageContainer.getChildCount(); i++) {
            View storageView = this.storageContainer.getChildAt(i);
            // A fresh background drawable is fetched for every card and then tinted before being
            // set.
            ImageView imageView = (ImageView) storageView.findViewById(R.id.btn_storage);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_round_orange, null);
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                imageView.setBackground(drawable);
            }
            ((ProgressBar) storageView.findViewById(R.id.pb_capacity_storage)).getProgressDrawable()
                    .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Inflates one storage card with icon, title, "used / total" text in formatted sizes and a
     * percentage bar.
     */
    private View createStorageView(int icon, String title, long totalSpace, long usedSpace) {
        View view = View.inflate(this, R.layout.layout_storage, null);
        if (view != null) {
            ((ImageView) view.findViewById(R.id.btn_storage)).setImageResource(icon);
            ((TextView) view.findViewById(R.id.tv_storage)).setText(title);
            TextView capacityText = (TextView) view.findViewById(R.id.tv_capacity_storage);
            String total = Formatter.formatFileSize(this, totalSpace);
            capacityText.setText(Formatter.formatFileSize(this, usedSpace) + " / " + total);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_capacity_storage);
            int color = ContextCompat.getColor(this, R.color.colorLightBrown);
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            // The multiplication by 100 happens in long before dividing, so large byte counts
            // neither lose the fraction nor overflow int: 12 GB used of 64 GB gives 1200 / 64 = 18
            // (18.75 truncated).
            progressBar.setProgress((int) (100L * usedSpace / totalSpace));
        }
        return view;
    }

    /**
     * Storage is read again only after a file operation flagged a change; the flag is cleared so
     * the next return home does not repeat the reload.
     */
    private void reloadStorageIfNeeded() {
        if (this.storageChanged) {
            loadStorageDevices();
            this.storageChanged = false;
        }
    }

    private void initViews() {
        initMainLayout();
        initToolbar();
        initHandlerBar();
    }

    private void initHandlerBar() {
        initHandlerList();
    }

    /**
     * Shortcut tiles are built before the storage cards, and ads are set up last once the layout's
     * views are found.
     */
    private void initMainLayout() {
        this.mainLayout = findViewById(R.id.layout_main);
        this.recycleBinBigButton = findViewById(R.id.btn_recycle_bin_big);
        this.pcFileTransferBigButton = findViewById(R.id.btn_pc_file_tranfer_big);
        this.recycleBinBigParent = findViewById(R.id.parent_recycle_bin_big);
        this.pcFileTransferBigParent = findViewById(R.id.parent_pc_file_tranfer_big);
        this.storageContainer = (ViewGroup) findViewById(R.id.container_storage_devices);
        initShortcuts();
        loadStorageDevices();
        initAds();
    }

    /**
     * The banner goes into the ad container; the interstitial is created and loaded once here, and
     * every later showInterstitialAd call uses this same instance.
     */
    private void initAds() {
        this.adContainer = (FrameLayout) findViewById(R.id.admob_banner);
        new BannerAdBuilder(this).setContainer(this.adContainer).setLayout(R.layout.lib_core_admob_native_3)
                .setAdUnitId(getString(R.string.native_advanced_admob)).build().load();
        this.interstitialAd = InterstitialAd.with(this).setShowOnLoad(true).setAdUnitId(getString(R.string.full_admob))
                .build(false);
        this.interstitialAd.load();
    }

    private void initToolbar() {
        this.toolbar = findViewById(R.id.my_toolbar);
        this.selectBar = findViewById(R.id.my_selectbar);
        this.searchBar = findViewById(R.id.my_searchbar);
        this.multiSelectText = (TextView) findViewById(R.id.tv_multi_select);
        this.selectLabelText = (TextView) findViewById(R.id.tv_label_select);
        this.selectButton = findViewById(R.id.btn_select);
        this.cancelSelectButton = findViewById(R.id.btn_cancel_select);
        this.navButton = findViewById(R.id.btn_nav);
        this.backButton = findViewById(R.id.btn_back);
        this.searchButton = (ImageView) findViewById(R.id.btn_search);
        this.adsButton = findViewById(R.id.btn_ads);
        this.moreButton = findViewById(R.id.btn_more);
        this.backSearchButton = findViewById(R.id.btn_back_search);
        this.clearSearchButton = findViewById(R.id.btn_clear_search);
        this.searchSearchButton = findViewById(R.id.btn_search_search);
        this.searchInput = (EditText) findViewById(R.id.ed_input_search);
    }

    /**
     * Greys out and disables search and more while a copy or move is waiting to be pasted
     * (prepareProcess); cancelSelection and finishProcess enable them again.
     */
    public void setToolbarButtonsEnabled(boolean enabled) {
        DialogUtil.setColor(enabled ? Color.WHITE : ContextCompat.getColor(this, R.color.colorBgItemSelected),
                this.searchButton, this.moreButton);
        this.searchButton.setEnabled(enabled);
        this.moreButton.setEnabled(enabled);
    }

    private void setSelectedCount(String selected, String total) {
        // Produces text like "3/ 10" for three of ten items selected.
        String text = selected + "/ " + total;
        this.multiSelectText.setText(text);
    }

    private void updateSelectAllLabel() {
        // When everything is selected the label offers "select none", otherwise "select all",
        // matching what toggleSelectAll will do next.
        this.selectLabelText.setText(this.isSelectedAll ? getString(R.string.select_none) : getString(R.string.select_all));
    }

    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show();
        }
    }

    /**
     * SEARCH is never recorded as the previous layout, so closing a search returns to whatever was
     * shown before it; FHANDLER is recorded. MAIN shows the ads button and hides back and more;
     * CONTENT and SHORTCUT show back and more. FHANDLER and SEARCH only swap the bars and leave
     * button visibility as it was.
     */
    private void updateViewsForLayout(LayoutMode layoutMode) {
        if (layoutMode != LayoutMode.SEARCH) {
            this.prevLayoutMode = layoutMode;
            Logger.debug(TAG, "prevLayoutModeOfSearch=" + this.prevLayoutMode);
        }
        switch (layoutMode) {
            case MAIN:
                this.searchBar.setVisibility(View.GONE);
                this.selectBar.setVisibility(View.GONE);
                this.toolbar.setVisibility(View.VISIBLE);
                this.backButton.setVisibility(View.GONE);
                this.searchButton.setVisibility(View.VISIBLE);
                this.adsButton.setVisibility(View.VISIBLE);
                this.moreButton.setVisibility(View.GONE);
                break;
            case CONTENT:
            case SHORTCUT:
                this.searchBar.setVisibility(View.GONE);
                this.selectBar.setVisibility(View.GONE);
                this.toolbar.setVisibility(View.VISIBLE);
                this.backButton.setVisibility(View.VISIBLE);
                this.searchButton.setVisibility(View.VISIBLE);
                this.adsButton.setVisibility(View.GONE);
                this.moreButton.setVisibility(View.VISIBLE);
                break;
            case FHANDLER:
                this.searchBar.setVisibility(View.GONE);
                this.toolbar.setVisibility(View.GONE);
                this.selectBar.setVisibility(View.VISIBLE);
                break;
            case SEARCH:
                this.toolbar.setVisibility(View.GONE);
                this.selectBar.setVisibility(View.GONE);
                this.searchBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initHandlerList() {
        // Horizontal strip of ActionItem buttons; its visibility starts from the controller's
        // select mode.
        this.handlerRecyclerView = (RecyclerView) findViewById(R.id.rv_fhandler);
        this.handlerItems = new ArrayList<>();
        this.handlerAdapter = new FileHandlerAdapter(this, this.handlerItems).setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.handlerRecyclerView.setLayoutManager(linearLayoutManager);
        this.handlerRecyclerView.setAdapter(this.handlerAdapter);
        updateHandlerVisibility(getCurrentFileMode());
    }

    private FileListAdapter.SelectMode getCurrentFileMode() {
        return this.contentController.getSelectMode();
    }

    /**
     * Recycle-bin and favourite modes (including a search started from them) take precedence over
     * the select mode. In plain folders WAIT gives copy, move, delete, more and PROCESS gives
     * paste, new folder, cancel; NONE leaves the existing items untouched. The item positions are
     * what onItemClick switches on.
     */
    public void updateActionItems(FileListAdapter.SelectMode selectMode, Navigator.PathMode pathMode) {
        int[] titles = null;
        int[] icons;
        if (isRecycleBinMode(pathMode)) {
            icons = new int[]{R.drawable.ic_restore, R.drawable.ic_del, R.drawable.ic_details};
            titles = new int[]{R.string.restore, R.string.delete, R.string.details};
        } else if (isFavouriteMode(pathMode)) {
            icons = new int[]{R.drawable.ic_del, R.drawable.ic_openfile, R.drawable.ic_details};
            titles = new int[]{R.string.delete, R.string.open, R.string.details};
        } else {
            switch (selectMode) {
                case WAIT:
                    icons = new int[]{R.drawable.ic_copy, R.drawable.ic_move, R.drawable.ic_del, R.drawable.ic_more_2};
                    titles = new int[]{R.string.copy, R.string.move, R.string.delete, R.string.more};
                    break;
                case PROCESS:
                    icons = new int[]{R.drawable.ic_paste, R.drawable.ic_newfolder, R.drawable.ic_cancel};
                    titles = new int[]{R.string.paste, R.string.new_folder, R.string.cancel};
                    break;
                default:
                    icons = null;
                    break;
            }
        }
        if (icons != null) {
            setHandlerItems(icons, titles);
        }
    }

    /**
     * Also true for a search started from the recycle bin, detected through the navigator's
     * previous mode; && binds tighter than ||, so the SEARCH test pairs with the previous-mode
     * test.
     */
    private boolean isRecycleBinMode(Navigator.PathMode pathMode) {
        Navigator.PathMode prevMode = this.navigator.getPrevMode();
        Logger.debug(TAG, "switchToHandleFile prev:" + prevMode.name());
        return pathMode == Navigator.PathMode.RECYCLE_BIN
                || pathMode == Navigator.PathMode.SEARCH && prevMode == Navigator.PathMode.RECYCLE_BIN;
    }

    /**
     * Same rule as isRecycleBinMode but for favourites, so searching inside favourites keeps
     * favourite actions.
     */
    private boolean isFavouriteMode(Navigator.PathMode pathMode) {
        Navigator.PathMode prevMode = this.navigator.getPrevMode();
        Logger.debug(TAG, "switchToHandleFile prev1:" + prevMode.name());
        return pathMode == Navigator.PathMode.FAVOURITE
                || pathMode == Navigator.PathMode.SEARCH && prevMode == Navigator.PathMode.FAVOURITE;
    }

    /**
     * Details only makes sense for a single item, so with zero or several items selected the bar
     * drops to restore and delete.
     */
    public void refreshRecycleBinActions() {
        boolean showDetails = true;
        Navigator.PathMode pathMode = this.navigator.getMode();
        Logger.debug(TAG, "updateRecycleBinHandler: mode=" + pathMode.name());
        if (isRecycleBinMode(pathMode)) {
            if (this.contentController.getSelectedItems().size() != 1) {
                showDetails = false;
            }
            Logger.debug(TAG, "updateRecycleBinHandler: showDetails=" + showDetails);
            showRecycleActions(showDetails);
        }
    }

    /**
     * With other than exactly one item selected, favourites lose both open and details and show
     * delete alone.
     */
    public void refreshFavouriteActions() {
        boolean showDetails = true;
        Navigator.PathMode pathMode = this.navigator.getMode();
        Logger.debug(TAG, "updateRecycleBinHandler: mode=" + pathMode.name());
        if (isFavouriteMode(pathMode)) {
            if (this.contentController.getSelectedItems().size() != 1) {
                showDetails = false;
            }
            Logger.debug(TAG, "updateRecycleBinHandler: showDetails=" + showDetails);
            showFavouriteActions(showDetails);
        }
    }

    /**
     * Delete stays at position 0 in both lists, so onItemClick's position 0 means remove from
     * favourites either way.
     */
    public void showFavouriteActions(boolean showDetails) {
        int[] icons;
        int[] titles;
        if (showDetails) {
            icons = new int[]{R.drawable.ic_del, R.drawable.ic_openfile, R.drawable.ic_details};
            titles = new int[]{R.string.delete, R.string.open, R.string.details};
        } else {
            icons = new int[]{R.drawable.ic_del};
            titles = new int[]{R.string.delete};
        }
        setHandlerItems(icons, titles);
    }

    /**
     * Restore and delete keep positions 0 and 1 in both variants, matching onItemClick's
     * recycle-bin switch.
     */
    public void showRecycleActions(boolean showDetails) {
        int[] icons;
        int[] titles;
        if (showDetails) {
            icons = new int[]{R.drawable.ic_restore, R.drawable.ic_del, R.drawable.ic_details};
            titles = new int[]{R.string.restore, R.string.delete, R.string.details};
        } else {
            icons = new int[]{R.drawable.ic_restore, R.drawable.ic_del};
            titles = new int[]{R.string.restore, R.string.delete};
        }
        setHandlerItems(icons, titles);
    }

    /**
     * Titles are read by the same index as icons, so titles must hold at least as many entries.
     * The list is cleared and refilled in place before the adapter is notified.
     */
    private void setHandlerItems(int[] icons, int[] titles) {
        if (this.handlerItems == null) {
            this.handlerItems = new ArrayList<>();
        }
        this.handlerItems.clear();
        for (int i = 0; i < icons.length; i++) {
            int icon = icons[i];
            String title = getString(titles[i]);
            ActionItem actionItem = new ActionItem();
            actionItem.icon = icon;
            actionItem.title = title;
            this.handlerItems.add(actionItem);
        }
        this.handlerAdapter.notifyDataSetChanged();
    }

    /**
     * Icons, colors and titles are parallel arrays of eight; an entry's index becomes the position
     * passed to onShortcutClicked. The four-column grid lays them out in two rows, and the last
     * tile has a transparent color.
     */
    private void initShortcuts() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_shorcuts);
        this.shortcutItems = new ArrayList<>();
        int[] icons = {R.drawable.ic_image, R.drawable.ic_audio, R.drawable.ic_video, R.drawable.ic_apk,
                R.drawable.ic_dowload, R.drawable.ic_doc, R.drawable.ic_farvorite, R.drawable.ic_game_ads};
        int[] colors = {R.color.colorImages, R.color.colorAudio, R.color.colorVideos, R.color.colorApk,
                R.color.colorDownloads, R.color.colorDocuments, R.color.colorFavorite, android.R.color.transparent};
        String[] titles = {getString(R.string.images), getString(R.string.audio), getString(R.string.videos),
                getString(R.string.apk), getString(R.string.downloads), getString(R.string.documents),
                getString(R.string.favorite), getString(R.string.game_ads)};
        for (int i = 0; i < icons.length; i++) {
            ShortcutItem shortcutItem = new ShortcutItem();
            shortcutItem.icon = icons[i];
            shortcutItem.color = ContextCompat.getColor(this, colors[i]);
            shortcutItem.title = titles[i];
            this.shortcutItems.add(shortcutItem);
        }
        this.shortcutAdapter = new ShortcutAdapter(this, this.shortcutItems).setListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(this.shortcutAdapter);
    }

    /**
     * Shows the loading dialog before the adapter performs the click; onLoadFinished closes it
     * when the controller finishes loading.
     */
    private void selectShortcutPosition(int position) {
        showProgress();
        this.shortcutAdapter.performClick(position);
    }

    /**
     * Back first closes the drawer if close reports it was open. In content, a WAIT selection is
     * cancelled first; otherwise navigateUp is tried, and only when it cannot go further is home
     * shown and storage reloaded if flagged. On the home layout back shows the exit ad.
     */
    @Override
    public void onBackPressed() {
        if (!this.navigationHandler.close()) {
            if (getCurrentLayoutMode(true) == LayoutMode.CONTENT) {
                if (cancelSelectionIfWaiting()) {
                    updateViewsForLayout(LayoutMode.CONTENT);
                } else if (!navigateUp()) {
                    setLayoutMode(LayoutMode.MAIN);
                    reloadStorageIfNeeded();
                }
            } else {
                showExitDialog();
            }
        }
    }

    private void showExitDialog() {
        this.exitAd.show();
    }

    /**
     * Tries search back-navigation, then favourite back-navigation, then the navigator's own
     * history. A history step that lands on the recycle-bin folder reloads it as the recycle-bin
     * view instead of a plain folder. Returns false when there is no navigator, no history or
     * goBack gives null.
     */
    private boolean navigateUp() {
        boolean handled = false;
        boolean result = true;
        if (this.navigator != null) {
            if (backFromSearch()) {
                Logger.debug(TAG, "reachToRootSearch....");
            } else if (backFromFavourite()) {
                Logger.debug(TAG, "reachToRootFavourite....");
            } else if (this.navigator.canGoBack()) {
                String newPath = this.navigator.goBack(true);
                Logger.debug(TAG, "newPath123=" + newPath);
                if (newPath != null) {
                    if (newPath.equals(FileDeleteTask.getRecycleBinPath())) {
                        addRecycleBinShortcut();
                    } else {
                        navigateTo(newPath, false, this.contentController.getLastPosition());
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            handled = result;
        }
        return handled;
    }

    /**
     * Acts only at the navigator's root. If the folder was reached from favourites, or from a
     * search started in favourites, the favourites list is rebuilt; if reached from a shortcut,
     * that shortcut is reopened. After either, the return mode is cleared so the next back goes
     * further.
     */
    private boolean backFromFavourite() {
        boolean handled = false;
        Navigator.PathMode currentMode = this.navigator.getMode();
        Navigator.PathMode returnMode = this.navigator.getReturnMode();
        Navigator.PathMode originMode = this.navigator.getOriginMode();
        Logger.debug(TAG, "ccccurMode=" + currentMode.name() + "_returnMode=" + returnMode);
        if (this.navigator.isAtRoot()) {
            boolean reset;
            if (returnMode != Navigator.PathMode.FAVOURITE && (returnMode != Navigator.PathMode.SEARCH
                    || originMode != Navigator.PathMode.FAVOURITE)) {
                if (returnMode == Navigator.PathMode.SHORTCUT) {
                    openShortcutItem(this.contentController.getShortcutIndex());
                    reset = true;
                } else {
                    reset = false;
                }
            } else {
                addFavouriteShortcut();
                showContent(Navigator.PathMode.FAVOURITE);
                setSelectMode(FileListAdapter.SelectMode.NONE);
                reset = true;
            }
            if (reset) {
                this.navigator.setReturnMode(Navigator.PathMode.NONE);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Rename and delete call this so an open result list is searched again and does not show stale
     * entries.
     */
    public void refreshSearchIfActive() {
        if (this.navigator.getMode() == Navigator.PathMode.SEARCH) {
            Logger.debug(TAG, "reload search");
            refreshSearch();
        }
    }

    /**
     * Outside SEARCH mode it returns false. Inside a result's subfolder it steps out and reloads
     * the results. At the search root it rebuilds the view the search started from, chosen by the
     * navigator's previous mode, and returns true; NONE returns false.
     */
    private boolean backFromSearch() {
        boolean handled = false;
        Logger.debug(TAG, "aactionBackSearch: 1=" + this.prevLayoutMode.name());
        Navigator.PathMode prevMode = this.navigator.getPrevMode();
        Logger.debug(TAG, "aactionBackSearch: 2=" + prevMode.name());
        int shortcutIndex = this.contentController.getShortcutIndex();
        Logger.debug(TAG, "aactionBackSearch: 3=" + shortcutIndex);
        Logger.debug(TAG, "aactionBackSearch: 4=" + this.navigator.getMode());
        if (this.navigator.getMode() != Navigator.PathMode.SEARCH) {
            Logger.debug(TAG, "return path search mode!");
        } else if (this.navigator.isInSearchSubfolder()) {
            this.navigator.leaveSearchSubfolder();
            reloadSearchResults();
            handled = true;
        } else if (this.navigator.isAtSearchRoot()) {
            switch (prevMode) {
                case RECYCLE_BIN:
                    showContent(Navigator.PathMode.RECYCLE_BIN);
                    addRecycleBinShortcut();
                    break;
                case FAVOURITE:
                    showContent(Navigator.PathMode.FAVOURITE);
                    addFavouriteShortcut();
                    break;
                case SHORTCUT:
                    Logger.debug(TAG, "at root PathHelper.Mode.SHORTCUT");
                    // An index of -1 reopens nothing but the method still reports the back press
                    // as handled.
                    if (shortcutIndex != -1) {
                        switch (shortcutIndex) {
                            // Downloads is a real folder rather than a query list, so it is
                            // rebuilt with its own header through addDownloadsShortcut instead of
                            // openShortcutItem.
                            case 4:
                                Logger.debug(TAG, "at root PathHelper.Mode.RECYCLE_BIN 3");
                                showContent(Navigator.PathMode.SHORTCUT);
                                addDownloadsShortcut();
                                break;
                            default:
                                openShortcutItem(shortcutIndex);
                                break;
                        }
                    }
                    break;
                case STANDARD:
                    showContent(Navigator.PathMode.STANDARD);
                    navigateTo(this.navigator.getCurrentPath(), false, this.contentController.getLastPosition());
                    Logger.debug(TAG, "handle at reach root search");
                    break;
                case NONE:
                    return handled;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Marks the navigator as searching, then searches from its current path with the trimmed query
     * and the shared callback that drives progress and results.
     */
    private void refreshSearch() {
        this.navigator.beginSearch();
        String path = this.navigator.getCurrentPath();
        String query = getSearchText();
        Logger.debug(TAG, "refreshSearch_listener:c= " + this.searchCallback);
        this.contentController.search(path, query, this.searchCallback);
    }

    /**
     * True only when a WAIT selection existed and was cancelled, letting callers skip their other
     * back handling in that case.
     */
    private boolean cancelSelectionIfWaiting() {
        boolean cancelled = true;
        if (getCurrentFileMode() == FileListAdapter.SelectMode.WAIT) {
            cancelSelection();
        } else {
            cancelled = false;
        }
        return cancelled;
    }

    /**
     * Position 7 leaves the screen unchanged and opens the more-apps page. Downloads (4) keeps the
     * current select mode so a pending paste can target it; every other tile resets to NONE.
     * Position 6 goes to favourites, the rest load their shortcut list with the tile as header.
     */
    @Override
    public void onShortcutClicked(int position, ShortcutItem shortcutItem) {
        showKeyboard(false);
        if (position == 7) {
            AppUtil.openMoreApps(this, "ExampleDev.5");
        } else {
            updateViewsForLayout(LayoutMode.SHORTCUT);
            if (position != 4) {
                setSelectMode(FileListAdapter.SelectMode.NONE);
            } else {
                setSelectMode(getCurrentFileMode());
            }
            showContent(Navigator.PathMode.SHORTCUT);
            // Interstitial is shown on roughly half of the clicks
            if (position == 6) {
                if (System.currentTimeMillis() % 2L == 0L) {
                    showInterstitialAd();
                }
                openFavourite();
            } else {
                if (System.currentTimeMillis() % 2L == 0L) {
                    showInterstitialAd();
                }
                showShortcut(position, shortcutItem);
            }
        }
    }

    @Override
    public void onLoadFinished() {
        dismissProgress();
    }

    /**
     * Updates only the action bar and the select-all flag; the controller's own select mode is not
     * changed here.
     */
    private void setSelectMode(FileListAdapter.SelectMode selectMode) {
        updateHandlerVisibility(selectMode);
        this.isSelectedAll = false;
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that follow each other within 300 ms
        if (SystemClock.elapsedRealtime() - this.lastClickTime >= 300L) {
            // The timestamp is updated only for accepted clicks: clicks at 1000 ms and 1200 ms run
            // only the first, while one at 1300 ms runs because 300 ms have passed since 1000.
            this.lastClickTime = SystemClock.elapsedRealtime();
            switch (view.getId()) {
                case R.id.btn_ads:
                    showInterstitialAd();
                    break;
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_back_search:
                    closeSearch(true);
                    break;
                case R.id.btn_cancel_select:
                    cancelSelection();
                    break;
                case R.id.btn_clear_search:
                    clearSearchText();
                    break;
                case R.id.btn_more:
                    showOptionsMenu(this.moreButton);
                    break;
                case R.id.btn_nav:
                    openNavigation();
                    break;
                case R.id.btn_pc_file_tranfer_big:
                case R.id.parent_pc_file_tranfer_big:
                    // The PC-transfer screen is started before an interstitial may be shown over
                    // it.
                    openFtpServer();
                    if (System.currentTimeMillis() % 2L == 0L) {
                        showInterstitialAd();
                    }
                    break;
                case R.id.btn_recycle_bin_big:
                case R.id.parent_recycle_bin_big:
                    // The recycle bin opens first; the interstitial then appears on about half the
                    // clicks, decided by the parity of the current time.
                    openRecycleBin();
                    if (System.currentTimeMillis() % 2L == 0L) {
                        showInterstitialAd();
                    }
                    break;
                case R.id.btn_search:
                    openSearch();
                    break;
                case R.id.btn_search_search:
                    startSearch();
                    break;
                case R.id.btn_select:
                    toggleSelectAll();
                    break;
                default:
                    break;
            }
        }
    }

    private void setScreenFlag(boolean enabled) {
        AppUtil.setScreenFlag(this, enabled);
    }

    /**
     * goBack false is used when results arrive, keeping them listed. goBack true comes from the
     * search bar's back button: a WAIT selection is cancelled first, and only without one is the
     * earlier view rebuilt.
     */
    private void closeSearch(boolean goBack) {
        updateViewsForLayout(this.prevLayoutMode);
        showKeyboard(false);
        Logger.debug(TAG, "actionBackSearch: " + this.navigator.getCurrentPath());
        if (goBack && !cancelSelectionIfWaiting()) {
            backFromSearchLayout();
        }
    }

    private void backFromSearchLayout() {
        Logger.debug(TAG, "actionBackSearch: 1=" + this.prevLayoutMode.name());
        Navigator.PathMode prevMode = this.navigator.getPrevMode();
        Logger.debug(TAG, "actionBackSearch: 2=" + prevMode.name());
        int shortcutIndex = this.contentController.getShortcutIndex();
        Logger.debug(TAG, "actionBackSearch: 3=" + shortcutIndex);
        boolean handled = true;
        // If the search started from a shortcut, the list it came from is reopened. When nothing
        // applies, handled turns false and the main layout is shown. Coming from the file handler
        // bar leaves the content as it is.
        if (this.prevLayoutMode == LayoutMode.SHORTCUT) {
            switch (prevMode) {
                case RECYCLE_BIN:
                    addRecycleBinShortcut();
                    break;
                case FAVOURITE:
                    addFavouriteShortcut();
                    break;
                case SHORTCUT:
                    openShortcutItem(shortcutIndex);
                    break;
                default:
                    handled = false;
                    break;
            }
        } else if (this.prevLayoutMode != LayoutMode.FHANDLER) {
            // The content view is shown in the previous path mode, but only STANDARD has a way
            // back (navigateUp); any other mode falls through to the home layout.
            showContent(prevMode);
            switch (prevMode) {
                case STANDARD:
                    navigateUp();
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        if (!handled) {
            setLayoutMode(LayoutMode.MAIN);
        }
    }

    /**
     * Old query text is cleared and the keyboard raised so a new search starts empty.
     */
    private void openSearch() {
        updateViewsForLayout(LayoutMode.SEARCH);
        clearSearchText();
        showKeyboard(true);
    }

    /**
     * Both directions go through the search field, which serves as the focus target for showing
     * and hiding.
     */
    private void showKeyboard(boolean show) {
        if (show) {
            KeyboardUtil.show(this, this.searchInput);
        } else {
            KeyboardUtil.hide(this, this.searchInput);
        }
    }

    private void clearSearchText() {
        this.searchInput.setText("");
    }

    /**
     * New folder is hidden in shortcut, search and favourite views, where the list does not stand
     * for a single writable folder.
     */
    private void showOptionsMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_more_other_options, menu);
        Navigator.PathMode pathMode = this.navigator.getMode();
        if (pathMode == Navigator.PathMode.SHORTCUT || pathMode == Navigator.PathMode.SEARCH
                || pathMode == Navigator.PathMode.FAVOURITE) {
            menu.findItem(R.id.action_new_folder).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_new_folder:
                        MainActivity.this.promptNewFolder();
                        break;
                    case R.id.action_sort_by_date_asc:
                        // Sort codes pair up: name 0 and 4, date 1 and 5, size 2 and 6, each
                        // descending code being its ascending one plus 4.
                        MainActivity.this.sortBy(1);
                        break;
                    case R.id.action_sort_by_date_des:
                        MainActivity.this.sortBy(5);
                        break;
                    case R.id.action_sort_by_name_a_z:
                        MainActivity.this.sortBy(0);
                        break;
                    case R.id.action_sort_by_name_z_a:
                        MainActivity.this.sortBy(4);
                        break;
                    case R.id.action_sort_by_size_asc:
                        MainActivity.this.sortBy(2);
                        break;
                    case R.id.action_sort_by_size_des:
                        MainActivity.this.sortBy(6);
                        break;
                    case R.id.action_view_grid_big_icon:
                        MainActivity.this.setViewStyle(FileListAdapter.ViewMode.GRID_LARGE);
                        break;
                    case R.id.action_view_grid_medium_icon:
                        MainActivity.this.setViewStyle(FileListAdapter.ViewMode.GRID_NORMAL);
                        break;
                    case R.id.action_view_grid_small_icon:
                        MainActivity.this.setViewStyle(FileListAdapter.ViewMode.GRID_SMALL);
                        break;
                    case R.id.action_view_list_big_icon:
                        MainActivity.this.setViewStyle(FileListAdapter.ViewMode.LIST_LARGE);
                        break;
                    case R.id.action_view_list_medium_icon:
                        MainActivity.this.setViewStyle(FileListAdapter.ViewMode.LIST_NORMAL);
                        break;
                    case R.id.action_view_list_small_icon:
                        MainActivity.this.setViewStyle(FileListAdapter.ViewMode.LIST_SMALL);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void setViewStyle(FileListAdapter.ViewMode viewMode) {
        this.contentController.setViewMode(viewMode);
    }

    /**
     * The order is set on the controller, then the list is reloaded the way the current mode loads
     * it. Favourite and recycle-bin checks come before the plain SEARCH check, so a search inside
     * them reloads the source list rather than the results.
     */
    private void sortBy(int order) {
        this.contentController.sortBy(order);
        Navigator.PathMode pathMode = this.navigator.getMode();
        if (isFavouriteMode(pathMode)) {
            addFavouriteShortcut();
        } else if (isRecycleBinMode(pathMode)) {
            addRecycleBinShortcut();
        } else if (pathMode == Navigator.PathMode.SEARCH) {
            reloadSearchResults();
        } else if (pathMode == Navigator.PathMode.SHORTCUT) {
            reloadShortcut();
        } else {
            navigateTo(this.navigator.getCurrentPath(), false, 0);
        }
    }

    /**
     * updateSelectionUi recomputes isSelectedAll from counts right after the toggle, so on an
     * empty list both counts are 0 and the flag ends up true. In recycle bin and favourites
     * details are hidden while everything is selected; deselecting all restores the three-item
     * bar.
     */
    private void toggleSelectAll() {
        boolean showDetails = true;
        this.isSelectedAll = !this.isSelectedAll;
        this.contentController.selectAll(this.isSelectedAll);
        updateSelectAllLabel();
        updateSelectionUi();
        if (this.isSelectedAll) {
            showDetails = false;
        }
        Navigator.PathMode pathMode = this.navigator.getMode();
        if (isFavouriteMode(pathMode)) {
            showFavouriteActions(showDetails);
        } else if (isRecycleBinMode(pathMode)) {
            showRecycleActions(showDetails);
        }
    }

    /**
     * Re-enables search and more, drops the controller's selection and rebuilds the toolbar and
     * action bar for the content view.
     */
    private void cancelSelection() {
        setToolbarButtonsEnabled(true);
        this.contentController.clearSelection();
        resetHandlerBar();
    }

    /**
     * Returns the toolbar to the content view and rebuilds the action bar from the controller's
     * current select mode, so after prepareProcess it shows the paste actions.
     */
    private void resetHandlerBar() {
        updateViewsForLayout(LayoutMode.CONTENT);
        updateHandlerVisibility(getCurrentFileMode());
        this.isSelectedAll = false;
    }

    private void openShortcutItem(int position) {
        // Indices outside 0..7 are ignored; a valid one replays the tile click, closes the drawer
        // and may show an interstitial on the time's parity.
        if (position < this.shortcutItems.size() && position >= 0) {
            onShortcutClicked(position, this.shortcutItems.get(position));
            closeNavigation();
            if (System.currentTimeMillis() % 2L == 0L) {
                showInterstitialAd();
            }
        }
    }

    /**
     * Favourites never keep a pending selection mode; the header count comes from FavouriteStore.
     */
    private void openFavourite() {
        setSelectMode(FileListAdapter.SelectMode.NONE);
        showContent(Navigator.PathMode.FAVOURITE);
        addFavouriteShortcut();
    }

    /**
     * An empty or whitespace-only query does nothing, so the search bar stays open.
     */
    private void startSearch() {
        if (hasSearchText()) {
            showContent(Navigator.PathMode.SEARCH);
            runSearch();
        }
    }

    /**
     * Searches without progress updates; the result is delivered only while isSearching is set,
     * and the flag is cleared so a second result is ignored.
     */
    private void searchInBackground() {
        if (hasSearchText()) {
            String path = this.navigator.getCurrentPath();
            Logger.debug(TAG, "refreshSearch_listener:d= " + null);
            String query = getSearchText();
            this.contentController.search(path, query, new SearchTask.SearchCallback<ArrayList<FileItem>>() {
                @Override
                public void onProgress(FileItem fileItem, String path) {
                }

                @Override
                public void onResult(ArrayList<FileItem> results) {
                    if (MainActivity.this.isSearching) {
                        MainActivity.this.onSearchFinished(results);
                        MainActivity.this.isSearching = false;
                    }
                }
            });
        }
    }

    /**
     * Whitespace-only input counts as empty because the text is trimmed first.
     */
    private boolean hasSearchText() {
        String text = this.searchInput.getText().toString().trim();
        Logger.debug(TAG, "openSearch=" + text);
        return !text.isEmpty() && !text.equals("");
    }

    /**
     * Resets selection, shows the recycle-bin view with its header and list, then closes the
     * drawer if it was opened from there.
     */
    private void openRecycleBin() {
        setSelectMode(FileListAdapter.SelectMode.NONE);
        showContent(Navigator.PathMode.RECYCLE_BIN);
        addRecycleBinShortcut();
        closeNavigation();
    }

    private void openNavigation() {
        if (this.navigationHandler != null) {
            this.navigationHandler.open();
        }
    }

    private void closeNavigation() {
        if (this.navigationHandler != null) {
            this.navigationHandler.close();
        }
    }

    /**
     * Both controllers are released and dropped before the base class runs its own teardown.
     */
    @Override
    protected void onDestroy() {
        if (this.navigator != null) {
            this.navigator.release();
            this.navigator = null;
        }
        if (this.contentController != null) {
            this.contentController.release();
            this.contentController = null;
        }
        super.onDestroy();
    }

    /**
     * In NONE and PROCESS a click opens the item, or in favourites goes through the favourite
     * handler that records the return mode. Opening from search results marks the navigator as no
     * longer at the search root. In WAIT the adapter has already toggled the item, so only counts,
     * the clipboard and the recycle or favourite bars are refreshed.
     */
    @Override
    public void onItemClicked(FileItem fileItem) {
        switch (getCurrentFileMode()) {
            case NONE:
            case PROCESS: {
                Navigator.PathMode pathMode = this.navigator.getMode();
                if (isFavouriteMode(pathMode)) {
                    onFavouriteItemClicked(fileItem, false);
                } else {
                    openFileItem(fileItem);
                }
                Logger.debug(TAG, "modeLayout when click=" + pathMode.name());
                if (pathMode == Navigator.PathMode.SEARCH) {
                    this.navigator.setSearchRoot(false);
                }
                break;
            }
            case WAIT:
                updateSelectionUi();
                refreshRecycleBinActions();
                refreshFavouriteActions();
                break;
            default:
                break;
        }
    }

    /**
     * Folders are entered at scroll position 0 with the keyboard hidden; files are handed to
     * FileOpener.
     */
    private void openFileItem(FileItem fileItem) {
        String path = fileItem.getPath();
        Logger.debug(TAG, "onItemFileClicked: " + path);
        if (fileItem.isDirectory()) {
            showKeyboard(false);
            navigateTo(path, false, 0);
        } else {
            FileOpener.openFile(this, new File(path));
        }
    }

    /**
     * Besides the count and select-all label, this copies the current selection into
     * ClipboardManager, which is where later delete and paste read their items.
     */
    private void updateSelectionUi() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        int size = selectedItems.size();
        int total = this.contentController.getItems().size();
        setSelectedCount(String.valueOf(size), String.valueOf(total));
        // Equal counts mean everything is selected; with 10 of 10 the label switches to "select
        // none".
        this.isSelectedAll = size == total;
        updateSelectAllLabel();
        ClipboardManager.setItems(selectedItems);
    }

    /**
     * A long click enters selection: the select bar replaces the toolbar and the counts and
     * clipboard are filled from the first selected item onward.
     */
    @Override
    public void onItemLongClicked(FileItem fileItem) {
        Logger.debug(TAG, "onItemFileLongClicked: " + fileItem.getPath());
        showKeyboard(false);
        updateViewsForLayout(LayoutMode.FHANDLER);
        updateHandlerVisibility(getCurrentFileMode());
        updateSelectionUi();
        updateSelectAllLabel();
    }

    /**
     * Pull-to-refresh reloads according to mode; STANDARD reloads the current path at the top
     * without touching the navigator's path.
     */
    @Override
    public void onRefresh() {
        Navigator.PathMode pathMode = this.navigator.getMode();
        switch (pathMode) {
            case RECYCLE_BIN:
                addRecycleBinShortcut();
                break;
            case FAVOURITE:
                addFavouriteShortcut();
                break;
            case SHORTCUT:
                reloadShortcut();
                break;
            case STANDARD: {
                String path = this.navigator.getCurrentPath();
                this.contentController.loadPath(path, 0);
                break;
            }
            case SEARCH:
                reloadSearchResults();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads is browsed as a folder, so it reloads the navigator's current path; every other
     * shortcut reloads its query list by index.
     */
    private void reloadShortcut() {
        int shortcutIndex = this.contentController.getShortcutIndex();
        if (shortcutIndex == 4) {
            String path = this.navigator.getCurrentPath();
            this.contentController.loadPath(path, 0);
        } else {
            this.contentController.loadShortcut(shortcutIndex, 0);
        }
    }

    @Override
    public void onScrollPositionChanged(int position) {
        this.navigator.setScrollPosition(position);
    }

    @Override
    public void onListScrollChanged(boolean scrolled) {
        // Scrolling collapses the path header and reaching the top expands it again.
        this.navigator.setExpanded(!scrolled, false);
    }

    /**
     * Runs the last search again through the controller with the shared callback, for example
     * after sorting or a file operation.
     */
    private void reloadSearchResults() {
        this.contentController.reloadSearch(this.searchCallback);
    }

    /**
     * The header shows a count of 0 until onSearchFinished rewrites it with the real number of
     * results.
     */
    private void runSearch() {
        this.isSearching = true;
        showProgress();
        showSearchHeader(0);
        refreshSearch();
    }

    private String getSearchText() {
        return this.searchInput.getText().toString().trim();
    }

    private void showSearchHeader(int count) {
        ShortcutItem header = new ShortcutItem();
        header.icon = R.drawable.ic_search;
        String query = getSearchText();
        // With the query "cat" the title becomes the search-result string followed by ": cat"; an
        // empty query adds nothing.
        String suffix = query.trim().equals("") ? "" : ": " + query;
        header.title = getString(R.string.search_result) + suffix;
        header.count = count;
        this.navigator.setSearchHeader(header);
    }

    /**
     * The header count comes from FileDeleteTask; the list is loaded with shortcut index 8, one
     * past the eight tiles.
     */
    private void addRecycleBinShortcut() {
        ShortcutItem header = new ShortcutItem();
        header.icon = R.drawable.ic_recy;
        header.title = getString(R.string.recycle_bin);
        header.count = FileDeleteTask.getRecycleBinCount();
        this.navigator.setHeader(header);
        this.contentController.loadShortcut(8, 0);
    }

    /**
     * Loads with index 6, the same index as the favourites tile.
     */
    private void addFavouriteShortcut() {
        ShortcutItem header = new ShortcutItem();
        header.icon = R.drawable.ic_farvorite;
        header.title = getString(R.string.favorite);
        header.count = FavouriteStore.getCount();
        this.navigator.setHeader(header);
        this.contentController.loadShortcut(6, 0);
    }

    /**
     * The navigator is updated before the list loads, so the path bar and later currentPath reads
     * already match the folder being loaded.
     */
    private void navigateTo(String path, boolean isRoot, int position) {
        this.navigator.setPath(path, isRoot);
        this.contentController.loadPath(path, position);
    }

    /**
     * Builds the same kind of header the downloads tile would give, with its color and a file
     * count from DownloadPath, then loads shortcut 4.
     */
    private void addDownloadsShortcut() {
        ShortcutItem header = new ShortcutItem();
        header.title = getString(R.string.downloads);
        header.count = DownloadPath.getFileCount();
        header.color = ContextCompat.getColor(this, R.color.colorDownloads);
        header.icon = R.drawable.ic_dowload;
        showShortcut(4, header);
    }

    private void showShortcut(int position, ShortcutItem shortcutItem) {
        this.navigator.setHeader(shortcutItem);
        this.contentController.loadShortcut(position, 0);
    }

    /**
     * Tapping a segment of the path bar jumps there at the top and ends any WAIT selection, whose
     * items may belong to the folder just left.
     */
    @Override
    public void onPathClicked(String path) {
        navigateTo(path, false, 0);
        if (getCurrentFileMode() == FileListAdapter.SelectMode.WAIT) {
            cancelSelection();
        }
    }

    /**
     * Positions match the arrays in updateActionItems, showRecycleActions and
     * showFavouriteActions. With nothing selected a toast is shown, except in PROCESS, whose
     * paste, new-folder and cancel buttons need no selection.
     */
    @Override
    public void onItemClick(int position, ActionItem actionItem, View view) {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        int size = selectedItems.size();
        Logger.debug(TAG, "Action handler: " + actionItem.title);
        Logger.debug(TAG, "Action handler: Numberofitems selected=" + size);
        FileListAdapter.SelectMode selectMode = getCurrentFileMode();
        if (size <= 0 && selectMode != FileListAdapter.SelectMode.PROCESS) {
            Toast.makeText(this, getString(R.string.needselected), Toast.LENGTH_SHORT).show();
        } else {
            Navigator.PathMode pathMode = this.navigator.getMode();
            if (isRecycleBinMode(pathMode)) {
                switch (position) {
                    case 0:
                        restoreFromRecycleBin();
                        break;
                    case 1:
                        deleteSelected(true);
                        break;
                    case 2:
                        showFileDetails();
                        break;
                    default:
                        break;
                }
            } else if (isFavouriteMode(pathMode)) {
                switch (position) {
                    case 0:
                        removeFromFavourites();
                        break;
                    case 1:
                        openFavouriteItem();
                        break;
                    case 2:
                        showFileDetails();
                        break;
                    default:
                        break;
                }
            } else if (selectMode == FileListAdapter.SelectMode.WAIT) {
                switch (position) {
                    case 0:
                        this.fileOperation = FileUtil.OPERATION_COPY;
                        prepareProcess();
                        break;
                    case 1:
                        this.fileOperation = FileUtil.OPERATION_MOVE;
                        prepareProcess();
                        break;
                    case 2:
                        this.fileOperation = FileUtil.OPERATION_DELETE;
                        // In a plain folder the delete dialog is told whether the current folder
                        // is the recycle bin itself.
                        deleteSelected(this.navigator.getCurrentPath().equals(FileDeleteTask.getRecycleBinPath()));
                        break;
                    case 3: {
                        // Extract is always hidden. Details, rename and open-with need exactly one
                        // item; share and open-with are hidden when any folder is selected; rename
                        // is hidden in search results. An id listed twice is only hidden twice.
                        ArrayList<Integer> hiddenItems = new ArrayList<>();
                        hiddenItems.add(R.id.action_extract);
                        if (selectedItems.size() != 1) {
                            hiddenItems.add(R.id.action_details);
                            hiddenItems.add(R.id.action_rename);
                            hiddenItems.add(R.id.action_open_with);
                        }
                        if (FileUtil.hasDirectory(selectedItems)) {
                            hiddenItems.add(R.id.action_share);
                            hiddenItems.add(R.id.action_open_with);
                        }
                        if (pathMode == Navigator.PathMode.SEARCH) {
                            hiddenItems.add(R.id.action_rename);
                        }
                        showHandlerMoreMenu(view, hiddenItems.toArray(new Integer[hiddenItems.size()]));
                        break;
                    }
                    default:
                        break;
                }
            } else if (selectMode == FileListAdapter.SelectMode.PROCESS) {
                switch (position) {
                    case 0:
                        pasteHere();
                        break;
                    case 1:
                        promptNewFolder();
                        break;
                    case 2:
                        finishProcess();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Removes the selected entries from the stored list, updates the drawer's count and reloads
     * the favourites view through refreshAfterOperation.
     */
    private void removeFromFavourites() {
        FavouriteStore.remove(this.contentController.getSelectedItems());
        this.navigationHandler.updateFavouriteCount();
        refreshAfterOperation();
        Toast.makeText(this, getString(R.string.remove_from_list) + " " + getString(R.string.operation_successfully),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens only when exactly one item is selected, then leaves selection through finishProcess.
     */
    private void openFavouriteItem() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        if (selectedItems.size() == 1) {
            onFavouriteItemClicked(selectedItems.get(0), false);
            finishProcess();
        }
    }

    /**
     * Acts only in recycle-bin mode, including a search started there; completion arrives through
     * onDeleteSuccess and onDeleteFinished.
     */
    private void restoreFromRecycleBin() {
        if (isRecycleBinMode(this.navigator.getMode())) {
            showProgress();
            ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
            new FileDeleteTask(this, selectedItems, FileDeleteTask.MODE_RESTORE).setListener(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds a numbered list for the dialog; two items give "\n1. folder \"A\"\n2. file
     * \"b.txt\"\n\n". inRecycleBin is passed to the dialog, and the answer it returns is stored
     * before startDelete runs.
     */
    private void deleteSelected(boolean inRecycleBin) {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (int i = 0; i < selectedItems.size(); i++) {
            FileItem fileItem = selectedItems.get(i);
            sb.append(i + 1);
            sb.append(". ");
            if (fileItem.isDirectory()) {
                sb.append(getString(R.string.folder).toLowerCase());
            } else {
                sb.append(getString(R.string.file).toLowerCase());
            }
            sb.append(" \"");
            sb.append(fileItem.getName());
            sb.append("\"\n");
        }
        DialogUtil.showDeleteConfirm(this, sb.append("\n").toString(), inRecycleBin, new DialogUtil.DeleteListener() {
            @Override
            public void onConfirm(boolean toRecycleBin) {
                Logger.debug(MainActivity.TAG, "action_delete_isRecycleBinMode=" + toRecycleBin);
                MainActivity.this.moveToRecycleBin = toRecycleBin;
                MainActivity.this.startDelete();
            }
        });
    }

    /**
     * The items come from ClipboardManager, filled by updateSelectionUi, not read again from the
     * controller.
     */
    private void startDelete() {
        boolean deleteFolder = true;
        showProgress();
        int deleteMode = this.moveToRecycleBin ? FileDeleteTask.MODE_RECYCLE : FileDeleteTask.MODE_DELETE;
        ArrayList<FileItem> items = ClipboardManager.getItems();
        FileDeleteTask task = new FileDeleteTask(this, items, deleteMode).setListener(this);
        // The current folder path is passed to the task only when everything is selected, the view
        // is a plain folder and that folder exists on disk.
        if (this.isSelectedAll) {
            String path = this.navigator.getCurrentPath();
            File file = new File(path);
            Navigator.PathMode pathMode = this.navigator.getMode();
            if (!this.isSelectedAll || pathMode != Navigator.PathMode.STANDARD || !file.exists()) {
                deleteFolder = false;
            }
            Logger.debug(TAG, "isSelectedAll=" + this.isSelectedAll + "_curpath=" + path + "_name=" + pathMode.name()
                    + "__isDeleteFolder=" + deleteFolder);
            if (deleteFolder) {
                task.setFolderToDelete(path);
            }
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The dialog starts with the "folder" string preselected in full; a name already present in
     * the current folder is refused with a toast.
     */
    private void promptNewFolder() {
        DialogUtil.showInputDialog(this, new DialogUtil.InputListener() {
            @Override
            public void onInput(String name) {
                if (MainActivity.this.nameExists(MainActivity.this.navigator.getCurrentPath(), name)) {
                    String message = MainActivity.this.getString(R.string.operation_unsuccessfully) + " "
                            + MainActivity.this.getString(R.string.please_use_a_different_name);
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    MainActivity.this.newName = name;
                    MainActivity.this.fileOperation = FileUtil.OPERATION_NEW_FOLDER;
                    MainActivity.this.createFolder();
                }
            }
        }, getString(R.string.new_folder), getString(R.string.folder), getString(R.string.folder).length());
    }

    /**
     * Does nothing when the folder is not writable. On success the current folder reloads at the
     * top so the new folder appears; either way a toast reports the result.
     */
    private void createFolder() {
        String path = this.navigator.getCurrentPath();
        File file = new File(path);
        if (FileOpener.canWrite(file)) {
            int writeMode = FileOpener.checkWriteMode(this, file);
            Logger.debug("TEST_FOLDER", "123deleteTo: " + writeMode + "_name=" + path);
            // Mode 2 means storage access has to be granted first
            if (writeMode != 2) {
                String message;
                if (FileUtil.createFolder(this, new File(path, this.newName))) {
                    message = "\"" + this.newName + "\" " + getString(R.string.is_created);
                    navigateTo(path, false, 0);
                } else {
                    message = getString(R.string.new_folder) + ": " + getString(R.string.operation_unsuccessfully);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares the trimmed name against the given folder's entries exactly and case-sensitively.
     * A null name or an unlistable folder counts as not existing.
     */
    private boolean nameExists(String path, String name) {
        boolean exists = false;
        if (name != null) {
            String[] names = new File(path).list();
            if (names != null) {
                for (String existing : names) {
                    if (existing.equals(name.trim())) {
                        return true;
                    }
                }
                return exists;
            }
        }
        return exists;
    }

    /**
     * Both the destination and every source's parent folder are checked; if any needs an access
     * grant the paste stops here, and fileOperation stays set so onActivityResult can start it
     * later.
     */
    private void pasteHere() {
        String path = this.navigator.getCurrentPath();
        Logger.debug(TAG, "dstPath=" + path);
        int writeMode = FileOpener.checkWriteMode(this, new File(path));
        Logger.debug("TEST_FOLDER", "paste_mode: " + writeMode);
        if (writeMode != 2 && !needsSourceAccess()) {
            startPaste();
        }
    }

    /**
     * Copies or moves the clipboard items into the current folder using the remembered operation;
     * results come back through the FileTransferTask listener methods.
     */
    private void startPaste() {
        ArrayList<FileItem> items = ClipboardManager.getItems();
        String path = this.navigator.getCurrentPath();
        showProgress();
        new FileTransferTask(this, items, path, this.fileOperation).setListener(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Repeat the pending operation once storage access is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == RESULT_OK
                && requestCode == FileOpener.REQUEST_STORAGE_ACCESS && intent != null) {
            Uri uri = getTreeUri(intent);
            if (uri != null) {
                // Only the read and write grant bits are kept, because takePersistableUriPermission
                // accepts only those.
                int flags = intent.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    getContentResolver().takePersistableUriPermission(uri, flags);
                } catch (Exception e) {
                    e.printStackTrace();
                    showNeedAccessDialog();
                    return;
                }
                // Replays the step the grant interrupted; newName and moveToRecycleBin still hold
                // the input from before, so no dialog is shown again.
                switch (this.fileOperation) {
                    case FileUtil.OPERATION_COPY:
                    case FileUtil.OPERATION_MOVE:
                        startPaste();
                        break;
                    case FileUtil.OPERATION_DELETE:
                        startDelete();
                        break;
                    case FileUtil.OPERATION_NEW_FOLDER:
                        createFolder();
                        break;
                    case FileUtil.OPERATION_RENAME:
                        renameSelected();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Names the storage root that needs access, built from the current folder, between the two
     * explanation strings.
     */
    private void showNeedAccessDialog() {
        String path = this.navigator.getCurrentPath();
        String storagePath = FileOpener.getStoragePath(new File(path), this);
        String message = getResources().getString(R.string.needsaccesssummary) + "\n" + storagePath + "\n"
                + getResources().getString(R.string.needsaccesssummary1);
        DialogUtil.showMessage(this, getResources().getString(R.string.needsaccess), message);
    }

    /**
     * The trimmed uri is stored under PREF_URI before being parsed. A value like ".../tree/X%3AY"
     * becomes ".../tree/X%3A", the 3 adding the escape's own characters; without any "%" the whole
     * string is kept. Null data gives null.
     */
    private Uri getTreeUri(Intent intent) {
        Uri data = intent.getData();
        Uri uri;
        if (data == null) {
            uri = null;
        } else {
            String uriString = data.toString();
            Logger.debug("TEST_FOLDER", "treeUri.toString() before=" + uriString);
            // Keep only the volume part of the tree uri (up to the first escaped character)
            int end = uriString.indexOf("%");
            if (end > -1) {
                end += 3;
                uriString = uriString.substring(0, end);
            }
            AppPreferences.getInstance().putString("PREF_URI", uriString);
            uri = Uri.parse(uriString);
            Logger.debug("TEST_FOLDER", "treeUri.toString() after=" + uriString);
        }
        return uri;
    }

    /**
     * Each id passed in is hidden; every id must exist in menu_popup_more_other_fhandler, since
     * findItem's result is used directly.
     */
    private void showHandlerMoreMenu(View view, Integer... hiddenItems) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_more_other_fhandler, menu);
        for (Integer id : hiddenItems) {
            menu.findItem(id).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_add_favorite:
                        Logger.debug(MainActivity.TAG, "onMenuItemClick add favorite");
                        MainActivity.this.addFavourite();
                        break;
                    case R.id.action_details:
                        Logger.debug(MainActivity.TAG, "onMenuItemClick details");
                        MainActivity.this.showFileDetails();
                        break;
                    case R.id.action_extract:
                        Logger.debug(MainActivity.TAG, "onMenuItemClick extract");
                        break;
                    case R.id.action_open_with:
                        Logger.debug(MainActivity.TAG, "onMenuItemClick open with");
                        MainActivity.this.openWith();
                        break;
                    case R.id.action_rename:
                        Logger.debug(MainActivity.TAG, "onMenuItemClick rename");
                        MainActivity.this.promptRename();
                        break;
                    case R.id.action_share:
                        Logger.debug(MainActivity.TAG, "onMenuItemClick share");
                        MainActivity.this.shareSelected();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Leaves multi-select, removes entries already stored from the selected list with removeAll,
     * adds the rest, then reloads. When duplicates were found their names are shown in a dialog
     * instead of the success toast.
     */
    private void addFavourite() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        this.contentController.setMultiSelect(false);
        Logger.debug(TAG, "actionFavourite:listSelected_size=" + selectedItems.size());
        ArrayList<FileItem> duplicates = FavouriteStore.getDuplicates(selectedItems);
        selectedItems.removeAll(duplicates);
        Logger.debug(TAG, "actionFavourite:listDuplicated_size=" + selectedItems.size() + "_dup=" + duplicates.size());
        FavouriteStore.add(selectedItems);
        this.navigationHandler.updateFavouriteCount();
        refreshAfterOperation();
        if (duplicates.size() <= 0) {
            Toast.makeText(this, getString(R.string.add_favorite) + " " + getString(R.string.operation_successfully),
                    Toast.LENGTH_SHORT).show();
        } else {
            String names = FileUtil.joinNames(FileUtil.getNames(duplicates));
            DialogUtil.showMessage(this, getString(R.string.file_duplicated), names);
        }
    }

    /**
     * A toast asks for a selection when sharing reports failure.
     */
    private void shareSelected() {
        if (!FileUtil.shareFiles(this, this.contentController.getSelectedItems())) {
            Toast.makeText(this, getString(R.string.needselected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a single selection can be renamed. The preselected length covers the name up to the
     * last dot: "photo.jpg" selects 5 characters, "README" all 6 and ".bashrc" none.
     */
    private void promptRename() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        if (selectedItems.size() == 1) {
            String name = selectedItems.get(0).getName();
            int dot = name.lastIndexOf(".");
            // Preselect the name without its extension
            int length = name.substring(0, dot == -1 ? name.length() : dot).length();
            DialogUtil.showInputDialog(this, new DialogUtil.InputListener() {
                @Override
                public void onInput(String input) {
                    // The clash check looks in the file's parent folder, where the renamed file
                    // will be created.
                    if (MainActivity.this.nameExists(new File(selectedItems.get(0).getPath()).getParent(), input)) {
                        String message = MainActivity.this.getString(R.string.operation_unsuccessfully) + " "
                                + MainActivity.this.getString(R.string.please_use_a_different_name);
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        MainActivity.this.newName = input;
                        MainActivity.this.fileOperation = FileUtil.OPERATION_RENAME;
                        MainActivity.this.renameSelected();
                    }
                }
            }, getString(R.string.rename), name, length);
        }
    }

    /**
     * Writes into the parent folder; mode 2 means access must be granted first and leaves the
     * rename to onActivityResult. After a success the list reloads, and any open search is run
     * again.
     */
    private void renameSelected() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        if (selectedItems.size() == 1) {
            FileItem fileItem = selectedItems.get(0);
            File file = new File(fileItem.getPath());
            String parent = file.getParent();
            File renamedFile = new File(parent, this.newName);
            int writeMode = FileOpener.checkWriteMode(this, file.getParentFile());
            Logger.debug("TEST_FOLDER", "renameTo: " + writeMode + "_name=" + this.newName);
            if (writeMode != 2) {
                String message;
                if (FileUtil.rename(this, file, renamedFile)) {
                    message = "\"" + this.newName + "\" " + getString(R.string.rename) + " "
                            + getString(R.string.operation_successfully).toLowerCase();
                    refreshAfterOperation();
                } else {
                    message = getString(R.string.rename) + ": " + getString(R.string.operation_unsuccessfully);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                refreshSearchIfActive();
            }
        }
    }

    /**
     * Only one selected item can be shown. Recycle-bin items, including search hits found there,
     * show their original location; the path is set on the object returned by copy(), not on the
     * selected item.
     */
    private void showFileDetails() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        if (selectedItems.size() == 1) {
            FileItem fileItem = selectedItems.get(0).copy();
            Navigator.PathMode pathMode = this.navigator.getMode();
            Logger.debug(TAG, "details modeLayout=" + pathMode.name());
            // Items in the recycle bin show their original location
            if ((pathMode == Navigator.PathMode.SEARCH ? this.navigator.getPrevMode() : pathMode)
                    == Navigator.PathMode.RECYCLE_BIN) {
                fileItem.setPath(RecycleBinUtil.getOriginalPath(fileItem.getPath()));
            }
            DialogUtil.showDetails(this, fileItem);
        }
    }

    /**
     * Readable files go to the chooser; a folder gets the please-select toast, and other
     * unreadable files get no message.
     */
    private void openWith() {
        ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
        if (selectedItems.size() == 1) {
            FileItem fileItem = selectedItems.get(0);
            File file = new File(fileItem.getPath());
            if (FileOpener.canRead(file) && file.isFile()) {
                FileOpener.openWith(file, this, false);
            } else if (file.isDirectory()) {
                Toast.makeText(this, getString(R.string.needselected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void logSelection(boolean enabled) {
        if (enabled) {
            ArrayList<FileItem> selectedItems = this.contentController.getSelectedItems();
            for (int i = 0; i < selectedItems.size(); i++) {
                FileItem fileItem = selectedItems.get(i);
                Logger.debug(TAG, "item selected " + i + ": " + fileItem.getPath());
            }
        }
    }

    /**
     * A shortcut list is no paste target, so copy or move from one first opens the first storage
     * root. Then the controller switches to PROCESS and the bar is rebuilt with paste, new folder
     * and cancel.
     */
    private void prepareProcess() {
        setToolbarButtonsEnabled(false);
        if (this.navigator.getMode() == Navigator.PathMode.SHORTCUT && storagePaths.size() > 0) {
            openFolder(rootPath);
        }
        this.contentController.setSelectMode(FileListAdapter.SelectMode.PROCESS);
        resetHandlerBar();
    }

    /**
     * Sources that no longer exist are skipped; the first source whose parent needs mode 2 ends
     * the loop.
     */
    private boolean needsSourceAccess() {
        boolean needsAccess = false;
        ArrayList<FileItem> items = ClipboardManager.getItems();
        for (int i = 0; i < items.size(); i++) {
            FileItem fileItem = items.get(i);
            File file = new File(fileItem.getPath());
            if (file.exists() && FileOpener.checkWriteMode(this, file.getParentFile()) == 2) {
                needsAccess = true;
                break;
            }
        }
        return needsAccess;
    }

    /**
     * Returns the controller to NONE, drops the selection and re-enables the toolbar buttons,
     * ending both WAIT and PROCESS.
     */
    private void finishProcess() {
        this.contentController.setSelectMode(FileListAdapter.SelectMode.NONE);
        cancelSelection();
        setToolbarButtonsEnabled(true);
    }

    /**
     * Progress text is prefixed with the current operation's name; when FileUtil gives no name the
     * message is not updated.
     */
    @Override
    public void onProgressUpdate(String message) {
        String operationName = FileUtil.getOperationName(this, this.fileOperation);
        if (operationName != null) {
            updateProgressMessage(operationName + " " + message);
        }
    }

    /**
     * After a copy or move the list reloads and the storage cards are marked for refresh on the
     * next return home.
     */
    @Override
    public void onOperationFinished() {
        refreshAfterOperation();
        this.storageChanged = true;
    }

    /**
     * Ends any selection or pending paste and closes the dialog, then reloads by mode. Plain
     * folders and the downloads shortcut keep their scroll position; other shortcut lists reload
     * from the top.
     */
    private void refreshAfterOperation() {
        finishProcess();
        dismissProgress();
        Navigator.PathMode pathMode = this.navigator.getMode();
        if (pathMode == Navigator.PathMode.SHORTCUT) {
            int shortcutIndex = this.contentController.getShortcutIndex();
            if (shortcutIndex == 4) {
                navigateTo(this.navigator.getCurrentPath(), false, getScrollPosition());
            } else {
                this.contentController.loadShortcut(shortcutIndex, 0);
            }
        } else if (pathMode == Navigator.PathMode.STANDARD) {
            navigateTo(this.navigator.getCurrentPath(), false, getScrollPosition());
        } else if (isRecycleBinMode(pathMode)) {
            addRecycleBinShortcut();
        } else if (isFavouriteMode(pathMode)) {
            addFavouriteShortcut();
        } else if (pathMode == Navigator.PathMode.SEARCH) {
            reloadSearchResults();
        } else if (pathMode == Navigator.PathMode.NONE) {
        }
    }

    /**
     * A saved position outside the list is clamped to the last item: position 12 with 10 items
     * gives 9. An empty list gives -1.
     */
    private int getScrollPosition() {
        int position = this.contentController.getLastPosition();
        int size = this.contentController.getItems().size();
        if (position < 0 || position >= size) {
            position = size - 1;
        }
        Logger.debug(TAG, "positionToScroll=" + position);
        return position;
    }

    @Override
    public void onNotEnoughSpace() {
        DialogUtil.showMessage(this, getString(R.string.in_safe), getString(R.string.free_space));
    }

    @Override
    public void onOperationError(String error) {
        // The error text is followed by the failure string, and the title uses the operation name
        // when FileUtil gives one.
        String message = error + "\n" + getString(R.string.operation_unsuccessfully);
        String operationName = FileUtil.getOperationName(this, this.fileOperation);
        String title = getString(R.string.error);
        DialogUtil.showMessage(this,
                operationName != null ? operationName + " " + getString(R.string.error) : title, message);
    }

    @Override
    public void onOperationSuccess(int count) {
        String operationName = FileUtil.getOperationName(this, this.fileOperation);
        Toast.makeText(this,
                (operationName != null ? operationName + " " : "") + count + " " + getString(R.string.item) + " "
                        + getString(R.string.operation_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * Cannot be dismissed by back or outside touch; overwrite repeats the transfer for just the
     * listed files in REPLACE mode, while cancel leaves them untouched.
     */
    @Override
    public void onFilesDuplicated(String names, final ArrayList<FileItem> files) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.file_duplicated));
        builder.setMessage(getString(R.string.fileexist) + "\n" + getString(R.string.fileexist1) + "\n" + names);
        builder.setPositiveButton(getString(R.string.overwrite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.this.overwriteFiles(files);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the current folder as destination and the remembered operation, so an overwrite after a
     * move is still a move.
     */
    private void overwriteFiles(ArrayList<FileItem> files) {
        String path = this.navigator.getCurrentPath();
        showProgress();
        new FileTransferTask(this, files, path, this.fileOperation).setMode(FileTransferTask.Mode.REPLACE)
                .setListener(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSubfolderError(FileItem fileItem) {
        DialogUtil.showMessage(this, getString(R.string.error),
                getString(R.string.subfolder) + "\n\t" + fileItem.getName());
    }

    /**
     * In shortcut views the header is refreshed so its count drops; then the list reloads, any
     * search reruns and the storage cards are marked for refresh.
     */
    @Override
    public void onDeleteFinished(int count) {
        Navigator.PathMode pathMode = this.navigator.getMode();
        Logger.debug(TAG, "rsacurMode=" + pathMode.name());
        if (pathMode == Navigator.PathMode.SHORTCUT) {
            this.navigator.refreshHeader();
        }
        refreshAfterOperation();
        refreshSearchIfActive();
        this.storageChanged = true;
    }

    @Override
    public void onDeleteProgress(int deleteMode, String message) {
        // Restore progress is labelled as the restore operation only while the message is built.
        // The pending operation is put back afterwards, so a later access replay still sees it.
        int savedOperation;
        if (deleteMode == FileDeleteTask.MODE_RESTORE) {
            savedOperation = this.fileOperation;
            this.fileOperation = FileUtil.OPERATION_RESTORE;
        } else {
            // -1 marks that no operation was swapped, so nothing is put back after the message.
            savedOperation = -1;
        }
        onProgressUpdate(message);
        if (savedOperation != -1) {
            this.fileOperation = savedOperation;
        }
    }

    @Override
    public void onDeleteError(int deleteMode, String error) {
        // Errors from the delete task are always labelled as the restore operation, whatever the
        // delete mode. fileOperation is restored right after the dialog is built.
        int savedOperation = this.fileOperation;
        this.fileOperation = FileUtil.OPERATION_RESTORE;
        onOperationError(error);
        this.fileOperation = savedOperation;
    }

    @Override
    public void onFolderTooLarge() {
        DialogUtil.showMessage(this, getString(R.string.error), getString(R.string.folder_too_large));
    }

    /**
     * Recycling and restoring each have their own toast; a permanent delete uses
     * onOperationSuccess, which labels it from fileOperation and shows the count.
     */
    @Override
    public void onDeleteSuccess(int deleteMode, int count) {
        switch (deleteMode) {
            case FileDeleteTask.MODE_RECYCLE:
                Toast.makeText(this,
                        getString(R.string.put_file_into) + " " + getString(R.string.recycle_bin) + " "
                                + getString(R.string.operation_successfully), Toast.LENGTH_SHORT).show();
                break;
            case FileDeleteTask.MODE_DELETE:
                onOperationSuccess(count);
                break;
            case FileDeleteTask.MODE_RESTORE:
                Toast.makeText(this, getString(R.string.restore) + " " + getString(R.string.operation_successfully),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void setupWindow() {
    }

    /**
     * The checked entry is the saved language or, when none is saved, the device language; with no
     * match the first entry is checked. A choice is stored at once but applies only after a
     * restart, errors are caught and printed, and the drawer closes either way.
     */
    public void chooseLanguage() {
        try {
            String savedLanguage = AppPreferences.getInstance().getString("LANGUAGE", null);
            String currentLanguage = savedLanguage == null ? Locale.getDefault().getLanguage() : savedLanguage;
            final String[] languageCodes = getResources().getStringArray(R.array.entries_list_language);
            String[] languageNames = new String[languageCodes.length];
            int checkedItem = 0;
            for (int i = 0; i < languageCodes.length; i++) {
                // Each code is shown by its language name in the device's current default locale.
                languageNames[i] = new Locale(languageCodes[i]).getDisplayLanguage();
                if (currentLanguage.equalsIgnoreCase(languageCodes[i])) {
                    checkedItem = i;
                }
            }
            new AlertDialog.Builder(this).setSingleChoiceItems(languageNames, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    AppPreferences.getInstance().putString("LANGUAGE", languageCodes[which]);
                    Toast.makeText(MainActivity.this, "Restart app to apply change", Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeNavigation();
    }

    /**
     * Drawer entries reuse the shortcut indices from initShortcuts (0 images through 6
     * favourites), so they behave like tapping the tiles; home returns to the main layout.
     */
    @Override
    public void onNavigationItemClicked(int id) {
        switch (id) {
            case R.id.btn_apks:
                openShortcutItem(3);
                break;
            case R.id.btn_audios:
                openShortcutItem(1);
                break;
            case R.id.btn_docs:
                openShortcutItem(5);
                break;
            case R.id.btn_downloads:
                openShortcutItem(4);
                break;
            case R.id.btn_favorite:
                openShortcutItem(6);
                break;
            case R.id.btn_feedback:
                AppUtil.sendFeedback(this, getPackageName(), "support@studio.example");
                break;
            case R.id.btn_home:
                setLayoutMode(LayoutMode.MAIN);
                closeNavigation();
                break;
            case R.id.btn_images:
                openShortcutItem(0);
                break;
            case R.id.btn_pc_file_tranfer:
                openFtpServer();
                showInterstitialAd();
                break;
            case R.id.btn_rate_apps:
                AppUtil.rateApp(this);
                break;
            case R.id.btn_recycle_bin:
                openRecycleBin();
                showInterstitialAd();
                break;
            case R.id.btn_set_language:
                chooseLanguage();
                break;
            case R.id.btn_share_apps:
                AppUtil.shareApp(this);
                break;
            case R.id.btn_theme:
                // An interstitial may be shown right before the theme dialog opens.
                showInterstitialAd();
                showThemeDialog();
                break;
            case R.id.btn_version:
                AppUtil.showVersionInfo(this);
                break;
            case R.id.btn_videos:
                openShortcutItem(2);
                break;
            default:
                break;
        }
    }

    private void showThemeDialog() {
        new ThemeDialog().setListener(this).show(getSupportFragmentManager(), ThemeDialog.class.getSimpleName());
    }

    private void openFtpServer() {
        startActivity(new Intent(this, FTPServerActivity.class));
    }

    /**
     * Folders opened from favourites, shortcuts or search record the current mode as return mode,
     * so backFromFavourite can bring the user back at the folder root; the view then switches to
     * plain content.
     */
    @Override
    public void onFavouriteItemClicked(FileItem fileItem, boolean longClick) {
        openFileItem(fileItem);
        if (fileItem.isDirectory()) {
            Navigator.PathMode pathMode = this.navigator.getMode();
            Logger.debug(TAG, "onItemFavouriteClicked: " + pathMode.name());
            if (pathMode != Navigator.PathMode.STANDARD) {
                this.navigator.setReturnMode(pathMode);
            }
            closeNavigation();
            setLayoutMode(LayoutMode.CONTENT);
            setSelectMode(getCurrentFileMode());
        }
    }

    /**
     * The new color becomes the global accent, then bars, controllers, window and storage cards
     * are tinted again.
     */
    @Override
    public void onThemeColorSelected(int color) {
        AppUtil.ACCENT_COLOR = color;
        applyThemeColor();
        tintStorageViews();
        closeNavigation();
    }

    /**
     * Tints the three bars and the ad container, passes the color to navigator and content
     * controller, then applies the light and dark variants to the window in that order.
     */
    private void applyThemeColor() {
        int color = AppUtil.ACCENT_COLOR;
        int darkColor = DialogUtil.getDarkColor(color);
        DialogUtil.setColor(color, this.toolbar, this.selectBar, this.searchBar, this.adContainer);
        this.navigator.setColor(color);
        this.contentController.setColor(color);
        DialogUtil.applyWindowColor(this, DialogUtil.getLightColor(color));
        DialogUtil.applyWindowColor(this, darkColor);
    }
}
