/*
 * The application class. It publishes its Resources and application Context through static
 * getters, and counts started activities to report foreground changes to a static listener.
 * Startup and ad initialisation run after those are in place. updateAdsForeground forwards the
 * foreground state to ForegroundTracker. The nested ConsentListener shows the loaded consent form
 * full-screen, and its close and error callbacks set personalizedAds on the owning application.
 */
package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class MivorioApplication extends AirBopApplication
{
    /**
     * Null until onCreate assigns them, so the static getters return null if called earlier.
     */
    private static Resources appResources;
    private static Context appContext;

    /**
     * Notified only when the started-activity count moves between 0 and 1; when null, nobody is
     * told.
     */
    public static ForegroundListener foregroundListener;

    public interface ForegroundListener
    {
        void onForegroundChanged(boolean inForeground);
    }

    private final String placeholder = "null";

    /**
     * Activities between onStart and onStop. Moving from A to B starts B before A stops, so the
     * count briefly reaches 2 and no background event fires during the switch.
     */
    public int activityCount = 0;

    ConsentForm consentForm;
    boolean personalizedAds;

    public static Resources getAppResources()
    {
        return appResources;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate and before other app classes load, so
        // classes in secondary dex files can be found.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Counts started activities to detect when the app enters or leaves the foreground
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                ++activityCount;
                if ((activityCount == 1) && (foregroundListener != null))
                    foregroundListener.onForegroundChanged(true);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                --activityCount;
                if ((activityCount == 0) && (foregroundListener != null))
                    foregroundListener.onForegroundChanged(false);
            }
        });

        // Assigned after the callbacks are registered and before AppStartup and AdLoader run, so
        // the static getters are filled by the time those start.
        appResources = getResources();
        appContext = getApplicationContext();

        AppStartup.run();
        AdLoader.initialize();

    }

    static void updateAdsForeground(boolean inForeground)
    {
        if (inForeground)
        {
            ForegroundTracker.onEnterForeground();
        }
        else
        {
            ForegroundTracker.onEnterBackground(appContext);
        }
    }

    static final class ConsentListener extends ConsentFormListener
    {
        /**
         * The application whose consentForm is shown and whose personalizedAds flag is updated.
         */
        final MivorioApplication app;

        @Override
        public final void onConsentFormLoaded()
        {
            ConsentForm consentForm = app.consentForm;
            // Shows the form only when it has finished loading and no consent status is stored
            // yet; otherwise the form's own listener gets an error.
            if (consentForm.loadState != ConsentForm.LoadState.LOADED || ConsentInformation.getInstance(consentForm.context).hasConsentStatus())
            {
                consentForm.listener.onConsentFormError();
                return;
            }
            // The dialog fills the window; colour 0 makes its background transparent.
            consentForm.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            consentForm.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            consentForm.dialog.setOnShowListener(new ConsentForm.ShowListener(consentForm));
            consentForm.dialog.show();
            // If show() did not take effect, the listener's onConsentFormError() is called, as when
            // the form is not loaded.
            if (!consentForm.dialog.isShowing())
            {
                consentForm.listener.onConsentFormError();
            }
        }

        @Override
        public final void onConsentFormClosed(ConsentStatus status)
        {
            // Only PERSONALIZED enables personalised ads; NON_PERSONALIZED or UNKNOWN turn them
            // off, and so does any error.
            app.personalizedAds = status.equals(ConsentStatus.PERSONALIZED);
        }

        @Override
        public final void onConsentFormError()
        {
            app.personalizedAds = false;
        }

        ConsentListener(MivorioApplication application)
        {
            super();
            app = application;
        }
    }
}
