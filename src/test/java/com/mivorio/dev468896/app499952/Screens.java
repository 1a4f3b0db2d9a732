/*
 * Test helpers that reach every screen through the dashboard instead of building it directly.
 * dashboard creates MainActivity and drains the main looper; tap lays out the list and clicks a
 * row; open taps the row for a class and builds that class from the intent the tap started. Layout
 * is forced by measuring the root view at fixed sizes, since tests read views that only exist
 * after layout.
 */
package com.mivorio.dev468896.app499952;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

/**
 * Opens screens as the app does: the dashboard starts, and a tap on an entry starts its screen.
 */
final class Screens
{
    private Screens()
    {
    }

    static MainActivity dashboard()
    {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return dashboard;
    }

    static void idle()
    {
        // Runs everything posted to the main looper, such as work queued during creation or after
        // a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dashboard's entry at the position in R.array.activity_000_classes. */
    static void tap(MainActivity dashboard, int position)
    {
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // 8000 px of height is laid out so every row gets bound. findViewHolderForAdapterPosition
        // returns null for a row that is not bound, and the click would then throw a
        // NullPointerException.
        layout(list, 8000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String entryTitle(MainActivity dashboard, int position)
    {
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recycler);
        layout(list, 8000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /** Taps the entry for the screen class, then starts the activity that the tap asked for. */
    static <T extends Activity> T open(Class<T> screen)
    {
        MainActivity dashboard = dashboard();
        // Rows are matched by the class's simple name against the same array the dashboard uses,
        // so the index found is the tap position.
        String[] classes = dashboard.getActivityClasses();
        for (int i = 0; i < classes.length; i++)
        {
            if (classes[i].equals(screen.getSimpleName()))
            {
                tap(dashboard, i);
                Intent started = shadowOf(dashboard).getNextStartedActivity();
                // Building from the started intent gives the new screen the data the dashboard put
                // into it.
                T activity = Robolectric.buildActivity(screen, started).setup().get();
                idle();
                layout(activity.getWindow().getDecorView());
                return activity;
            }
        }
        throw new AssertionError(screen + " is not on the dashboard");
    }

    static void layout(View view)
    {
        layout(view, 800);
    }

    /** Lays the window out 480 pixels wide and the given height high. */
    static void layout(View view, int height)
    {
        View root = view.getRootView();
        // EXACTLY specs force the 480 px width and the given height, whatever the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
        idle();
    }
}
