/*
 * A RecyclerView that passes each touch event it intercepts or handles to a DragHelper built over
 * itself with a ScrollDragCallback, while still returning RecyclerView's own answers. Each
 * constructor creates the callback first and then the helper. The scroll listener slot starts with
 * a default instance, and the setter swaps null for that default.
 */
package com.tallevio.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NotifyOnScrollRecyclerView extends RecyclerView {
    private final ViewDragCallback dragCallback;
    private DragHelper dragHelper;
    OverlayListener userScrollListener = OverlayListener.DEFAULT_LISTENER;

    int touchSlop;

    public NotifyOnScrollRecyclerView(Context context) {
        super(context);
        dragCallback = new ScrollDragCallback(this);
        initDragHelper();
    }

    public NotifyOnScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragCallback = new ScrollDragCallback(this);
        initDragHelper();
    }

    public NotifyOnScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragCallback = new ScrollDragCallback(this);
        initDragHelper();
    }

    /**
     * Reads the scaled touch slop and builds the helper; it must run after dragCallback is
     * assigned because create receives it.
     */
    private void initDragHelper() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        dragHelper = DragHelper.create(this, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base class decides interception first; the helper only observes the event, and its
        // result never changes the returned value.
        final boolean handled = super.onInterceptTouchEvent(ev);
        dragHelper.processTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean handled = super.onTouchEvent(ev);
        dragHelper.processTouchEvent(ev);
        return handled;
    }

    public void setOnUserScrollListener(OverlayListener listener) {
        this.userScrollListener = (listener == null) ? OverlayListener.DEFAULT_LISTENER : listener;
    }
}
