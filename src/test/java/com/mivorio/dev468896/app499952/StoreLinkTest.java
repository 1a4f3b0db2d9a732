/*
 * Checks Googleplay_1610525776_45abdbfca4.runIntent. By default it starts a VIEW intent on the
 * market URI for this package. When no app takes that URI, it starts the web link that matches the
 * form of the sublink string; when neither link resolves, it shows a toast. The tests swap the
 * sublink through a wrapped context and register a fake browser in the shadow package manager.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest
{
    Application app = RuntimeEnvironment.getApplication();

    /** A context whose store sublink is the given one. */
    Context withSublink(final String sublink)
    {
        // Only the sublink string is replaced; every other id falls through to the real resources.
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration())
        {
            @Override
            public String getString(int id)
            {
                return id == R.string.Googleplay_1610525776_45abdbfca4_sublink ? sublink : super.getString(id);
            }
        };
        // The replaced resources are visible only through getApplicationContext. The outer wrapper
        // passes everything else, including starting activities, to the application, whose shadow
        // records them.
        return new ContextWrapper(app)
        {
            @Override
            public Context getApplicationContext()
            {
                return new ContextWrapper(app)
                {
                    @Override
                    public Resources getResources()
                    {
                        return resources;
                    }
                };
            }
        };
    }

    /** No store app is installed; only a browser takes web links. */
    void withoutStoreApp()
    {
        // With activity checks on, the market URI fails because nothing is registered for it. Each
        // of the four web links resolves to the fake browser, so only those exact URIs can start.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String link : new String[]{"http://play.google.com/store/apps/details?id=x", "http://play.google.com/store/apps/developer?id=x",
                "https://play.google.com/store/apps/dev?id=1", "http://play.google.com/store/search?q=x"})
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
    }

    Uri started()
    {
        // Pops the oldest started intent from the application's shadow, so each call checks one
        // runIntent, in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void opensTheStoreAppOnTheAppsPage()
    {
        new Googleplay_1610525776_45abdbfca4().runIntent(app);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), started());
    }

    @Test
    public void withNoStoreAppEachSublinkFormOpensItsWebLink()
    {
        withoutStoreApp();
        Googleplay_1610525776_45abdbfca4 store = new Googleplay_1610525776_45abdbfca4();
        // Each sublink form maps to its own web URI: details and developer go under http
        // store/apps, dev uses https, and search sits directly under store without apps.
        store.runIntent(withSublink("details?id=x"));
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=x"), started());
        store.runIntent(withSublink("developer?id=x"));
        assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id=x"), started());
        store.runIntent(withSublink("dev?id=1"));
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=1"), started());
        store.runIntent(withSublink("search?q=x"));
        assertEquals(Uri.parse("http://play.google.com/store/search?q=x"), started());
    }

    @Test
    public void withNoAppForEitherLinkAToastShows()
    {
        // Nothing is registered for either link, so both starts fail, no intent is recorded, and
        // the unable_to_open_market_link toast appears.
        shadowOf(app).checkActivities(true);
        new Googleplay_1610525776_45abdbfca4().runIntent(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
