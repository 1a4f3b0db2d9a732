/*
 * Asks the package manager whether any activity answers the Set As and set-wallpaper intents, and
 * starts the wallpaper intent inside a titled chooser.
 */
package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Which ways of setting a wallpaper the device offers: the Set As chooser (ACTION_ATTACH_DATA),
 * and as a fallback the system's wallpaper picker.
 */
public final class WallpaperSupport
{
    private WallpaperSupport()
    {
    }

    public static boolean isSetAsAvailable()
    {
        // ATTACH_DATA is matched on its type, so only apps that accept images count.
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    public static boolean hasFallback()
    {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void handleFallback(Activity activity)
    {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean resolves(Intent intent)
    {
        Context context = MivorioApplication.getAppContext();
        // A non-empty match list means startActivity would find a target for the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
