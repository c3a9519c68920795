/*
 * Runs user flows on the launched app under Robolectric: folder browsing with the path bar and
 * back, opening files, the shortcut lists, selection, open-with, sort orders, grid view and
 * extension-based file types. Each test starts the app and writes the files it needs under the
 * internal storage root. It then drives the UI through AppTestBase and checks list names, header
 * texts, view visibility or started intents. Images shortcut steps wait with settle, since that
 * list loads in background tasks; other steps only use idle.
 */
package com.welrador.filemanager;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.a.FileListAdapter;
import com.welrador.filemanager.util.FileTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

    /**
     * Reads the text of each path bar view in order; segments after the first carry the "> "
     * prefix that Navigator adds.
     */
    private ArrayList<String> pathSegments() {
        ArrayList<String> segments = new ArrayList<>();
        ViewGroup path = (ViewGroup) activity.findViewById(R.id.layout_path);
        for (int i = 0; i < path.getChildCount(); i++) {
            segments.add(((TextView) path.getChildAt(i)).getText().toString());
        }
        return segments;
    }

    @Test
    public void browseFoldersPathBarAndBack() throws Exception {
        start();
        file(new File(root, "Music/Rock"), "song.mp3", 10);
        browse();
        // Browsing hides the main screen layout and shows the storage root, which holds only
        // Music.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main).getVisibility());
        assertEquals(Arrays.asList("Music"), names());
        tapItem("Music");
        tapItem("Rock");
        // One segment for the storage volume, then one per folder below it.
        assertEquals(Arrays.asList("Internal storage", "> Music", "> Rock"), pathSegments());
        ((ViewGroup) activity.findViewById(R.id.layout_path)).getChildAt(1).performClick();
        idle();
        // Tapping the Music segment shows Music again, which lists only Rock.
        assertEquals(Arrays.asList("Rock"), names());
        tapItem("Rock");
        // Back from Rock goes up to Music, whose only entry is Rock.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Rock"), names());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Music"), names());
        // Back at the root returns to the main screen instead of closing the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileTapOpensAViewerWithItsType() throws Exception {
        start();
        File photo = file(root, "photo.jpg", 10);
        browse();
        tapItem("photo.jpg");
        // The tap starts an ACTION_VIEW activity whose type follows the extension, and the file
        // stays in place.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/jpeg", intent.getType());
        assertTrue(intent.getData().toString().endsWith("/photo.jpg"));
        assertTrue(photo.exists());
    }

    @Test
    public void shortcutsListTypesDownloadsAndRefresh() throws Exception {
        start();
        file(new File(root, "DCIM"), "a.png", 1);
        file(new File(root, "Pictures/deep"), "b.JPG", 1);
        file(root, "notes.txt", 1);
        // Shortcut 0 lists images from any folder below root, whatever the case of the extension,
        // and leaves out notes.txt.
        openShortcut(0);
        settle();
        assertEquals(Arrays.asList("a.png", "b.JPG"), names());
        assertEquals("Images", text(R.id.tv_header_title));
        assertEquals("2 items", text(R.id.tv_header_count));
        file(root, "c.gif", 1);
        // onRefresh reloads the list, so a file written after the first load shows up.
        activity.onRefresh();
        settle();
        assertEquals(Arrays.asList("a.png", "b.JPG", "c.gif"), names());
        activity.onBackPressed();
        idle();

        File downloads = new File(root, "Download");
        file(new File(downloads, "setup"), "app.apk", 1);
        // Shortcut 4 lists the entries of the Download folder itself, which here is only the setup
        // folder.
        openShortcut(4);
        idle();
        assertEquals(Arrays.asList("setup"), names());
        assertEquals("Downloads", text(R.id.tv_header_title));
        tapItem("setup");
        assertEquals(Arrays.asList("app.apk"), names());
        // Back from a folder opened from Downloads returns to the Downloads list with its header,
        // not to the main screen.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("setup"), names());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_header).getVisibility());
    }

    @Test
    public void selectionCountsTogglesSelectsAllAndCancels() throws Exception {
        start();
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            file(root, name, 1);
        }
        browse();
        longPressItem("a.txt");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_selectbar).getVisibility());
        // The label reads selected over total, formatted with a space after the slash.
        assertEquals("1/ 3", text(R.id.tv_multi_select));
        tapItem("b.txt");
        assertEquals("2/ 3", text(R.id.tv_multi_select));
        // Tapping a selected row deselects it.
        tapItem("a.txt");
        assertEquals("1/ 3", text(R.id.tv_multi_select));
        // btn_select switches between selecting all and selecting none, and its label offers the
        // other choice.
        click(R.id.btn_select);
        assertEquals(3, selectedCount());
        assertEquals("Select none", text(R.id.tv_label_select));
        click(R.id.btn_select);
        assertEquals(0, selectedCount());
        click(R.id.btn_cancel_select);
        // Cancelling shows the toolbar again and hides the file handler bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fhandler).getVisibility());
    }

    @Test
    public void openWithShowsAChooserForOneFile() throws Exception {
        start();
        file(root, "report.pdf", 5);
        browse();
        longPressItem("report.pdf");
        // Position 3 of the file handler bar opens the menu that holds Open with.
        tapAction(3);
        chooseMenuItem(R.id.action_open_with);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent, whose type comes from the pdf extension.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", target.getType());
    }

    @Test
    public void sortOrdersKeepFoldersFirst() throws Exception {
        start();
        // Sizes and dates make each order distinct: a is oldest and smallest, b newest and
        // largest, C in between; the default order puts C last, so names compare without regard to
        // case.
        file(root, "b.txt", 300).setLastModified(3000000L);
        file(root, "a.txt", 100).setLastModified(1000000L);
        file(root, "C.txt", 200).setLastModified(2000000L);
        file(new File(root, "z-folder"), "x", 1);
        browse();
        assertEquals(Arrays.asList("z-folder", "a.txt", "b.txt", "C.txt"), names());
        // Each row is chosen in turn from btn_more's menu, and the folder stays first in every
        // expected order.
        int[][] orders = {
                {R.id.action_sort_by_name_z_a}, {R.id.action_sort_by_date_asc}, {R.id.action_sort_by_date_des},
                {R.id.action_sort_by_size_asc}, {R.id.action_sort_by_size_des}};
        // For example, size ascending gives a (100 bytes), C (200) and b (300).
        String[][] expected = {
                {"z-folder", "C.txt", "b.txt", "a.txt"}, {"z-folder", "a.txt", "C.txt", "b.txt"},
                {"z-folder", "b.txt", "C.txt", "a.txt"}, {"z-folder", "a.txt", "C.txt", "b.txt"},
                {"z-folder", "b.txt", "C.txt", "a.txt"}};
        for (int i = 0; i < orders.length; i++) {
            click(R.id.btn_more);
            chooseMenuItem(orders[i][0]);
            assertEquals(Arrays.asList(expected[i]), names());
        }
    }

    @Test
    public void gridViewRedrawsAtOnceAndIsKept() throws Exception {
        start();
        file(root, "a.txt", 1);
        browse();
        click(R.id.btn_more);
        chooseMenuItem(R.id.action_view_grid_big_icon);
        RecyclerView.LayoutManager manager = list().getLayoutManager();
        assertTrue(manager instanceof GridLayoutManager);
        // The big-icon grid uses 4 columns.
        assertEquals(4, ((GridLayoutManager) manager).getSpanCount());
        tapItem("a.txt");
        // Grid cells have no tv_describe view, so its absence shows the rows were redrawn in grid
        // form.
        assertTrue(list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_describe) == null);
        activity.finish();
        // A new launch still shows the 4-column grid, so the view mode outlives the activity.
        start();
        browse();
        assertEquals(4, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        FileListAdapter adapter = (FileListAdapter) list().getAdapter();
        adapter.setViewMode(FileListAdapter.ViewMode.LIST_NORMAL);
        adapter.notifyDataSetChanged();
        // Laying out by hand rebinds the rows after the mode change, and list rows have
        // tv_describe again.
        list().layout(0, 0, 1080, 1920);
        assertTrue(list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_describe) != null);
    }

    @Test
    public void typesFollowTheExtensionInAnyCase() {
        // The extension matches in any case, and the folders in the path do not matter.
        assertEquals(FileTypes.IMAGE, FileTypes.getType("/a/b.JPG"));
        assertEquals(FileTypes.AUDIO, FileTypes.getType("song.mp3"));
        assertEquals(FileTypes.VIDEO, FileTypes.getType("clip.mp4"));
        assertEquals(FileTypes.APK, FileTypes.getType("app.apk"));
        assertEquals(FileTypes.DOCUMENT, FileTypes.getType("notes.txt"));
        assertEquals(FileTypes.DOCUMENT, FileTypes.getType("sheet.xlsx"));
        // Unknown extensions, and names with no extension, give OTHER.
        assertEquals(FileTypes.OTHER, FileTypes.getType("archive.unknownext"));
        assertEquals(FileTypes.OTHER, FileTypes.getType("Makefile"));
    }
}
