/*
 * The app's host here: Robolectric stands in for Android, the portal stand-in (stubs/portal) for
 * the portal. This start launches the app from its manifest's launcher entry (MyApplication
 * first), as a user who allowed storage, idles the main looper until the categories and the home
 * rows have arrived, prints what the screen shows and saves screenshots.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class Start {

    /** Launches the activity of the manifest's launcher entry, as Android would. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        return follow(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    /** Creates, starts and resumes the activity that an intent names. */
    public static ActivityController<? extends Activity> follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Runs the main looper, leaving the app's background threads time and moving the clock on with
     * real time (their handlers wait on it), until done holds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in 30 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void start() throws Exception {
        Portal.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = (MainActivity) launch().get();
        RecyclerView drawer = activity.findViewById(R.id.list_slidermenu);
        RecyclerView home = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> drawer.getAdapter().getItemCount() > MainActivity.extraItems
                && home.getAdapter().getItemCount() > 0 && cardsShown(home));

        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getChildCount(); i++) {
            String text = texts(drawer.getChildAt(i));
            System.out.println("  " + (text.isEmpty() ? "----" : text));
        }
        System.out.println("Home:");
        for (int row = 0; row < home.getAdapter().getItemCount(); row++) {
            home.scrollToPosition(row);
            idleUntil(() -> cardsShown(home));
            View rowView = home.findViewHolderForAdapterPosition(row).itemView;
            System.out.println("  " + ((TextView) rowView.findViewById(R.id.tv_row_title)).getText());
            RecyclerView cards = rowView.findViewById(R.id.recycler_view);
            for (int card = 0; card < cards.getChildCount(); card++) {
                System.out.println("    " + texts(cards.getChildAt(card)));
            }
        }
        home.scrollToPosition(0);
        idleUntil(() -> cardsShown(home));
        screenshot(activity, "start-home.png");
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        idleUntil(() -> activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        screenshot(activity, "start-drawer.png");
        Portal.stop();
    }

    /** Whether every card laid out has its thumbnail's answer: text shown or the placeholder. */
    private static boolean cardsShown(RecyclerView home) {
        for (int row = 0; row < home.getChildCount(); row++) {
            RecyclerView cards = home.getChildAt(row).findViewById(R.id.recycler_view);
            for (int card = 0; card < cards.getChildCount(); card++) {
                View view = cards.getChildAt(card);
                if (view.findViewById(R.id.txt_video_title).getVisibility() != View.VISIBLE
                        && ((ImageView) view.findViewById(R.id.img_video_bg)).getDrawable() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The texts of a view and the views under it, joined by " | ". */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return texts.toString();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
