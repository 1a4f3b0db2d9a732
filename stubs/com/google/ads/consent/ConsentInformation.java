package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK, which is not served: keeps the user's consent choice in the app's
 * preferences.
 */
public class ConsentInformation
{
    private static final String PREFS = "consent";
    private static final String KEY_STATUS = "status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context)
    {
        // Builds a new object on each call, where the SDK returns one shared instance.
        return new ConsentInformation(context);
    }

    /** Whether a choice is already recorded, so the form need not ask again. */
    public boolean hasConsentStatus()
    {
        return getConsentStatus() != ConsentStatus.UNKNOWN;
    }

    public ConsentStatus getConsentStatus()
    {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status)
    {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
