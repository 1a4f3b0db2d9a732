/*
 * Static helpers for leaving a screen. openUrl reports every failure, including a malformed
 * intent: URI, as ActivityNotFoundException, and openLink relies on that for its fallback. tryOpen
 * maps app links to activity classes by name and passes the path on as an extra.
 */
package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URISyntaxException;

/**
 * Builds and starts the intents that leave a screen: links to other apps, the store, in-app links
 * and sharing the app.
 */
public final class IntentHelper
{
    /** Build settings: this build is for Google Play, with its standard store links. */
    static final boolean AMAZON_BUILD = false;
    static final boolean CUSTOM_STORE_LINK = false;

    /**
     * Extra key under which tryOpen passes the page path to the screen it opens.
     */
    static final String EXTRA_NAVIGATION_PAGE = "com.mivorio.dev468896.app499952.NAVIGATION_PAGE";

    private IntentHelper()
    {
    }

    public static boolean isAmazonBuild()
    {
        return AMAZON_BUILD;
    }

    public static boolean usesCustomStoreLink()
    {
        return CUSTOM_STORE_LINK;
    }

    /** The id parameter of a sublink such as "details?id=com.example.app", or "" without one. */
    public static String extractAppId(String sublink)
    {
        // Prefixing a fixed scheme and host makes Uri treat the sublink as path and query, so
        // getQueryParameter can read id.
        String id = Uri.parse("store://apps/" + sublink).getQueryParameter("id");
        return id == null ? "" : id;
    }

    /** The custom store's link for a sublink, or "" when no custom store is set. */
    public static String getStoreLink(Context context, String sublink)
    {
        String base = context.getString(R.string.custom_store_link);
        // An empty custom_store_link resource means no custom store; otherwise the sublink is
        // appended as it is, with no separator added.
        return base.isEmpty() ? "" : base + sublink;
    }

    /** Opens the direct link; when no app takes it, the web link; else tells the user. */
    public static void openLink(Context context, String directLink, String webLink)
    {
        try
        {
            openUrl(context, directLink);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                // Reached only when openUrl threw for the direct link, including when that link
                // was a malformed intent: URI.
                openUrl(context, webLink);
            }
            catch (ActivityNotFoundException e2)
            {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Views the URL; an "intent:" URL starts the intent it describes. Throws
     * ActivityNotFoundException when no app takes it.
     */
    public static void openUrl(Context context, String url)
    {
        Intent intent;
        try
        {
            // Intent.parseUri restores the action, data and extras that Intent.toUri wrote, as
            // IntentFactory.toIntentUri produces them.
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        catch (URISyntaxException e)
        {
            // A malformed intent: URI is reported like an unhandled link, so openLink moves on to
            // the web link.
            throw new ActivityNotFoundException(url);
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Messages are sent with ACTION_SENDTO; other schemes are viewed. */
    public static Intent createIntent(Uri uri, String scheme)
    {
        // sms and smsto open a composer; every other scheme, null included, gets ACTION_VIEW.
        if ("sms".equals(scheme) || "smsto".equals(scheme))
            return new Intent(Intent.ACTION_SENDTO, uri);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the screen an in-app link names, as in mivorio://Htmlarchive_1592624731_e8a8f0b7fb/page.html:
     * the host is the screen's class, the path the page it opens on. Returns false when the link
     * names no screen of the app.
     */
    public static boolean tryOpen(Activity activity, Uri uri)
    {
        // Links of another scheme, or without a host, are left to the caller.
        if (!UriUtils.isAppLink(uri) || uri.getHost() == null)
            return false;
        Class<?> screen;
        try
        {
            // The host must match a class name in this package exactly, case included, and that
            // class must also be an Activity.
            screen = Class.forName(MivorioActivity.class.getPackage().getName() + "." + uri.getHost());
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        if (!Activity.class.isAssignableFrom(screen))
            return false;
        Intent intent = new Intent(activity, screen);
        String page = uri.getPath();
        // An empty path or a bare slash carries no page, so no extra is added.
        if (page != null && !page.isEmpty() && !page.equals("/"))
            intent.putExtra(EXTRA_NAVIGATION_PAGE, page);
        activity.startActivity(intent);
        return true;
    }

    /** A chooser that shares the app's store link. */
    public static Intent createShareIntent(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The text is the app name followed by a Play store web link built from the package name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        return Intent.createChooser(intent, activity.getString(R.string.share_using));
    }
}
