/*
 * Drives the main activity's navigation drawer through the shared test base. It covers the
 * favourites, home and recycle-bin entries, the theme and language dialogs, and the buttons that
 * start other activities. Each test calls start() first, then acts through the base's click and
 * dialog helpers. It checks the results in views, in stored preferences or in the intents captured
 * by Robolectric's activity shadow. The helpers here look up views by id on each call, so they
 * read whatever activity the field holds after a later start().
 */
package com.welrador.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welrador.explorer.filemanager2.R;
import com.welrador.filemanager.util.AppPreferences;
import com.welrador.filemanager.util.AppUtil;
import com.welrador.filemanager.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    /**
     * Looked up on each call rather than kept, so it still reads the right layout when a test
     * calls start() again.
     */
    private DrawerLayout drawer() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Robolectric draws no frames, so the drawer's slide is moved on here. */
    private void slide() {
        // Each of the four rounds idles the main looper and asks the drawer to compute its scroll,
        // which steps the open or close animation forward. The drawer's state is asserted only
        // after these rounds.
        for (int i = 0; i < 4; i++) {
            idle();
            drawer().computeScroll();
        }
    }

    private Intent started() {
        // Robolectric hands out started intents oldest first and removes each one it returns, so
        // each call in appLinks reads the intent started by the click just before it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensListsFavouritesAndBackClosesItFirst() throws Exception {
        start();
        file(new File(root, "Work"), "plan.txt", 1);
        browse();
        longPressItem("Work");
        // The fourth action opens a menu, and the add-favourite item is chosen from it by id.
        tapAction(3);
        chooseMenuItem(R.id.action_add_favorite);
        activity.onBackPressed();
        click(R.id.btn_nav);
        slide();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals("1 item", text(R.id.tv_favourite_count));
        // With the drawer open, back must close the drawer and not finish the activity, as the two
        // checks below prove.
        activity.onBackPressed();
        slide();
        assertFalse(activity.isFinishing());
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        click(R.id.btn_nav);
        slide();
        RecyclerView favourites = (RecyclerView) activity.findViewById(R.id.rv_favourites);
        // Tapping the first favourite shows the Work folder, whose only entry is plan.txt, and
        // closes the drawer.
        favourites.findViewHolderForAdapterPosition(0).itemView.performClick();
        slide();
        assertEquals(Arrays.asList("plan.txt"), names());
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        click(R.id.btn_nav);
        click(R.id.btn_home);
        click(R.id.btn_nav);
        click(R.id.btn_recycle_bin);
        assertEquals("Recycle bin", text(R.id.tv_header_title));
    }

    @Test
    public void themeColourTintsTheScreenAndIsKept() throws Exception {
        start();
        click(R.id.btn_nav);
        click(R.id.btn_theme);
        DialogFragment theme = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ThemeDialog");
        ViewGroup grid = (ViewGroup) shadowOf((android.app.AlertDialog) theme.getDialog()).getView();
        grid.getChildAt(2).performClick();
        idle();
        // This is the colour of the third swatch in the theme grid, as the asserts after the click
        // expect for the toolbar, the accent and, darkened, the status bar.
        int red = 0xFFF44336;
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor());
        assertEquals(DialogUtil.getDarkColor(red), activity.getWindow().getStatusBarColor());
        assertEquals(red, AppUtil.ACCENT_COLOR);
        activity.finish();
        // ACCENT_COLOR is static and outlives the finished activity. Zeroing it here proves that
        // the red found after the next start comes from what was stored, not from memory.
        AppUtil.ACCENT_COLOR = 0;
        start();
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.my_searchbar).getBackground()).getColor());
    }

    @Test
    public void languageIsStoredAndAppliedAtTheNextStart() throws Exception {
        start();
        click(R.id.btn_nav);
        click(R.id.btn_set_language);
        // Row 1 of the language list stores "de". Later, row 0 switches the app back so that the
        // English text returns.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("de", AppPreferences.getInstance().getString("LANGUAGE", null));
        activity.finish();
        start();
        // The stored language takes effect only at the next start, which is why the activity is
        // finished and started again before the locale and the storage title are checked.
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Interner Speicher", text(R.id.tv_storage));

        click(R.id.btn_nav);
        click(R.id.btn_set_language);
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        activity.finish();
        start();
        assertEquals("Internal storage", text(R.id.tv_storage));
    }

    @Test
    public void appLinks() throws Exception {
        start();
        click(R.id.btn_rate_apps);
        assertEquals("https://play.google.com/store/apps/details?id=com.welrador.explorer.filemanager2",
                started().getDataString());
        click(R.id.btn_share_apps);
        // The share button starts a chooser, and the send intent itself travels inside the
        // chooser's EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.welrador.explorer.filemanager2"));
        click(R.id.btn_feedback);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@studio.example", mail.getDataString());
        // The mail subject carries the same version name that the version dialog shows below.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("3.1.0"));
        // The eighth shortcut opens a store listing instead of a folder.
        openShortcut(7);
        assertEquals("https://play.google.com/store/apps/dev?id=ExampleDev.5", started().getDataString());
        click(R.id.btn_version);
        assertEquals("Version 3.1.0 (19)", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
