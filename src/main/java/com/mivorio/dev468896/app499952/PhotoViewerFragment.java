/*
 * Builds each gallery page from its arguments bundle, which holds the asset path, title, caption
 * and caption visibility. That bundle is the lasting state: setCaptionVisible writes it first and
 * touches the caption view only while one exists. onCreateView reads it back whenever the view is
 * rebuilt.
 */
package com.mivorio.dev468896.app499952;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a gallery: the photo, its title and its caption. A long press on the photo opens
 * the gallery's context menu.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ImageLoader imageLoader;
    /**
     * Non-null only between onCreateView and onDestroyView, which is why setCaptionVisible checks
     * it.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, ImageLoader loader)
    {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        // The arguments are set before the fragment is added, and setCaptionVisible later changes
        // this same bundle.
        fragment.setArguments(args);
        fragment.imageLoader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        // The layout must provide photo, photo_title and photo_caption views of the types the
        // casts assume.
        ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        captionView = (TextView) view.findViewById(R.id.photo_caption);
        captionView.setText(args.getString(ARG_CAPTION));
        captionView.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        // A page recreated by the system has no loader handed to it.
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance(inflater.getContext());
        imageLoader.loadAsset(args.getString(ARG_PATH), photoView);
        registerForContextMenu(photoView);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the reference keeps setCaptionVisible off a view that is no longer shown.
        captionView = null;
    }

    /**
     * Shows or hides the caption; the state is kept for when the page's view is created again.
     */
    public void setCaptionVisible(boolean visible, boolean animate)
    {
        // Written before the null check, so a page without a view still picks the choice up when
        // its view is created again.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView == null)
            return;
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only showing fades in from transparent; hiding is immediate.
        if (animate && visible)
        {
            captionView.setAlpha(0f);
            captionView.animate().alpha(1f);
        }
    }
}
