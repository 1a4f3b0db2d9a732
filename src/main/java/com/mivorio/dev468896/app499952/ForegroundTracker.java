/*
 * Keeps a static foreground flag and, on every move to the background, saves the current time in
 * private shared preferences.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records whether the app is in the foreground, and when it last went to the background.
 */
public final class ForegroundTracker
{
    static final String PREFS = "foreground";
    static final String KEY_LAST_BACKGROUND = "last_background";

    static boolean inForeground;

    private ForegroundTracker()
    {
    }

    public static void onEnterForeground()
    {
        inForeground = true;
    }

    public static void onEnterBackground(Context context)
    {
        inForeground = false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply writes asynchronously, so the call returns without waiting for the disk; reads
        // through the same preferences see the new value at once.
        prefs.edit().putLong(KEY_LAST_BACKGROUND, System.currentTimeMillis()).apply();
    }
}
