/*
 * Shows the videos of one category in a grid with pull-to-refresh, loading them as JSON through
 * Volley. onCreateView picks the category from its index argument, builds the grid and wires up
 * the adapter and refresh layout. onResume then starts a load and highlights the category in the
 * navigation list. Most state is static, so requestCategoryVideos and setRefreshing can be called
 * from elsewhere, but they use the views, adapter and request manager of the last created view,
 * and requestCategoryVideos needs onCreateView to have run first. Fetched videos go into one list
 * shared with the adapter and into the category's own video list.
 */
package com.taldetra.haramain.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Adapters.CategoriesAdapter;
import com.taldetra.haramain.Adapters.VideosAdapter;
import com.taldetra.haramain.Models.CategoryItem;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.MyApplication;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.Constants;
import com.taldetra.haramain.Utilities.RequestManager;
import com.taldetra.haramain.Utilities.SpaceItemDecoration;
import com.taldetra.haramain.Utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = CategoryVideosFragment.class.getSimpleName();
    /**
     * Static fields keep one copy, which serves whichever instance created its view last.
     */
    public static VideosAdapter adapter;
    public static CategoryItem categoryItem;
    private static RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private static SwipeRefreshLayout swipeRefreshLayout;
    static int index = 0;
    /**
     * Handed to the VideosAdapter by reference, so clearing or filling it changes what the grid
     * shows once the adapter is notified.
     */
    private static ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * Set when a request starts and cleared when a response or error arrives.
     */
    static boolean isLoading = false;
    static RequestManager reqManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_videos, container, false);
        // The arguments must carry the category index, and it must be in range for
        // MainActivity.categoryItems, since it picks the entry there.
        index = getArguments().getInt(Constants.CATEGORY_INDEX_KEY.toString());
        categoryItem = MainActivity.categoryItems.get(index);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Log.d(TAG, "Width is " + Utils.getWidth() + " number per row is " + Utils.getNumberPerRow(Utils.dpToPx(356)));
        // Tablets in portrait get two columns; otherwise the count is how many 178 dp cells fit
        // across the screen.
        if (Utils.isTablet() && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), Utils.getNumberPerRow(Utils.dpToPx(178)), GridLayoutManager.VERTICAL, false);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Runs on each onCreateView against a freshly inflated recycler view, so decorations do
        // not pile up.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2, 0));
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Pull-to-refresh is enabled only while the first item is fully visible; a
                    // result of -1, when no item is fully visible, also disables it, so a drag
                    // mid-list scrolls instead of refreshing.
                    int topRowVerticalPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (topRowVerticalPosition != 0) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);

                        // While a refresh is running, a drag at the top of the list is stopped so
                        // the list holds still during loading.
                        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING){
                            //Scroll is dragging
                            if (swipeRefreshLayout.isRefreshing())
                                mRecyclerView.stopScroll();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Scroll", "Scroll Error : " + e.getLocalizedMessage());
                }
            }
        });


        // Created with row=true, so every video uses the row layout.
        adapter = new VideosAdapter(getActivity(), videoItems,true);
        mRecyclerView.setAdapter(adapter);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // reqManager has to be set before the first request, which onResume sends.
        reqManager = RequestManager.getInstance(getContext());

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this screen fetches the list again.
        requestCategoryVideos();
        // Turns the category index into its row position in the navigation list.
        MainActivity.cadapter.setSelectedIndex(index+CategoriesAdapter.extraItems);
        MainActivity.cadapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        requestCategoryVideos();
    }

    public static void setRefreshing(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            // The vertical scroll bar is turned off on every call, whether the spinner starts or
            // stops.
            mRecyclerView.setVerticalScrollBarEnabled(false);
            // View.post queues the spinner change on the UI thread's message queue instead of
            // applying it at once.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);

                }
            });
        }
    }

    /**
     * Request category videos from the URL
     */
    public static void requestCategoryVideos() {
        // The grid is emptied at once, so the spinner shows over an empty list until a response
        // arrives.
        videoItems.clear();
        adapter.notifyDataSetChanged();
        isLoading = true;
        setRefreshing(true);
        categoryItem.getVideos().clear(); // reset the list so that it will not duplicate the video in category item's video list.

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "CAtegory Videos received in: " + response.toString());
                try {
                    // Cleared again so that a response to an earlier request adds nothing twice.
                    videoItems.clear();
                    categoryItem.getVideos().clear();
                    // Expects an object with a "videos" array; a missing key or a non-object
                    // element throws JSONException, caught below, and items parsed before it stay
                    // in both lists.
                    JSONArray videos = response.getJSONArray("videos");
                    for (int j = 0; j < videos.length(); j++) {
                        // Each VideoItem is linked to this category and added to both lists, so
                        // the category and the grid hold the same objects.
                        VideoItem videoItem = new VideoItem(categoryItem, videos.getJSONObject(j), "");
                        categoryItem.addVideo(videoItem);
                        videoItems.add(videoItem);
                    }
                    adapter.notifyDataSetChanged();
                    Log.d(TAG, "Finished loading all videos with categories: " + MainActivity.categoryItems.toString());
                    setRefreshing(false);
                    isLoading = false;
                } catch (JSONException e) {
                    setRefreshing(false);
                    isLoading = false;
                    Log.e(TAG, "Error parsing json response: " + response, e);
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error loading categories", error.fillInStackTrace());
                setRefreshing(false);
                isLoading = false;

                try {
                    Utils.appendLog("TAG-Error loading categories", String.valueOf(error.fillInStackTrace()));
                    Utils.appendLog("TAG-Error loading categories string", error.toString());
                } catch (Exception e) {
                    Utils.appendLog("TAG-Error loading categories catch", e.toString());
                    e.printStackTrace();
                }

                // The whole request is repeated 3 seconds later whenever a connection is reported and
                // no video has been loaded yet.
                if (Utils.hasInternetConnectivityNoToast(MyApplication.getInstance().getApplicationContext(),true)) {
                    // isLoading was set to false a few lines above, so in practice the retry
                    // depends only on the list being empty.
                    if (!isLoading && (videoItems == null || videoItems.size()==0 || videoItems.isEmpty())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCategoryVideos();
                            }
                        }, 3000);
                    }
                }
            }
        };

        // Without connectivity no request is sent and only the spinner is stopped; isLoading stays
        // true until a later request finishes.
        if (Utils.hasInternetConnectivity(MyApplication.getInstance().getApplicationContext(),true)) {
            Log.d(TAG, "Finished videos for category: " + categoryItem.getName());
            reqManager.sendObjectRequest(Request.Method.GET, categoryItem.getUrl(), responseListener, errorListener);
        } else {
            setRefreshing(false);
        }


    }

}
