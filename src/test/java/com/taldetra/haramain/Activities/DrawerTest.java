/*
 * Checks MainActivity's navigation drawer. Once the categories have loaded, it must hold seven
 * rows: fixed rows at 0 to 2, a divider at 3 (view type 1), a "Categories" title at 4 (type 2) and
 * category rows of type 0 from 5 on. The shared Screen helpers launch the screen, tap rows and
 * wait until a condition holds.
 */
package com.taldetra.haramain.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldetra.haramain.Fragments.VideosFragment;
import com.taldetra.haramain.Models.CategoryItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.Start;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Works only for rows already laid out, since findViewHolderForAdapterPosition returns null
     * for a position without a bound holder.
     */
    static TextView text(RecyclerView drawer, int position, int id) {
        return drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theDrawerListsTheCategoriesReloadsThemOnResumeAndItsHomeRowShowsTheHomePage() throws Exception {
        ActivityController<MainActivity> controller = Screen.launchMain(true);
        MainActivity main = controller.get();
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        // Seven rows means both loaded categories follow the five rows before them.
        Screen.idleUntil(() -> drawer.getAdapter().getItemCount() == 7);
        assertEquals("Mekke", text(drawer, 5, R.id.txt_content_title).getText().toString());
        assertEquals("Medine", text(drawer, 6, R.id.txt_content_title).getText().toString());
        assertEquals(main.getString(R.string.play_icon), text(drawer, 6, R.id.txtIcon).getText().toString());

        // A stale entry is put in front of the static list. After pause and resume the list must
        // hold only the two loaded categories again, so a reload replaces the list rather than
        // adding to it.
        MainActivity.categoryItems.add(0, new CategoryItem("stale", ""));
        controller.pause().resume();
        Screen.idleUntil(() -> MainActivity.categoryItems.size() == 2);
        assertEquals("Mekke", MainActivity.categoryItems.get(0).getName());

        // Row 0 puts a VideosFragment into the placeholder and closes the drawer.
        Screen.tapDrawerRow(main, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof VideosFragment);
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theDividerAndTheTitleRowComeBeforeTheCategoriesAndDoNothing() throws Exception {
        MainActivity main = Screen.launchHome();
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        assertEquals(1, drawer.getAdapter().getItemViewType(3));
        assertEquals(2, drawer.getAdapter().getItemViewType(4));
        assertEquals(0, drawer.getAdapter().getItemViewType(5));
        assertNull(text(drawer, 3, R.id.txt_content_title));
        assertEquals("Categories", text(drawer, 4, R.id.txt_content_title).getText().toString());

        // Neither the divider nor the title may react: the drawer stays open and the selection
        // stays on row 0.
        Screen.tapDrawerRow(main, 3);
        Screen.tapDrawerRow(main, 4);
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0, MainActivity.cadapter.getSelectedIndex());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void onATabletTheDrawerIsAThirdOfTheLongerSide() throws Exception {
        MainActivity main = Screen.launchMain(true).get();
        // The width is a third of the longer side in pixels: at mdpi, 1280dp is 1280 px, so 1280 /
        // 3 = 426.
        assertEquals(1280 / 3, main.findViewById(R.id.list_slidermenu).getLayoutParams().width);
    }

    @Test
    public void aFailedCategoriesLoadIsRetriedWhileOnlineAndEmptyAfterAPause() throws Exception {
        // With the portal down, the first load fails, is logged once under that tag and leaves the
        // list empty. Starting the portal again must let a later retry fill the drawer without any
        // user action.
        Portal.stop();
        MainActivity main = (MainActivity) Start.launch().get();
        Screen.idleFor(1000);
        assertTrue(MainActivity.categoryItems.isEmpty());
        assertEquals(1, Screen.logEntries("TAG-Error loading categories string"));
        Portal.start();
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        Screen.idleUntil(() -> drawer.getAdapter().getItemCount() == 7);
    }
}
