/*
 * Keeps a row title text view and a nested RecyclerView, found once by id, so the outer list's
 * binding code can fill a separate inner list for each row.
 */
package com.taldetra.haramain.Holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldetra.haramain.R;

public class ListHolder extends RecyclerView.ViewHolder {
    public RecyclerView mRecyclerView;
    public TextView tv_title;

    public ListHolder(View view) {
        super(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_title = (TextView) view.findViewById(R.id.tv_row_title);
    }
}
