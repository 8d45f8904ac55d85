/*
 * Binds video thumbnails with a title and a one-line description, and opens a player screen on
 * tap. The caller's row flag decides the layout. When it is false, a video with an empty URL gets
 * the column layout; otherwise the row layout is used. Title and description stay hidden until
 * Picasso reports the thumbnail loaded; then they are shown and the image is sized for the current
 * orientation. The tapped item reaches the next activity through a static field on that activity,
 * not through the Intent.
 */
package com.taldetra.haramain.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldetra.haramain.Activities.VideoActivity;
import com.taldetra.haramain.Activities.VideoPlayerActivity;
import com.taldetra.haramain.Holders.VideoItemHolder;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter to display recycler view.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideoItemHolder> {
    private static final String TAG = VideosAdapter.class.getSimpleName();
    private Activity activity;
    /**
     * Stored as given, so the caller and this adapter share one list; a caller that changes it
     * must call a notify method.
     */
    private ArrayList<VideoItem> videoItems;
    /**
     * True for the vertical list; when true, every item uses the row layout whatever its URL.
     */
    private boolean row= false;



    // Provide a suitable constructor (depends on the kind of dataset)
    public VideosAdapter(Activity activity, ArrayList videos,boolean row) {
        this.activity = activity;
        this.videoItems = videos;
        this.row=row;

    }

    @Override
    public int getItemViewType(int position) {
        // Needs a non-null item with a non-null URL at each position, since getUrl() is called
        // without a check.
        if (videoItems.get(position).getUrl().isEmpty() && !row) {
            return 0;
        }
        return 1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoItemHolder vh;

        if (viewType == 0) {
            View v = LayoutInflater.from(activity).inflate(R.layout.column_video, parent, false);
            vh = new VideoItemHolder(v);
            return vh;
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
        vh = new VideoItemHolder(v);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final VideoItemHolder holder, final int position) {

        // A null item is skipped, so the recycled holder keeps whatever it last showed.
        if (holder == null || videoItems.get(position) == null) return;
        final VideoItem videoItem = videoItems.get(position);
        Log.d(TAG, "Adding video("+position+")" + ": " + videoItem.toString());

        //title and video description
        StringBuilder desc = new StringBuilder();
        int viewerCount = videoItem.getViewerCount();

        // Built as count, optional date, then category; with 120 viewers, an empty formatted date
        // and category "News", it reads "120 izlenme | News".
        desc.append(viewerCount).append(" izlenme");

        if (!Utils.formatDate(videoItem.getDate()).isEmpty()) {
            desc.append(" | ").append(Utils.formatDate(videoItem.getDate()));
        }
        desc.append(" | ").append(videoItem.getCategoryName());
        holder.txtDescription.setText(desc.toString());
        holder.txtTitle.setText(videoItem.getTitle());
        // Shown again only in onSuccess below; if the load fails, onError sets the placeholder
        // icon and both texts stay hidden.
        holder.txtDescription.setVisibility(View.INVISIBLE);
        holder.txtTitle.setVisibility(View.INVISIBLE);

        Picasso.with(activity).load(videoItem.getBgImage()).into(holder.videoImage, new Callback() {
            @Override
            public void onSuccess() {
                holder.videoImage.setVisibility(View.VISIBLE);
                holder.txtDescription.setVisibility(View.VISIBLE);
                holder.txtTitle.setVisibility(View.VISIBLE);
                holder.txtDescription.setTextColor(activity.getResources().getColor(R.color.text_color_grey));
                holder.txtTitle.setTextColor(Color.BLACK);
                Log.d(TAG, "Mobile screen Width is "+ Utils.getWidth()+ " without margins space left is "+ (Utils.getWidth() - Utils.dpToPx(50)));
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait thumbnails are 356 by 200 dp and landscape ones 178 by 100 dp, both
                    // close to 16:9.
                    holder.videoImage.getLayoutParams().height = Utils.dpToPx(200);
                    holder.videoImage.getLayoutParams().width = Utils.dpToPx(356);
                } else {
                    holder.videoImage.getLayoutParams().height = Utils.dpToPx(100);
                    holder.videoImage.getLayoutParams().width = Utils.dpToPx(178);
                }
            }

            @Override
            public void onError() {
                holder.videoImage.setImageResource(R.drawable.video_icon);
            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        holder.videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty URL opens VideoActivity and any other URL opens VideoPlayerActivity;
                // either way the static videoItem field is set before startActivity so the new
                // screen can read it.
                if (videoItem.getUrl().isEmpty()) {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    VideoActivity.videoItem = videoItem;
                    Log.d(TAG, "opening video with url: " + videoItem.getUrl());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    VideoPlayerActivity.videoItem = videoItem;
                    Log.d(TAG, "opening video with url: " + videoItem.getUrl());
                    activity.startActivity(intent);
                }

            }
        });
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return videoItems.size();
    }

}
