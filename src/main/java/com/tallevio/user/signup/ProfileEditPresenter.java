/*
 * Drives the profile edit screen: it fills a ProfileEditView from CurrentUser, compares the view's
 * name and likes fields with the stored user to detect edits, and saves through Parse. The save is
 * either direct or, when a new selfie is prepared, preceded by an upload in a background task.
 * Selfie capture is delegated to a SelfiePresenter, which receives each lifecycle call before the
 * presenter's own handling. The presenter registers with the AccountStateListener so that Facebook
 * link and unlink outcomes reset the matching buttons and end the Facebook action. Deleting the
 * account, logging out and entering an unverified phone number all finish the activity and restart
 * at the dispatch screen.
 */
package com.tallevio.user.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.AccountListener;
import com.tallevio.user.AccountStateListener;
import com.tallevio.user.ChangePasswordActivity;
import com.tallevio.user.ChangeUsernameActivity;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PhoneNumberActivity;
import com.tallevio.user.PublicUser;
import com.tallevio.user.PublicUserFetcher;
import com.tallevio.user.PublicUserListener;
import com.tallevio.user.SessionHelper;
import com.tallevio.user.view.ProfileEditView;
import com.tallevio.user.view.SelfieCapture;
import com.tallevio.user.view.SelfieLifecycle;

import bolts.Task;

import java.io.File;
import java.util.List;

public class ProfileEditPresenter implements SelfieLifecycle, PublicUserListener, AccountListener {
    private final ProfileEditView view;
    /**
     * Package-private because AccountDeleteCallback and its runnables read it to show toasts and
     * handle session errors.
     */
    final Activity activity;
    private final SelfiePresenter selfiePresenter;
    private final AccountStateListener accountStateListener;
    /**
     * Created in restoreState rather than the constructor, so it is null until restoreState runs.
     */
    private PublicUserFetcher publicUserFetcher;
    /**
     * Set once public stats have been displayed; after that, a failed public-user fetch no longer
     * shows a toast over them.
     */
    private boolean publicUserShown;
    private final ProfileEditViewContract viewContract;

    public ProfileEditPresenter(Activity activity, ProfileEditView profileEditView,
                                AccountStateListener accountStateListener, ProfileEditViewContract viewContract) {
        this.activity = activity;
        this.view = profileEditView;
        this.accountStateListener = accountStateListener;
        this.viewContract = viewContract;

        // Registers this presenter for the Facebook link and unlink callbacks implemented below.
        accountStateListener.addListener(this);

        // The selfie presenter drives the view's selfie widget and receives every SelfieLifecycle
        // call forwarded from this class.
        this.selfiePresenter = new SelfiePresenter(activity, profileEditView.getTakeSelfiePhotoView());
        view.setPresenter(this);
    }

    /**
     * Start username edit flows
     */
    public void startUsernameEdit() {
        // Gated on canChangePassword, so the tap does nothing when it is false. Request code 43198
        // is matched in handleActivityResult, where an OK result refreshes the email field.
        if (CurrentUser.get().canChangePassword()) {
            activity.startActivityForResult(new Intent(activity, ChangeUsernameActivity.class), 43198);
        }
    }

    /**
     * Starts Phone number edit flow
     */
    public void startPhoneNumberEdit() {
        Intent i = PhoneNumberActivity.createEditIntent(activity);
        // Request code 43199 is matched in handleActivityResult together with result code 152.
        activity.startActivityForResult(i, 43199);
    }

    /**
     * Starts 'change password' flow.
     */
    public void startPasswordChange() {
        activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
    }

