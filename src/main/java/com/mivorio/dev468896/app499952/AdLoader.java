/*
 * Keeps ad consent and banner placement in state on the application object. initialize reads the
 * recorded consent status and either applies it through the application's consent listener or
 * stores a new form on the application. onDashboardCreated later loads that stored form, and
 * loadAd reads the application's personalizedAds flag each time it builds a banner.
 */
package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Starts the ads: asks for consent once, then places banners (AdBanner, the ad network's
 * stand-in) into the screens' ad layouts with the recorded consent.
 */
public final class AdLoader
{
    private AdLoader()
    {
    }

    /**
     * A consent choice made earlier is applied at once; otherwise the consent form is prepared
     * and shown when the dashboard is created.
     */
    public static void initialize()
    {
        MivorioApplication app = (MivorioApplication) MivorioApplication.getAppContext();
        MivorioApplication.ConsentListener listener = new MivorioApplication.ConsentListener(app);
        ConsentStatus status = ConsentInformation.getInstance(app).getConsentStatus();
        // Any status other than UNKNOWN goes to the listener as if the form had just closed with
        // it, so no form is created and consentForm is left as it was.
        if (status != ConsentStatus.UNKNOWN)
            listener.onConsentFormClosed(status);
        else
            app.consentForm = new ConsentForm(app, listener);
    }

    public static void onDashboardCreated()
    {
        MivorioApplication app = (MivorioApplication) MivorioApplication.getAppContext();
        ConsentForm consentForm = app.consentForm;
        // Only a form that initialize stored and that is still NOT_READY is loaded; a form in any
        // other load state is left alone.
        if (consentForm != null && consentForm.loadState == ConsentForm.LoadState.NOT_READY)
            consentForm.load();
    }

    /**
     * Replaces whatever the layout holds with a banner for the placement.
     */
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement)
    {
        // A null layout means there is no slot, and nothing is placed.
        if (layout == null)
            return;
        MivorioApplication app = (MivorioApplication) activity.getApplicationContext();
        // Clearing first keeps a single banner in the layout when loadAd runs again on the same
        // layout.
        layout.removeAllViews();
        layout.addView(new AdBanner(activity, placement.name(), app.personalizedAds));
    }

    /** Nothing waits on an interstitial here: the app shows none. */
    public static void onInterstitialDone()
    {
    }
}
