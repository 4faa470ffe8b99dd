package com.tallevio.message;

class RefreshAfterLayoutRunnable implements Runnable {
    final OutboxLayoutChangeListener parent;

    RefreshAfterLayoutRunnable(OutboxLayoutChangeListener parent) {
        this.parent = parent;
    }

    /**
     * Runs after layout, once headerHeight holds the new spacer height.
     */
    @Override
    public void run() {
        parent.activity.adapter.notifyDataSetChanged();
    }
}
