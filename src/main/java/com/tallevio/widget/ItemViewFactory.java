package com.tallevio.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the extra spacer row a list shows above its items.
 */
public interface ItemViewFactory {
    View createSpacerView(ViewGroup parent);

    /**
     * Called on each bind, so the spacer can follow a size that changes.
     */
    void configureSpacerView(View view);
}
