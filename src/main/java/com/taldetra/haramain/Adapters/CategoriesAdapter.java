/*
 * Feeds a navigation list in a RecyclerView. Five fixed rows come first: home, live and radio
 * entries at positions 0 to 2, a divider at 3 and a title at 4. One row per category follows.
 * getItemViewType picks a layout from the position, onCreateViewHolder inflates it, and
 * onBindViewHolder fills the icon and text, shifting category rows back by extraItems to index the
 * list. The highlighted row is kept in a static field, so all instances share one selection;
 * callers set it and then call notifyDataSetChanged to redraw.
 */
package com.taldetra.haramain.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldetra.haramain.Fragments.VideosFragment;
import com.taldetra.haramain.Holders.CategoryItemHolder;
import com.taldetra.haramain.Models.CategoryItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.FontManager;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoryItemHolder> {
    private static final String TAG = CategoriesAdapter.class.getSimpleName();
    private Activity activity;
    private VideosFragment videosFragment;
    private ArrayList<CategoryItem> categoryItems;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; only the
     * divider and title codes get their own layouts, and any other code gets the category row
     * layout.
     */
    private static final int item = 0;
    private static final int divider = 1;
    private static final int title = 2;
    /**
     * Count of fixed rows ahead of the categories; it is public so callers can turn a category
     * index into a list position by adding it.
     */
    public static final int extraItems =5;
    /**
     * Static, so the selection outlives the adapter and is shared by every instance; the default 0
     * highlights the home row.
     */
    private static int selectedIndex=0;


    // Provide a suitable constructor (depends on the kind of dataset)
    public CategoriesAdapter(Activity activity, ArrayList<CategoryItem> categoryItems,VideosFragment videosFragment) {
        this.activity = activity;
        this.categoryItems = categoryItems;
        this.videosFragment = videosFragment;


    }

    @Override
    public int getItemViewType(int position) {
        // Positions 3 and 4 are fixed whatever the list holds; every other position, including 0
        // to 2, uses the item layout.
        if (position == 3) {
            return divider;
        }
        if (position == 4) {
            return title;
        }
        return item;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CategoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryItemHolder vh;
        if (viewType == divider) {
            View v = LayoutInflater.from(activity).inflate(R.layout.divider_layout, parent, false);
            vh = new CategoryItemHolder(v);
            return vh;
        }
        if (viewType == title) {
            View v = LayoutInflater.from(activity).inflate(R.layout.row_category_title, parent, false);
            vh = new CategoryItemHolder(v);
            return vh;
        }

        View v = LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false);
        vh = new CategoryItemHolder(v);
        return vh;


    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final CategoryItemHolder holder, final int position) {
        // The divider row has no text views to fill, so binding stops here.
        if (position==3)
            return;
        FontManager.markAsIconContainer(holder.txtIcon);

        if (position == 0) {
            holder.txtIcon.setText(activity.getResources().getString(R.string.home_icon));
            holder.txtTitle.setText(activity.getResources().getText(R.string.home));
        } else if (position == 1) {
            holder.txtIcon.setText(activity.getResources().getString(R.string.rss_icon));
            holder.txtTitle.setText(activity.getResources().getText(R.string.live));

        }
        else if (position == 2) {
            holder.txtIcon.setText(activity.getResources().getString(R.string.headphones_icon));
            holder.txtTitle.setText(activity.getResources().getText(R.string.radio));

        }
        else if (position==4){

        }
        else{
            // Category rows start at position 5; position 7, for example, shows
            // categoryItems.get(2).
            CategoryItem categoryItem = categoryItems.get(position-extraItems);
            holder.txtIcon.setText(activity.getResources().getString(R.string.play_icon));
            holder.txtTitle.setText(categoryItem.getName());
        }


        // Also runs for the title row at position 4, whose text is left as its layout sets it.
        holder.txtTitle.setTextColor(activity.getResources().getColor(R.color.textColor));
        // Marks the selected row.
        holder.itemView.setActivated(position == selectedIndex);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // With an empty category list the adapter still shows the five fixed rows.
        return categoryItems.size()+extraItems;
    }




    public void setSelectedIndex(int index){
        selectedIndex=index;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }
}
