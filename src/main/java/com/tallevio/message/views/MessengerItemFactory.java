/*
 * Supplies spacer views in two steps: createSpacerView returns a bare View on the messenger view's
 * context, and only configureSpacerView gives it dimensions.
 */
package com.tallevio.message.views;

import android.view.View;
import android.view.ViewGroup;

import com.tallevio.widget.ItemViewFactory;

/**
 * Produces an empty spacer view. Its height follows headerHeight, which MessengerLayoutListener
 * sets.
 */
class MessengerItemFactory implements ItemViewFactory {

    final MessageChoseMessengerView messengerView;

    MessengerItemFactory(MessageChoseMessengerView messengerView) {
        this.messengerView = messengerView;
    }

    @Override
    public View createSpacerView(ViewGroup container) {
        return new View(messengerView.getContext());
    }

    @Override
    public void configureSpacerView(View view) {
        // A minimum width of 1 px keeps the spacer from being zero-wide. The height is read when
        // configureSpacerView runs, so a spacer configured before the first layout change gets
        // whatever headerHeight held then.
        view.setMinimumWidth(1);
        view.setMinimumHeight(messengerView.headerHeight);
    }

}
