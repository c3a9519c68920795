/*
 * Gives Robolectric tests helpers that launch MainActivity through Launcher and then act on it
 * through its views. Rows of the file list are found by name and clicked, and popup menus and
 * dialogs are reached through Robolectric shadows. Most tap helpers call idle before and after the
 * tap, moving the main looper on 400 ms so the app accepts the next tap and runs its posted work.
 * Helpers that read rows first lay out the RecyclerView by hand. start must be called before any
 * helper that touches activity.
 */
package com.welrador.filemanager;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.view.menu.MenuAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.a.FileListAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the launched app as a user does: taps on views, list rows, bar actions, menus and dialogs.
 */
public abstract class AppTestBase {

    protected MainActivity activity;
    protected File root;

    protected MainActivity start() throws Exception {
        activity = (MainActivity) Launcher.start().get();
        root = new File(MainActivity.rootPath);
        return activity;
    }

    protected static void idle() {
        // Taps within 300 ms of the last one are dropped by the app, so time moves on first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Lets background tasks finish and their results reach the main thread. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Stops once three checks in a row find nothing running or queued, or after 500 rounds of
        // about 20 ms plus an idle, so a task that never ends cannot hang the test.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            Thread.sleep(20);
            idle();
            // A busy check resets the count to zero, because a result posted to the main thread
            // may start another task.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Taps the main screen's shortcut at this position. */
    protected void openShortcut(int position) {
        idle();
        RecyclerView shortcuts = (RecyclerView) activity.findViewById(R.id.rv_shorcuts);
        // Throws if no row is bound at that position.
        shortcuts.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the internal storage card. */
    protected void browse() {
        idle();
        ((ViewGroup) activity.findViewById(R.id.container_storage_devices)).getChildAt(0).performClick();
        idle();
    }

    /** Long-presses the first name, then taps the others. */
    protected void select(String... names) {
        // names must hold at least one name; the long press starts selection, and after that plain
        // taps add to it.
        longPressItem(names[0]);
        for (int i = 1; i < names.length; i++) {
            tapItem(names[i]);
        }
    }

    protected void click(int id) {
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    protected static File file(File folder, String name, int size) throws IOException {
        // Makes any missing parent folders, so a test can create a deep file in one call.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so the file's length equals size; for example, size 300
            // makes a 300-byte file.
            out.write(new byte[size]);
        }
        return file;
    }

    protected RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rv_files);
    }

    protected ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        // Names come from the adapter's data rather than from views, so rows that are off screen
        // count too, in list order.
        for (com.welrador.filemanager.model.FileItem item : ((FileListAdapter) list().getAdapter()).getFiles()) {
            names.add(item.getName());
        }
        return names;
    }

    /** Robolectric lays out no frame between taps, so the list is laid out here to bind its rows. */
    private static RecyclerView layOut(RecyclerView view, int height) {
        // Measures at exactly 480 px wide by height, so rows get bound without a drawn frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
        return view;
    }

    private RecyclerView bar() {
        return layOut((RecyclerView) activity.findViewById(R.id.rv_fhandler), 64);
    }

    private View row(String name) {
        idle();
        RecyclerView list = list();
        // indexOf gives -1 for a missing name, so no holder is found and the assert below reports
        // the name together with the whole list.
        int position = names().indexOf(name);
        list.scrollToPosition(position);
        // A 2000 px height binds the row that was scrolled to.
        layOut(list, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(name + " in " + names(), holder);
        return holder.itemView.findViewById(R.id.parent_file);
    }

    protected void tapItem(String name) {
        row(name).performClick();
        idle();
    }

    protected void longPressItem(String name) {
        row(name).performLongClick();
        idle();
    }

    /** Taps the action at position on the file handler bar. */
    protected void tapAction(int position) {
        idle();
        bar().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected ArrayList<String> actionTitles() {
        ArrayList<String> titles = new ArrayList<>();
        RecyclerView bar = bar();
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++) {
            // Reads every position, so every action must be bound in the 64 px bar, or this
            // throws.
            titles.add(((TextView) bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_label))
                    .getText().toString());
        }
        return titles;
    }

    /** Picks an item of the popup menu shown last (also an item of its submenus). */
    protected void chooseMenuItem(int id) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either a ListView or a group holding one; findList searches depth
        // first and returns the first ListView it finds, or null.
        ListView listView = content instanceof ListView ? (ListView) content : findList(content);
        MenuAdapter adapter = (MenuAdapter) listView.getAdapter();
        // performIdentifierAction runs the item with this id the way a tap would.
        adapter.getAdapterMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static AlertDialog dialog() {
        // Returns the latest AlertDialog Robolectric recorded; when none was shown, the cast lets
        // null through and callers fail when they use it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected static String dialogMessage() {
        // String.valueOf turns a null message into the text "null" instead of failing.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    protected int selectedCount() {
        return ((FileListAdapter) list().getAdapter()).getSelectedFiles().size();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
