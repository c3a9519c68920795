/*
 * Shows a list of favourite FileItems in a RecyclerView, one row of icon and name each.
 * RecyclerView calls onCreateViewHolder, which inflates the row through createHolder, and
 * onBindViewHolder, which fills it through bindHolder from the item at that position. Folders and
 * non-image files get a tinted icon resource, while image files are loaded by Glide from their
 * path. Row clicks pass through one throttle timestamp shared by all rows and then go to the
 * listener set through setOnItemClickListener.
 */
package com.welrador.filemanager.a;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.welrador.filemanager.util.AppUtil;
import com.welrador.filemanager.util.FileTypes;
import com.welrador.filemanager.util.Logger;

import java.util.ArrayList;

public class FavouriteAdapter extends RecyclerView.Adapter {

    private static final String TAG = FavouriteAdapter.class.getSimpleName();

    /**
     * The context is used for every Glide request; items is read by position on each bind, so it
     * must hold at least getItemCount entries until setItems or a notify call.
     */
    private Context context = null;
    private ArrayList<FileItem> items = null;
    private OnFavouriteClickListener listener = null;
    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds, shared by every
     * row and 0 until the first accepted click.
     */
    private long lastClickTime;

    public interface OnFavouriteClickListener {
        void onItemClick(int position, FileItem item);
    }

    public FavouriteAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    public FavouriteViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favourite, parent, false);

        return new FavouriteViewHolder(view);
    }

    public void bindHolder(final FavouriteViewHolder holder, final int position) {
        final FileItem item = items.get(position);
        final boolean isFolder = item.isDirectory();

        Logger.debug(TAG, "adapter_favourite position=" + position + ": " + item.getMimeType() + "_path: " + item.getPath());

        // Every branch sets or clears the color filter, because a recycled holder keeps the tint
        // of the item it showed before.
        if (isFolder) {
            holder.icon.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
            Glide.with(context)
                    .load(R.drawable.ic_folder)
                    .into(holder.icon);

        } else {
            if (FileTypes.isImage(item.getMimeType())) {
                // Cleared so the image shows its own colors; thumbnail(0.6f) first shows a copy at
                // 60% of full size while the full image loads.
                holder.icon.clearColorFilter();
                Glide.with(context)
                        .load(item.getPath())
                        .thumbnail(0.6f)
                        .listener(new RequestListener<Drawable>() {
                            // Returning true tells Glide the failure is handled here, so the row
                            // shows the tinted broken-image icon set in this callback.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.icon.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
                                holder.icon.setImageResource(R.drawable.ic_broken_image);
                                return true;
                            }

                            // Returning false lets Glide put the loaded drawable into the
                            // ImageView as usual.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.icon);

            } else {
                holder.icon.setColorFilter(AppUtil.ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
                // Non-image files get an icon resource that FileTypes chooses from the path,
                // tinted the same way as folders.
                Glide.with(context)
                        .load(FileTypes.getIconResource(item.getPath(), false))
                        .into(holder.icon);
            }
        }

        holder.name.setText(item.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 300 ms of the last accepted one are dropped; e.g. taps at 1000 ms
                // and 1200 ms fire once, and a third at 1350 ms fires because it is 350 ms after
                // the accepted tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                    // Do nothing...
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null) {
                        // Reports the position captured at bind time together with its item.
                        listener.onItemClick(position, item);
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
        bindHolder((FavouriteViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns this so creation and listener setup can be chained; with a null listener, clicks are
     * only throttled.
     */
    public FavouriteAdapter setOnItemClickListener(OnFavouriteClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces the list reference and redraws every row, since no per-item change is worked out.
     */
    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class FavouriteViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        private FavouriteViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_favourite);
            name = (TextView) itemView.findViewById(R.id.tv_favourite);
        }
    }
}
