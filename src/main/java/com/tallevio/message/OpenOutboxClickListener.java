/*
 * Click handler that launches the outbox through a task stack built from its parent chain, so
 * going back from the outbox follows that chain; the compose activity finishes right after
 * starting it.
 */
package com.tallevio.message;

import android.support.v4.app.TaskStackBuilder;
import android.view.View;

class OpenOutboxClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    OpenOutboxClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // open the outbox, then close the compose screen
        TaskStackBuilder.create(activity.getApplicationContext())
                .addNextIntentWithParentStack(OutboxActivity.createIntent(activity.getApplicationContext()))
                .startActivities();
        activity.finish();
    }
}
