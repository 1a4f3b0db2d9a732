/*
 * Static, mutable maximum decode size in pixels, starting at 2048 by 2048; ImageLoader reads it on
 * every load.
 */
package com.mivorio.dev468896.app499952;

/**
 * The largest bitmap the hardware canvas can draw, as MaxTextureSizeLinearLayout records it; photos
 * are loaded no larger than this.
 */
public final class TextureLimits
{
    public static int maxWidth = 2048;
    public static int maxHeight = 2048;

    private TextureLimits()
    {
    }
}
