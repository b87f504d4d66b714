package com.dallavan.screenrecorder.custom.indicators;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list layout manager for the videos and screenshots lists. Those lists are refilled on a
 * background thread before the adapter is notified, so a layout pass in between may find fewer
 * items than it expects; that pass is dropped and the notify that follows lays the list out again.
 */
public class LayoutMangager extends LinearLayoutManager {

    public LayoutMangager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
