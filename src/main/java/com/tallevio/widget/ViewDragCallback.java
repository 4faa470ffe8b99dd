/*
 * Base callback for a drag helper: subclasses must decide which views can be captured and react to
 * position changes. Every other hook defaults to doing nothing, no edge lock, no clamping or a
 * zero drag range.
 */
package com.tallevio.widget;

import android.view.View;

public abstract class ViewDragCallback {
    public void onViewDragStateChanged(int state) {
    }

    public abstract void onViewPositionChanged(View changedView, int left, int top, int dx, int dy);

    public void onViewCaptured(View capturedChild, int activePointerId) { }

    public void onViewReleased(View releasedChild, float xvel, float yvel) { }

    public void onEdgeTouched(int edgeFlags, int pointerId) { }

    public boolean onEdgeLock(int edgeFlags) {
        return false;
    }

    public void onEdgeDragStarted(int edgeFlags, int pointerId) { }

    public int clampViewPositionHorizontal(int left) {
        return left;
    }

    /**
     * Both ranges default to zero, so a subclass reports no draggable extent unless it overrides
     * them.
     */
    public int getViewHorizontalDragRange(View child) {
        return 0;
    }

    public int getViewVerticalDragRange(View child) {
        return 0;
    }

    public abstract boolean tryCaptureView(View child, int pointerId);
}
