/*
 * Gives every item equal offsets on all four sides. Two neighbours together make one full spacing
 * between them, and items at the list's edges keep half a spacing.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces grid items evenly: each item gets half the spacing (in dp) on every side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacing)
    {
        // Rounds to the nearest pixel: 5 dp at density 1.5 halves to 3.75 and becomes 4.
        halfSpacing = (int) (spacing * context.getResources().getDisplayMetrics().density / 2 + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
