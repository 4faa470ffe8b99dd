package com.tallevio.user.view;

import java.io.File;

/**
 * Adds the selfie state that ProfileEditPresenter queries before saving.
 */
public interface SelfieCapture extends SelfieLifecycle {

    void setListener(SelfieListener listener);

    void resumePicker();

    boolean hasPreparedPhoto();

    File getPreparedPhoto();

    boolean isProcessing();

    boolean isOriginalDirectCapture();

    boolean isOriginalRemovable();

    /**
     * Whether the selfie file should be deleted once it has been uploaded.
     */
    boolean isSelfieFileTemporary();
}
