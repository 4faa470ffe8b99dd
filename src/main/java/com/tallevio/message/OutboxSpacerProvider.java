package com.tallevio.message;

import android.view.View;
import android.view.ViewGroup;

import com.tallevio.widget.ItemViewFactory;

class OutboxSpacerProvider implements ItemViewFactory {
    final OutboxActivity activity;

    OutboxSpacerProvider(OutboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public View createSpacerView(ViewGroup parent) {
        return new View(activity);
    }

    /**
     * The height is read from headerHeight on each bind, so rebinding picks up the latest measured
     * size.
     */
    @Override
    public void configureSpacerView(View v) {
        v.setMinimumWidth(1);
        v.setMinimumHeight(this.activity.headerHeight);
    }
}
