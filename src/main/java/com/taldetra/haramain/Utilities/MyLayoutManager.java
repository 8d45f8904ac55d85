/*
 * Linear layout manager whose vertical scrolling can be switched off at runtime through a flag,
 * and which also turns off predictive item animations.
 */
package com.taldetra.haramain.Utilities;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

public class MyLayoutManager extends LinearLayoutManager
{
    private static final String TAG = MyLayoutManager.class.getCanonicalName();

    private boolean isScrollEnabled = true;

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag)
    {
        Log.d(TAG, "Scrolling enables set to "+flag);
        this.isScrollEnabled = flag;
    }

    /**
     * Both conditions must hold, so the flag can only block vertical scrolling, never add it; a
     * horizontal manager stays unscrollable vertically even while the flag is true.
     */
    @Override
    public boolean canScrollVertically()
    {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isScrollEnabled && super.canScrollVertically();
    }


    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive animations need,
     * so item changes are animated without guessing at views off screen.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