    public void onDeleteAccountClicked() {
        view.showDeleteAccountConfirmation();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Selfie state is restored first so that showUser can tell whether a prepared photo should
        // keep its preview.
        selfiePresenter.restoreState(savedInstanceState);

        CurrentUser currentUser = CurrentUser.get();
        if (currentUser == null || !currentUser.isReady()) {
            throw new IllegalStateException("User can't be null or not ready, activity must check this before creating the profile presenter");
        }

        publicUserFetcher = PublicUserFetcher.create(activity, this);
        // A null bundle means a fresh start, so forceRefresh reloads names and likes. With a saved
        // bundle they are left untouched, which keeps in-progress edits.
        showUser(currentUser, savedInstanceState == null);

        // fetch public user
        publicUserFetcher.loadCurrentUser(savedInstanceState == null);
    }

    /**
     * Copies user data into the view. Names and likes are overwritten only when forceRefresh is
     * true. The selfie preview is replaced unless a photo is prepared and forceRefresh is false.
     * Email, Facebook buttons, phone number and stats are refreshed on every call.
     */
    private void showUser(CurrentUser currentUser, boolean forceRefresh) {
        if (forceRefresh || !selfiePresenter.hasPreparedPhoto()) {
            view.getTakeSelfiePhotoView().setSelfiePreview(currentUser.getSelfieFile());
        }

        if (forceRefresh) {
            view.setFirstName(currentUser.getFirstName());
            view.setLikes(currentUser.getLikes());
            view.setLastName(currentUser.getLastName());
        }

        view.setEmail(currentUser.getEmail());
        view.setEmailFromFacebook(currentUser.isEmailFromFacebook());
        view.setUserCanChangePassword(currentUser.canChangePassword());
        view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
        // Unlinking is offered only when Facebook is linked and the email did not come from
        // Facebook; for example, linked with a Facebook email leaves both link and unlink
        // disabled.
        view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());

        view.setPhoneNumber(currentUser.getPhoneNumber());

