/*
 * A one-shot global layout listener: after the first layout pass of the activity's map fragment
 * view, it unregisters itself and then runs the supplied task.
 */
package com.tallevio.mission;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class RunOnGlobalLayout implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
  final MissionActivity activity;
  final Runnable onLayout;

  RunOnGlobalLayout(MissionActivity activity, Runnable onLayout) {
    this.activity = activity;
    this.onLayout = onLayout;
  }

  @Override
  public void onGlobalLayout() {
    final View view = activity.mapFragment.getView();
    // The removal method was renamed in Jelly Bean (API 16), and older releases only offer the old
    // spelling.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
    // The listener is removed before the task runs, so later layout passes do not run the task
    // again.
    onLayout.run();
  }
}
