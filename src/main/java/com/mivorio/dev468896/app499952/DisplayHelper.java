/*
 * Decides from the configuration's width whether grid columns adapt, and converts the reference
 * width to pixels.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Grids are laid out for a reference screen width, that of a common phone in portrait; wider
 * screens adapt their column counts to keep tiles near the reference size.
 */
public final class DisplayHelper
{
    static final int REFERENCE_WIDTH_DP = 360;

    private DisplayHelper()
    {
    }

    public static boolean shouldAdaptColumns(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        // A width equal to the reference does not adapt; only strictly wider screens do.
        return configuration.screenWidthDp > REFERENCE_WIDTH_DP;
    }

    /** The reference width in pixels. */
    public static int getReferenceWidth(Context context)
    {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.33, 478.8 becomes
        // 479.
        return (int) (REFERENCE_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
