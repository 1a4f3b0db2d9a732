/*
 * A RecyclerView that drops its adapter when detached from the window: swapAdapter(null, true)
 * removes the adapter and recycles the existing item views, so the list stays empty until an
 * adapter is set again.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
    public DetachingRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        swapAdapter(null, true);
    }
}
