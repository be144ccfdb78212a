package com.alvaria.archightech.launcher.pro.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical GridLayoutManager for lists whose data is swapped wholesale (drawer sections, search
 * results, folder apps). A swap between a change and the next layout can leave RecyclerView with
 * stale positions; that layout pass is dropped instead of crashing, and the next one draws the
 * new data.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentGridLayout", "Inconsistency detected while laying out", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Whole-list swaps have no stable items to animate between.
        return false;
    }
}
