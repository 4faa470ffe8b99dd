package com.tallevio;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * A loader that runs once in the background and keeps its result until it is reset, delivering it
 * again to a restarted screen.
 */
public abstract class ResultLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    protected ResultLoader(Context context) {
        super(context);
    }

    /** True once a result is kept, until the loader is reset. */
    protected boolean hasResult() {
        return result != null;
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        result = null;
    }
}
