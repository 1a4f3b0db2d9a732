package com.mivorio.dev468896.app499952;

/**
 * The app's view attributes: styleable arrays as aapt generates them in R.
 */
final class ViewAttrs
{
    private ViewAttrs()
    {
    }

    static final class styleable
    {
        /** 0 adjust flags, 1 heightRatio, 2 parentId, 3 widthRatio. */
        static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private styleable()
        {
        }
    }
}
