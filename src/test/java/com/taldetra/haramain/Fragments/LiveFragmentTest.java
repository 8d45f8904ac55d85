/*
 * Checks that the live page's subtitle button opens a popup menu listing just the one subtitle
 * that was loaded, titled Arabic.
 */
package com.taldetra.haramain.Fragments;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    @Test
    public void theSubtitleMenuListsTheSubtitleThatIsLoaded() throws Exception {
        MainActivity main = Screen.launchMain(true).get();
        LiveFragment live = new LiveFragment();
        main.addFragment(live, "live");
        // The 50 ms let the fragment transaction and the page's loading run before the button is
        // clicked.
        Screen.idleFor(50);
        live.subButton.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(1, menu.size());
        assertEquals("Arabic", menu.getItem(0).getTitle().toString());
    }
}
