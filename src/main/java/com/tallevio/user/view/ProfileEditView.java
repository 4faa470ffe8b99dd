/*
 * Everything ProfileEditPresenter reads from or writes to the profile screen. That covers names
 * and likes through the inherited interfaces, Facebook button states, the selfie widget, email and
 * phone, delivery stats, and the confirmation and unsaved-changes dialogs.
 */
package com.tallevio.user.view;

import com.google.i18n.phonenumbers.Phonenumber;
import com.tallevio.user.signup.ProfileEditPresenter;

public interface ProfileEditView extends NameFields, LikesView {
    void setLinkFacebookEnabled(boolean enabled);

    void setUnlinkFacebookEnabled(boolean enabled);

    /**
     * Renders the selfie preview and receives input from the user when she
     * wants to update the photo.
     */
    SelfieView getTakeSelfiePhotoView();

    void setEmailFromFacebook(boolean value);

    void setPresenter(ProfileEditPresenter presenter);

    void showUnsavedChangesDialog();

    void showDeleteAccountConfirmation();

    void setPhoneNumber(Phonenumber.PhoneNumber phoneNumber);

    void setUserCanChangePassword(boolean canChangePassword);

    void setEmail(String email);

    /**
     * The presenter passes zeros for all three values when no public user is attached.
     */
    void setUserStats(int deliveries, float rating, int ratingCount);

    @Override
    void setUIEditMode(boolean editMode);
}
