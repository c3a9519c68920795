/*
 * Binds a list of ShortcutItem objects to grid cells inflated from item_shortcut and turns a tap
 * on a cell into a call to the Listener. Real taps and calls from outside both go through
 * performClick, which does nothing until setListener has been called. The adapter keeps the list
 * it was given rather than a copy, so later changes to that list show up on the next bind and in
 * getItemCount.
 */
package com.welrador.filemanager.a;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.model.ShortcutItem;
import com.welrador.filemanager.util.AppUtil;

import java.util.ArrayList;

/**
 * The shortcut grid of the main screen: each cell shows its icon on a round background in the
 * shortcut's colour, and its title.
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {

    private final Context context;
    private final ArrayList<ShortcutItem> items;
    private Listener listener = null;

    public interface Listener {
        void onShortcutClicked(int position, ShortcutItem shortcutItem);
    }

    public ShortcutAdapter(Context context, ArrayList<ShortcutItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ShortcutAdapter setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Acts as a tap on the cell at position. */
    public void performClick(int position) {
        if (listener != null) {
            listener.onShortcutClicked(position, items.get(position));
        }
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, final int position) {
        ShortcutItem item = items.get(position);
        // Sets the icon, then tints its background. mutate() gives this cell's drawable a state of
        // its own, so the colour filter does not reach other cells that share the same loaded
        // background.
        holder.icon.setImageResource(item.icon);
        // A shortcut without a colour of its own (transparent) takes the theme colour.
        holder.icon.getBackground().mutate().setColorFilter(item.color != 0 ? item.color : AppUtil.ACCENT_COLOR,
                PorterDuff.Mode.SRC_IN);
        holder.title.setText(item.title);
        // A new click listener is set on every bind because a recycled holder still carries the
        // listener for the position it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the cell's icon and title views, looked up once when the cell is created instead of on
     * every bind.
     */
    class ShortcutViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        ShortcutViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_shortcut);
            title = (TextView) itemView.findViewById(R.id.tv_shortcut);
        }
    }
}
