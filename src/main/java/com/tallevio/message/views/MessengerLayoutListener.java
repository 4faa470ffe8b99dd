/*
 * Keeps the messenger view's header height and its refresh indicator offset in step with the
 * observed view's layout, then schedules an adapter refresh.
 */
package com.tallevio.message.views;

import android.view.View;

import com.tallevio.android.R;

class MessengerLayoutListener implements View.OnLayoutChangeListener {

    final MessageChoseMessengerView messengerView;

    MessengerLayoutListener(
            MessageChoseMessengerView messengerView) {
        this.messengerView = messengerView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The height comes from the new bounds only and the old bounds are ignored, so every
        // layout change updates, even an unchanged one. For example, top 0, bottom 300 and a drag
        // height of 64 px give a progress offset from 300 to 364.
        int height = bottom - top;
        int end = height + messengerView
                .getResources()
                .getDimensionPixelSize(R.dimen.swipeRefreshDragHeight);
        messengerView.headerHeight = height;
        messengerView.messengerRefresh
                .setProgressViewOffset(
                false,
                height,
                end);
        // The refresh is posted instead of run inside this callback, so it happens after the
        // current layout pass.
        v.post(new MessengerRefreshRunnable(this));
    }

}
