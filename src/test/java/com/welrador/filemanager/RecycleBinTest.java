/*
 * Covers deleting from the browse screen and from the recycle-bin screen reached by the main
 * screen's big button. delete() selects items, opens the delete dialog and sets its checkbox to
 * choose the bin or permanent deletion. The tests then check the disk under root, FileDeleteTask's
 * bin folder and count, toasts and listed names. openRecycleBin() first backs out to the main
 * screen, so it suits a test that is browsing the storage root.
 */
package com.welrador.filemanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.task.FileDeleteTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest extends AppTestBase {

    /** Deletes the named items of the current folder, to the recycle bin or for good. */
    private void delete(boolean toRecycleBin, String... names) throws InterruptedException {
        // Selects the named items, opens the delete dialog with the third action and sets its
        // checkbox to the requested mode before confirming.
        select(names);
        tapAction(2);
        ((CheckBox) shadowOf(dialog()).getView()).setChecked(toRecycleBin);
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    private void openRecycleBin() {
        activity.onBackPressed();
        idle();
        click(R.id.btn_recycle_bin_big);
    }

    @Test
    public void deleteAsksAndMovesToTheRecycleBinOrDeletesForGood() throws Exception {
        start();
        file(root, "a.txt", 1);
        file(new File(root, "Music"), "song.mp3", 1);
        browse();
        longPressItem("Music");
        tapItem("a.txt");
        tapAction(2);
        // The dialog names the folder first and the file second, and its bin checkbox starts
        // checked.
        assertEquals("Delete these items?\n1. folder \"Music\"\n2. file \"a.txt\"\n\n", dialogMessage());
        assertTrue(((CheckBox) shadowOf(dialog()).getView()).isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);
        activity.onBackPressed();
        idle();

        delete(true, "a.txt");
        assertFalse(new File(root, "a.txt").exists());
        assertTrue(new File(FileDeleteTask.getRecycleBinPath(), "a.txt").exists());
        assertEquals("Moved to Recycle bin successfully", ShadowToast.getTextOfLatestToast());
        delete(false, "Music");
        assertFalse(new File(root, "Music").exists());
        // Music was removed for good, so the bin holds only a.txt.
        assertEquals(1, FileDeleteTask.getRecycleBinCount());
        assertEquals(Arrays.asList(), names());
    }

    @Test
    public void recycleBinListsRestoresDeletesAndShowsOrigins() throws Exception {
        start();
        file(new File(root, "Docs"), "a.txt", 1);
        file(new File(root, "Docs"), "b.txt", 1);
        file(root, "c.txt", 1);
        browse();
        delete(true, "c.txt");
        tapItem("Docs");
        delete(true, "a.txt", "b.txt");
        // Binning the last items of Docs removes the emptied Docs folder as well.
        assertFalse("an emptied folder goes with its items", new File(root, "Docs").exists());

        openRecycleBin();
        // The bin lists a.txt, b.txt and c.txt in that order even though c.txt was binned first.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names());
        assertEquals("Recycle bin", text(R.id.tv_header_title));
        assertEquals("3 items", text(R.id.tv_header_count));

        longPressItem("a.txt");
        assertEquals(Arrays.asList("Restore", "Delete", "Details"), actionTitles());
        tapAction(2);
        // Details show the original path, which tells Restore where to put the item back.
        assertTrue(dialogMessage().contains("Path: " + root + "/Docs/a.txt"));
        tapAction(0);
        settle();
        assertTrue("restored where its folder was gone", new File(root, "Docs/a.txt").exists());
        assertEquals(Arrays.asList("b.txt", "c.txt"), names());

        longPressItem("c.txt");
        tapAction(1);
        // Deleting inside the bin shows no checkbox, so items leave it for good.
        assertNull("the recycle bin offers no bin", shadowOf(dialog()).getView());
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(Arrays.asList("b.txt"), names());
        assertFalse(new File(root, "c.txt").exists());
        assertEquals("1 item", text(R.id.tv_header_count));

        // Two backs return to the main screen before a folder is binned.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        file(new File(root, "Old"), "draft.txt", 1);
        browse();
        delete(true, "Old");
        openRecycleBin();
        // A binned folder opens inside the bin. Back returns to the bin's top level, which lists
        // Old beside b.txt.
        tapItem("Old");
        assertEquals(Arrays.asList("draft.txt"), names());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Old", "b.txt"), names());
        assertEquals("Recycle bin", text(R.id.tv_header_title));
    }

    @Test
    public void permanentDeleteRemovesAFolderWithItsContents() throws Exception {
        start();
        file(new File(root, "Projects/src/deep"), "Main.java", 100);
        file(root, "keep.txt", 1);
        browse();
        delete(false, "Projects");
        assertFalse(new File(root, "Projects").exists());
        assertTrue(new File(root, "keep.txt").exists());
        assertEquals(0, FileDeleteTask.getRecycleBinCount());
        assertEquals("Delete 1 item(s) successfully", ShadowToast.getTextOfLatestToast());

        try (RandomAccessFile sparse = new RandomAccessFile(new File(root, "huge.bin"), "rw")) {
            // The sparse file is 1 GiB larger than the free space at the cache path, so binning it
            // is refused and the file stays in place.
            sparse.setLength(new File(FileDeleteTask.cachePath).getUsableSpace() + (1L << 30));
        }
        // onRefresh reloads the listing so that huge.bin can be selected.
        activity.onRefresh();
        delete(true, "huge.bin");
        assertTrue(dialogMessage().contains("too large for the recycle bin"));
        assertTrue(new File(root, "huge.bin").exists());
    }
}
