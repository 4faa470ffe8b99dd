/*
 * When the outbox header is laid out, stores its height as the spacer height, moves the refresh
 * indicator below it, and posts a list refresh.
 */
package com.tallevio.message;

import android.view.View;

import com.tallevio.android.R;

class OutboxLayoutChangeListener implements View.OnLayoutChangeListener {
    final OutboxActivity activity;

    OutboxLayoutChangeListener(OutboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int spacerSize = bottom - top;
        // For example, a 200 px header and a 64 px drag height start the indicator at 200 and end
        // it at 264.
        final int swipeDistance = spacerSize + this.activity.getResources().getDimensionPixelSize(R.dimen.swipeRefreshDragHeight);
        activity.headerHeight = spacerSize;
        activity.refreshLayout.setProgressViewOffset(false, spacerSize, swipeDistance);
        // Posted instead of run at once, so the adapter refresh happens after this layout pass.
        v.post(new RefreshAfterLayoutRunnable(this));
    }
}
