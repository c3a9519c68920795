/*
 * Shows or hides the soft keyboard for an input field through the activity's input method service.
 * show focuses the field first, so the keyboard opens for that field.
 */
package com.welrador.filemanager.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static void show(Activity activity, EditText input) {
        input.requestFocus();
        getManager(activity).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Activity activity, EditText input) {
        // The field's window token picks the window, and flag 0 hides the keyboard however it was
        // opened.
        getManager(activity).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private static InputMethodManager getManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
