/*
 * Integer codes for when an interstitial's exit action runs, from before it shows through on close
 * or finish.
 */
package com.mivorio.dev468896.app499952;

/**
 * When an interstitial's exit action runs, as InterstitialHelperBase.getState() reports it.
 */
public final class DisplayState
{
    public static final int EXIT_BEFORE_SHOW = 0;
    public static final int EXIT_AFTER_SHOW = 1;
    public static final int EXIT_ON_CLOSE = 2;
    public static final int EXIT_ON_CLOSE_OR_FINISH = 3;

    private DisplayState()
    {
    }
}
