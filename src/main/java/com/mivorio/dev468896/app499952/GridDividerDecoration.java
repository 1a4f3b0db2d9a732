/*
 * Reserves room along each item's right and bottom edges and paints that room in a fixed colour,
 * so neighbouring items are divided by a single line.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a one-dp divider along the right and bottom edges of every grid item.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration
{
    private final int thickness;
    private final Paint paint = new Paint();

    public GridDividerDecoration(Context context)
    {
        // The density is truncated to whole pixels and never drops below 1: 1.5 gives 1 px and
        // 2.75 gives 2 px.
        thickness = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFBDBDBD);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Only right and bottom offsets are set, so the first row and the first column get no line
        // on their top and left edges.
        outRect.set(0, 0, thickness, thickness);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            // The right strip reaches thickness past the bottom so that it meets the bottom strip
            // and fills the corner between them.
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + thickness, child.getBottom() + thickness, paint);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + thickness, paint);
        }
    }
}
