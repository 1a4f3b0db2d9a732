/*
 * Static helpers that leave the theme choice to the activity and finish detail screens on the Up
 * item, reporting the item as handled.
 */
package com.mivorio.dev468896.app499952;

import android.view.MenuItem;

/**
 * Resolves a screen's theme and handles the menu items that every screen shares.
 */
public final class ThemeResolver
{
    private ThemeResolver()
    {
    }

    public static int resolveTheme(MivorioActivity activity)
    {
        return activity.getThemeStyle();
    }

    /**
     * Up leaves a detail screen for the one below it; returns whether the item was handled.
     */
    public static boolean handleMenuItem(MivorioActivity activity, MenuItem item)
    {
        // On a screen that is not a detail screen the home item is not consumed and goes on to the
        // default handling.
        if (item.getItemId() == android.R.id.home && activity.isDetailActivity())
        {
            activity.finish();
            return true;
        }
        return false;
    }
}
