package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.google.ads.consent.ConsentForm;

/**
 * Application subclass that publishes its resources and context through static getters and reports
 * foreground changes to one static listener.
 */
public class MivorioApplication extends AirBopApplication
{
    private static Resources appResources;
    private static Context appContext;

    public static ForegroundListener foregroundListener;

    public interface ForegroundListener
    {
        void onForegroundChanged(boolean inForeground);
    }

    private final String placeholder = "null";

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
        // Installed right after the base context is attached so classes in secondary dex files can
        // load before onCreate runs.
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
                // Starts and stops are counted; only the step from 0 to 1 reports entering the
                // foreground, and only the step from 1 to 0 reports leaving it.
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

        // These statics stay null until onCreate reaches this point, so nothing may read them
        // earlier.
        appResources = getResources();
        appContext = getApplicationContext();

        AppStartup.run();
        AdLoader.initialize();

    }

    /**
     * Only the background path receives the application context.
     */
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
}
