/*
 * Static builders for the app's AlertDialogs, plus helpers that colour views and derive darker or
 * lighter shades. Each dialog builder takes the Activity it is shown over and answers through a
 * small listener. Every call makes a new dialog and its views, and results reach the caller only
 * through the listener on the positive button.
 */
package com.welrador.filemanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.model.FileItem;

/**
 * The app's dialogs and its colour helpers.
 */
public class DialogUtil {

    public interface DeleteListener {
        void onConfirm(boolean toRecycleBin);
    }

    public interface InputListener {
        void onInput(String text);
    }

    /** Icons take the colour as a tint, other views as their background. */
    public static void setColor(int color, View... views) {
        // Null entries are skipped, so callers can pass views that a layout lacks.
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    public static int getDarkColor(int color) {
        // scale multiplies the HSV value; for example, a value of 0.5 becomes 0.4 here.
        return scale(color, 0.8f);
    }

    public static int getLightColor(int color) {
        // For example, 0.5 becomes 0.6, while 0.9 times 1.2 is capped at 1.0, so a colour already
        // at full brightness comes back unchanged.
        return scale(color, 1.2f);
    }

    private static int scale(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        // Hue and saturation are kept, and alpha is passed separately because colorToHSV does not
        // carry it.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Colours the status bar. */
    public static void applyWindowColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from Android 5.0 on.
        activity.getWindow().setStatusBarColor(color);
    }

    public static void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Outside the recycle bin a box, ticked at first, moves the items there instead. */
    public static void showDeleteConfirm(Activity activity, String message, boolean inRecycleBin,
                                         final DeleteListener listener) {
        final CheckBox toRecycleBin = new CheckBox(activity);
        toRecycleBin.setText(R.string.move_to_recycle_bin);
        // The box starts ticked, so tapping Delete without changing it recycles instead of
        // removing for good.
        toRecycleBin.setChecked(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.delete)
                .setMessage(activity.getString(R.string.delete_confirm) + message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener must be non-null; it is called only from the Delete button.
                        listener.onConfirm(toRecycleBin.isChecked());
                    }
                });
        // Inside the bin the box is unticked and never added to the dialog, so onConfirm always
        // receives false there.
        if (inRecycleBin) {
            toRecycleBin.setChecked(false);
        } else {
            builder.setView(toRecycleBin);
        }
        builder.show();
    }

    /** The size and date texts are those the list wrote on the item, where it did. */
    public static void showDetails(Activity activity, FileItem item) {
        // The type falls back from the folder label to the MIME type, then to the generic file
        // label when no MIME type is known.
        String type = item.isDirectory() ? activity.getString(R.string.folder)
                : item.getMimeType() != null ? item.getMimeType() : activity.getString(R.string.file);
        String size = item.getSizeText() != null ? item.getSizeText()
                : Formatter.formatFileSize(activity, item.getSize());
        // The raw time is formatted in the device's default locale.
        String date = item.getDateText() != null ? item.getDateText()
                : DateUtils.format(item.getDateModified(), "MM dd, yyyy hh:mm");
        String message = activity.getString(R.string.name) + ": " + item.getName() + "\n"
                + activity.getString(R.string.path) + ": " + item.getPath() + "\n"
                + activity.getString(R.string.type) + ": " + type + "\n"
                + activity.getString(R.string.size) + ": " + size + "\n"
                + activity.getString(R.string.date_modified) + ": " + date;
        showMessage(activity, activity.getString(R.string.details), message);
    }

    /** An input box holding text, whose first selectLength characters are selected. */
    public static void showInputDialog(Activity activity, final InputListener listener, String title, String text,
                                       int selectLength) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text);
        // selectLength must not exceed the text length, since setSelection throws when the end
        // lies past it. For example, for report.pdf a length of 6 selects just report.
        input.setSelection(0, selectLength);
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed, so "  a  " arrives as "a" and blank input arrives
                        // as an empty string.
                        listener.onInput(input.getText().toString().trim());
                    }
                }).show();
    }
}
