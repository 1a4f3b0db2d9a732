/*
 * onCreate queries the abstract methods in a fixed order: theme, then an optional postponed enter
 * transition, then content, title and Up arrow. A screen with transitionsEnabled starts with
 * setupPending set and must call completeSetup to clear it and resume the transition. Menu items
 * go to ThemeResolver first.
 */
package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the screen's theme, sets its content view and action-bar title,
 * offers Up on detail screens and reloads the screen's ads when it comes back into view.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /**
     * Screens that take part in shared-element transitions set this; their setup then waits for
     * the enter transition.
     */
    protected boolean transitionsEnabled = false;
    /**
     * In this class it is set only in onCreate when transitions are enabled, and cleared by
     * completeSetup.
     */
    protected boolean setupPending = false;

    /** Class names of every screen, relative to the package, in dashboard order. */
    public abstract String[] getActivityClasses();

    /** The kind of screen, such as "Photo" or "HTML Archive". */
    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    /** Detail screens get Up navigation and a detail theme. */
    protected abstract boolean isDetailActivity();

    /**
     * Chooses between the pinned and unpinned detail themes; non-detail screens ignore it.
     */
    protected abstract boolean isActivityPinned();

    protected abstract void setContentLayout();

    /**
     * Detail screens take the pinned or unpinned detail overrides; other screens the app theme.
     */
    protected int getThemeStyle()
    {
        if (!isDetailActivity())
            return R.style.AppTheme;
        return isActivityPinned() ? R.style.DetailOverrides_PinnedNoImage : R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Screens load their content ad slot through AdLoader here. */
    public void reloadAds()
    {
    }

    /**
     * The activity argument is not consulted; the answer is transitionsEnabled alone.
     */
    protected boolean shouldDeferSetup(Activity activity)
    {
        return transitionsEnabled;
    }

    protected void completeSetup()
    {
        setupPending = false;
        // Resumes the transition only when transitionsEnabled is set, the same condition under
        // which onCreate postponed it, so the two calls stay paired.
        if (transitionsEnabled)
            supportStartPostponedEnterTransition();
    }

    protected void setActivityTitle(int titleId)
    {
        setTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be in place before the window and its content view are created.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        // transitionsEnabled is read here, so a subclass must set it before this onCreate runs,
        // for example in a field initializer.
        if (transitionsEnabled)
        {
            setupPending = true;
            supportPostponeEnterTransition();
        }
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar in the theme this is null, and the Up arrow is skipped.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(isDetailActivity());
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // onRestart follows only onStop, so ads reload when the screen comes back into view, not
        // when it is first created.
        reloadAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return ThemeResolver.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen is pinned for the given pin mode; "none" pins nothing.
     */
    public static class ActivityPinHelper
    {
        public boolean isPinned(Activity activity, String pinMode)
        {
            // The activity argument is unused; a null mode pins nothing, and any string other than
            // "none" pins.
            return pinMode != null && !"none".equals(pinMode);
        }
    }
}
