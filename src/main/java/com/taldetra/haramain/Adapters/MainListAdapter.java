/*
 * Shows one section per MainRowItem, each row holding a title and a nested RecyclerView of that
 * section's videos. On every bind it builds a new VideosAdapter and a new layout manager for the
 * nested list, chosen by screen orientation. Because of this, a recycled row never keeps the
 * adapter of the section it showed before. The adapter only reads the list passed in; changes to
 * that list appear after its owner calls a notify method.
 */
package com.taldetra.haramain.Adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldetra.haramain.Holders.ListHolder;
import com.taldetra.haramain.Models.MainRowItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.MyLayoutManager;
import com.taldetra.haramain.Utilities.SpaceItemDecoration;
import com.taldetra.haramain.Utilities.Utils;

import java.util.ArrayList;

public class MainListAdapter extends RecyclerView.Adapter<ListHolder> {
    private static final String TAG = MainListAdapter.class.getSimpleName();
    private Activity activity;
    private ArrayList<MainRowItem> listofVideos = new ArrayList<>();

    public MainListAdapter(Activity activity, ArrayList<MainRowItem> listofVideos) {
        this.activity = activity;
        this.listofVideos = listofVideos;

    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListHolder vh;
        View v = LayoutInflater.from(activity).inflate(R.layout.row_main, parent, false);
        vh = new ListHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListHolder holder, final int position) {
        // Positions index listofVideos directly, with no extra rows, since getItemCount returns
        // the list's size.
        final MainRowItem rowItem = listofVideos.get(position);
        Log.d(TAG, "Adding the videos("+position+") "+rowItem.toString());
        holder.tv_title.setText(rowItem.getTitle());
        VideosAdapter adapter;
        MyLayoutManager mLayoutManager;
        GridLayoutManager mGridLayoutManager;

        // Portrait stacks the videos in one vertical column with the row layout (row=true);
        // landscape lays them out in a grid where the column layout is allowed (row=false).
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManager = new MyLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            adapter = new VideosAdapter(activity, rowItem.getVideos(),true);
            holder.mRecyclerView.setHorizontalFadingEdgeEnabled(false);
            holder.mRecyclerView.setLayoutManager(mLayoutManager);

        } else {
            // The column count is how many 178 dp cells fit across the screen, the width
            // VideosAdapter gives landscape thumbnails.
            int numberPerRow = Utils.getNumberPerRow(Utils.dpToPx(178));
            mGridLayoutManager = new GridLayoutManager(activity,numberPerRow,GridLayoutManager.VERTICAL,false);
            adapter = new VideosAdapter(activity, rowItem.getVideos(),false);
            holder.mRecyclerView.setHorizontalScrollBarEnabled(true);
            holder.mRecyclerView.setLayoutManager(mGridLayoutManager);
        }

        // A recycled holder already has its spacing.
        if (holder.mRecyclerView.getItemDecorationCount() == 0) {
            holder.mRecyclerView.addItemDecoration(new SpaceItemDecoration(2, 0));
        }
        // Tells the nested list that its own size does not depend on the adapter's contents, so
        // item count changes do not re-measure it.
        holder.mRecyclerView.setHasFixedSize(true);
        Log.d(TAG, "videoAdapter has "+ adapter.getItemCount()+" items");
        holder.mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Log.d(TAG, "Finished Adding the videos("+position+") ");
    }

    @Override
    public int getItemCount() {
        return listofVideos.size();
    }

}
