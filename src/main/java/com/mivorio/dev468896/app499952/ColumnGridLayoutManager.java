/*
 * A GridLayoutManager whose span count is recomputed from the RecyclerView's width. On attach it
 * keeps a weak reference to the view and resets the span count. If the view has no width yet, a
 * one-shot global layout listener repeats the calculation after layout. When DisplayHelper allows
 * adapting, the count is raised from the requested number toward the one whose tile width best
 * matches a reference tile width; otherwise the requested count stays.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager  extends GridLayoutManager
{
    /** The requested column count; every recompute starts from it. */
    protected int columnCount;
    /**
     * Held weakly and reset to an empty reference on detach, after which computeSpanCount returns
     * its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int columnCount)
    {
        super(context, columnCount);
        this.columnCount = columnCount;
    }

    /**
     * The parameter shadows the field. The method returns it unchanged when no view is attached,
     * when the width is still 0 (a retry is scheduled), or when adapting is off.
     */
    protected final int computeSpanCount(int columnCount)
    {
        RecyclerView recycler = recyclerViewRef.get();
        if (recycler == null)
            return columnCount;

        // Not laid out yet; recompute once the width is known
        if (recycler.getWidth() == 0)
        {
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recycler));
            return columnCount;
        }

        Context context = recycler.getContext();
        if (DisplayHelper.shouldAdaptColumns(context))
        {
            // Pick the span count whose tile width is closest to the reference tile width
            int recyclerWidth = recycler.getWidth();
            int targetTileWidth = DisplayHelper.getReferenceWidth(context) / columnCount;
            int spanCount, bestSpanCount = columnCount;
            int delta, bestDelta = Integer.MAX_VALUE;
            int lastDelta = Integer.MAX_VALUE;
            // Tries at most nine counts, from columnCount up to columnCount + 8, and stops once
            // the difference starts growing. Example: width 1080, target 200, start 3 gives deltas
            // 160, 70, 16, then 20, so it stops and picks 5.
            for (int count = 0; count < 10 - 1; count++)
            {
                spanCount = columnCount + count;
                delta = Math.abs((recyclerWidth / spanCount) - targetTileWidth);
                if (delta < bestDelta)
                {
                    bestSpanCount = spanCount;
                    bestDelta = delta;
                }
                else if (delta > lastDelta)
                {
                    break;
                }
                lastDelta = delta;
            }
            columnCount = bestSpanCount;
        }
        else
        {
            recycler.getWidth();
        }
        return columnCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view)
    {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        // Computed at once on attach; if the width is still 0 this keeps the requested count, and
        // the listener applies the real one after layout.
        setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
    {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView)
        {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout()
        {
            // The listener removes itself first, so each registration runs once; it then reads the
            // layout manager back from the view, and the cast needs it to be a GridLayoutManager.
            View view = this.recyclerView;
            // Before API 16 the removal method has the older name removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else
            {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(columnCount));
        }
    }
}
