package com.tallevio.user.view;

import java.io.File;

/**
 * Adds the selfie state that ProfileEditPresenter queries before saving.
 */
public interface SelfieCapture extends SelfieLifecycle {

    void setListener(SelfieListener listener);

    void onPreviewClicked();

    boolean hasSelfieChanged();

    File getSelfieFile();

    boolean isPreparingSelfie();

    /**
     * Whether the selfie file should be deleted once it has been uploaded.
     */
    boolean isSelfieFileTemporary();
}
