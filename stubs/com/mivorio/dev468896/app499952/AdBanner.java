package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which is not rebuilt here: a plain grey box with the word
 * "Ad", tagged with the placement and whether the request was personalized.
 */
public class AdBanner extends TextView
{
    public final String placement;
    public final boolean personalized;

    public AdBanner(Context context, String placement, boolean personalized)
    {
        super(context);
        this.placement = placement;
        this.personalized = personalized;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
