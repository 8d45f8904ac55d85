/*
 * Keeps the category row's title and icon text views, found by id once when the holder is built so
 * that binding a recycled row needs no further lookups.
 */
package com.taldetra.haramain.Holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldetra.haramain.R;

public class CategoryItemHolder extends RecyclerView.ViewHolder {
    public TextView txtTitle;
    public TextView txtIcon;

    public CategoryItemHolder(View itemView) {
        super(itemView);
        this.txtTitle = (TextView) itemView.findViewById(R.id.txt_content_title);
        this.txtIcon = (TextView) itemView.findViewById(R.id.txtIcon);
    }
}
