/*
 * Exercises the browse-screen file operations end to end under Robolectric. It covers copy and
 * move with paste, refusing to nest a folder in itself or to paste without space, new folder,
 * rename, details, share, write access on a removable volume and operation names. Each test opens
 * with openStorage(), which sets MainScreenTest's ShadowVolumes to report no extra volumes before
 * start(); the one test that needs a card sets its own list. Actions go through the base's
 * selection, action-bar and dialog helpers. Results are checked on disk under root and in the
 * listed names, toasts and dialog text.
 */
package com.welrador.filemanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.FileOpener;
import com.welrador.filemanager.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowVolumes.class)
public class FileOperationsTest extends AppTestBase {

    private void openStorage() throws Exception {
        // extraDirs is static and shared by every test in the run, so it is reset here. A list
        // left by another test would add storage cards.
        MainScreenTest.ShadowVolumes.extraDirs = new File[0];
        start();
    }

    private void more(int item) {
        // The fourth action opens a menu, and the given item is then chosen by id.
        tapAction(3);
        chooseMenuItem(item);
    }

    private EditText input() {
        // The cast holds only while the current dialog carries an EditText as its custom view, as
        // the new-folder and rename dialogs do here.
        return (EditText) shadowOf(dialog()).getView();
    }

    @Test
    public void copyPastesIntoAnotherFolder() throws Exception {
        openStorage();
        file(root, "a.txt", 10);
        new File(root, "dest").mkdir();
        browse();
        select("a.txt");
        tapAction(0);
        // After Copy, the action bar switches to paste mode with exactly these three entries.
        assertEquals(Arrays.asList("Paste", "New folder", "Cancel"), actionTitles());
        tapItem("dest");
        tapAction(0);
        settle();
        assertTrue(new File(root, "dest/a.txt").exists());
        assertTrue(new File(root, "a.txt").exists());
        assertEquals("Copy 1 item(s) successfully", ShadowToast.getTextOfLatestToast());
        // The screen still shows the root with a.txt, and the operation bar is gone once the paste
        // is done.
        assertEquals(Arrays.asList("a.txt"), names());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fhandler).getVisibility());
    }

    @Test
    public void moveReportsDuplicatesAndOverwritesThem() throws Exception {
        openStorage();
        file(root, "a.txt", 10);
        file(root, "b.txt", 10);
        file(new File(root, "dest"), "a.txt", 3);
        browse();
        select("a.txt", "b.txt");
        tapAction(1);
        tapItem("dest");
        tapAction(0);
        settle();
        // The duplicate dialog names the clashing file on its last line. b.txt has already moved,
        // while a.txt waits for the answer.
        assertTrue(dialogMessage().endsWith("\na.txt"));
        assertFalse(new File(root, "b.txt").exists());
        assertTrue(new File(root, "a.txt").exists());
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(new File(root, "a.txt").exists());
        // After the positive button, dest/a.txt holds 10 bytes, so the 3-byte copy was overwritten
        // by the source.
        assertEquals(10, new File(root, "dest/a.txt").length());
        assertEquals(Arrays.asList("a.txt", "b.txt"), names());
    }

    @Test
    public void pasteRefusesAFolderIntoItselfAndTooLittleSpace() throws Exception {
        openStorage();
        new File(root, "Music/Rock").mkdirs();
        File big = new File(root, "big.bin");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // A sparse file reports a length 1 GiB (1L << 30) beyond the free space without taking
            // up that space, so the space check fails without filling the disk.
            sparse.setLength(root.getUsableSpace() + (1L << 30));
        }
        browse();
        select("Music");
        tapAction(0);
        tapItem("Music");
        tapItem("Rock");
        tapAction(0);
        settle();
        // Pasting Music into its own subfolder Rock must be refused, and nothing named Music may
        // appear inside Rock.
        assertTrue(dialogMessage().contains("cannot be put inside itself"));
        assertFalse(new File(root, "Music/Rock/Music").exists());

        // Two backs climb from Rock to the storage root before the second paste.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        select("big.bin");
        tapAction(0);
        tapItem("Music");
        tapAction(0);
        settle();
        // The oversized file is refused before any copy starts.
        assertEquals("Not enough space", shadowOf(dialog()).getTitle().toString());
        assertFalse(new File(root, "Music/big.bin").exists());
    }

    @Test
    public void newFolderIsCreatedListedAndItsNameRefusedTwice() throws Exception {
        openStorage();
        browse();
        click(R.id.btn_more);
        chooseMenuItem(R.id.action_new_folder);
        // The new-folder dialog starts with Folder as the proposed name.
        assertEquals("Folder", input().getText().toString());
        input().setText("Photos");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "Photos").isDirectory());
        assertEquals(Arrays.asList("Photos"), names());
        click(R.id.btn_more);
        chooseMenuItem(R.id.action_new_folder);
        input().setText("Photos");
        press(DialogInterface.BUTTON_POSITIVE);
        // The second Photos is refused because that folder now exists.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Please use a different name"));
    }

    @Test
    public void renamePreselectsTheNameAndRefusesATakenOne() throws Exception {
        openStorage();
        file(root, "archive.tar.gz", 1);
        file(root, "photo.jpg", 1);
        browse();
        select("archive.tar.gz");
        more(R.id.action_rename);
        assertEquals(0, input().getSelectionStart());
        // Only the part before the last extension is preselected. For archive.tar.gz the selection
        // runs 0 to 11, which is "archive.tar" (7 + 4 characters), leaving ".gz" out.
        assertEquals(11, input().getSelectionEnd());
        input().setText("photo.jpg");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Please use a different name"));
        input().setText("backup.tar.gz");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "backup.tar.gz").exists());
        assertEquals(Arrays.asList("backup.tar.gz", "photo.jpg"), names());
        activity.onBackPressed();
        file(new File(root, "DCIM"), "a.png", 1);
        file(new File(root, "DCIM"), "b.png", 2);
        // The first shortcut, titled Images in MainScreenTest, lists both png files from DCIM, and
        // renaming from that view must refuse a taken name too.
        openShortcut(0);
        settle();
        select("a.png");
        more(R.id.action_rename);
        input().setText("b.png");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Please use a different name"));
        // b.png keeps its 2 bytes, so the refused rename did not overwrite it.
        assertEquals(2, new File(root, "DCIM/b.png").length());
    }

    @Test
    public void detailsShowOneItem() throws Exception {
        openStorage();
        file(root, "notes.txt", 2048);
        browse();
        select("notes.txt");
        more(R.id.action_details);
        String message = dialogMessage();
        assertTrue(message, message.contains("Name: notes.txt"));
        assertTrue(message, message.contains("Path: " + root + "/notes.txt"));
        assertTrue(message, message.contains("Type: text/plain"));
        // 2048 bytes are shown as 2.0 followed by a unit, and only that prefix is checked.
        assertTrue(message, message.contains("Size: 2.0"));
    }

    @Test
    public void shareSendsTheSelectedFiles() throws Exception {
        openStorage();
        file(root, "a.txt", 1);
        file(root, "b.txt", 1);
        browse();
        select("a.txt", "b.txt");
        more(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // An empty list makes shareFiles return false.
        assertFalse(FileUtil.shareFiles(activity, new ArrayList<com.welrador.filemanager.model.FileItem>()));
    }

    @Test
    public void removableVolumeAsksForAccessAndReplaysTheOperation() throws Exception {
        // This card path does not exist on disk. storagePaths keeps the part before /Android/data,
        // as the next check shows.
        MainScreenTest.ShadowVolumes.extraDirs = new File[]{new File("/absent-card/Android/data/app/files")};
        start();
        assertEquals("/absent-card", MainActivity.storagePaths.get(1));
        // Before access is granted, checkWriteMode returns 2 for the card and starts a
        // document-tree request with request code 93. After the grant below, it returns 0.
        assertEquals(2, FileOpener.checkWriteMode(activity, new File("/absent-card/DCIM")));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(93, request.requestCode);

        browse();
        click(R.id.btn_more);
        chooseMenuItem(R.id.action_new_folder);
        // The new folder is made on internal storage and then deleted. Its reappearance after
        // onActivityResult shows that the result replays the last operation.
        input().setText("Card");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "Card").delete());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3ADCIM");
        activity.onActivityResult(93, Activity.RESULT_OK, new Intent().setData(tree).addFlags(3));
        assertTrue(new File(root, "Card").isDirectory());
        // The stored tree URI is cut back to the volume root, dropping DCIM after the encoded
        // colon.
        assertEquals("content://com.android.externalstorage.documents/tree/1234-5678%3A",
                AppPreferences.getInstance().getString("PREF_URI", null));
        assertEquals(0, FileOpener.checkWriteMode(activity, new File("/absent-card/DCIM")));
    }

    @Test
    public void operationNames() throws Exception {
        openStorage();
        String[] names = {"Copy", "Move", "Delete", "New folder", "Restore", "Rename"};
        // Codes 17 to 22 map in order to the six names, and 16, outside that range, gives null.
        for (int code = 17; code <= 22; code++) {
            assertEquals(names[code - 17], FileUtil.getOperationName(activity, code));
        }
        assertNull(FileUtil.getOperationName(activity, 16));
    }
}
