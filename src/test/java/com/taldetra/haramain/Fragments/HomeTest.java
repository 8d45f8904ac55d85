/*
 * Robolectric tests of the home page: a vertical list of category rows, each holding its own list
 * of video cards, loaded from the local portal by Screen.launchHome. They check the row order and
 * card texts, the placeholder expected on one card, the live and radio URLs read at start, a
 * pull-to-refresh that is only enabled at the top, emptying on an offline pull, and the column
 * count that Utils.getNumberPerRow derives from the width.
 */
package com.taldetra.haramain.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Holders.ListHolder;
import com.taldetra.haramain.Holders.VideoItemHolder;
import com.taldetra.haramain.Models.CategoryItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Screen;
import com.taldetra.haramain.Utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeTest {
    /**
     * Gives the card list inside the given home row; the row must be laid out, or
     * findViewHolderForAdapterPosition gives null and reading mRecyclerView throws.
     */
    static RecyclerView cards(MainActivity main, int row) {
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        return ((ListHolder) rows.findViewHolderForAdapterPosition(row)).mRecyclerView;
    }

    @Test
    public void theHomePageShowsTheSecondRowFirstWithItsCardsAndReadsTheLiveUrls() throws Exception {
        MainActivity main = Screen.launchHome();
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        // Row 0 is expected to be Medine even though the category list starts with Mekke, as the
        // pull test asserts, so home rows are not expected in category order.
        assertEquals("Medine", ((ListHolder) rows.findViewHolderForAdapterPosition(0)).tv_title.getText().toString());
        VideoItemHolder card = (VideoItemHolder) cards(main, 0).findViewHolderForAdapterPosition(0);
        // The title becomes visible asynchronously, so the wait comes before its text is read.
        Screen.idleUntil(() -> card.txtTitle.getVisibility() == View.VISIBLE);
        assertEquals("Maghrib prayer", card.txtTitle.getText().toString());
        assertEquals("430 izlenme | 15.02.2016 | Medine", card.txtDescription.getText().toString());
        // In portrait the second card is expected to use view type 1, while the landscape test
        // expects type 0.
        assertEquals(1, cards(main, 0).findViewHolderForAdapterPosition(1).getItemViewType());

        VideoItemHolder missing = (VideoItemHolder) cards(main, 0).findViewHolderForAdapterPosition(2);
        // The third card is expected to end up with the video_icon drawable and an INVISIBLE
        // title, which still takes its space.
        Screen.idleUntil(() -> missing.videoImage.getDrawable() != null);
        assertEquals(R.drawable.video_icon, shadowOf(missing.videoImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, missing.txtTitle.getVisibility());
        rows.scrollToPosition(1);
        // The 50 ms let the list lay out row 1 after the scroll request, before its holder is
        // looked up.
        Screen.idleFor(50);
        assertEquals("Mekke", ((ListHolder) rows.findViewHolderForAdapterPosition(1)).tv_title.getText().toString());
        assertEquals("http://cdn.videohost.example/live/tv/playlist.m3u8", MainActivity.liveURl);
        assertEquals("http://cdn.videohost.example/live/radio.mp3", MainActivity.audioURl);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void inLandscapeTheRowsAreGridsOfColumnCards() throws Exception {
        MainActivity main = Screen.launchHome();
        RecyclerView grid = cards(main, 0);
        assertEquals(Utils.getNumberPerRow(Utils.dpToPx(178)), ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Rules out a width where the count is 1, which would let the span check above pass on any
        // grid.
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getSpanCount() > 1);
        assertEquals(0, grid.findViewHolderForAdapterPosition(0).getItemViewType());
    }

    @Test
    @Config(qualifiers = "w411dp-h1300dp")
    public void pullingDownAtTheTopReloadsTheCategoriesAndTheRowsButNotLowerDown() throws Exception {
        MainActivity main = Screen.launchHome();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        // Scrolled 600 px down, the swipe layout must be disabled so a downward drag scrolls the
        // list; back at the top it must be enabled again.
        rows.smoothScrollBy(0, 600);
        Screen.idleUntil(() -> rows.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertFalse(swipe.isEnabled());
        rows.smoothScrollToPosition(0);
        Screen.idleUntil(() -> swipe.isEnabled());

        // Seeds a stale category and clears liveURl, so the wait below only passes once a reload
        // has replaced both: the count is back to 2 and liveURl is set again.
        MainActivity.categoryItems.add(new CategoryItem("stale", "http://app.videoportal.example/json/videos?c=0"));
        MainActivity.liveURl = "";
        Screen.pullDown(swipe);
        Screen.idleUntil(() -> !MainActivity.liveURl.isEmpty() && MainActivity.categoryItems.size() == 2
                && !swipe.isRefreshing() && Screen.homeRows(main) == 2);
        assertEquals("Mekke", MainActivity.categoryItems.get(0).getName());
        // Exactly one decoration is expected on the reloaded row's card list, so a reload must not
        // add a second one.
        assertEquals(1, cards(main, 0).getItemDecorationCount());
    }

    @Test
    @Config(qualifiers = "w411dp-h1300dp")
    public void anOfflinePullEmptiesTheRowsAndTheDrawersCategoriesBeforeAScrollOrATap() throws Exception {
        MainActivity main = Screen.launchHome();
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        Screen.goOffline();
        Screen.pullDown(main.findViewById(R.id.swipe_refresh_layout));
        // The scroll makes the list lay out against its adapter, so zero children means the rows
        // were emptied at the pull itself.
        rows.scrollBy(0, 600);
        assertEquals(0, rows.getChildCount());
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        // Opened without animation and settled, so every drawer row is laid out; only the
        // extraItems fixed rows may remain.
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        Screen.settle(drawer);
        assertEquals(MainActivity.extraItems, drawer.getChildCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aColumnIsAddedForMoreThanFourFifthsOfASpareItemWidth() {
        // At xxhdpi one dp is 3 px, so the 360 dp width is 1080 px and 50 dp is 150 px, leaving
        // 930 px.
        assertEquals(1080 - 150, Utils.getWidth() - Utils.dpToPx(50));
        // 930 px holds 4 items of 190 px with 170 px spare, 0.89 of an item, and 5 columns are
        // expected; with 200 px items the 130 px spare is 0.65 of one, and 4 are expected.
        assertEquals(5, Utils.getNumberPerRow(190));
        assertEquals(4, Utils.getNumberPerRow(200));
    }
}
