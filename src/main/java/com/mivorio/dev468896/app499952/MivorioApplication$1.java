package com.mivorio.dev468896.app499952;

import android.graphics.drawable.ColorDrawable;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Consent form callbacks that record whether personalized ads may be used.
 */
final class MivorioApplication$1 extends ConsentFormListener
{
    final MivorioApplication app;

    @Override
    public final void a()
    {
        ConsentForm consentForm = app.consentForm;
        if (consentForm.loadState != ConsentForm.LoadState.LOADED || ConsentInformation.a(consentForm.context).b())
        {
            consentForm.listener.b();
            return;
        }
        // -1 is MATCH_PARENT, so the dialog fills the window; colour 0 makes its background
        // transparent.
        consentForm.dialog.getWindow().setLayout(-1, -1);
        consentForm.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        consentForm.dialog.setOnShowListener(new ConsentForm$3(consentForm));
        consentForm.dialog.show();
        // If show() did not take effect, the listener's b() is called, as when the form is not
        // loaded.
        if (!consentForm.dialog.isShowing())
        {
            consentForm.listener.b();
        }
    }

    @Override
    public final void a(ConsentStatus status)
    {
        // Any status other than PERSONALIZED turns personalized ads off.
        app.personalizedAds = status.equals(ConsentStatus.PERSONALIZED);
    }

    @Override
    public final void b()
    {
        app.personalizedAds = false;
    }

    MivorioApplication$1(MivorioApplication application)
    {
        super();
        app = application;
    }
}
