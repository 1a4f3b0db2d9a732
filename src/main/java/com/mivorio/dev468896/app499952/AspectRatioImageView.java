/*
 * An ImageView that sizes itself from its drawable's proportions. The constructor reads layout
 * attributes once: which of height and width should follow the drawable, and optionally an
 * ancestor id and ratios that cap the available space. onMeasure first subtracts padding from the
 * offered size, then shrinks it to the ancestor cap if that ancestor is found. It then turns the
 * drawable's intrinsic size into exact measure specs for the base class. When a needed intrinsic
 * dimension is not positive, or there is no drawable, the incoming specs pass through unchanged.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView
{
    private final boolean adjustHeight;
    private final boolean adjustWidth;
    /**
     * Id of the ancestor whose size caps this view, or -1 when none is set; it is only looked up
     * when a ratio other than 1 is also set.
     */
    private final int parentId;
    /**
     * Fractions of the ancestor's width and height, each 1.0 by default; with both at 1 the
     * ancestor search is skipped entirely.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // Bit 0x1 of the adjust flags enables height adjustment and bit 0x2 width adjustment; with
        // both set the image is scaled to fit both.
        this.adjustHeight = (a.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 0x1) != 0;
        this.adjustWidth = (a.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 0x2) != 0;
        this.parentId = a.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
        this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0F);
        this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0F);
        // Every attribute has been copied into a final field by now, so the TypedArray can be
        // returned to its pool and is not read again.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        int hpadding = pl + pr;
        int vpadding = pt + pb;

        // Content space after padding, kept as double so the ratio arithmetic below does not
        // truncate early; it can go negative when padding exceeds the spec size, e.g. a 0-size
        // unspecified spec.
        double width = MeasureSpec.getSize(widthMeasureSpec) - hpadding;
        double height = MeasureSpec.getSize(heightMeasureSpec) - vpadding;

        // Limit the size to a fraction of the given ancestor's size
        if ((parentId != -1) && ((widthRatio != 1) || (heightRatio != 1)))
        {
            // Walks up the ancestors looking for the configured id; the first match ends the
            // search whether or not it has layout params.
            View v = ((View) getParent());
            while (v != null)
            {
                if (v.getId() == parentId)
                {
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    if (lp != null)
                    {
                        double pwidth;
                        double pheight;

                        // Positive layout sizes are fixed pixel values; MATCH_PARENT (-1),
                        // WRAP_CONTENT (-2) and 0 fall back to the ancestor's last measured size
                        // instead.
                        if (lp.width > 0)
                            pwidth = lp.width;
                        else
                            pwidth = v.getMeasuredWidth();
                        // Example: an ancestor 1000 px wide, a width ratio of 0.5 and 20 px of
                        // horizontal padding give a content cap of 480 px.
                        pwidth *= widthRatio;
                        pwidth -= hpadding;

                        if (lp.height > 0)
                            pheight = lp.height;
                        else
                            pheight = v.getMeasuredHeight();
                        pheight *= heightRatio;
                        pheight -= vpadding;

                        // The cap can only shrink the space; a cap of zero or less, such as one
                        // from an ancestor not yet measured, is ignored.
                        if ((pwidth > 0) && (width > pwidth))
                            width = pwidth;
                        if ((pheight > 0) && (height > pheight))
                            height = pheight;
                    }
                    break;
                }
                else
                    v = (View) v.getParent();
            }
        }

        Drawable d = getDrawable();
        if (d != null)
        {
            if (adjustHeight && adjustWidth)
            {
                double iwidth = d.getIntrinsicWidth();
                double iheight = d.getIntrinsicHeight();

                if ((iwidth > 0) && (iheight > 0))
                {
                    // The smaller scale keeps the image inside both limits. E.g. 300x200 space and
                    // a 100x100 image: scale 2, measured 200x200 plus padding. An unspecified
                    // height, as in a vertically scrolling parent, sets no limit.
                    double scale = heightSpecMode == MeasureSpec.UNSPECIFIED ? Math.abs(width / iwidth)
                            : Math.min(Math.abs(width / iwidth), Math.abs(height / iheight));
                    // Adding 0.5 before the int cast rounds to the nearest pixel; padding is added
                    // back because EXACTLY specs describe the whole view, not just the content.
                    int w = (int) (iwidth * scale + 0.5) + hpadding;
                    int h = (int) (iheight * scale + 0.5) + vpadding;

                    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                else
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            else if (adjustHeight)
            {
                double iwidth = d.getIntrinsicWidth();
                if (iwidth > 0)
                {
                    double iheight = d.getIntrinsicHeight();
                    // Height follows the content width, and the width spec passes through
                    // unchanged: e.g. 400 px of width and a 200x100 drawable give 200 px plus
                    // vertical padding.
                    int h = (int) (width * iheight / iwidth + 0.5) + vpadding;

                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                else
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            else if (adjustWidth)
            {
                double iheight = d.getIntrinsicHeight();
                if (iheight > 0)
                {
                    double iwidth = d.getIntrinsicWidth();
                    // Mirror of the case above: the width is derived from the available height,
                    // and the height spec is left as given.
                    int w = (int) (height * iwidth / iheight + 0.5) + hpadding;

                    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
                else
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
