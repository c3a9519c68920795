/*
 * Shows FileItems in a RecyclerView as list rows or grid cells and handles picking several of
 * them. The display mode is stored as an enum ordinal in AppPreferences; loadViewMode reads it
 * back into viewMode and listView, createHolder inflates the list or grid layout from it, and each
 * new FileViewHolder scales its views for that mode once. bindHolder fills icon, name, size and
 * details, and draws each row for the current SelectMode. A long press moves the adapter into
 * WAIT, where clicks toggle each item's selected flag; getSelectedFiles and getSelectedPositions
 * read those flags, and exitSelectionMode clears them.
 */
package com.welrador.filemanager.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.model.FileItem;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.AppUtil;
import com.welrador.filemanager.util.DateUtils;
import com.welrador.filemanager.util.FileOpener;
import com.welrador.filemanager.util.FileTypes;
import com.welrador.filemanager.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns VIEW_TYPE_LIST for the three list modes and VIEW_TYPE_GRID for the
     * three grid modes.
     */
    public static final int VIEW_TYPE_LIST = 1;

    public static final int VIEW_TYPE_GRID = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;

    /**
     * Order matters: the ordinal is what AppPreferences stores under PREFERENCE_VIEW_MODE, so the
     * default 1 means LIST_NORMAL, and reordering the constants changes what saved values mean.
     */
    public enum ViewMode {
        LIST_SMALL, LIST_NORMAL, LIST_LARGE,
        GRID_SMALL, GRID_NORMAL, GRID_LARGE
    }

    private static final String TAG = FileListAdapter.class.getSimpleName();

    // Contexts
    private Resources resources = null;
    private Context context = null;
    /**
     * Replaced by the constructor argument; read by position in bindHolder and scanned by the
     * selection helpers.
     */
    private ArrayList<FileItem> items = new ArrayList<FileItem>();
    private OnFileClickListener listener = null;
    /**
     * elapsedRealtime of the last accepted click, shared by all rows for the 300 ms throttle.
     */
    private long lastClickTime = 0;

    // MODE
    private SelectMode selectMode = SelectMode.NONE;
    private ViewMode viewMode = ViewMode.LIST_NORMAL;
    // Flags

    private boolean listView = true;

    /**
     * NONE shows plain rows; WAIT shows check marks and makes clicks toggle selection; PROCESS
     * draws rows like NONE, but a long press there clears old selections before starting a new
     * one.
     */
    public enum SelectMode {
        NONE /* Default */, WAIT, PROCESS,
    }

    public interface OnFileClickListener {
        void onItemClick(int position, FileItem item);

        void onItemLongClick(int position, FileItem item);
    }

    // Views
    public class FileViewHolder extends RecyclerView.ViewHolder {

        /**
         * next and describe exist only in the list layout and stay null in grid holders, which is
         * why bindHolder checks listView before touching them.
         */
        private View parentView;
        private ImageView icon;
        private ImageView next;
        private ImageView checking;
        private TextView name;
        private TextView describe;

        /**
         * View holder pattern
         *
         * @param itemView File view instance
         */
        public FileViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent_file);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            checking = (ImageView) itemView.findViewById(R.id.iv_checking);
            name = (TextView) itemView.findViewById(R.id.tv_name);

            // Reads the adapter's listView, which createHolder has just refreshed, so it matches
            // the layout that was inflated.
            if (listView) {
                next = (ImageView) itemView.findViewById(R.id.iv_next);
                describe = (TextView) itemView.findViewById(R.id.tv_describe);
            }

            // Apply view mode
            applyViewMode();
        }

        /**
         * Scales relative to the sizes in the inflated layout, so it must run only once per
         * holder, since a second call would multiply them again. Grid modes set the cell width to
         * a fraction of the screen width and the height to 1.5 times that; list modes scale only
         * heights, images and text.
         */
        private void applyViewMode() {
            int[] screenWH = AppUtil.getScreenSize(context);
            int viewSize = 0;
            float fsize = 0.0F;

            switch (viewMode) {
                case GRID_LARGE: // Grid Large

                    // e.g. with screenWH[0] of 1080, GRID_LARGE gives a 270 px wide cell,
                    // GRID_NORMAL 216 px and GRID_SMALL 180 px.
                    viewSize = screenWH[0] / 4;
                    fsize = 1.15F;
                    break;

                case GRID_NORMAL:

                    viewSize = screenWH[0] / 5;
                    fsize = 1.00F;
                    break;

                case GRID_SMALL:

                    viewSize = screenWH[0] / 6;
                    fsize = 0.85F;
                    break;

                case LIST_LARGE:

                    fsize = 1.15F;
                    break;

                case LIST_NORMAL:

                    fsize = 1.00F;
                    break;

                case LIST_SMALL:

                    fsize = 0.85F;
                    break;
            }

            // Apply
            if (Float.compare(fsize, 0.0F) != 0) {
                if (viewSize > 0) {
                    // e.g. a 270 px GRID_LARGE cell gets height 405, and its icon 405 × 1.15 × 0.4
                    // = 186.3, truncated to 186 px square.
                    int viewHeight = (int) (viewSize * 1.5F);

                    // Size
                    parentView.getLayoutParams().width = viewSize;
                    parentView.getLayoutParams().height = viewHeight;
                    parentView.requestLayout();

                    // Icon size
                    icon.getLayoutParams().width = (int) (viewHeight * fsize * 0.4F);
                    icon.getLayoutParams().height = (int) (viewHeight * fsize * 0.4F);
                    icon.requestLayout();

                    // In grid mode only the check mark and name are scaled, since the grid holder
                    // has no next or describe views.
                    scaleImages(fsize, checking);
                    scaleTexts(fsize, name);

                } else {
                    // List rows keep their width; e.g. at LIST_SMALL a 48 px icon becomes 40 px
                    // (40.8 truncated) and the row height shrinks by the same 0.85.
                    scaleImages(fsize, icon, next, checking);
                    scaleTexts(fsize, name, describe);
                    scaleHeight(fsize, parentView);
                }
            }
        }

        /**
         * Multiplies the view's current layout height by fsize and requests a new layout; a null
         * view or a factor that is not positive leaves it unchanged.
         */
        private void scaleHeight(float fsize, View view) {
            if (view != null && Float.compare(fsize, 0) > 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) (params.height * fsize);
                view.requestLayout();
            }
        }

        /**
         * getTextSize is in pixels, so the new size is set with COMPLEX_UNIT_PX to avoid a second
         * density conversion; e.g. 42 px at 0.85 becomes 35.7 px.
         */
        private void scaleTexts(float fsize, TextView... texts) {
            if (texts != null && texts.length > 0 && Float.compare(fsize, 0) > 0) {
                for (TextView text : texts) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * fsize);
                    text.requestLayout();
                }
            }
        }

        /**
         * Width and height are scaled separately and truncated to int; a null or empty array or a
         * scale that is not positive changes nothing.
         */
        private void scaleImages(float scale, ImageView... images) {
            if (images != null && images.length > 0 && Float.compare(scale, 0) > 0) {
                for (ImageView image : images) {
                    image.getLayoutParams().width = (int) (image.getLayoutParams().width * scale);
                    image.getLayoutParams().height = (int) (image.getLayoutParams().height * scale);
                    image.requestLayout();
                }
            }
        }
    }

    public FileListAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.resources = this.context.getResources();
        this.items = items;
        // Reads the saved mode before any holder exists, so getItemViewType and isListView give
        // the right answer from the start.
        this.listView = loadViewMode();
    }

    public FileViewHolder createHolder(ViewGroup parent, int viewType) {
        // Reloaded for each new holder, so a mode saved by setViewMode reaches holders created
        // afterwards.
        listView = loadViewMode();
        int layoutRes = listView ? R.layout.item_file_list : R.layout.item_file_grid;

        // Inflater view
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

        return new FileViewHolder(view);
    }

    private boolean loadViewMode() {
        // Mode
        int pos = AppPreferences.getInstance().getInt("PREFERENCE_VIEW_MODE", 1);
        // The stored int is used directly as an index into values(), so it must be between 0 and
        // 5.
        viewMode = ViewMode.values()[pos];
        return viewMode == ViewMode.LIST_NORMAL || viewMode == ViewMode.LIST_LARGE || viewMode == ViewMode.LIST_SMALL;
    }

    public void bindHolder(final FileViewHolder holder, final int position) {

        final FileItem item = items.get(position);
        final boolean isFolder = item.isDirectory();

        Logger.debug(TAG, "adapter position=" + position + ": " + item.getMimeType() + "_path: " + item.getPath());

        if (isFolder) {
            holder.icon.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
            Glide.with(context)
                    .load(R.drawable.ic_folder)
                    .into(holder.icon);

        } else {
            if (FileTypes.isImage(item.getMimeType())) {
                holder.icon.clearColorFilter();
                Glide.with(context)
                        .load(item.getPath())
                        .thumbnail(0.6f)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.icon.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
                                holder.icon.setImageResource(R.drawable.ic_broken_image);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.icon);

            } else {
                holder.icon.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
                Glide.with(context)
                        .load(FileTypes.getIconResource(item.getPath(), false))
                        .into(holder.icon);
            }
        }

        holder.name.setText(item.getName());
        String sizeText = null;
        if (isFolder) {
            // Folders show how many entries they hold; a null result from listFiles counts as 0.
            File[] files = FileOpener.listFiles(new File(item.getPath()));
            int size = files != null ? files.length : 0;
            sizeText = FileOpener.getItemCountText(context, size);
        } else {
            // Files show their byte size in the short readable form produced by Formatter.
            sizeText = Formatter.formatFileSize(context, item.getSize());
        }
        // The size text is stored on the item rather than shown by this holder.
        item.setSizeText(sizeText);
        if (listView) {
            // Date and owner text are produced only in list mode, the only layout with a describe
            // view.
            item.setDateText(DateUtils.format(item.getDateModified(), "MM dd, yyyy hh:mm"));
            String owner = item.getOwner() + " | " + item.getGroup();
            holder.describe.setText(owner);
        }

        boolean isSelected = item.selected;
        // Every state is redrawn on each bind because holders are reused across items and modes.
        switch (selectMode) {
            case NONE:
            case PROCESS:
                holder.checking.setVisibility(View.GONE);
                if (listView) {
                    // In NONE and PROCESS the next arrow marks folders only.
                    holder.next.setVisibility(isFolder ? View.VISIBLE : View.GONE);
                }
                holder.parentView.setBackgroundResource(R.drawable.bg_effect_button);
                break;

            case WAIT:
                if (listView) {
                    holder.next.setVisibility(View.GONE);
                }
                // Selected items get the highlight background and a checked icon, white on grid
                // cells and accent-colored in lists; unselected items in grid mode hide the check
                // mark entirely.
                if (isSelected) {
                    holder.parentView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBgItemSelected));
                    holder.checking.setImageResource(R.drawable.ic_checked);
                    holder.checking.setColorFilter(listView ? AppUtil.ACCENT_COLOR : Color.WHITE, PorterDuff.Mode.SRC_IN);
                    holder.checking.setVisibility(View.VISIBLE);

                } else {
                    holder.parentView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    holder.checking.setImageResource(R.drawable.ic_uncheck);
                    if (listView) {
                        holder.checking.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
                    }
                    holder.checking.setVisibility(listView ? View.VISIBLE : View.GONE);
                }

                break;
        }

        // Listener
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                    // Do nothing...
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();

                    // In WAIT a click first flips the item's selection, then onItemClick still
                    // fires, so the listener sees the flag already changed.
                    switch (selectMode) {
                        case WAIT:
                            toggleSelection(position, item);
                            break;
                    }

                    notifyListener(position, item);
                }
            }
        });

        holder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In PROCESS a long press drops the earlier selection, so only the pressed item
                // ends up selected.
                if (selectMode == SelectMode.PROCESS) {
                    setAllSelected(false);
                }
                toggleSelection(position, item);

                // Leaving NONE or PROCESS for WAIT rebinds every row so all show check marks; in
                // WAIT a long press acts like a click and reports only onItemClick. Returning true
                // consumes the press so no click follows.
                if (selectMode == SelectMode.NONE || selectMode == SelectMode.PROCESS) {
                    selectMode = SelectMode.WAIT;
                    if (listener != null) {
                        listener.onItemLongClick(position, item);
                    }
                    notifyDataSetChanged();

                } else if (selectMode == SelectMode.WAIT) {
                    notifyListener(position, item);
                }
                return true;
            }
        });
    }

    /**
     * Stores the mode's ordinal and reloads it; it triggers no rebind, so visible rows keep their
     * layout until the list is refreshed.
     */
    public FileListAdapter setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        int pos = this.viewMode.ordinal();
        AppPreferences.getInstance().putInt("PREFERENCE_VIEW_MODE", pos);
        listView = loadViewMode();
        return this;
    }

    /**
     * Scans all items in list order and returns a new, possibly empty list holding the same
     * FileItem objects.
     */
    public ArrayList<FileItem> getSelectedFiles() {
        ArrayList<FileItem> filesSelected = new ArrayList<>();
        for (FileItem file : items) {
            if (file.selected) {
                Logger.debug(TAG, "getFilesSelected " + file);
                filesSelected.add(file);
            }
        }
        return filesSelected;
    }

    /**
     * Indexes come in ascending order and match the items list at the time of the call.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selecting = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            FileItem file = items.get(i);
            if (file.selected) {
                selecting.add(i);
            }
        }
        return selecting;
    }

    private void toggleSelection(int position, FileItem file) {
        file.selected = !file.selected;
        // Only this row is rebound, which redraws its check mark and background.
        notifyItemChanged(position);
    }

    private void notifyListener(int position, FileItem item) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /** A holder is only rebound as a row of the layout it was built with. */
    @Override
    public int getItemViewType(int position) {
        return listView ? VIEW_TYPE_LIST : VIEW_TYPE_GRID;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FileViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public FileListAdapter setOnItemClickListener(OnFileClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Changes only the flags; callers redraw, as exitSelectionMode and the long-press path do.
     */
    public void setAllSelected(boolean selected) {
        for (FileItem item : items) {
            item.selected = selected;
        }
    }

    /**
     * Leaves selection, clears every flag and redraws all rows.
     */
    public void exitSelectionMode() {
        selectMode = SelectMode.NONE;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it show up after the next notify.
     */
    public ArrayList<FileItem> getFiles() {
        return items;
    }

    /**
     * Redraws every row so the new mode's check marks and backgrounds show at once.
     */
    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public boolean isListView() {
        return listView;
    }
}
