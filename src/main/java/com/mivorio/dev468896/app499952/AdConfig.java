/*
 * Names the ad placements; CONTENT is the only placement defined.
 */
package com.mivorio.dev468896.app499952;

/**
 * Where on a screen an ad is placed.
 */
public final class AdConfig
{
    private AdConfig()
    {
    }

    public enum AdPlacement
    {
        CONTENT
    }
}
