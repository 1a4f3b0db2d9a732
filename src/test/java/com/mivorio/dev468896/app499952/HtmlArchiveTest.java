/*
 * Checks the web archive screen through its WebViewClient and WebChromeClient: start page, back
 * key, mivorio links, tel, mailto and other external links, refresh, load errors and location
 * prompts. Robolectric's WebView neither loads pages nor calls its client, so follow plays the
 * client callbacks by hand. The assertions read the shadow's last loaded URL, its history and its
 * goBack count.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtmlArchiveTest
{
    /**
     * Base URL of the archive's pages inside the app's assets; every page URL in these tests
     * starts with it.
     */
    static final String PAGES = "file:///android_asset/Htmlarchive_1592624731_e8a8f0b7fb/";

    /**
     * JUnit makes a new instance for each test method, so every test opens its own screen, view
     * and client through the dashboard.
     */
    Htmlarchive_1592624731_e8a8f0b7fb archive = Screens.open(Htmlarchive_1592624731_e8a8f0b7fb.class);
    WebView webView = (WebView) archive.findViewById(R.id.webView1);
    WebViewClient client = shadowOf(webView).getWebViewClient();

    /** What the WebView does with a link that the client leaves to it. */
    void follow(String url)
    {
        // A true result means the client took the link itself and the view loads nothing.
        // Otherwise the history entry is pushed so that going back is possible, and the page start
        // and finish callbacks follow in the same order a device would give them.
        if (!client.shouldOverrideUrlLoading(webView, url))
        {
            webView.loadUrl(url);
            shadowOf(webView).pushEntryToHistory(url);
            client.onPageStarted(webView, url, null);
            client.onPageFinished(webView, url);
        }
    }

    @Test
    public void opensOnItsStartPageFollowsTheLinkAndGoesBack()
    {
        assertEquals(PAGES + "index.html", shadowOf(webView).getLastLoadedUrl());
        // The start page is put into history by hand, so after page2 is followed the view has one
        // step to go back.
        shadowOf(webView).pushEntryToHistory(PAGES + "index.html");
        follow(PAGES + "page2.html");
        assertEquals(PAGES + "page2.html", shadowOf(webView).getLastLoadedUrl());

        // When the view can go back, the screen consumes the back key: goBack is called once and
        // the activity stays open.
        assertTrue(archive.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(archive.isFinishing());
    }

    @Test
    public void backAfterThePageRendererIsGoneIsLeftToTheScreen()
    {
        // Once the page renderer is reported gone, the back key no longer reaches the WebView, so
        // goBack is never called.
        client.onRenderProcessGone(webView, null);
        archive.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void anInAppLinkOpensTheArchiveOnTheNamedPage()
    {
        // The host names a screen by its simple class name and the path names a page. The screen
        // starts a new instance of itself, and that instance, built from the started intent, loads
        // PAGES plus page2.html.
        follow("mivorio://Htmlarchive_1592624731_e8a8f0b7fb/page2.html");
        Intent started = shadowOf(archive).getNextStartedActivity();
        assertEquals(Htmlarchive_1592624731_e8a8f0b7fb.class.getName(), started.getComponent().getClassName());

        Htmlarchive_1592624731_e8a8f0b7fb second = Robolectric.buildActivity(Htmlarchive_1592624731_e8a8f0b7fb.class, started).setup().get();
        WebView secondView = (WebView) second.findViewById(R.id.webView1);
        assertEquals(PAGES + "page2.html", shadowOf(secondView).getLastLoadedUrl());
    }

    @Test
    public void anInAppLinkToNoScreenShowsAToast()
    {
        // No screen has that name, so the toast shows failed_to_open_url formatted with the whole
        // link.
        follow("mivorio://NoSuchScreen");
        assertEquals(archive.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telAndMailtoLinksGoToOtherApps()
    {
        // The dash is dropped from the number, so the dial intent carries tel:5550100.
        follow("tel:555-0100");
        Intent dial = shadowOf(archive).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());

        follow("mailto:someone@example.com");
        Intent mail = shadowOf(archive).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:someone@example.com"), mail.getData());
    }

    @Test
    public void withNoAppToTakeALinkAToastShows()
    {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that no registered activity resolves. Every external link then fails, and each link type
        // must show its own toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        follow("tel:5550100");
        assertEquals(archive.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        follow("mailto:someone@example.com");
        assertEquals(archive.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
        follow("sms:5550100");
        assertEquals(archive.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankPageAfterAnExternalLinkHandsTheLinkOnAgain()
    {
        // An external link starts a VIEW intent outside the WebView. The next about:blank load is
        // then overridden and starts the same link again.
        follow("market://details?id=com.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(archive).getNextStartedActivity().getAction());

        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        Intent replayed = shadowOf(archive).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example"), replayed.getData());
    }

    @Test
    public void refreshReloadsTheCurrentPageAndShowsItIsBusyMeanwhile()
    {
        follow(PAGES + "page2.html");
        // The view now shows about:blank, yet refresh must reload page2, the last page followed,
        // and not the blank page.
        webView.loadUrl("about:blank");

        archive.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(PAGES + "page2.html", shadowOf(webView).getLastLoadedUrl());

        MenuItem refresh = archive.refreshMenuItem;
        // refreshMenuItem's action view is expanded from page start until page finish, which shows
        // the busy state while loading.
        client.onPageStarted(webView, PAGES + "index.html", null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, PAGES + "index.html");
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void aFailedLoadShowsTheBlankPageAndRetryLoadsItAgain()
    {
        String url = PAGES + "page2.html";
        client.onPageStarted(webView, url, null);
        // A failed load replaces the page with about:blank and shows a dialog whose positive
        // button loads the failed URL again.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "failed", url);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload only takes effect once the main looper runs after the click, so the looper is
        // idled before the check.
        Screens.idle();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pagesAskingForTheLocationAreRefused()
    {
        // The answer starts as true, so the test fails unless the callback is actually invoked
        // with allow set to false.
        final boolean[] answer = {true};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                new GeolocationPermissions.Callback()
                {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain)
                    {
                        answer[0] = allow;
                    }
                });
        assertFalse(answer[0]);
    }
}
