/*
 * Builds a dialog whose view is a four-column GridLayout of square coloured cells, one per entry
 * of the theme_colors array. A tap on a cell stores that colour under AppUtil.PREF_PRIMARY_COLOR,
 * where AppUtil.getPrimaryColor reads it, then tells the listener and closes the dialog. Cancel
 * closes it with nothing stored.
 */
package com.welrador.filemanager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridLayout;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.AppUtil;

/**
 * Picks the theme colour from theme_colors; the pick is kept for the next start.
 */
public class ThemeDialog extends DialogFragment {

    public interface Listener {
        void onThemeColorSelected(int color);
    }

    private Listener listener = null;

    public ThemeDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(4);
        int size = getResources().getDimensionPixelSize(R.dimen.theme_color_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_xxsmall_size);
        TypedArray colors = getResources().obtainTypedArray(R.array.theme_colors);
        for (int i = 0; i < colors.length(); i++) {
            // An entry that is missing or not a colour gives 0.
            final int color = colors.getColor(i, 0);
            View cell = new View(getActivity());
            cell.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is saved before the listener runs, so a listener that rebuilds
                    // the screen already reads the new value.
                    AppPreferences.getInstance().putInt(AppUtil.PREF_PRIMARY_COLOR, color);
                    if (listener != null) {
                        listener.onThemeColorSelected(color);
                    }
                    dismiss();
                }
            });
            grid.addView(cell, params);
        }
        // Recycled once every colour has been copied into its cell's listener, since the
        // TypedArray is not used after this.
        colors.recycle();
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.theme).setView(grid)
                .setNegativeButton(R.string.cancel, null).create();
    }
}