        showPublicUserStats(currentUser);
    }

    /**
     * Falls back to zero deliveries, rating and count when no public user is attached;
     * publicUserShown is left unchanged in that case.
     */
    private void showPublicUserStats(CurrentUser currentUser) {
        if (currentUser != null && currentUser.hasPublicUser()) {
            publicUserShown = true;
            PublicUser publicUser = currentUser.getPublicUser();
            view.setUserStats(publicUser.getDeliveryCount(), publicUser.getAverageRating(), publicUser.getRatingCount());
        } else {
            // use fallback values
            view.setUserStats(0, 0, 0);
        }
    }

    @Override
    public void onUserLoaded(PublicUser user, boolean networkError) {
        // The loaded user argument is not used; stats are read again from CurrentUser.
        showPublicUserStats(CurrentUser.get());
    }

    @Override
    public void onUserLoadFailed(String uid, ParseException e) {
        CurrentUser currentUser = CurrentUser.get();
        // The log tolerates a missing current user or public user by printing null for the missing
        // ids.
        Log.w("SAPPUser", String.format("Couldn't fetch public user %s for user %s: [%d] %s",
                currentUser != null && currentUser.getPublicUser() != null ? currentUser.getPublicUser().getObjectId() : null,
                currentUser != null ? currentUser.getId() : null,
                e.getCode(),
                e.getMessage()), e);

        // Toasts only if stats were never displayed by this presenter.
        if (!publicUserShown) {
            CustomToast.make(activity, activity.getString(R.string.toastErrorObtainPublicUserGeneric), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        selfiePresenter.saveState(outState);
    }

    @Override
    public void onResume() {
        selfiePresenter.onResume();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The selfie presenter sees every activity result first, whatever its request code.
        selfiePresenter.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 43198 && resultCode == Activity.RESULT_OK) {
            view.setEmail(CurrentUser.get().getEmail());
        } else if (requestCode == 43199 && resultCode == 152) {
            CurrentUser currentUser = CurrentUser.get();
            view.setPhoneNumber(currentUser.getPhoneNumber());

            // if the new phone number isn't verified, go back to dispatch
            if (!currentUser.isPhoneVerified()) {
                CustomToast.make(activity, R.string.toastErrorNeedToVerifyPhoneNumber, Toast.LENGTH_LONG).show();

                activity.startActivity(DispatchActivity.createIntent(activity));
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        selfiePresenter.onDestroy();
    }

    /**
     * Returns true if nothing changed and no name field is empty
     */
    public boolean hasNoUnsavedChanges() {
        // compute if the user has changed something
        String firstName = view.getFirstName();
        String lastName = view.getLastName();
        List<String> likes = view.getLikes();
        // A new selfie counts as a change; name or likes changes below set the flag too.
        boolean profileChanged = selfiePresenter.hasPreparedPhoto();

        // The likes comparison is order-sensitive: view likes [a, b] against stored [b, a] count
        // as a change, while equal sizes with equal elements do not.
        CurrentUser currentUser = CurrentUser.get();
        List<String> actualLikeValues = currentUser.getLikes();
        boolean emptyField = false;
        // An empty name is tracked apart from a change: clearing the first name sets emptyField
        // but not profileChanged.
        if (!TextUtils.isEmpty(firstName)) {
            if (!firstName.equals(currentUser.getFirstName())) {
                profileChanged = true;
            }
        } else {
            emptyField = true;
        }

        if (!TextUtils.isEmpty(lastName)) {
            if (!lastName.equals(currentUser.getLastName())) {
                profileChanged = true;
            }
        } else {
            emptyField = true;
        }
        if (likes.size() == actualLikeValues.size()) {
            for (int i=0; i< likes.size(); i++) {
                if (!likes.get(i).equals(actualLikeValues.get(i))) {
                    profileChanged = true;
                    break;
                }
            }
        } else {
            // user added/removed like(s)
            profileChanged = true;
        }

        // The dialog is shown as a side effect on every path that returns false.
        if (profileChanged || emptyField) {
            view.showUnsavedChangesDialog();
        }

        // Example: unchanged names and likes with no prepared selfie return true; an empty name
        // returns false even when nothing else changed.
        return !profileChanged && !emptyField;
    }

    public void revertChanges() {
        // forceRefresh true overwrites every edited field, including the selfie preview even when
        // a photo is prepared.
        showUser(CurrentUser.get(), true);

        viewContract.onProfileReverted();
    }

    /**
     * Writes each changed, non-empty name and the likes into CurrentUser, then saves if anything
     * changed. An empty field blocks only itself: an empty last name with a new first name still
     * sets and saves the first name and returns true.
     */
    public boolean saveChanges() {
        String firstName = view.getFirstName();
        String lastName = view.getLastName();
        List<String> likes = view.getLikes();

        boolean userChangedSelfie = selfiePresenter.hasPreparedPhoto();
        boolean profileChanged = userChangedSelfie;

        CurrentUser currentUser = CurrentUser.get();
        List<String> actualLikeValues = currentUser.getLikes();
        boolean emptyField = false;

        // Errors are shown for each empty name, so both fields can be flagged in one pass.
        if (!TextUtils.isEmpty(firstName) && !firstName.equals(currentUser.getFirstName())) {
            currentUser.setFirstName(firstName);
            profileChanged = true;
        } else if (TextUtils.isEmpty(firstName)) {
            view.showFirstNameError();
            emptyField = true;
        }

        if (!TextUtils.isEmpty(lastName) && !lastName.equals(currentUser.getLastName())) {
            currentUser.setLastName(lastName);
            profileChanged = true;
        } else if (TextUtils.isEmpty(lastName)) {
            view.showLastNameError();
            emptyField = true;
        }

        if (likes.size() == actualLikeValues.size()) {
            for (int i=0; i< likes.size(); i++) {
                if (!likes.get(i).equals(actualLikeValues.get(i))) {
                    // At the first differing element, the whole view list replaces the stored
                    // likes.
                    currentUser.setLikes(likes);
                    profileChanged = true;
                    break;
                }
            }
        } else {
            // user added/removed like(s)
            currentUser.setLikes(likes);
            profileChanged = true;
        }


        // With no change and an empty field, returns false before onProfileSaved. With no change
        // and no empty field, onProfileSaved still runs and false is returned.
        if (!profileChanged) {
            if (emptyField)  {
                return false;
            }
        } else {
            saveProfile(activity, currentUser, userChangedSelfie, selfiePresenter);
        }

        viewContract.onProfileSaved();

        return profileChanged;
    }

    /**
     * Passes on the application context, so the save callbacks and upload task hold no reference
     * to the activity.
     */
    private static void saveProfile(Context context, CurrentUser currentUser,
                          boolean userChangedSelfie, SelfieCapture selfiePresenter) {
        Context applicationContext = context.getApplicationContext();

        if (userChangedSelfie) {
            // isSelfieFileTemporary decides whether the upload task deletes the file after a
            // successful save.
            saveUserWithSelfie(currentUser, applicationContext, selfiePresenter.getPreparedPhoto(), selfiePresenter.isSelfieFileTemporary());
        } else {
            saveUser(applicationContext, currentUser);
        }
    }

    private static void saveUser(Context applicationContext, CurrentUser currentUser) {
        // A main-looper handler lets the continuation post UI work whatever thread the save
        // completes on.
        Handler uiHandler = new Handler(Looper.getMainLooper());

        ParseObject parseObject = currentUser.getParseUser();
        parseObject.saveInBackground().continueWith(new SaveProfileCallback(uiHandler, applicationContext, currentUser));
    }

    private static void saveUserWithSelfie(CurrentUser currentUser,
                          Context applicationContext, File selfie,
                          boolean targetIsCache) {
        Handler uiHandler = new Handler(Looper.getMainLooper());

        // The upload makes blocking Parse saves, so it runs on the background executor; its result
        // is never awaited here.
        Task.call(new SelfieUploadTask(currentUser, selfie, targetIsCache, uiHandler, applicationContext), Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Reads the Parse user before logOut so the delete still targets it. The screen then restarts
     * at dispatch without waiting, and AccountDeleteCallback handles the outcome later.
     */
    public void deleteAccount() {
        final Handler uiHandler = new Handler(Looper.getMainLooper());

        Session session = ParseFacebookUtils.getSession();
        // The Facebook token is cleared before deletion starts, so it stays cleared even if the
        // delete fails.
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        final ParseUser user = ParseUser.getCurrentUser();
        user.deleteInBackground().continueWith(new AccountDeleteCallback(this, uiHandler, user));

        CurrentUser.logOut(activity);

        activity.startActivity(DispatchActivity.createIntent(activity));
        activity.finish();
    }

    public void onLinkFacebookClicked() {
        CurrentUser currentUser = CurrentUser.get();
        // When Facebook is already linked, this only corrects the button states instead of linking
        // again.
        if (currentUser.isFacebookLinked()) {
            view.setLinkFacebookEnabled(false);
            view.setUnlinkFacebookEnabled(!currentUser.isEmailFromFacebook());
        } else {
            accountStateListener.linkFacebook();
        }
    }

    public void onUnlinkFacebookClicked() {
        CurrentUser currentUser = CurrentUser.get();

        // A Facebook-provided email keeps unlink disabled whatever the link state is.
        if (currentUser.isEmailFromFacebook()) {
                view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
                view.setUnlinkFacebookEnabled(false);
        } else if (!currentUser.isFacebookLinked()) {
            view.setLinkFacebookEnabled(true);
            view.setUnlinkFacebookEnabled(false);
        } else {
            // Disabled before the request, so it stays off until an unlink result callback
            // re-evaluates it.
            view.setUnlinkFacebookEnabled(false);

            accountStateListener.unlinkFacebook();
        }
    }

    @Override
    public void onFacebookLoginStarted(boolean silently) {
        // The link button stays off until a result callback re-evaluates it.
        view.setLinkFacebookEnabled(false);
    }

    @Override
    public void notifyAccountLoaded(CurrentUser currentUser, boolean silently, boolean refreshing) {
        // Only silent loads update the buttons and end the Facebook action; other loads are
        // ignored here.
        if (silently) {
            view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
            view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());
            accountStateListener.onFacebookActionFinished();
        }
    }

    @Override
    public void notifyError(Exception e, boolean silently) {
        // Session errors take precedence and skip onFacebookActionFinished; other errors are
        // handled only when silent.
        if (SessionHelper.isSessionError(e)) {
            // session error
            SessionHelper.handleSessionError(activity);
        } else if (silently) {
            CurrentUser currentUser = CurrentUser.get();
            view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
            view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());

            // ACCOUNT_ALREADY_LINKED gets its own toast; any other Parse code, or a non-Parse
            // error, gets the generic linking toast.
            ParseException pe = (e instanceof ParseException) ? (ParseException) e : null;
            if (pe != null) {
                switch (pe.getCode()) {
                    case ParseException.ACCOUNT_ALREADY_LINKED:
                        Log.i("SAPPUser", String.format("Couldn't link Facebook to current user: %s -> another user is already linked to this facebook account", currentUser.getId()));
                        CustomToast.make(activity, R.string.toastErrorFacebookAlreadyLinkedToAnotherAccount, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Log.e("SAPPUser", String.format("Couldn't link Facebook to current user: %s - (%d) %s", currentUser.getId(), pe.getCode(), pe.getMessage()), e);
                        CustomToast.make(activity, R.string.toastErrorLinkingFacebookGeneric, Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                Log.e("SAPPUser", String.format("Couldn't link Facebook to current user: %s", currentUser.getId()), e);
                CustomToast.make(activity, R.string.toastErrorLinkingFacebookGeneric, Toast.LENGTH_LONG).show();
            }

            accountStateListener.onFacebookActionFinished();
        }
    }

    @Override
    public void onFacebookLinkCancelled(boolean silently) {
        if (silently) {
            CurrentUser currentUser = CurrentUser.get();
            view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
            view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());
            accountStateListener.onFacebookActionFinished();
        }
    }

    @Override
    public void onFacebookUnlinked(CurrentUser currentUser, boolean silently) {

        // Unlike the link callbacks, the unlink callbacks update buttons and end the action
        // without checking a silently flag.
        view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
        view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());
        accountStateListener.onFacebookActionFinished();
    }

    @Override
    public void onFacebookUnlinkFailed(Exception e) {
        if (SessionHelper.isSessionError(e)) {
            // session error
            SessionHelper.handleSessionError(activity);
        } else {
            CurrentUser currentUser = CurrentUser.get();
            view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
            view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());

            ParseException pe = (e instanceof ParseException) ? (ParseException) e : null;

            // Logs "?" as the code when the exception is not a ParseException.
            Log.e("SAPPUser", String.format("Couldn't unLink Facebook to current user: %s - (%s) %s", currentUser.getId(), pe != null ? pe.getCode() : "?", e.getMessage()), e);
            CustomToast.make(activity, R.string.toastErrorUnLinkingFacebookGeneric, Toast.LENGTH_LONG).show();
            accountStateListener.onFacebookActionFinished();
        }
    }

    @Override
    public void onFacebookUnlinkCancelled() {
        CurrentUser currentUser = CurrentUser.get();
        view.setLinkFacebookEnabled(!currentUser.isFacebookLinked());
        view.setUnlinkFacebookEnabled(currentUser.isFacebookLinked() && !currentUser.isEmailFromFacebook());
        accountStateListener.onFacebookActionFinished();
    }

    /**
     * Logs the current user out and goes back to the dispatch screen.
     */
    public void logOut() {
        CurrentUser.logOut(activity.getApplicationContext());
        activity.startActivity(DispatchActivity.createIntent(activity));
        activity.finish();
    }

    public void startEditing() {
        view.setUIEditMode(true);
    }

    public void stopEditing() {
        view.setUIEditMode(false);
    }
}
