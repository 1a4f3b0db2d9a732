package com.google.ads.consent;

/**
 * Stand-in for the consent SDK, which is not served: the user's choice about personalized ads.
 */
public enum ConsentStatus
{
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
