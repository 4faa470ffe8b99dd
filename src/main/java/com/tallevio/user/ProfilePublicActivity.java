/*
 * Displays a public user profile, or hands off to ProfileEditActivity when, on first creation, the
 * requested id matches the signed-in user's public user. onCreate shows only the progress view and
 * starts a fetch through PublicUserFetcher, with this activity as the listener. onUserLoaded and
 * onUserLoadFailed switch to the content or error view and fill it. The swipe gesture and the
 * error view's retry button both go through onRefresh, which shows progress again and asks the
 * fetcher to load the same id. The id read from the intent in onCreate is kept in a field and
 * reused by every reload.
 */
package com.tallevio.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.user.view.LikesView;
import com.tallevio.user.view.SelfieView;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.SomebodyEditText;

/**
 * Shows another user's public profile. It loads the profile through its fetcher and has three
 * exclusive states: progress, content (swipeRefresh) or error. Opening your own profile sends you
 * to the editor instead.
 */
public class ProfilePublicActivity
        extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PublicUserListener
{
    // ===================================== Statics ============================================ //

    public static final Intent createIntent(Context context, String publicUserId) {
        // The id goes both into the intent data, as a deep-link URI, and into the "publicUserId"
        // extra; onCreate reads the id from the extra only.
        Intent intent = new Intent(context, ProfilePublicActivity.class);
        intent.setData(DeepLinks.userUri(publicUserId));
        intent.putExtra("publicUserId", publicUserId);
        return intent;
    }

    // ================================== UI Properties ======================================== //

    private SwipeRefreshLayout swipeRefresh;
    /**
     * onCreate, onUserLoaded and onUserLoadFailed each set the visibility of swipeRefresh,
     * errorView and progressView together, leaving one of the three shown.
     */
    private ErrorMessageView errorView;
    private View progressView;

    private SelfieView selfieView;
    private SomebodyEditText nameText;

    private RatingBar ratingBar;
    private TextView ratedCountText;

    private LikesView likesView;

    // ================================== State Properties ===================================== //

    private String publicUserId;
    /**
     * Created in onCreate only on the non-redirect path, with this activity as both context and
     * listener; it stays null when the screen redirects to the editor.
     */
    private PublicUserFetcher publicUserFetcher;

    /**
     * The last profile received by onUserLoaded, replaced on every successful load.
     */
    private PublicUser publicProfile;

    // ===================================================================================== //
    // ===================================== Life Cycle ======================================== //
    // ===================================================================================== //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This extra is required. The own-profile check below calls equals on it whenever the
        // signed-in user has a public user.
        publicUserId = getIntent().getStringExtra("publicUserId");
        CurrentUser user = CurrentUser.get();

        // The redirect is considered only on first creation, when there is no saved state; a
        // recreated activity skips the check and loads the profile. All four conditions must hold,
        // so a signed-out user, or one without a public user, always gets the public view.
        if (savedInstanceState == null &&
                user != null &&
                user.getPublicUser() != null &&
                publicUserId.equals(user.getPublicUser().getObjectId())) {
            // Viewing my own profile: open the editor instead
            startActivity(new Intent(this, ProfileEditActivity.class));
            // Finishing here means Back from the editor does not return to this screen.
            finish();
        } else {
            setContentView(R.layout.activity_public_profile);

            // The listener, fetcher and visibility calls below use the fields bindViews fills, so
            // binding must come first.
            bindViews();
            setupBackNavigation();

            // Listeners
            swipeRefresh.setOnRefreshListener(this);
            errorView.setOnButtonClickListener(this);

            // onUserLoaded and onUserLoadFailed write to the views, so the fetcher is created only
            // after the views are bound.
            publicUserFetcher = PublicUserFetcher.create(this, this);

            // In the start state only the progress view shows, until the fetcher reports success
            // or failure.
            swipeRefresh.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            // The first request uses fetch, while reloads from onRefresh use load with a true
            // flag.
            publicUserFetcher.fetch(publicUserId);
        }
    }

    // ===================================================================================== //
    // ===================================== Binding =========================================== //
    // ===================================================================================== //

    private void bindViews()
    {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        errorView = (ErrorMessageView) findViewById(R.id.errorView);

        progressView = findViewById(R.id.progress);

        selfieView = (SelfieView) findViewById(R.id.viewTakeSelfie);
        nameText = (SomebodyEditText) findViewById(R.id.txtFirstName);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratedCountText = (TextView) findViewById(R.id.txtRatedCount);

        likesView = (LikesView) findViewById(R.id.viewLikes);

        // Custom Fonts
        FontLoader.applyFont(ratedCountText, FontFace.POPPED, Typeface.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button only finishes, returning to whatever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // ===================================================================================== //
    // ===================================== Presenters ======================================== //
    // ===================================================================================== //

    @Override
    public void onUserLoaded(PublicUser profile, boolean isRefresh)
    {
        this.publicProfile = profile;

        // Success switches to the content view whether this was the first load or a refresh.
        swipeRefresh.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        selfieView.setSelfiePreview(profile.getProfileImage());
        // getQuantityString uses the delivery count both to pick the plural form and as the format
        // argument, so a count of 1 and a count of 3 can get different wording.
        selfieView.setSelfieBaloonText(getResources().getQuantityString(
                R.plurals.formatIveDeliveredXMessages, profile.getDeliveryCount(),
                profile.getDeliveryCount()));

        nameText.setText(profile.getFirstName());

        // The average rating is multiplied by 5 before it reaches the bar, so an average of 0.8
        // shows as 4.0 and 0.5 shows as 2.5.
        ratingBar.setRating(profile.getAverageRating() * 5);
        ratedCountText.setText(getResources().getQuantityString(R.plurals.formatRatingCount,
                profile.getRatingCount(), profile.getRatingCount()));

        likesView.setLikes(profile.getLoves());
    }

    @Override
    public void onUserLoadFailed(String userId, ParseException error)
    {
        // Any failure replaces whatever was on screen with the error view. Its message and button
        // text are set between the view's onGestureStart and onGestureEnd calls.
        swipeRefresh.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        errorView.onGestureStart();
        errorView.setErrorMessage(getText(R.string.errorCantGetPublicUser));
        errorView.setButtonText(getText(R.string.retry));
        errorView.onGestureEnd();
    }

    @Override
    public void onRefresh()
    {
        // The swipe spinner is stopped at once because the separate progress view shows the reload
        // instead; swipeRefresh itself stays visible here.
        swipeRefresh.setRefreshing(false);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Reuses the id captured in onCreate; the result arrives through onUserLoaded or
        // onUserLoadFailed.
        publicUserFetcher.load(publicUserId, true);
    }

    @Override
    public void onClick(View v)
    {
        // Only the error view's button triggers a reload; any other click routed here is ignored.
        if (errorView.isButton(v)) {
            // Refresh
            onRefresh();
        }
    }
}
