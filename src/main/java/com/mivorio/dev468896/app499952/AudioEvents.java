/*
 * Names the audio service events; Paused is the only one defined.
 */
package com.mivorio.dev468896.app499952;

/**
 * Events of the audio service that InterstitialHelperBase listens for.
 */
public final class AudioEvents
{
    private AudioEvents()
    {
    }

    public enum AudioEventType
    {
        Paused
    }
}
