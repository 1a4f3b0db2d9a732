package com.google.ads.consent;

import android.content.DialogInterface;

/**
 * Stand-in for the consent SDK, which is not served: once the form's dialog shows, the form is
 * used up, so it never asks twice.
 */
public final class ConsentForm$3 implements DialogInterface.OnShowListener
{
    private final ConsentForm form;

    public ConsentForm$3(ConsentForm form)
    {
        this.form = form;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        form.loadState = ConsentForm.LoadState.SHOWN;
    }
}
