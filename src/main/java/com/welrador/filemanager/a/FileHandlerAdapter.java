/*
 * Shows a list of ActionItems as icon and title rows and forwards taps on them to a listener.
 * RecyclerView creates rows through createHolder and fills them through bindHolder, which tints
 * the first row with the accent color and every other row black. All rows share one timestamp, so
 * a tap within 300 ms of the last accepted one is dropped.
 */
package com.welrador.filemanager.a;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.model.ActionItem;
import com.welrador.filemanager.util.AppUtil;

import java.util.ArrayList;

public class FileHandlerAdapter extends RecyclerView.Adapter {

    private static final String TAG = FileHandlerAdapter.class.getSimpleName();

    public static final int TYPE_NONE = -1;
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOURTH = 3;
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final int STATE_FIRST = 0;
    public static final int STATE_SECOND = 1;
    public static final int STATE_THIRD = 2;
    public static final int LEVEL_FIRST = 0;
    public static final int LEVEL_SECOND = 1;
    public static final int LEVEL_THIRD = 2;

    /**
     * Public aliases of the menu item ids from R.id, so other code can refer to these actions
     * through this class.
     */
    public static final int actionDetails = R.id.action_details;
    public static final int actionRename = R.id.action_rename;
    public static final int actionShare = R.id.action_share;
    public static final int actionExtract = R.id.action_extract;
    public static final int actionAddFavorite = R.id.action_add_favorite;
    public static final int actionOpenWith = R.id.action_open_with;

    private Context context = null;
    private ArrayList<ActionItem> items = null;
    private OnItemClickListener listener = null;
    /**
     * Last accepted click time in elapsedRealtime milliseconds, shared by all rows and 0 until the
     * first accepted click.
     */
    private long lastClickTime;

    public interface OnItemClickListener {
        void onItemClick(int position, ActionItem item, View view);
    }

    public FileHandlerAdapter(Context context, ArrayList<ActionItem> items) {
        this.context = context;
        this.items = items;
    }

    public FileHandlerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fhandler, parent, false);
        return new FileHandlerViewHolder(view);
    }

    public void bindHolder(final FileHandlerViewHolder holder, final int position) {
        final ActionItem item = items.get(position);
        // The item's icon field is used as a drawable resource id and its title as the label text.
        holder.icon.setImageResource(item.icon);
        holder.label.setText(item.title);

        // The first action is highlighted with the accent color
        boolean isFirst = (position == 0);
        // The color is set on every bind because a recycled holder that showed row 0 would
        // otherwise keep the accent tint; e.g. three actions give row 0 the accent color and rows
        // 1 and 2 black.
        int color;
        if (isFirst) {
            color = AppUtil.ACCENT_COLOR;
        } else {
            color = ContextCompat.getColor(context, android.R.color.black);
        }

        // SRC_IN paints the icon's opaque pixels in the chosen color, so the icon matches its
        // label.
        holder.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.label.setTextColor(color);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With taps at 1000 ms and 1250 ms only the first reaches the listener; one at
                // 1310 ms would pass, being 310 ms after the accepted tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                    // Do nothing...
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (listener != null) {
                        // Passes the bound position, its item and the row view itself to the
                        // listener.
                        listener.onItemClick(position, item, holder.itemView);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FileHandlerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns this for chaining; with no listener set, taps are only throttled.
     */
    public FileHandlerAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public class FileHandlerViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        public TextView label;

        public FileHandlerViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_label);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

}
