package com.tallevio.message;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    ReloadClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Requires loader LOADER_MESSAGE to exist already, since getLoader returns null otherwise.
     */
    @Override
    public void onClick(View v) {
        // make the message loader load again
        activity.getLoaderManager().getLoader(ComposeMessageActivity.LOADER_MESSAGE).onContentChanged();
        activity.hideErrorBox();
    }
}
