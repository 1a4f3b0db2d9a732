/*
 * Gives DashboardActivity fixed layout settings and a RecyclerView adapter. The adapter reads the
 * class-name array once, binds each position to a title found by resource name, and resolves the
 * class by reflection when a row is tapped. An unknown name raises IllegalStateException rather
 * than being ignored.
 */
package com.mivorio.dev468896.app499952;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: a list of every screen of the app by title, in the order of
 * R.array.activity_000_classes; a tap opens the screen, or runs the store link.
 */
public class MainActivity extends DashboardActivity
{
    @Override
    public String[] getActivityClasses()
    {
        // The adapter builds its rows from this array, so a class added here gets a row and also
        // needs its matching _activity_title string.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType()
    {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isActivityPinned()
    {
        return false;
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected boolean hidesActionBar()
    {
        return false;
    }

    @Override
    protected boolean showsContentAd()
    {
        return true;
    }

    @Override
    protected int getLayoutMode()
    {
        return 0;
    }

    @Override
    protected int getColumnCount()
    {
        return 1;
    }

    @Override
    protected int getAdaptiveMinWidth()
    {
        return 0;
    }

    @Override
    protected int getAdaptiveMaxWidth()
    {
        return 0;
    }

    @Override
    protected int getAdaptiveColumnCount()
    {
        return 1;
    }

    @Override
    protected float getAdaptiveItemSpacing()
    {
        return 0;
    }

    @Override
    protected float getAdaptiveItemScale()
    {
        return 1;
    }

    @Override
    protected boolean isAdaptiveStretch()
    {
        return false;
    }

    @Override
    protected int getDecorationType()
    {
        return 2;
    }

    @Override
    protected float getDecorationSpacing()
    {
        return 0;
    }

    /** A screen's title is its string "<class name>_activity_title". */
    String getScreenTitle(String className)
    {
        // getIdentifier returns 0 when no such string exists, and getString then throws
        // Resources.NotFoundException, so every listed class needs its title string.
        return getString(getResources().getIdentifier(className + "_activity_title", "string", getPackageName()));
    }

    /** Screens that are activities start; the store link is no activity and runs its intent. */
    void openScreen(String className)
    {
        Class<?> screen;
        try
        {
            // The names are relative, so the package name is prefixed; for the lookup to succeed,
            // the application id must equal the Java package.
            screen = Class.forName(getPackageName() + "." + className);
        }
        catch (ClassNotFoundException e)
        {
            // An array entry with no matching class makes the tap fail with IllegalStateException.
            throw new IllegalStateException(e);
        }
        // The check compares exact class identity, so only that class is run directly; any other
        // class, subclasses included, is started as an activity.
        if (screen == Googleplay_1610525776_45abdbfca4.class)
            new Googleplay_1610525776_45abdbfca4().runIntent(this);
        else
            startActivity(new Intent(this, screen));
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter()
    {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            // The array is read once per adapter, so the item count and the binding always use the
            // same array.
            final String[] classNames = getActivityClasses();

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
                // holder only carries the inflated row.
                return new RecyclerView.ViewHolder(view)
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                // className is final so the listener can capture it; the row layout's root must be
                // a TextView for the cast below.
                final String className = classNames[position];
                ((TextView) holder.itemView).setText(getScreenTitle(className));
                // A new listener is set on every bind and replaces the one from the row's earlier
                // position when the view is recycled.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        openScreen(className);
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                return classNames.length;
            }
        };
    }
}
