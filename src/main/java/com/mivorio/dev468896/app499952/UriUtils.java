/*
 * Scheme checks and string forms for URIs. App links are recognised by the mivorio scheme and web
 * links by http or https, while the display helpers decode escapes or trim a URL.
 */
package com.mivorio.dev468896.app499952;

import android.net.Uri;

/**
 * Tests and formats the URIs that the archive's pages link to.
 */
public final class UriUtils
{
    static final String APP_SCHEME = "mivorio";

    private UriUtils()
    {
    }

    public static boolean isAppLink(Uri uri)
    {
        // equals compares exactly, so an upper-case scheme is not recognised.
        return APP_SCHEME.equals(uri.getScheme());
    }

    public static boolean isWebUrl(Uri uri)
    {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** The URI as a person reads it, with escapes decoded. */
    public static String toDisplayString(Uri uri)
    {
        return Uri.decode(uri.toString());
    }

    /** A web address without its scheme and trailing slash, as in "example.com/page". */
    public static String formatForDisplay(String url)
    {
        String display = url.replaceFirst("^https?://", "");
        return display.endsWith("/") ? display.substring(0, display.length() - 1) : display;
    }

    /** A tel: URI whose number keeps only what a dialer takes: digits, +, *, # and pauses. */
    public static Uri toDialUri(Uri uri)
    {
        // Spaces, dashes and brackets are dropped: "+1 (555) 010-0199" becomes "+15550100199".
        String number = uri.getSchemeSpecificPart().replaceAll("[^0-9+*#,;]", "");
        return Uri.fromParts("tel", number, null);
    }
}
