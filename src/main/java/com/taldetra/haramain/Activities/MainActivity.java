/*
 * Runs the app's main screen: a navigation drawer whose list mixes fixed entries with categories
 * fetched from the server, and one placeholder view whose fragment is swapped as entries are
 * tapped. Drawer positions 0 to 2 open the home videos, the live stream and the radio; positions 3
 * and 4 ignore taps; each later position maps to a category. The category list, adapter, loading
 * flag and stream URLs are static, so they are shared by every instance of the activity. onCreate
 * must run before requestCategories, because that method uses the adapter and request manager set
 * there; onResume calls it on every return to the foreground.
 */
package com.taldetra.haramain.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldetra.haramain.Adapters.CategoriesAdapter;
import com.taldetra.haramain.Fragments.CategoryVideosFragment;
import com.taldetra.haramain.Fragments.VideosFragment;
import com.taldetra.haramain.Models.CategoryItem;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.MyApplication;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.ClickListener;
import com.taldetra.haramain.Utilities.Constants;
import com.taldetra.haramain.Utilities.RecyclerTouchListener;
import com.taldetra.haramain.Utilities.RequestManager;
import com.taldetra.haramain.Utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {
    /**
     * The first five drawer rows are not categories, so a tap at position p of 5 or more opens
     * category p − 5; for example, position 7 opens categoryItems index 2.
     */
    public static final int extraItems = 3 + 2;
    /**
     * Assigned at the end of onCreate; requestCategories dereferences it, so it cannot run before
     * the first onCreate.
     */
    private static RequestManager reqManager;
    private static VideosFragment videosFragment;
    private static final String TAG = MainActivity.class.getSimpleName();

    public DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;

    public static CategoriesAdapter cadapter;
    /**
     * True while a category request is pending; cleared on success, on a parse failure, on a
     * network error and when the device is offline.
     */
    public static boolean isloading = false;
    public static ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    private static ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * An empty value means the stream is unavailable; the drawer taps check isEmpty before
     * launching the player.
     */
    public static String liveURl = "";
    public static String audioURl = "";

    public Toolbar toolbar;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Becomes false once addFragment swaps in any drawer selection.
     */
    boolean ishome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerList = (RecyclerView) findViewById(R.id.list_slidermenu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // On tablets the drawer is widened to a third of the longer screen side, whatever the
        // orientation; for example, on a 1920×1200 screen 1920 / 3 gives 640 px.
        if (Utils.isTablet()) {
            Log.d(TAG, "Working with tablet");
            int deviceWidth = 0;
            if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels)
                deviceWidth = getResources().getDisplayMetrics().widthPixels;
            else
                deviceWidth = getResources().getDisplayMetrics().heightPixels;

            deviceWidth = deviceWidth / 3;

            // The drawer is only ever made wider here, never narrower than its current width.
            if (deviceWidth > mDrawerList.getWidth()) {
                android.view.ViewGroup.LayoutParams params = mDrawerList.getLayoutParams();
                params.width = deviceWidth;
                mDrawerList.setLayoutParams(params);
            }
        }

        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // The toggle links the toolbar's drawer icon to the drawer; each open or close rebuilds
        // the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.categories_header, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The adapter is built over the static categoryItems list, so clearing or refilling that
        // list and calling notifyDataSetChanged is what refreshes the drawer.
        cadapter = new CategoriesAdapter(this, categoryItems, videosFragment);
        mDrawerList.setAdapter(cadapter);
        mDrawerList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mDrawerList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Taps on positions 3 and 4 change nothing: the selection stays the same and the
                // drawer stays open.
                if (position != 3 && position != 4) {
                    cadapter.setSelectedIndex(position);
                    cadapter.notifyDataSetChanged();

                    if (position == 0) {

                        VideosFragment frgmnt = new VideosFragment();
                        addFragment(frgmnt, getResources().getString(R.string.home));

                    } else if (position == 1) {

                        // With no live URL the tap does nothing visible, unlike the radio entry,
                        // which shows a toast.
                        if (!liveURl.isEmpty()) {
                            Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString(Constants.VIDEO_URL_KEY.toString(), MainActivity.liveURl);
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                    } else if (position == 2) {

                        if (!audioURl.isEmpty()) {
                            Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString(Constants.VIDEO_URL_KEY.toString(), MainActivity.audioURl);
                            intent.putExtras(extras);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Sorry Live radio is not available now", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The category index is passed as a fragment argument so the fragment can
                        // look the item up in the shared list; get throws if the position lies
                        // beyond the loaded categories.
                        CategoryItem categoryItem = categoryItems.get(position - extraItems);
                        if (categoryItem != null) {
                            Bundle extras = new Bundle();
                            extras.putInt(Constants.CATEGORY_INDEX_KEY.toString(), position - extraItems);
                            CategoryVideosFragment frgmnt = new CategoryVideosFragment();
                            frgmnt.setArguments(extras);
                            addFragment(frgmnt, categoryItems.get(position - extraItems).getName());
                        }
                    }
                    // Runs after every handled tap, including when no player was started.
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        videosFragment = new VideosFragment();

        // Creating a fragment transaction
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The first fragment follows the adapter's selected index: below 5 it shows the home
        // videos, otherwise the fragment for category index − 5. commitAllowingStateLoss lets the
        // commit go through even if the state has already been saved.
        if (cadapter.getSelectedIndex() < extraItems) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_placeholder, videosFragment);
            ft.commitAllowingStateLoss();
        } else {
            // Creating a fragment transaction
            FragmentTransaction ft = fragmentManager.beginTransaction();
            /// init fragment
            Bundle extras = new Bundle();
            extras.putInt(Constants.CATEGORY_INDEX_KEY.toString(), cadapter.getSelectedIndex() - extraItems);
            CategoryVideosFragment frgmnt = new CategoryVideosFragment();
            frgmnt.setArguments(extras);
            ft.replace(R.id.fragment_placeholder, frgmnt);
            ft.commitAllowingStateLoss();
        }
        reqManager = RequestManager.getInstance(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Wraps the base context for Calligraphy so this activity's views get the default font set up
     * in MyApplication.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // The categories are cleared and fetched again on every resume, not only on the first
        // start.
        requestCategories();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Empties both lists and refreshes the drawer at once, marks loading, then sends a GET to
     * CATEGORIES_URL only when connectivity is reported; the two listeners fill the list or
     * schedule a retry.
     */
    public static void requestCategories() {
        categoryItems.clear();
        videoItems.clear();
        cadapter.notifyDataSetChanged();
        isloading = true;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Categories received in: " + response.toString());
                try {
                    categoryItems.clear();
                    // The response must hold a "categories" array, and each element becomes one
                    // CategoryItem; a missing key or a malformed element throws JSONException and
                    // goes to the catch below.
                    JSONArray jsonArr = response.getJSONArray("categories");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        categoryItems.add(new CategoryItem(jsonArr.getJSONObject(i)));
                    }
                    isloading = false;

                    // An empty array skips this refresh, which leaves the drawer as it was after
                    // the clear at the top of the method.
                    if (categoryItems.size() > 0) {
                        cadapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    isloading = false;
                    Log.e(TAG, "Error parsing json response: " + response, e);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error loading categories", error.fillInStackTrace());
                try {
                    // Logging is wrapped in its own try so that a failure while writing the log
                    // cannot stop the retry check below.
                    Utils.appendLog("TAG-Error loading categories",error.fillInStackTrace()+"");
                    Utils.appendLog("TAG-Error loading categories string",error.toString());
                }catch (Exception e){
                    Utils.appendLog("TAG-Error loading categories catch",e.toString());
                    e.printStackTrace();
                }
                isloading = false;
                // Each failure while online with no categories loaded sends a new request 3 seconds
                // later.
                if (Utils.hasInternetConnectivityNoToast(MyApplication.getInstance().getApplicationContext(), true) && !isloading &&
                        (categoryItems.isEmpty() || categoryItems == null || categoryItems.size() == 0)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestCategories();
                        }
                    }, 3000);
                }
            }
        };

        // When offline no request is sent and no retry is scheduled; the list stays empty until
        // the next resume.
        if (Utils.hasInternetConnectivity(MyApplication.getInstance().getApplicationContext(), true))
            reqManager.sendObjectRequest(Request.Method.GET, Constants.CATEGORIES_URL.toString(), listener, errorListener);
        else {
            isloading = false;
        }
    }

    /**
     * Replaces the placeholder's content without adding it to the back stack, so Back leaves the
     * activity instead of returning to the previous fragment. A plain commit throws
     * IllegalStateException if it is called after the activity's state was saved.
     */
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
        fragmentTransaction.commit();
        ishome = false;
    }

}
