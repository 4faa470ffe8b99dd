package com.tallevio;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.squareup.picasso.Target;
import com.tallevio.android.R;
import com.tallevio.tracking.BaseTrackingActivity;
import com.tallevio.user.AccountChangeReceiver;
import com.tallevio.user.AccountListener;
import com.tallevio.user.AccountStateListener;
import com.tallevio.user.AccountSyncManager;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;
import com.tallevio.widget.ImageRequestBuilder;
import com.tallevio.widget.SomebodyToolbar;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for the app's activities. It runs the account sync manager over the activity lifecycle,
 * checks the session, offers toolbar and menu tinting helpers, and forwards account callbacks to
 * the registered listeners.
 */
public class BaseActivity extends BaseTrackingActivity implements
        AccountListener, AccountStateListener {
    private Toolbar toolbar;
    private AccountSyncManager accountManager;
    private Target selfieTarget;
    private Set<AccountListener> listeners = new HashSet<AccountListener>();
    private final BroadcastReceiver accountReceiver = new AccountChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setNavigationBarColor exists only from API 21, so this call must stay behind the version
        // check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            matchNavigationBarColor();
        }

        // FLAG_TRANSLUCENT_STATUS needs API 19. Subclasses opt in by returning true from
        // useTranslucentStatusBar.
        if (useTranslucentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setTranslucentStatusBar(true);

        // Created on every create, because onActivityResult and onDestroy use it without a null
        // check.
        accountManager = AccountSyncManager.create(this, this);
        accountManager.start();

        // make sure session is started
        if (savedInstanceState == null
                && ensureValidSession()) {
            // this user is able to log into this device
            onSessionReady();
        }
    }

    /**
     * Override to return true for a translucent status bar.
     */
    protected boolean useTranslucentStatusBar() {
        return false;
    }

    /**
     * Private, so a subclass cannot replace it. onCreate always calls
     * this one.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void matchNavigationBarColor() {
        Window window = getWindow();
        // match the navigation bar to the status bar
        window.setNavigationBarColor(window.getStatusBarColor());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatusBar(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and keeps the other window flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        accountManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SessionHelper.checkSession(this);

        SessionHelper.registerReceiver(this,
                accountReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionHelper.unregisterReceiver(this,
                accountReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches start() in onCreate.
        accountManager.stop();
    }

    // ////////////////////////////////////
    // ACTION BAR

    protected void setupBackNavigation() {
        setNavigationIconRes(R.drawable.ic_menu_back);
    }

    /**
     * Needs a layout containing R.id.toolbar. Until one is found, getToolbar() returns null.
     */
    protected void setNavigationIconRes(final int iconRes) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable icon = getResources().getDrawable(
                iconRes);
        DrawableTinter.tint(icon, getToolbar()
                .getTitleColor());
        getToolbar().setNavigationIcon(icon);
    }

    protected void inflateMenu(int menuRes, Menu menu) {
        getMenuInflater().inflate(menuRes, menu);
        colorizeMenu(menu, -1, -1);
    }

    /**
     * Same as colorizeMenuItem but for an entire menu (tries to reset each
     * item).
     */
    public void colorizeMenu(Menu menu) {
        colorizeMenu(menu, -1, -1);
    }

    /**
     * Same as colorizeMenuItem but for an entire menu (tries to reset each
     * item).
     *
     * @param menu
     * @param titleColor - color to apply to enabled items
     * @param disabledColor - color to use for disabled items
     */
    public void colorizeMenu(Menu menu, int titleColor, int disabledColor) {
        // -1 means "use the toolbar's color", so opaque white (0xFFFFFFFF, which equals -1) cannot
        // be passed explicitly.
        if (titleColor == -1)
            titleColor = getToolbar().getTitleColor();
        if (disabledColor == -1)
            disabledColor = getToolbar().getColorDisabled();
        for (int i = 0; i < menu.size(); i++) {
            colorizeMenuItem(menu.getItem(i), titleColor, disabledColor);
        }
    }

    /**
     * Applies our desired color scheme to the icon for this item (if any) and
     * to the items of its sub menu.
     */
    public void colorizeMenuItem(MenuItem menuItem) {
        colorizeMenuItem(menuItem, -1, -1);
    }

    /**
     * Applies our desired color scheme to the icon for this item (if any) and
     * to the items of its sub menu.
     * <p/>
     * A color of -1 stands for the toolbar's own color.
     *
     * @param menuItem
     * @param titleColor
     * @param disabledColor
     */
    public void colorizeMenuItem(MenuItem menuItem, int titleColor,
                                 int disabledColor) {
        if (titleColor == -1)
            titleColor = getToolbar().getTitleColor();
        if (disabledColor == -1)
            disabledColor = getToolbar().getColorDisabled();
        // colorize icon if it exists
        Drawable defaultDrawable = menuItem.getIcon();
        if (defaultDrawable != null) {
            // mutate keeps the tint from changing other places that share the same drawable state.
            Drawable icon = defaultDrawable.mutate();
            menuItem.setIcon(icon);
            int color = menuItem.isEnabled() ? titleColor
                    : disabledColor;
            DrawableTinter.tint(icon, color);
        }
        // if sub menu, colorize all items of this sub menu
        if (menuItem.hasSubMenu()) {
            // Sub menu items get the same colors, recursively.
            colorizeMenu(menuItem.getSubMenu(), titleColor, disabledColor);
        }
    }

    /**
     * Finishes the activity when the current user has no valid session.
     *
     * @return true if there is a user with a valid session
     */
    protected boolean ensureValidSession() {
        // With no user, this returns false without finishing. With a user but no valid session,
        // the session is resolved and the activity finishes.
        CurrentUser user = CurrentUser.get();
        if (user == null)
            return false;
        if (!SessionHelper.hasValidSession()) {
            SessionHelper.resolveSession(this);
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Stays null when the layout has no toolbar. The toolbar helpers below depend on it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public SomebodyToolbar getToolbar() {
        // A toolbar used with this activity must be a SomebodyToolbar, or this cast throws
        // ClassCastException.
        return (SomebodyToolbar) toolbar;
    }

    /**
     * Makes dividers for action bar visible.
     */
    protected void showWideDividers() {
        // Shows a wide divider only before the first menu item. showNarrowDividers shows narrow
        // ones between items instead.
        ActionMenuView menuView = getMenuView();
        if (menuView != null) {
            menuView.setDividerDrawable(getResources().getDrawable(
                    R.drawable.ic_menu_divider_wide));
            menuView.setShowDividers(ActionMenuView.SHOW_DIVIDER_BEGINNING);
        }
    }

    protected void showNarrowDividers() {
        ActionMenuView menuView = getMenuView();
        if (menuView != null) {
            menuView.setDividerDrawable(getResources().getDrawable(
                    R.drawable.ic_menu_divider));
            menuView.setShowDividers(ActionMenuView.SHOW_DIVIDER_MIDDLE);
        }
    }

    /**
     * @return the toolbar's menu view, or null if it has none
     */
    private ActionMenuView getMenuView() {
        // Returns the first ActionMenuView child of the toolbar. It requires the toolbar to be
        // set.
        Toolbar toolbar = getToolbar();
        ActionMenuView menuView;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                menuView = (ActionMenuView) child;
                return menuView;
            }
        }
        return null;
    }

    /**
     * override in subclass (the session will have been resolved by the time
     * this method is called)
     * <p/>
     * warning: will only be called if savedInstanceState is null
     */
    protected void onSessionReady() {
    }

    // //////////////////////////////////
    // ACCOUNT MANAGEMENT
    // //////////////////////////////////

    @Override
    public void addListener(AccountListener listener) {
        // Listeners are kept in a HashSet, so adding one twice notifies it once, and the
        // notification order is unspecified.
        listeners.add(listener);
    }

    public boolean isSessionValid() {
        return accountManager.isSessionValid();
    }

    public void ensureAccount() {
        // Creates an account only when there is no user and no sync is running, so repeated calls
        // do not start parallel creations.
        if (CurrentUser.get() == null
                && !accountManager.isRunning())
            accountManager.logInWithFacebook();
    }

    @Override
    public void linkFacebook() {
        CurrentUser user = CurrentUser.get();
        if (user != null
                && !accountManager.isRunning())
            accountManager.linkFacebook(user);
    }

    @Override
    public void unlinkFacebook() {
        CurrentUser user = CurrentUser.get();
        // Only Facebook users are unlinked here.
        if (user != null
                && user.isFacebookLinked()
                && !accountManager.isRunning())
            accountManager.unlinkFacebook(user);
    }

    @Override
    public void onFacebookActionFinished() {
        accountManager.refresh();
    }

    @Override
    public void onFacebookLoginStarted(boolean silently) {
    }

    @Override
    public void notifyAccountLoaded(final CurrentUser user, boolean silently,
                                    boolean refreshing) {
        for (AccountListener listener : listeners) {
            listener.notifyAccountLoaded(user, silently, refreshing);
        }
    }

    @Override
    public void notifyError(Exception error, boolean silently) {
        for (AccountListener listener : listeners) {
            listener.notifyError(error, silently);
        }
    }

    @Override
    public void onFacebookLinkCancelled(boolean silently) {
        for (AccountListener listener : listeners) {
            listener.onFacebookLinkCancelled(silently);
        }
    }

    @Override
    public void onFacebookUnlinked(CurrentUser user,
                                     boolean silently) {
        for (AccountListener listener : listeners) {
            listener.onFacebookUnlinked(user, silently);
        }
    }

    @Override
    public void onFacebookUnlinkFailed(Exception e) {
        for (AccountListener listener : listeners) {
            listener.onFacebookUnlinkFailed(e);
        }
    }

    /**
     * Forwards to the registered listeners.
     */
    @Override
    public void onFacebookUnlinkCancelled() {
        for (AccountListener listener : listeners) {
            listener.onFacebookUnlinkCancelled();
        }
    }

    /**
     * The placeholder is shown first, so an earlier selfie never stays visible. Without a user or
     * a selfie file, the placeholder stays.
     */
    public void loadSelfieIcon() {
        // use the placeholder while loading
        Drawable icon = getResources().getDrawable(
                R.drawable.profilepicture_placeholder_actionbar);
        getToolbar().setNavigationIcon(icon);

        CurrentUser user = CurrentUser.get();
        String url = user != null
                && user.getSelfieFile() != null ? user.getSelfieFile().getUrl()
                : null;
        if (url != null) {
            // Kept in a field so the target stays referenced while the image loads.
            selfieTarget = new SelfieTarget(this, user, url);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.sizeSelfieNavigationIcon);
            ImageRequestBuilder.createRequest(this, url, iconSize, 0).placeholder(icon)
                    .into(selfieTarget);
        }
    }
}
