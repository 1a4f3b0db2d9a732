/*
 * Extends ViewPager only to move focus. Each scroll callback at zero offset, while
 * currentPhotoView is null, finds the child aligned with the scroll position and focuses its
 * photo. Clearing the field is what lets the next settle search again.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager. It hands focus to the current page's photo once a page change settles, so
 * keys and accessibility follow the page.
 */
public class PhotoViewPager extends ViewPager
{
    /**
     * The current page's photo view; the galleries clear it when another page is selected, and it
     * is looked up again once the pager settles.
     */
    public View currentPhotoView;

    public PhotoViewPager(Context context)
    {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Once the pager settles on a page, the page's photo takes focus.
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels)
    {
        super.onPageScrolled(position, offset, offsetPixels);
        // A zero offset means the pager rests on a page; the null test stops focus being requested
        // again on every later callback at rest.
        if (offset == 0 && currentPhotoView == null)
        {
            // The current page is the child that starts where the pager is scrolled to.
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                // Pages are placed from the left padding, so subtracting it lines a page up with
                // getScrollX.
                if (child.getLeft() - getPaddingLeft() == getScrollX())
                {
                    // If the page has no photo view, the field stays null and the search repeats
                    // on the next settled callback.
                    currentPhotoView = child.findViewById(R.id.photo);
                    if (currentPhotoView != null)
                        currentPhotoView.requestFocus();
                    break;
                }
            }
        }
    }
}
