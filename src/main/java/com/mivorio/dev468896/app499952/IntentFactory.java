/*
 * prepare returns the URI unchanged. toIntentUri wraps a URI in an ACTION_VIEW intent written in
 * the intent: scheme, the form that IntentHelper.openUrl parses back.
 */
package com.mivorio.dev468896.app499952;

import android.content.Intent;
import android.net.Uri;

/**
 * Prepares the URIs that the archive hands to other apps.
 */
public final class IntentFactory
{
    private IntentFactory()
    {
    }

    /** The request code is opaque to the app; the URI is handed on as the intent carries it. */
    public static Uri prepare(Uri uri, int code)
    {
        return uri;
    }

    /** An "intent:" URI that views the given URI. */
    public static Uri toIntentUri(Uri uri)
    {
        return Uri.parse(new Intent(Intent.ACTION_VIEW, uri).toUri(Intent.URI_INTENT_SCHEME));
    }
}
