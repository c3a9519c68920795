/*
 * Checks the main screen: storage cards, shortcuts, the big buttons, back, the permission request
 * and how volumes are titled. ShadowVolumes replaces ContextImpl.getExternalFilesDirs so tests can
 * add removable volumes, and other test classes reuse it through @Config. Tests set its static
 * extraDirs before start(), as the card titles must reflect the list.
 */
package com.welrador.filemanager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrador.explorer.filemanager2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowVolumes.class)
public class MainScreenTest extends AppTestBase {

    /** Removable volumes: getExternalFilesDirs lists an app folder on each mounted volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowVolumes extends ShadowContextImpl {
        /**
         * Static, so a test can set it before the activity exists. It stays set across tests,
         * which is why tests reset it.
         */
        static File[] extraDirs = new File[0];

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The real directories come first, so internal storage stays at index 0 and the added
            // volumes follow in order.
            ArrayList<File> dirs = new ArrayList<>(Arrays.asList(super.getExternalFilesDirs(type)));
            dirs.addAll(Arrays.asList(extraDirs));
            return dirs.toArray(new File[0]);
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Collects the tv_storage text of each storage card in layout order.
     */
    private ArrayList<String> cardTitles() {
        ArrayList<String> titles = new ArrayList<>();
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.container_storage_devices);
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.tv_storage)).getText().toString());
        }
        return titles;
    }

    @Test
    public void launchShowsStorageCardsShortcutsAndButtons() throws Exception {
        ShadowVolumes.extraDirs = new File[0];
        start();
        assertEquals(Arrays.asList("Internal storage"), cardTitles());
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.container_storage_devices);
        String capacity = ((TextView) cards.getChildAt(0).findViewById(R.id.tv_capacity_storage)).getText().toString();
        // Capacity reads as two values separated by " / ".
        assertTrue(capacity, capacity.matches(".+ / .+"));
        RecyclerView shortcuts = (RecyclerView) activity.findViewById(R.id.rv_shorcuts);
        // The adapter holds eight shortcuts, and the first is titled Images.
        assertEquals(8, shortcuts.getAdapter().getItemCount());
        assertEquals("Images", ((TextView) shortcuts.getChildAt(0).findViewById(R.id.tv_shortcut)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_recycle_bin_big).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pc_file_tranfer_big).getVisibility());
    }

    @Test
    public void backOnTheMainScreenFinishes() throws Exception {
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageTitlesFollowTheNumberOfVolumes() throws Exception {
        File[] volumes = new File[2];
        for (int i = 0; i < volumes.length; i++) {
            // Each fake volume ends in an Android/data/app/files chain, so its storage root
            // resolves to the volumeN folder, as storagePaths.get(2) shows.
            volumes[i] = temp.newFolder("volume" + i, "Android", "data", "app", "files");
        }
        ShadowVolumes.extraDirs = new File[]{volumes[0]};
        start();
        // One removable volume is titled SD card. With two, they are numbered SD card 1 and SD
        // card 2.
        assertEquals(Arrays.asList("Internal storage", "SD card"), cardTitles());
        ShadowVolumes.extraDirs = volumes;
        start();
        assertEquals(Arrays.asList("Internal storage", "SD card 1", "SD card 2"), cardTitles());
        assertEquals(temp.getRoot() + "/volume1", MainActivity.storagePaths.get(2));
    }

    @Test
    public void storagePermissionIsAskedBeforeTheMainScreen() {
        ShadowVolumes.extraDirs = new File[0];
        // Built directly, without Launcher, so the storage permission is not granted and
        // layout_main is not shown.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(denied.findViewById(R.id.layout_main));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(denied.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted and the result is reported under request code 1, the
        // activity shows layout_main.
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, denied.findViewById(R.id.layout_main).getVisibility());
    }
}
