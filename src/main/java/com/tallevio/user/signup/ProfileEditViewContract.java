package com.tallevio.user.signup;

/**
 * onProfileSaved is also called when saveChanges finds nothing to save.
 */
public interface ProfileEditViewContract {
    /**
     * Called when profile changes are being saved.
     */
    void onProfileSaved();

    /**
     * Called when profile changes have been reverted.
     */
    void onProfileReverted();
}
