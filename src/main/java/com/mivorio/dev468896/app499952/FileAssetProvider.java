/*
 * A read-only content provider that serves files from the app's assets. The URI path without its
 * leading slash is the asset name. Both open methods return a descriptor from AssetManager.openFd
 * and turn any IOException into FileNotFoundException with a localized message. query returns one
 * row with the last path segment as display name and data, the asset length when it can be read,
 * and a fixed image/jpeg type. insert, update, delete and openFile do nothing.
 */
package com.mivorio.dev468896.app499952;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
    /**
     * Set in onCreate and used by both open methods and by query.
     */
    private AssetManager assetManager;

    private static String getOpenErrorMessage(Uri uri)
    {
        // Formats the unable_to_open_file string with the URI as its argument.
        return MivorioApplication.getAppResources().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Every URI reports the same type, whatever the asset's extension.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null)
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try
        {
            // openFd only works for assets stored uncompressed in the package; a compressed or
            // missing asset throws IOException, which is reported as FileNotFoundException.
            return assetManager.openFd(assetPath);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        // Plain file opening is not supported, so reads go through openAssetFile or
        // openTypedAssetFile.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException
    {
        // Same path mapping and error handling as openAssetFile; the MIME filter and options are
        // not checked.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null)
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try
        {
            return assetManager.openFd(assetPath);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String assetPath = uri.getPath().substring(1);
        long assetSize = 0;
        if (assetPath != null)
        {
            try
            {
                // The descriptor is opened only to read its length and is closed right away; any
                // failure leaves the size at 0, which drops the size column.
                AssetFileDescriptor afd = assetManager.openFd(assetPath);
                if (afd != null)
                {
                    assetSize = afd.getLength();
                    try
                    {
                        afd.close();
                    } catch (IOException ex1)
                    {
                    }
                }
            }
            catch (IOException ex)
            {
            }
        }
        // The size column is only reported when the asset size is known
        String[] outputCols = assetSize == 0 ?
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(outputCols);
        // Row values line up with the chosen columns; DATA holds the last path segment, not a
        // filesystem path.
        Object[] outputRow = assetSize == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment()};
        cursor.addRow(outputRow);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
