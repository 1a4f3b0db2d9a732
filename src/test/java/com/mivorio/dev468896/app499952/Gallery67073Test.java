/*
 * Drives Gallery67073 through paging, the up button, sharing the shown photo and the long-press
 * context menu. It also holds two helpers that other tests reuse: currentTitle reads the title of
 * the page that holds the pager's current photo view, and read drains a stream into a byte array
 * and closes it.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class Gallery67073Test
{
    static String currentTitle(PhotoViewPager pager)
    {
        // The title is looked up under the photo view's parent page, so it follows whichever page
        // currentPhotoView belongs to rather than the first page found in the pager.
        View page = (View) pager.currentPhotoView.getParent();
        return ((TextView) page.findViewById(R.id.photo_title)).getText().toString();
    }

    static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // InputStream.read returns -1 at the end of the stream, which ends the loop. The stream is
        // closed afterwards, so callers must not use it again.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void opensOnTheFirstPhotoAndPagesToTheNext()
    {
        Gallery67073 gallery = Screens.open(Gallery67073.class);
        PhotoViewPager pager = (PhotoViewPager) gallery.findViewById(R.id.pager);
        String[] titles = gallery.getResources().getStringArray(R.array.Gallery67073_photo_titles);

        assertEquals(0, pager.getCurrentItem());
        assertEquals(titles[0], currentTitle(pager));
        assertEquals(gallery.getString(R.string.Gallery67073_activity_title), gallery.getTitle().toString());

        // Jumping without a smooth scroll and then laying the window out makes the pager build
        // page 1. The title is only read after that layout.
        pager.setCurrentItem(1, false);
        Screens.layout(pager);
        assertEquals(titles[1], currentTitle(pager));
    }

    @Test
    public void upLeavesTheGallery()
    {
        Gallery67073 gallery = Screens.open(Gallery67073.class);
        // Home must be reported as handled, and it must also finish the activity.
        assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void sharesTheCurrentPhotoThroughAChooser() throws IOException
    {
        Gallery67073 gallery = Screens.open(Gallery67073.class);
        PhotoViewPager pager = (PhotoViewPager) gallery.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.share));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must use the package name plus ".provider" as its authority. Its bytes
        // must equal the asset named by entry 1 of Gallery67073_photo_files under
        // "Gallery67073/gallery_2/", so the share copies the page chosen by setCurrentItem(1).
        assertEquals(gallery.getPackageName() + ".provider", uri.getAuthority());
        byte[] shared = read(gallery.getContentResolver().openInputStream(uri));
        byte[] photo = read(gallery.getAssets().open("Gallery67073/gallery_2/"
                + gallery.getResources().getStringArray(R.array.Gallery67073_photo_files)[1]));
        assertArrayEquals(photo, shared);
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenuWithShare()
    {
        Gallery67073 gallery = Screens.open(Gallery67073.class);
        PhotoViewPager pager = (PhotoViewPager) gallery.findViewById(R.id.pager);

        assertTrue(pager.currentPhotoView.performLongClick());

        // The menu appears only after the main looper runs, so it is idled first. Robolectric
        // shows the context menu as an alert dialog whose list holds the menu items.
        Screens.idle();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        // The menu must hold exactly one item, titled with photo_context_menu_share.
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals(gallery.getString(R.string.photo_context_menu_share),
                ((android.view.MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
    }
}
