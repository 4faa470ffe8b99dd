/*
 * processTouchEvent drives a two-state machine. ACTION_DOWN captures the topmost child under the
 * first finger if the callback accepts it, which moves the state to dragging. Moves of that
 * pointer are reported as whole-pixel deltas. Lifting that pointer, ACTION_UP or ACTION_CANCEL
 * releases the child with zero velocity, and the return to idle is posted to the parent.
 */
package com.tallevio.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Follows a drag that starts on a child of the parent view and reports it to the callback. The
 * child is not moved: the parent keeps handling the touches itself.
 */
class DragHelper {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    private final ViewGroup parent;
    private final ViewDragCallback callback;
    /**
     * Assigned only in settle, so the callback hears each state change exactly once.
     */
    private int dragState = STATE_IDLE;
    private View capturedView;
    /**
     * Only this pointer's moves are followed. It holds INVALID_POINTER_ID whenever nothing is
     * captured.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Position already reported, in the parent's coordinates. It advances only by whole pixels.
     */
    private float lastX;
    private float lastY;

    private DragHelper(ViewGroup parent, ViewDragCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    public static DragHelper create(ViewGroup parent, ViewDragCallback callback) {
        return new DragHelper(parent, callback);
    }

    public void processTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final View child = findTopChildUnder((int) ev.getX(), (int) ev.getY());
                final int pointerId = ev.getPointerId(0);
                // Reset on every down, even when nothing gets captured, so a stale position never
                // feeds the next move.
                lastX = ev.getX();
                lastY = ev.getY();
                // The callback may refuse the child, and then the gesture is ignored until the
                // next down.
                if (child != null && callback.tryCaptureView(child, pointerId)) {
                    capturedView = child;
                    activePointerId = pointerId;
                    callback.onViewCaptured(child, pointerId);
                    settle(STATE_DRAGGING);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(activePointerId);
                // Nothing is reported without a captured child, or when the tracked pointer is
                // missing from this event.
                if (capturedView == null || index < 0) {
                    break;
                }
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                // The cast truncates toward zero. A 0.6 px move reports nothing; after a second
                // 0.6 px the 1.2 px total reports dy 1 and leaves 0.2 pending.
                final int dx = (int) (x - lastX);
                final int dy = (int) (y - lastY);
                if (dx != 0 || dy != 0) {
                    // left and top are the child's unchanged layout position, since the child
                    // itself is never moved.
                    callback.onViewPositionChanged(capturedView, capturedView.getLeft(), capturedView.getTop(), dx, dy);
                    // Only the whole pixels reported are consumed, so slow drags still add up.
                    lastX += dx;
                    lastY += dy;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Only lifting the tracked finger ends the drag; other fingers leaving are
                // ignored.
                if (ev.getPointerId(ev.getActionIndex()) == activePointerId) {
                    release();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
    }

    private void release() {
        if (capturedView != null) {
            // Velocities are always reported as 0, because none are tracked.
            callback.onViewReleased(capturedView, 0, 0);
            capturedView = null;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            // Goes idle after the current event has been handled.
            parent.post(new DragSettleRunnable(this));
        }
    }

    /**
     * Sets the drag state and tells the callback when it changes.
     */
    void settle(int state) {
        if (dragState != state) {
            dragState = state;
            callback.onViewDragStateChanged(state);
        }
    }

    private View findTopChildUnder(int x, int y) {
        // Walks from the last child down, so the child drawn on top wins where children overlap.
        // The right and bottom edges are exclusive.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
