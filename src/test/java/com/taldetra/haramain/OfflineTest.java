/*
 * Checks an app started with no active network: a no-internet toast, only the fixed drawer rows,
 * no home rows, no live URL and no loading flag.
 */
package com.taldetra.haramain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;

import com.taldetra.haramain.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Test
    public void withoutANetworkEveryLoadToastsAndThePagesStayEmpty() throws Exception {
        // Set before launch so the first loads already see no network, although launchMain still
        // starts the portal.
        Screen.goOffline();
        MainActivity main = Screen.launchMain(true).get();
        Screen.idleFor(3500);

        assertEquals("No internet connection", Screen.toast());
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        assertEquals(MainActivity.extraItems, drawer.getAdapter().getItemCount());
        assertEquals(0, Screen.homeRows(main));
        assertEquals("", MainActivity.liveURl);
        assertFalse(MainActivity.isloading);
    }
}
