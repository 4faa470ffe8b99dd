package com.tallevio.message;

import android.view.View;
import android.view.ViewGroup;

import com.tallevio.widget.ItemViewFactory;

/**
 * The spacer above the floating messages, as high as the header label over the list.
 */
class PickFloatingSpacerProvider implements ItemViewFactory {
    final PickFloatingActivity activity;

    PickFloatingSpacerProvider(PickFloatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public View createSpacerView(ViewGroup parent) {
        return new View(activity);
    }

    @Override
    public void configureSpacerView(View v) {
        v.setMinimumWidth(1);
        v.setMinimumHeight(activity.headerHeight);
    }
}
