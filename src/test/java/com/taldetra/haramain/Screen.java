/*
 * Drives the app in Robolectric as a user would, for all the tests. It starts the local portal and
 * launches the app through Start, waits by pumping the main looper until a condition holds, and
 * sends touches to the root view for taps and pulls. Animations are run to their end by drawing
 * frames in settle, which tapDrawerRow and pullDown call last. The helpers also switch
 * connectivity off, read the error log and toasts, and follow activities the app starts.
 */
package com.taldetra.haramain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.taldetra.haramain.Activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import host.Start;
import portal.Portal;

/** What the tests do as a user: start the app against the portal stand-in, tap, pull, wait. */
public final class Screen {
    private Screen() {
    }

    public static ActivityController<MainActivity> launchMain(boolean storageAllowed) throws Exception {
        Portal.start();
        // Granted before launch, so the permission already holds while the activity is created;
        // launchMain(false) leaves it denied.
        if (storageAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Start.launch returns a controller of some Activity subclass; the cast holds as long as
        // the manifest's launcher entry is MainActivity.
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) Start.launch();
        return main;
    }

    public static MainActivity launchHome() throws Exception {
        MainActivity main = launchMain(true).get();
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        // Home counts as ready once the drawer lists its fixed rows plus two categories and the
        // home list has at least one row.
        idleUntil(() -> drawer.getAdapter().getItemCount() == MainActivity.extraItems + 2 && homeRows(main) > 0);
        return main;
    }

    public static int homeRows(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        // 0 when the activity's current layout has no view with that id.
        return rows == null ? 0 : rows.getAdapter().getItemCount();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Pumps the main looper in steps of 20 ms of real and looper time until done holds, and
        // fails with an AssertionError after 30 s.
        Start.idleUntil(done);
    }

    public static void idleFor(long milliseconds) throws InterruptedException {
        // Measured in wall-clock time, so background threads get real time while the looper is
        // pumped; idleFor(1000) runs up to about 50 steps of 20 ms.
        long end = System.currentTimeMillis() + milliseconds;
        Start.idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Opens the drawer, taps its row at that position and lets the drawer move. */
    public static void tapDrawerRow(MainActivity main, int position) throws InterruptedException {
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        // Lets the opened drawer lay out its rows, since findViewHolderForAdapterPosition below
        // gives null for a row that is not laid out.
        idleFor(50);
        RecyclerView drawer = main.findViewById(R.id.list_slidermenu);
        tap(drawer.findViewHolderForAdapterPosition(position).itemView);
        settle(drawer);
    }

    /** A finger down and up on the middle of the view. */
    public static void tap(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, because the events go to the root view and take the same dispatch
        // route as a real touch.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up at one point with no move between them, so views see a tap and not a drag.
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
        idleFor(50);
    }

    /**
     * Runs the screen's animations to their end: here no frame draws the screen, which moves them
     * on, so this draws frames as the system would, each with its drawing time.
     */
    public static void settle(View view) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        View root = view.getRootView();
        // 50 frames of 16 ms give animations about 800 ms.
        for (int frame = 0; frame < 50; frame++) {
            idleFor(16);
            // Drawing reads the frame time from View's mAttachInfo.mDrawingTime, which no public
            // call sets; setting it to the current uptime makes each frame advance the animations.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // A 1x1 bitmap is enough because the drawing is only done to move animations on, and
            // its pixels are never read.
            root.draw(canvas);
        }
    }

    /** A finger pulling the view's content down from its top. */
    public static void pullDown(View view) throws InterruptedException {
        // Makes Robolectric run view animations for real, so the animations the pull starts can
        // run in settle.
        ShadowView.setUseRealViewAnimations(true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        View root = view.getRootView();
        // The finger starts 10 px below the view's top, and each of the 10 moves goes a fifteenth
        // of the height further, ending two thirds down: for a 1500 px view each step is 100 px
        // and the finger lifts 1000 px below where it started.
        touch(root, MotionEvent.ACTION_DOWN, x, at[1] + 10);
        for (int step = 1; step <= 10; step++) {
            touch(root, MotionEvent.ACTION_MOVE, x, at[1] + 10 + step * view.getHeight() / 15f);
        }
        // Lifted at the last move's point, so the release adds no distance.
        touch(root, MotionEvent.ACTION_UP, x, at[1] + 10 + view.getHeight() * 10 / 15f);
        settle(view);
    }

    private static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Afterwards the ConnectivityManager reports no active network, while the portal keeps
        // listening, unlike Portal.stop.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** How many entries of that tag Error.log holds. */
    public static long logEntries(String tag) throws Exception {
        // If nothing has created the file, readAllLines throws instead of giving 0.
        File log = new File(Environment.getExternalStorageDirectory(), "Haramain/Error.log");
        // The space before the tag and " :: " after it keep a longer tag from matching: tag
        // "Error" does not count a "TAG-Error :: " line.
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).stream().filter(line -> line.contains(" " + tag + " :: ")).count();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the app asked to start, started as Android would, or null. */
    public static ActivityController<? extends Activity> followStartedActivity() throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is followed at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Start.follow(intent);
    }
}
