/*
 * Holds one process-wide loader tied to the application context, created on the first getInstance
 * call. Each loadAsset call builds a Glide request for an asset path, caps its size at the current
 * TextureLimits and scales it to fit the view.
 */
package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads photos from the app's assets into image views through Glide, no larger than the texture
 * limits.
 */
public final class ImageLoader
{
    private static ImageLoader instance;

    private final Context context;

    private ImageLoader(Context context)
    {
        // Keeping the application context means the singleton holds no reference to the screen
        // that created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls still create one instance; the context given in
     * later calls is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context)
    {
        if (instance == null)
            instance = new ImageLoader(context);
        return instance;
    }

    public void loadAsset(String assetPath, ImageView imageView)
    {
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + assetPath))
                .override(TextureLimits.maxWidth, TextureLimits.maxHeight)
                .fitCenter()
                .into(imageView);
    }
}
