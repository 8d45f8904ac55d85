/*
 * Caches the views of a video card (background image, title, description and the card root) so a
 * recycled row can be rebound without new lookups.
 */
package com.taldetra.haramain.Holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetra.haramain.R;

public class VideoItemHolder extends RecyclerView.ViewHolder {
    public TextView txtDescription;
    public ImageButton buttonPlay;
    public TextView txtTitle;
    public ImageView videoImage;
    public CardView container;

    /**
     * Each cast fails with ClassCastException when the layout's view under that id has a different
     * type, and an id missing from the inflated layout leaves its field null.
     */
    public VideoItemHolder(View itemView) {
        super(itemView);
        this.videoImage = (ImageView) itemView.findViewById(R.id.img_video_bg);
        this.txtDescription = (TextView) itemView.findViewById(R.id.txt_video_description);
        this.txtTitle = (TextView) itemView.findViewById(R.id.txt_video_title);
        this.container = (CardView) itemView.findViewById(R.id.fl_main);
    }
}
