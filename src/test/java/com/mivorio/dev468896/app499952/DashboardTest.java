/*
 * Checks the dashboard built by Screens: one list row per entry of R.array.activity_000_classes,
 * what a tap on a row starts, and what the share menu item starts. Every check pulls started
 * intents from the activity's shadow queue, so the assertions follow the order of the taps and
 * menu calls.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    @Test
    public void listsEveryEntryOfTheArrayByTitleInOrder()
    {
        MainActivity dashboard = Screens.dashboard();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recycler);

        // The array holds 25 entries, so positions 0, 22, 23 and 24 cover the first row and the
        // last three. The adapter must report exactly as many rows as the array has entries.
        assertEquals(25, classes.length);
        assertEquals(classes.length, list.getAdapter().getItemCount());
        assertEquals(dashboard.getString(R.string.Gallery67073_activity_title), Screens.entryTitle(dashboard, 0));
        assertEquals(dashboard.getString(R.string.Gallery67100_activity_title), Screens.entryTitle(dashboard, 22));
        assertEquals(dashboard.getString(R.string.Htmlarchive_1592624731_e8a8f0b7fb_activity_title), Screens.entryTitle(dashboard, 23));
        assertEquals(dashboard.getString(R.string.Googleplay_1610525776_45abdbfca4_activity_title), Screens.entryTitle(dashboard, 24));
    }

    @Test
    public void aTapOpensTheScreenOrRunsTheStoreLink()
    {
        MainActivity dashboard = Screens.dashboard();
        // getNextStartedActivity removes the intent it returns, so each tap is checked before the
        // next one is made. Position 23 starts an activity class, while position 24 starts a VIEW
        // intent on the market URI for this package instead of a screen.
        Screens.tap(dashboard, 23);
        assertEquals(Htmlarchive_1592624731_e8a8f0b7fb.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(dashboard, 1);
        assertEquals(Gallery67076.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(dashboard, 24);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + dashboard.getPackageName()), store.getData());
    }

    @Test
    public void shareSharesTheApp()
    {
        MainActivity dashboard = Screens.dashboard();
        // onOptionsItemSelected must return true to report the share item as handled. The started
        // intent must be a chooser that wraps a SEND intent whose text carries the app's store
        // path.
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share)));

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + dashboard.getPackageName()));
    }
}
