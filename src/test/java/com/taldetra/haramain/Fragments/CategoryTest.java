/*
 * Robolectric tests of a category page opened from the navigation drawer, run against the local
 * portal that Screen starts. Each test taps a drawer row through openCategory and then checks the
 * page's video grid, the drawer's marked row, pull-to-refresh, an offline pull, tablet columns and
 * recovery from a failed load. All waits fail after 30 seconds, so each expected state must be
 * reached without further input.
 */
package com.taldetra.haramain.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Holders.VideoItemHolder;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Screen;
import com.taldetra.haramain.Utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CategoryTest {
    /** Taps the drawer's row of a category and gives the grid of the page that opens. */
    public static RecyclerView openCategory(MainActivity main, int drawerRow) throws Exception {
        Screen.tapDrawerRow(main, drawerRow);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertTrue(page instanceof CategoryVideosFragment);
        return page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Gives the title shown on one card; the card must be laid out, since
     * findViewHolderForAdapterPosition gives null for a position that is not, and reading txtTitle
     * then throws.
     */
    static String title(RecyclerView grid, int card) {
        return ((VideoItemHolder) grid.findViewHolderForAdapterPosition(card)).txtTitle.getText().toString();
    }

    @Test
    public void aCategoryRowOpensAGridOfItsVideosMarksTheRowAndReloadsOnAPull() throws Exception {
        MainActivity main = Screen.launchHome();
        RecyclerView grid = openCategory(main, 6);
        Screen.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Maghrib prayer", title(grid, 0));
        assertEquals("The Rawdah", title(grid, 1));
        assertEquals("3100 izlenme | 20.02.2016 | Medine",
                ((VideoItemHolder) grid.findViewHolderForAdapterPosition(1)).txtDescription.getText().toString());
        // The span count must equal the column count Utils.getNumberPerRow gives for a 178 dp
        // item, the same rule the home test expects in landscape.
        assertEquals(Utils.getNumberPerRow(Utils.dpToPx(178)), ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        assertEquals(6, MainActivity.cadapter.getSelectedIndex());
        assertTrue(drawer.findViewHolderForAdapterPosition(6).itemView.isActivated());
        assertFalse(drawer.findViewHolderForAdapterPosition(5).itemView.isActivated());

        // A stray video is added to the shared category before the pull; seeing three videos again
        // afterwards shows the reload replaces the list instead of appending to it.
        CategoryVideosFragment.categoryItem.addVideo(new VideoItem("", "stale", "", "", "stale", null));
        Screen.pullDown((View) grid.getParent());
        Screen.idleUntil(() -> CategoryVideosFragment.categoryItem.getVideos().size() == 3 && grid.getAdapter().getItemCount() == 3);
        assertEquals("Maghrib prayer", CategoryVideosFragment.categoryItem.getVideos().get(0).getTitle());
    }

    @Test
    @Config(qualifiers = "w411dp-h400dp")
    public void anOfflinePullEmptiesTheGridBeforeAScroll() throws Exception {
        RecyclerView grid = openCategory(Screen.launchHome(), 6);
        Screen.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        Screen.goOffline();
        Screen.pullDown((View) grid.getParent());
        // Scrolling makes the list lay out again, so any item still in the adapter would come back
        // as a child view; zero children means the offline pull already emptied the grid.
        grid.scrollBy(0, 600);
        assertEquals(0, grid.getChildCount());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletsInPortraitGetTwoColumns() throws Exception {
        MainActivity main = Screen.launchHome();
        RecyclerView grid = openCategory(main, 5);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aFailedLoadIsRetriedWhileOnlineAndEmptyAfterAPause() throws Exception {
        MainActivity main = Screen.launchHome();
        // Closing the portal's socket makes requests fail while the device still reports a
        // network, unlike Screen.goOffline.
        Portal.stop();
        RecyclerView grid = openCategory(main, 5);
        Screen.idleFor(1000);
        assertEquals(0, grid.getAdapter().getItemCount());
        // Writing the log relies on the storage permission that launchHome grants; exactly one
        // entry is expected in that second.
        assertEquals(1, Screen.logEntries("TAG-Error loading categories string"));
        Portal.start();
        // No tap or pull follows the restart, so reaching the category's two videos shows the app
        // retries the load on its own.
        Screen.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
    }
}
