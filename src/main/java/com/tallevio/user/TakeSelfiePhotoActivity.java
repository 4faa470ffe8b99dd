/*
 * Lets the user prepare a selfie through SelfiePresenter, which is built around SelfieView with
 * this activity as its SelfieListener, and uploads the prepared photo with loader 93. The done
 * menu item is enabled only while a prepared photo exists and no upload loader is present.
 * updateUi recomputes that, along with the overlay, after each presenter event, submit and resume.
 * The presenter's state is saved into a nested bundle and restored in onCreate, activity results
 * are passed to it, and its onResume and onDestroy follow the activity's own. The dismiss icon's
 * abort dialog keeps its showing state across recreation.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.tallevio.BaseActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.user.signup.SelfiePresenter;
import com.tallevio.user.view.SelfieCapture;
import com.tallevio.user.view.SelfieListener;
import com.tallevio.user.view.SelfieView;
import com.tallevio.widget.ColorSpan;
import com.tallevio.widget.GestureListener;

public class TakeSelfiePhotoActivity
        extends BaseActivity
        implements SelfieListener
{
    // ===================================== Statics =========================================== //

    public static Intent createIntent(Context context)
    {
        return new Intent(context, TakeSelfiePhotoActivity.class);
    }

    // ================================== UI Properties ======================================== //

    private SelfieView selfieView;
    private View overlay;
    private View progressView;

    /**
     * Null until onCreateOptionsMenu runs, so updateDoneMenuItem skips its work before the menu
     * exists.
     */
    private MenuItem doneMenuItem;

    private AlertDialogPro abortDialog;

    // =================================== State Properties ==================================== //

    private SelfieCapture selfiePresenter;

    /**
     * Created once per activity instance and used both for reattaching to loader 93 and for
     * restarting it.
     */
    private final LoaderManager.LoaderCallbacks<SelfieResult> loaderCallbacks =
            new SelfieUploadLoaderCallbacks(this);

    // ===================================================================================== //
    // ===================================== Life Cycle ======================================== //
    // ===================================================================================== //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_selfie_photo);

        bindViews();
        setNavigationIconRes(R.drawable.ic_menu_dismiss);

        // Presenter
        selfiePresenter = new SelfiePresenter(this, selfieView);
        selfiePresenter.setListener(this);
        // Receives the nested "takeSelfie" bundle written by onSaveInstanceState, or null on first
        // creation.
        selfiePresenter.restoreState(savedInstanceState != null ?
                savedInstanceState.getBundle("takeSelfie") : null);

        // See if there is an ongoing upload loader
        final Loader<?> loader = getLoaderManager().getLoader(93);
        final boolean hasLoader = loader != null;
        // initLoader reconnects this instance's callbacks to an upload that was running before
        // recreation, without starting a new one. The overlay is not updated here but later, in
        // onResume through updateUi.
        if (hasLoader) {
            getLoaderManager().initLoader(93, null, loaderCallbacks);
        }

        if (savedInstanceState != null && savedInstanceState.getBoolean("showingAbortDialog")) {
            showAbortDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The done item comes from the menu_phone_number resource and is looked up by its
        // action_done id.
        getMenuInflater().inflate(R.menu.menu_phone_number, menu);

        showWideDividers();

        // The later updateDoneMenuItem(true) call forces colorizing even when the enabled state
        // has not changed, so the item gets its colour as soon as the menu is created.
        doneMenuItem = menu.findItem(R.id.action_done);

        // Update the Menu Item
        updateDoneMenuItem(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Home shows the abort dialog rather than leaving directly.
            showAbortDialog();
            result = true;
        } else if (item.getItemId() == R.id.action_done) {
            submitSelfie();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void updateDoneMenuItem(boolean forceColorize)
    {
        if (doneMenuItem != null) {
            // Without force, setEnabled and colorizeMenuItem run only when canSubmit differs from
            // the current state. Going from disabled to enabled after a photo is prepared
            // recolours the item, while enabled to enabled does nothing.
            boolean oldEnabled = doneMenuItem.isEnabled();
            boolean newEnabled = canSubmit();
            if (forceColorize || oldEnabled != newEnabled) {
                doneMenuItem.setEnabled(newEnabled);
                colorizeMenuItem(doneMenuItem);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Bundle takeSelfie = new Bundle();
        // The presenter writes into its own bundle, kept under "takeSelfie" so its keys stay apart
        // from the activity's own keys.
        selfiePresenter.saveState(takeSelfie);
        outState.putBundle("takeSelfie", takeSelfie);

        // False when no dialog exists or it has been dismissed.
        outState.putBoolean("showingAbortDialog", abortDialog != null && abortDialog.isShowing());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The presenter resumes first, so updateUi reads its current photo state.
        selfiePresenter.onResume();

        updateUi();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        selfiePresenter.onDestroy();

        // Dismiss the dialog that can possibly be leaked
        dismissAbortDialog();
    }

    // ===================================================================================== //
    // ===================================== Binding =========================================== //
    // ===================================================================================== //

    private void bindViews()
    {
        selfieView = (SelfieView) findViewById(R.id.viewTakeSelfie);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);

        GestureListener animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        TextView reasonText = (TextView) findViewById(R.id.txtSelfieReasonLabel);
        TextView titleText = (TextView) findViewById(R.id.txtProfileTitle);

        // Custom Fonts
        FontLoader.applyFont(reasonText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(titleText, FontFace.BUBBLE, Typeface.NORMAL);

        // Set Span
        SpanUtils.setSpannedText(titleText, getText(R.string.profilePicture),
                new ColorSpan(Color.WHITE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Start animation
        animatedWidget.onGestureEnd();
    }

    private void submitSelfie()
    {
        boolean hasPreparedPhoto = selfiePresenter.hasPreparedPhoto();
        // Nothing happens when no photo is prepared.
        if (hasPreparedPhoto) {
            Bundle args = new Bundle();
            // The loader gets the prepared file's absolute path plus the presenter's flags for
            // direct capture and for whether the original may be removed when done.
            args.putString("original_photo_file",
                    selfiePresenter.getPreparedPhoto().getAbsolutePath());
            args.putBoolean("original_photo_taken_direclty",
                    selfiePresenter.isOriginalDirectCapture());
            args.putBoolean("original_remove_when_done",
                    selfiePresenter.isOriginalRemovable());
            // restartLoader replaces any earlier upload. updateUi right after it finds loader 93
            // present, so it shows the overlay and disables the done item.
            getLoaderManager().restartLoader(93, args, loaderCallbacks);
            updateUi();
        }
    }

    // ===================================================================================== //
    // ===================================== Presenter ========================================= //
    // ===================================================================================== //

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result, whatever its request code, is passed unchanged to the presenter.
        selfiePresenter.handleActivityResult(requestCode, resultCode, data);
    }

    final void updateUi()
    {
        // Loading means loader 93 exists in the LoaderManager. The overlay and spinner follow
        // that, and the done item is refreshed without forcing its colour.
        boolean isLoading = getLoaderManager().getLoader(93) != null;
        overlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        updateDoneMenuItem(false);
    }

    private boolean canSubmit()
    {
        // For example, a prepared photo with no upload running gives true, while the same photo
        // gives false as long as loader 93 exists.
        return selfiePresenter.hasPreparedPhoto() &&
                getLoaderManager().getLoader(93) == null;
    }

    @Override
    public void onSelfieReady()
    {
        // Presenter events only refresh the UI; an upload starts only from the done item.
        updateUi();
    }

    @Override
    public void onSelfieDiscarded()
    {
        updateUi();
    }

    // ===================================================================================== //
    // ===================================== Abort Dialog ====================================== //
    // ===================================================================================== //

    private void showAbortDialog()
    {
        // Builds a new dialog on each call with the sign-up abort texts; Resume and Logout go to
        // listener objects that are given this activity.
        abortDialog = new AlertDialogPro.Builder(this)
                .setTitle(getString(R.string.dialogAbortSignUpTitle))
                .setMessage(getString(R.string.dialogAbortSignUpMessage))
                .setPositiveButton(R.string.resume, new AbortSelfieResumeListener(this))
                .setNegativeButton(R.string.logout, new AbortSelfieLogoutListener(this))
                .create();
        abortDialog.show();
    }

    final void dismissAbortDialog()
    {
        // Null-safe and clears the field, so onDestroy can call it whether or not the dialog was
        // ever shown.
        if (abortDialog != null) {
            abortDialog.dismiss();
            abortDialog = null;
        }
    }
}
