/*
 * Checks that the app starts from its manifest with MyApplication as its application object, and
 * that the drawer's first five rows are Home, Live, Radio, a row without a title view, and
 * Categories.
 */
package com.taldetra.haramain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldetra.haramain.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsFromItsManifestAndTheDrawerShowsItsFixedRows() throws Exception {
        // Launched without the storage permission and without waiting; the fixed rows are expected
        // at once.
        MainActivity activity = Screen.launchMain(false).get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        RecyclerView drawer = activity.findViewById(R.id.list_slidermenu);
        String[] titles = {"Home", "Live", "Radio", null, "Categories"};
        for (int row = 0; row < titles.length; row++) {
            TextView title = drawer.getChildAt(row).findViewById(R.id.txt_content_title);
            if (titles[row] == null) {
                // Row 3 is expected to have no txt_content_title view at all, so findViewById
                // gives null.
                assertNull(title);
            } else {
                assertEquals(titles[row], title.getText().toString());
            }
        }
    }
}
