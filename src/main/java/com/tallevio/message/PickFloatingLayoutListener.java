package com.tallevio.message;

import android.view.View;

import com.tallevio.android.R;

/**
 * Follows the header label's height: the list's spacer and the refresh indicator start below it.
 */
class PickFloatingLayoutListener implements View.OnLayoutChangeListener {
    final PickFloatingActivity activity;

    PickFloatingLayoutListener(PickFloatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int height = bottom - top;
        activity.headerHeight = height;
        activity.listSwipeRefresh.setProgressViewOffset(false, height,
                height + activity.getResources().getDimensionPixelSize(R.dimen.swipeRefreshDragHeight));
        // The adapter is refreshed after this layout pass.
        v.post(new PickFloatingRefreshRunnable(this));
    }
}
