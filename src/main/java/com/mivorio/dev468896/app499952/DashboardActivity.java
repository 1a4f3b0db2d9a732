/*
 * An abstract screen on top of the recycler activity, where subclasses decide whether the action
 * bar is hidden and whether a content ad is loaded. With the bar shown, onCreate records this
 * activity's position in the list of activity class names, once per instance. The options menu
 * adds a share item that starts a share intent; other items go to ThemeResolver first and then to
 * the base class. onDestroy clears the header image's drawables. The remaining lifecycle overrides
 * only call through to the base class.
 */
package com.mivorio.dev468896.app499952;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity
{
    /**
     * Position of this class in getActivityClasses(), or -1 while unknown or when the class is not
     * listed; it is never computed when the action bar is hidden.
     */
    int selectedIndex = -1;
    private ImageView headerImage;

    protected abstract boolean hidesActionBar();
    protected abstract boolean showsContentAd();

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // May be null when the layout has no view with this id; onDestroy checks for that before
        // clearing it.
        headerImage = (ImageView) findViewById(R.id.headerImage);

        if (hidesActionBar())
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
        else
        {
            // Find this activity's position in the list of activity class names
            if (this.selectedIndex == -1)
            {
                int selectedIndex = -1;
                String[] classNames = getActivityClasses();
                String curClassName = getClass().getName();
                // Listed names are relative to the package, so each gets the package name and a
                // dot before comparing: "Main" in package a.b matches a.b.Main.
                String packageName = getPackageName() + ".";
                int length = classNames.length;
                for (int i = 0; i < length; ++i)
                {
                    if (curClassName.equals(packageName + classNames[i]))
                    {
                        selectedIndex = i;
                        break;
                    }
                }
                this.selectedIndex = selectedIndex;
            }
        }

        if (showsContentAd())
        {
            LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
            AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
        }

        // Runs on every creation, whether or not this screen shows an ad.
        AdLoader.onDashboardCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null)
        {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // The share item is added in code after the inflated menu, so it comes after the inflated
        // items and is always shown in the bar with its own icon.
        MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareMenuItem != null)
        {
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (headerImage != null)
        {
            // Clearing both drawables and the field drops this activity's hold on the image data
            // once the screen is gone.
            headerImage.setImageDrawable(null);
            headerImage.setBackgroundDrawable(null);
            headerImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Share is handled here; any other item goes to ThemeResolver, and only if it returns
        // false to the base class.
        if (item.getItemId() == R.id.share)
        {
            startActivity(IntentHelper.createShareIntent(this));
            return true;
        }
        else return ThemeResolver.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
