/*
 * Recomputes a GridLayoutManager's span count from the laid-out width. The constructor converts
 * the dp sizes to pixels once. onLayoutChildren then measures the width inside the padding and,
 * only when that width has changed, sets a new count from computeSpanCount before the normal grid
 * layout runs.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid whose span count follows the available width: as many columns as fit items of the minimum
 * width (dp, times the item scale) with the spacing between them, never fewer than the given
 * column count. Without stretch, items are kept no wider than the maximum width.
 */
public class AdaptiveGridLayoutManager extends GridLayoutManager
{
    private final float minItemWidth;
    private final float maxItemWidth;
    private final int minColumns;
    private final float spacing;
    private final boolean stretch;
    /**
     * Inner width at the last span computation; it is 0 until the first layout, so the first
     * positive width always computes.
     */
    private int lastWidth;

    public AdaptiveGridLayoutManager(Context context, int minWidth, int maxWidth, int columnCount, float itemSpacing,
                                     float itemScale, boolean stretch)
    {
        // A column count below 1 is raised to 1, here and in minColumns, so computeSpanCount never
        // divides by zero spans.
        super(context, Math.max(1, columnCount));
        float density = context.getResources().getDisplayMetrics().density;
        this.minItemWidth = minWidth * itemScale * density;
        this.maxItemWidth = maxWidth * itemScale * density;
        this.minColumns = Math.max(1, columnCount);
        this.spacing = itemSpacing * density;
        this.stretch = stretch;
    }

    int computeSpanCount(int width)
    {
        // Each column takes an item plus one spacing, and the last column needs no trailing
        // spacing, hence width + spacing: 1000 px with 300 px items and 20 px spacing gives 1020 /
        // 320, or 3 columns.
        int spans = Math.max(minColumns, (int) ((width + spacing) / (minItemWidth + spacing)));
        if (!stretch && maxItemWidth > 0)
        {
            float itemWidth = (width - (spans - 1) * spacing) / spans;
            // Rounding up gives enough columns to keep each item within the maximum: with a 250 px
            // maximum, 1020 / 270 rounds up to 4, and items become 235 px.
            if (itemWidth > maxItemWidth)
                spans = (int) Math.ceil((width + spacing) / (maxItemWidth + spacing));
        }
        return spans;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && width != lastWidth)
        {
            lastWidth = width;
            setSpanCount(computeSpanCount(width));
        }
        super.onLayoutChildren(recycler, state);
    }
}
