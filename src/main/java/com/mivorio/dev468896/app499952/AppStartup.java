/*
 * Installs a foreground listener on MivorioApplication that passes each change, true on entering
 * and false on leaving the foreground, to updateAdsForeground.
 */
package com.mivorio.dev468896.app499952;

/**
 * Work done once when the application starts: foreground changes go to the ads.
 */
public final class AppStartup
{
    private AppStartup()
    {
    }

    public static void run()
    {
        MivorioApplication.foregroundListener = new MivorioApplication.ForegroundListener()
        {
            @Override
            public void onForegroundChanged(boolean inForeground)
            {
                MivorioApplication.updateAdsForeground(inForeground);
            }
        };
    }
}
