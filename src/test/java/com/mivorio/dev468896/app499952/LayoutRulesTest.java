/*
 * Checks two layout helpers by measuring them directly. AspectRatioImageView sizes itself from its
 * drawable's shape as set by the adjust attribute, and it can be capped by a ratio of a named
 * ancestor. ColumnGridLayoutManager picks a span count from the RecyclerView's width, the screen
 * density and a reference tile. Measure specs are AT_MOST unless a case needs UNSPECIFIED.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest
{
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The view shows a ShapeDrawable whose intrinsic width and height set the aspect ratio it
     * follows.
     */
    AspectRatioImageView image(String adjust, int width, int height)
    {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust).build();
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        view.setImageDrawable(drawable);
        return view;
    }

    static void measure(View view, int width, int height)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    @Test
    public void aspectRatioImageViewFollowsItsDrawablesShape()
    {
        // Adjusting the height keeps the 400:200 ratio inside 300 px of width: 300 * 200 / 400 =
        // 150.
        AspectRatioImageView height = image("height", 400, 200);
        measure(height, 300, 1000);
        assertEquals(150, height.getMeasuredHeight());

        // Adjusting the width from the 100 px height limit gives 100 * 400 / 200 = 200.
        AspectRatioImageView width = image("width", 400, 200);
        measure(width, 1000, 100);
        assertEquals(200, width.getMeasuredWidth());

        // With both flags, a square drawable inside 300 by 200 px takes the smaller limit, giving
        // 200 by 200.
        AspectRatioImageView both = image("height|width", 100, 100);
        measure(both, 300, 200);
        assertEquals(200, both.getMeasuredWidth());
        assertEquals(200, both.getMeasuredHeight());

        // A vertically scrolling parent leaves the height unspecified, so the width alone limits.
        AspectRatioImageView scrolled = image("height|width", 100, 100);
        scrolled.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, scrolled.getMeasuredHeight());
    }

    @Test
    public void aspectRatioImageViewIsCappedAtAFractionOfTheNamedAncestor()
    {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, "height")
                .addAttribute(R.attr.parentId, "@id/recycler").addAttribute(R.attr.widthRatio, "0.5").build();
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(400);
        drawable.setIntrinsicHeight(200);
        view.setImageDrawable(drawable);
        FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(R.id.recycler);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 1000));
        ancestor.addView(view);

        // The ancestor with id recycler is 400 px wide and widthRatio is 0.5, so the width is
        // capped at 200 px. The 2:1 drawable then gives 200 * 200 / 400 = 100 px of height, even
        // though the spec allows 1000.
        measure(view, 1000, 1000);
        assertEquals(100, view.getMeasuredHeight());
    }

    static int spanCount(Activity activity, int width)
    {
        RecyclerView recycler = new RecyclerView(activity);
        // computeSpanCount works from the laid-out view held in recyclerViewRef, so the view is
        // given its size first and the reference is set by hand.
        recycler.layout(0, 0, width, 100);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        manager.recyclerViewRef = new WeakReference<>(recycler);
        return manager.computeSpanCount(3);
    }

    @Test
    @Config(qualifiers = "w411dp-h800dp-xxhdpi")
    public void columnGridPicksTheSpanCountWhoseTilesAreNearestTheReferenceTile()
    {
        // Reference 360 dp at density 3 is 1080 px, so tiles aim at 360 px.
        assertEquals(4, spanCount(activity, 1440));
        // 1800 / 360 gives 5 tiles. For 1000 px, three tiles of about 333 px lie nearer 360 than
        // two tiles of 500, so the count is 3.
        assertEquals(5, spanCount(activity, 1800));
        assertEquals(3, spanCount(activity, 1000));

        // Attached again, as after a configuration change, the grid keeps the same span count.
        RecyclerView recycler = new RecyclerView(activity);
        recycler.layout(0, 0, 1440, 100);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        // Calling onAttachedToWindow twice must still leave 4 columns for the 1440 px view.
        manager.onAttachedToWindow(recycler);
        manager.onAttachedToWindow(recycler);
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h600dp-mdpi")
    public void columnGridKeepsItsColumnsOnNarrowScreensAndBeforeLayout()
    {
        // The screen is 320 dp wide, narrower than the 360 dp reference, so the given 3 columns
        // are kept even for a 1440 px view. An unlaid view has width 0, and the given count is
        // kept there too.
        assertEquals(3, spanCount(activity, 1440));
        RecyclerView unlaid = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        manager.recyclerViewRef = new WeakReference<>(unlaid);
        assertEquals(3, manager.computeSpanCount(3));
    }
}
