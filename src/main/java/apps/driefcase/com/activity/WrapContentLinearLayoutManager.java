/*
 * Wraps LinearLayoutManager so that any exception thrown while laying out children is logged and
 * swallowed. That layout pass ends early instead of crashing the app.
 */
package apps.driefcase.com.activity;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AppLogger;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            AppLogger.m("Exception", "Exception: " + e.getMessage());
        }
    }
}
