/*
 * Shows a vertical list of video rows fetched as JSON, with pull-to-refresh. The views, adapter,
 * row list, request manager and loading flag are static, so requestCategoriesVideos and
 * setRefreshing can be called without an instance, but only after onCreateView has set them.
 * requestCategoriesVideos clears the rows and calls requestliveUrls, which turns the spinner on
 * and stores the live stream addresses in MainActivity. It then sends a GET for the main list and
 * rebuilds the rows from the response. The response, error and offline paths each turn the spinner
 * off and clear isLoading.
 */
package com.taldetra.haramain.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Adapters.MainListAdapter;
import com.taldetra.haramain.Models.MainRowItem;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.MyApplication;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.Constants;
import com.taldetra.haramain.Utilities.MyLayoutManager;
import com.taldetra.haramain.Utilities.RequestManager;
import com.taldetra.haramain.Utilities.SpaceItemDecoration;
import com.taldetra.haramain.Utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = VideosFragment.class.getSimpleName();
    /**
     * Static, so each new view replaces the previous one and every instance shares these values.
     */
    private static RecyclerView mRecyclerView;
    private static SwipeRefreshLayout swipeRefreshLayout;
    public static MainListAdapter mVideospAdapter;
    /**
     * The same list object is given to the adapter and is cleared and refilled in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private static ArrayList<MainRowItem> videoItems = new ArrayList<>();
    static RequestManager reqManager;
    /**
     * True from the start of requestCategoriesVideos until a response, an error or the offline
     * branch resets it; the delayed startup check reads it.
     */
    static boolean isLoading = false;

    private MyLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutManager = new MyLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2, 0));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {

                    // Position 0 means the first row is fully visible, which is the only case
                    // where the swipe layout stays enabled.
                    int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    Log.d(TAG, "First completly visible item is " + position);
                    // pull-to-refresh is only allowed while the list is at its top
                    if (position != 0) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                        // A drag at the top is stopped while a refresh is running.
                        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                mRecyclerView.stopScroll();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Errors in this check are logged and swallowed so scrolling goes on.
                    Log.e("Scroll", "Scroll Error : " + e.getLocalizedMessage());
                }
            }

        });
        mVideospAdapter = new MainListAdapter(getActivity(), videoItems);
        mRecyclerView.setAdapter(mVideospAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        reqManager = RequestManager.getInstance(getContext());

        try {
            // After 3000 ms the list is fetched only if the device is online, nothing is loading
            // and the list is still empty; because onResume has usually already started a request,
            // this check normally finds isLoading true or rows present and sends nothing.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Utils.hasInternetConnectivity(MyApplication.getInstance().getApplicationContext(), true) && !isLoading) {
                        if (videoItems == null || videoItems.size() == 0) {
                            requestCategoriesVideos();
                        }
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onResume() {
        // On every resume, index 0 is selected in MainActivity's cadapter, which is redrawn, and
        // the list is reloaded.
        MainActivity.cadapter.setSelectedIndex(0);
        MainActivity.cadapter.notifyDataSetChanged();
        requestCategoriesVideos();

        super.onResume();
    }

    @Override
    public void onRefresh() {
        // A pull refreshes MainActivity's categories as well as this list.
        MainActivity.requestCategories();
        requestCategoriesVideos();
    }

    /**
     * The change is posted to the refresh layout so it runs from its message queue; the scrollbar
     * is disabled on every call whatever the value, and nothing happens before onCreateView.
     */
    public static void setRefreshing(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            mRecyclerView.setVerticalScrollBarEnabled(false);
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    public static void requestCategoriesVideos() {
        // Old rows disappear as soon as a reload starts, before any response arrives.
        videoItems.clear();
        mVideospAdapter.notifyDataSetChanged();
        isLoading = true;
        // The live-URL request runs on its own, and its result does not affect the list; it also
        // turns the spinner on.
        requestliveUrls();
        // Parses the main response into rows of videos for the adapter.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "Main response is " + response.toString());
                    // Cleared again so that a response to an earlier request adds no row twice.
                    videoItems.clear();
                    JSONArray mainList = response.getJSONArray("main");
                    for (int i = 0; i < mainList.length(); i++) {
                        JSONObject listObject = mainList.getJSONObject(i);
                        // Each element of "main" is an object whose first key names the row and
                        // maps to its array of videos; for example,
                        // {"main":[{"Recent":[...]},{"Popular":[...]}]} gives two rows named
                        // Recent and Popular.
                        String listName = listObject.keys().next();
                        Log.d(TAG, "working on " + listName);
                        JSONArray listVideos = listObject.getJSONArray(listName);
                        ArrayList<VideoItem> items = new ArrayList<>();
                        for (int j = 0; j < listVideos.length(); j++) {
                            // Each JSON video object becomes one VideoItem in this row.
                            VideoItem videoItem = new VideoItem(null, listVideos.getJSONObject(j), "");
                            items.add(videoItem);
                            Log.d(TAG, "working on video "+ j + " " + videoItem.toString());
                        }
                        // The row at index 1 moves to the top and the others are appended in
                        // order, so rows A, B, C show as B, A, C.
                        if (i == 1) {
                            videoItems.add(0, new MainRowItem(listName, items));
                        } else {
                            videoItems.add(new MainRowItem(listName, items));
                        }
                    }

                    // The count is logged before the adapter is notified of the rebuilt list.
                    Log.d(TAG, "adapter has " + mVideospAdapter.getItemCount() + " items");
                    mVideospAdapter.notifyDataSetChanged();

                    setRefreshing(false);
                    isLoading = false;

                } catch (JSONException e) {
                    // On a parse error, only the log runs; the spinner and isLoading keep their
                    // values.
                    Log.e(TAG, "Error parsing Json", e);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error loading categories", error.fillInStackTrace());
                setRefreshing(false);
                isLoading = false;
            }
        };

        // When offline, no request is sent, and the spinner and loading flag are reset at once.
        if (Utils.hasInternetConnectivity(MyApplication.getInstance().getApplicationContext(), true)) {
            reqManager.sendObjectRequest(Request.Method.GET,
                    Constants.MAIN_URL.toString(), responseListener, errorListener);
        } else {
            setRefreshing(false);
            isLoading = false;
        }
    }

    public static void requestliveUrls() {
        setRefreshing(true);
        // Stores the live video and audio URLs in MainActivity.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Videos received in: " + response.toString());
                try {
                    // livevideo is stored before liveaudio is read, so a response without
                    // liveaudio still updates liveURl before the exception is logged.
                    MainActivity.liveURl = response.getString("livevideo");
                    MainActivity.audioURl = response.getString("liveaudio");
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing json response: " + response, e);
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the spinner is left for the main list request to turn
                // off.
                Log.e(TAG, "Error loading categories", error.fillInStackTrace());
            }
        };

        // When offline, nothing is sent here, and the spinner turned on above stays on until
        // requestCategoriesVideos runs its own offline branch.
        if (Utils.hasInternetConnectivity(MyApplication.getInstance().getApplicationContext(), true)) {
            reqManager.sendObjectRequest(Request.Method.GET,
                    Constants.LIVE_URL.toString(), responseListener, errorListener);
        }
    }
}
