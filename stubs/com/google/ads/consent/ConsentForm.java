package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the consent SDK, which is not served: a dialog that asks whether ads may be
 * personalized, records the choice in ConsentInformation and reports it to the listener.
 */
public class ConsentForm
{
    public enum LoadState
    {
        NOT_READY, LOADED, SHOWN
    }

    public LoadState loadState = LoadState.NOT_READY;
    public final Context context;
    public final ConsentFormListener listener;
    public final Dialog dialog;

    /**
     * Unlike the SDK, where a form comes from ConsentForm.Builder with a privacy-policy link and
     * is fetched as a web page, this stub builds its own two-button dialog here.
     */
    public ConsentForm(Context context, ConsentFormListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView question = new TextView(context);
        question.setTextColor(Color.BLACK);
        question.setText("May the ads in this app be personalized?");
        content.addView(question);
        content.addView(choiceButton("Personalized", ConsentStatus.PERSONALIZED));
        content.addView(choiceButton("Not personalized", ConsentStatus.NON_PERSONALIZED));
        dialog.setContentView(content);
        dialog.setCancelable(false);
    }

    private Button choiceButton(String text, final ConsentStatus status)
    {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new ChoiceListener(status));
        return button;
    }

    /** The form is built locally, so loading only makes it ready and tells the listener. */
    public void load()
    {
        // The SDK loads the form asynchronously and may report an error; this stub never fails and
        // reports loaded at once.
        loadState = LoadState.LOADED;
        listener.onConsentFormLoaded();
    }

    private final class ChoiceListener implements View.OnClickListener
    {
        private final ConsentStatus status;

        ChoiceListener(ConsentStatus status)
        {
            this.status = status;
        }

        @Override
        public void onClick(View view)
        {
            ConsentInformation.getInstance(context).setConsentStatus(status);
            dialog.dismiss();
            listener.onConsentFormClosed(status);
        }
    }

    /** Once the form's dialog shows, the form is used up, so it never asks twice. */
    public static final class ShowListener implements DialogInterface.OnShowListener
    {
        private final ConsentForm form;

        public ShowListener(ConsentForm form)
        {
            this.form = form;
        }

        @Override
        public void onShow(DialogInterface dialog)
        {
            form.loadState = LoadState.SHOWN;
        }
    }
}
