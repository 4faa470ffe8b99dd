package com.tallevio.widget;

import android.view.View;

/**
 * Reports the user's vertical drags on the list: dragging the content up by more than the touch
 * slop hides the overlay, dragging it down tells the listener the list scrolls up.
 */
class ScrollDragCallback extends ViewDragCallback {
    final NotifyOnScrollRecyclerView view;
    private int dragDistance;

    ScrollDragCallback(NotifyOnScrollRecyclerView view) {
        this.view = view;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        dragDistance = 0;
        return true;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        dragDistance += dy;
        if (dragDistance < -view.touchSlop) {
            view.userScrollListener.hideFabMenu();
            dragDistance = 0;
        } else if (dragDistance > view.touchSlop) {
            view.userScrollListener.onScrollUp();
            dragDistance = 0;
        }
    }
}
