/*
 * Checks the content provider that serves bundled assets under the authority in BASE. The path
 * after BASE names an asset; a query returns one row with its name, size and type, an open streams
 * its bytes, and an unknown path raises FileNotFoundException. Expected bytes are read straight
 * from AssetManager, so the provider is compared against the asset itself.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
    /**
     * Asset path relative to the assets root; appended to BASE, it forms the content URI used in
     * every test.
     */
    static final String PHOTO = "Gallery67073/gallery_2/photo1.png";
    static final Uri BASE = Uri.parse("content://com.mivorio.dev468896.app499952.assets/");

    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    byte[] photoBytes() throws IOException
    {
        return Gallery67073Test.read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
    }

    @Test
    public void aQueryGivesTheAssetsNameSizeAndType() throws IOException
    {
        Cursor cursor = resolver.query(Uri.withAppendedPath(BASE, PHOTO), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo1.png", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        // The size column must equal the length of the whole asset as read directly from
        // AssetManager.
        assertEquals(photoBytes().length, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        cursor.close();
    }

    @Test
    public void anOpenGivesTheAssetsBytes() throws IOException
    {
        byte[] served = Gallery67073Test.read(resolver.openAssetFileDescriptor(Uri.withAppendedPath(BASE, PHOTO), "r").createInputStream());
        assertArrayEquals(photoBytes(), served);
    }

    @Test
    public void aMissingAssetRaisesFileNotFound()
    {
        // The folder exists but the file does not, so the provider has to fail on the file itself.
        Uri missing = Uri.withAppendedPath(BASE, "Gallery67073/none.png");
        try
        {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        }
        catch (FileNotFoundException e)
        {
            // The message is R.string.unable_to_open_file formatted with the full content URI.
            // Changing that string or its argument changes what this test expects.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
