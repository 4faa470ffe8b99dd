/*
 * Forwards the prepare loader's progress maximum and current value to the SelfiePresenter's view,
 * which shows them as the selfie preparation progress.
 */
package com.tallevio.user.signup;

import com.tallevio.user.ProgressListener;

class SelfieProgressForwarder implements ProgressListener {

    final SelfiePresenter owner;

    SelfieProgressForwarder(SelfiePresenter presenter) {
        this.owner = presenter;
    }

    @Override
    public void setProgressMax(int max) {
        owner.view.setPrepareSelfieMaxProgress(max);
    }


    @Override
    public void setProgress(int progress) {
        owner.view.setPrepareSelfieProgress(progress);
    }

}
