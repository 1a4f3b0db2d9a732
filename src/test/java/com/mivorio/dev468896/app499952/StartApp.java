/*
 * Starts the launcher activity, lays out its content view, and prints the application class, the
 * screen title and a flat list of what the views show. print walks the view tree depth first. The
 * test only asserts that something was printed.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: Robolectric creates the application from the manifest, then the launcher
 * activity, and this prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void startsTheLauncherAndPrintsItsScreen()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View content = activity.findViewById(android.R.id.content);
        // The 20000 px height lets the list lay out many rows, so they appear in the printout.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 20000);
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getTitle());
        StringBuilder shown = new StringBuilder();
        print(content, shown);
        System.out.print(shown);
        assertTrue(shown.length() > 0);
    }

    private static void print(View view, StringBuilder out)
    {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A TextView with text prints that text. An empty TextView, any other leaf or a
        // RecyclerView prints its class name in brackets. Other ViewGroups print nothing for
        // themselves.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        else if (view instanceof RecyclerView || !(view instanceof ViewGroup))
            out.append("  [").append(view.getClass().getSimpleName()).append("]\n");
        // Children are visited after the parent's own line, so RecyclerView rows follow its
        // bracketed name.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), out);
    }
}
