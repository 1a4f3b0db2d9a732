package com.google.ads.consent;

/**
 * Stand-in for the consent SDK, which is not served: what a consent form reports.
 */
public abstract class ConsentFormListener
{
    /** The form is loaded and may be shown. */
    public void onConsentFormLoaded()
    {
    }

    /** The form was closed with the user's choice. */
    public void onConsentFormClosed(ConsentStatus status)
    {
    }

    /** The form could not be loaded or shown. */
    public void onConsentFormError()
    {
    }
}
