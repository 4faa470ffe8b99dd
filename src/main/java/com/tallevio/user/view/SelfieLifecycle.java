package com.tallevio.user.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that an activity passes on to a presenter.
 */
public interface SelfieLifecycle {
    /**
     * ProfileEditPresenter forwards every result here before checking its own request codes.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void restoreState(Bundle savedInstanceState);

    void saveState(Bundle outState);

    void onResume();

    void onDestroy();
}
