/*
 * Robolectric tests of start-up. One checks that stopping the dashboard clears the foreground flag
 * and stores a background time. The other two answer the consent form and check that the choice
 * reaches the application flag, the recorded status and the next banner. choose presses a form
 * button by its label and requires the form to close.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest
{
    static void choose(String answer)
    {
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The form's own view is the first child of the dialog's content frame, and its buttons
        // are that view's direct children.
        ViewGroup content = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++)
        {
            View child = content.getChildAt(i);
            // Every button with the label is clicked; if none matches, the form stays open and the
            // final assertion fails.
            if (child instanceof Button && ((Button) child).getText().toString().equals(answer))
                child.performClick();
        }
        assertFalse(form.isShowing());
    }

    static AdBanner banner(MainActivity dashboard)
    {
        return (AdBanner) ((LinearLayout) dashboard.findViewById(R.id.contentAdLayout)).getChildAt(0);
    }

    @Test
    public void foregroundChangesReachTheTracker()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup drives the activity to resumed, so the tracker must already report foreground.
        assertTrue(ForegroundTracker.inForeground);

        controller.pause().stop();
        assertFalse(ForegroundTracker.inForeground);
        Context app = RuntimeEnvironment.getApplication();
        // A value above zero proves a time was written, since the default passed is 0.
        assertTrue(app.getSharedPreferences(ForegroundTracker.PREFS, Context.MODE_PRIVATE)
                .getLong(ForegroundTracker.KEY_LAST_BACKGROUND, 0) > 0);
    }

    @Test
    public void theConsentFormAsksOnceAndTheAdsUseTheChoice()
    {
        MivorioApplication app = (MivorioApplication) RuntimeEnvironment.getApplication();
        // The first dashboard shows the form; the second, created after the choice, is where the
        // banner is checked.
        Screens.dashboard();
        choose("Personalized");
        assertTrue(app.personalizedAds);
        assertTrue(banner(Screens.dashboard()).personalized);

        // The next start applies the recorded choice without a form.
        app.consentForm = null;
        app.personalizedAds = false;
        // With the status now recorded, initialize must apply it through the listener and create
        // no form.
        AdLoader.initialize();
        assertNull(app.consentForm);
        assertTrue(app.personalizedAds);
    }

    @Test
    public void anyOtherAnswerTurnsPersonalizedAdsOff()
    {
        MivorioApplication app = (MivorioApplication) RuntimeEnvironment.getApplication();
        Screens.dashboard();
        choose("Not personalized");
        assertFalse(app.personalizedAds);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertFalse(banner(Screens.dashboard()).personalized);
    }
}
