/*
 * Robolectric tests drive the file manager activity through its search box and its favourites
 * list, checking listed names, header texts and view visibility after each step. Each test first
 * calls start(), creates files under root, and mostly calls browse() before acting on the listing.
 * The three private helpers chain base-class steps into one user action: running a query, opening
 * the favourites shortcut, or adding selected items to favourites.
 */
package com.welrador.filemanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welrador.explorer.filemanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchFavouritesTest extends AppTestBase {

    /**
     * Opens the search bar, fills in the query and submits it, then waits with settle() so the
     * caller reads the result list rather than the previous one.
     */
    private void search(String query) throws InterruptedException {
        click(R.id.btn_search);
        ((EditText) activity.findViewById(R.id.ed_input_search)).setText(query);
        click(R.id.btn_search_search);
        settle();
    }

    private void openFavourites() {
        idle();
        // Position 6 of the shortcut grid is the favourites entry; the loop below pairs it with
        // the header "Favorite".
        RecyclerView shortcuts = (RecyclerView) activity.findViewById(R.id.rv_shorcuts);
        shortcuts.findViewHolderForAdapterPosition(6).itemView.performClick();
        idle();
    }

    /**
     * Selects the named items, opens the fourth action (index 3) and picks the add-to-favourites
     * menu entry.
     */
    private void addFavourites(String... names) {
        select(names);
        tapAction(3);
        chooseMenuItem(R.id.action_add_favorite);
    }

    @Test
    public void searchFindsNamesInSubfoldersIgnoringCaseAndGoesBack() throws Exception {
        start();
        file(new File(root, "Music/Rock"), "intro.ogg", 1);
        file(new File(root, "Music/Pop"), "ROCKET.mp3", 1);
        file(new File(root, "Music"), "jazz.mp3", 1);
        file(root, "rock-outside.txt", 1);
        browse();
        tapItem("Music");
        // From inside Music the query matches only the Music subtree and ignores case: "Rock" and
        // "ROCKET.mp3" contain "rock", jazz.mp3 does not, and rock-outside.txt lies outside Music.
        search("rock");
        assertEquals(Arrays.asList("Rock", "ROCKET.mp3"), names());
        assertEquals("Search result: rock", text(R.id.tv_header_title));
        assertEquals("2 items", text(R.id.tv_header_count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_toolbar).getVisibility());
        tapItem("Rock");
        assertEquals(Arrays.asList("intro.ogg"), names());
        // Each back step undoes one level: folder to results, results to Music, then Music to
        // root.
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Rock", "ROCKET.mp3"), names());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Pop", "Rock", "jazz.mp3"), names());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Music", "rock-outside.txt"), names());
    }

    @Test
    public void searchFromTheMainScreenCoversInternalStorageAndBlankStartsNothing() throws Exception {
        start();
        file(new File(root, "a/b/c"), "Deep.PNG", 1);
        browse();
        activity.onBackPressed();
        click(R.id.btn_search);
        click(R.id.btn_back_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
        // A query of only spaces keeps the main screen shown, so it starts no search.
        search("   ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
        // Deep.PNG is three folders below root, so the main-screen search goes through subfolders
        // of internal storage.
        search("deep");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main).getVisibility());
        assertEquals(Arrays.asList("Deep.PNG"), names());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
    }

    @Test
    public void favouritesAreAddedOnceListedOpenedRemovedAndKept() throws Exception {
        start();
        file(new File(root, "Work"), "plan.txt", 1);
        file(root, "note.txt", 1);
        browse();
        addFavourites("Work", "note.txt");
        assertEquals("Add to favorite successfully", ShadowToast.getTextOfLatestToast());
        // Adding note.txt a second time shows a dialog naming it, and the restart below still
        // lists two favourites, not three.
        addFavourites("note.txt");
        assertEquals("note.txt", dialogMessage());

        // Finishing and restarting the activity checks that favourites outlast it.
        activity.finish();
        start();
        openFavourites();
        assertEquals(Arrays.asList("Work", "note.txt"), names());
        assertEquals("Favorite", text(R.id.tv_header_title));
        assertEquals("2 items", text(R.id.tv_header_count));
        tapItem("Work");
        assertEquals(Arrays.asList("plan.txt"), names());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Work", "note.txt"), names());
        assertEquals("Favorite", text(R.id.tv_header_title));

        // Delete from the favourites list drops only the entry (2 items to 1); the file stays on
        // disk.
        longPressItem("note.txt");
        assertEquals(Arrays.asList("Delete", "Open", "Details"), actionTitles());
        tapAction(0);
        assertEquals(Arrays.asList("Work"), names());
        assertEquals("1 item", text(R.id.tv_header_count));
        assertTrue(new File(root, "note.txt").exists());
    }

    @Test
    public void backFromResultsReturnsToTheListTheSearchBeganIn() throws Exception {
        start();
        file(root, "cat.png", 1);
        browse();
        addFavourites("cat.png");
        activity.onBackPressed();
        idle();
        // Each shortcut position is paired with the header title expected after backing out of its
        // search: 0 with "Images", 6 with "Favorite".
        int[] shortcuts = {0, 6};
        String[] titles = {"Images", "Favorite"};
        for (int i = 0; i < shortcuts.length; i++) {
            idle();
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_shorcuts);
            grid.findViewHolderForAdapterPosition(shortcuts[i]).itemView.performClick();
            settle();
            search("cat");
            assertEquals("Search result: cat", text(R.id.tv_header_title));
            activity.onBackPressed();
            settle();
            assertEquals(titles[i], text(R.id.tv_header_title));
            assertEquals(Arrays.asList("cat.png"), names());
            activity.onBackPressed();
            idle();
        }
        // The recycle bin gets the same check outside the loop because it is opened by its own
        // button, not by a shortcut position.
        click(R.id.btn_recycle_bin_big);
        search("cat");
        activity.onBackPressed();
        settle();
        assertEquals("Recycle bin", text(R.id.tv_header_title));
    }
}
