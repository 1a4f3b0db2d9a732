/*
 * Shows the photos listed in a string-array resource as swipeable pages, one fragment per photo,
 * with menus to toggle captions, set a wallpaper and share. The caption flag captionState is
 * shared by the adapter, which hands it to each new fragment, by the page-change callbacks and by
 * the captions menu handler, and it is kept across recreation through the instance-state bundle.
 * Setting a wallpaper runs from a menu through checkStoragePermission, or later through
 * onRequestPermissionsResult, into applyWallpaper. On newer devices applyWallpaper copies the
 * asset to public Pictures, resolves a MediaStore URI and opens a "set as" chooser; otherwise it
 * streams the asset into WallpaperManager. WallpaperReceiver clears the wallpaperPending flag and
 * shows a toast when the system reports the change. Sharing copies the asset into internal storage
 * and sends a file-provider URI through a chooser.
 */
package com.mivorio.dev468896.app499952;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its pager's page-change listener, so swipes and page selection reapply the current
 * caption state to the visible fragments.
 */
public class Gallery67100 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Request codes for permission requests
     */
    private static final int WALLPAPER_PERMISSION_REQUEST_CODE = 2;

    /**
     * Caption state key
     */
    private static final String CAPTION_STATE_KEY = "CaptionState";

    /**
     * Static, so one helper serves every instance of this activity; isActivityPinned queries it
     * with the key "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
    /**
     * Pager of photos
     */
    PhotoViewPager pager;
    /**
     * {@link PagerAdapter} for photos
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * Request code used when the permission request is confirmed by the user
     */
    private int permissionRequestCode;
    
    /**
     * <p>
     * Last index
     * </p>
     */
    int lastIndex = -1;

    /**
     * <p>
     * Using the index extra?
     * </p>
     */
    private boolean useIndexExtra = false;

    /**
     * <p>
     * Wallpaper enabled?
     * </p>
     */
    private boolean wallpaperEnabled = false;

    /**
     * <p>
     * Share enabled?
     * </p>
     */
    private boolean shareEnabled = true;

    /**
     * <p>
     * Captions enabled?
     * </p>
     */
    private boolean captionsEnabled = false;

    /**
     * <p>
     * Wallpaper receiver
     * </p>
     */
    private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * <p>
     * Is a wallpaper pending?
     * </p>
     */
    private boolean wallpaperPending = false;

    /**
     * Are captions shown or not?
     */
    private boolean captionState = captionsEnabled;

    /**
     * Assigned in onCreate before the adapter is attached, then passed to every
     * PhotoViewerFragment the adapter creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * <p>
     * Get photo asset path
     * </p>
     *
     * @param position
     * Photo position (e.g. 0..n-1)
     * @return photo asset path (e.g. Gallery67100/gallery_24/photo123.jpg)
     */
    private String getPhotoAssetPath(int position) {
        // The empty string is the "no photo" result, and every caller checks for it before using
        // the path.
        String path = "";
        // The array is read from resources on each call, so the same index always lines up with
        // the adapter's getItem and getCount.
        String[] photos = getResources().getStringArray(R.array.Gallery67100_photo_files);

        // Out-of-range positions and blank entries both give "". For example, with a 3-entry
        // array, position 3 or -1 returns "".
        if (position >= 0 && position < photos.length && !photos[position].equals("")) {
            // Uses the same prefix as PhotoPagerAdapter.getItem, so the saved or shared asset is
            // the one shown on that page.
            path = "Gallery67100/gallery_24/" + photos[position];
        }
        return path;
    }

    /**
     * Saves an image from the assets to the device's public pictures dir if
     * possible.
     *
     * @param index
     * Index of the image to save
     * @param asWallpaper
     * Image will be saved as a wallpaper if <code>true</code>
     * @return Uri of the file if possible, <code>null</code> if not.
     */
    private Uri saveToGallery(int index, boolean asWallpaper) {
        Uri uri = null;
        File file = null;
        AssetFileDescriptor fd = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            // The relative asset path is parsed only to take its last segment. For example,
            // "Gallery67100/gallery_24/photo123.jpg" gives "photo123.jpg".
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetLastSeg = assetUri.getLastPathSegment();
                String fname = assetLastSeg;
                // Keeps the dot, so "photo123.jpg" gives ".jpg". For ordinary saves the full
                // segment stays as the base name, giving "photo123.jpg.jpg".
                String ext = assetLastSeg.substring(assetLastSeg.lastIndexOf("."));

                // Wallpaper copies always use the base name "wallpaper" and keep the asset's
                // extension, so repeated saves become wallpaper.jpg, wallpaper1.jpg and so on.
                if (asWallpaper == true) {
                    if (assetLastSeg != null && !"".equals(assetLastSeg)) {
                        ext = assetLastSeg.substring(assetLastSeg.lastIndexOf("."));
                        fname = "wallpaper";
                    } else {
                        fname = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (assetLastSeg == null || "".equals(assetLastSeg)) {
                    fname = "image";
                    ext = ".jpg";
                }

                File extDir;
                // From API 8 the platform's public Pictures directory is used. Older devices build
                // the same location by hand from the external storage root. Both add the same app
                // subfolder.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    extDir = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                } else {
                    extDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Fiqih Nikah Lengkap");
                }
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream in copyAssetToFile throws, and the IOException is caught below.
                if (!extDir.exists()) {
                    extDir.mkdirs();
                }
                String filename = extDir.getAbsolutePath();
                if (filename != null) {
                    filename = uniqueFilePath(filename, fname, ext);
                }
                if (filename != null) {
                    uri = Uri.parse(filename);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd throws IOException for assets stored compressed in
                        // the APK. That is caught below, so the save then only logs.
                        fd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fd, file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * <p>
     * Find or insert a media URI
     * </p>
     *
     * @param context
     * {@link Context}
     * @param imageFile
     * Image file
     * @return Media URI if possible, <code>null</code> if not
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        Uri uri = null;
        String filePath = imageFile.getAbsolutePath();
        // Matches on the DATA column, which holds the absolute file path, and fetches only the row
        // id.
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Images.Media._ID,
                }, MediaStore.Images.Media.DATA + "=? ", new String[] {
                    filePath,
                }, null);
        // An existing row wins. For example, id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
        if (imageCursor != null && imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageCursor.close();
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            // The cursor is closed on both branches before any insert.
            if (imageCursor != null) imageCursor.close();
            // A new row is inserted only for a file that exists on disk, and it carries just the
            // path. Otherwise the method returns null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return uri;
    }

    /**
     * <p>
     * Returns a possibly modified version of <code>filename</code> in which the
     * name does not reference an existing file.
     * </p>
     *
     * @param folderPath
     * Folder path
     * @param filename
     * File name
     * @param suffix
     * File name suffix
     * @return A unique file path
     */
    private static String uniqueFilePath(String folderPath, String filename, String suffix) {
        // Tries the plain name first, then adds a counter from 1 upward. For example, if
        // wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
        String fname = filename + suffix;
        File file = new File(folderPath, fname);
        int index = 0;
        while (file.exists()) {
            ++index;
            fname = filename + index + suffix;
            file = new File(folderPath, fname);
        }
        String filePath = "file://" + folderPath + File.separator + fname;
        return filePath;
    }

    /**
     * <p>
     * Apply a {@link ViewPager} fragment's display state
     * </p>
     *
     * @param index
     * View position
     * @param showCaption
     * Show caption?
     * @param animate
     * Animate?
     */
    private void applyFragmentState(int index, boolean showCaption, boolean animate) {
        // The range guard lets onPageScrolled pass pos + 1 on the last page without effect.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
            // position or builds one through getItem. This adapter's override also records it in
            // fragmentRefs.
            Object item = pagerAdapter.instantiateItem(pager, index);
            if (item != null) {
                // Every page comes from PhotoViewerFragment.newInstance, so the cast matches what
                // getItem produces.
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                if (fragment != null) {
                    fragment.setCaptionVisible(showCaption, animate);
                }
            }
        }
    }

    /**
     * <p>
     * Copy an asset to a file.
     * </p>
     *
     * @param assetFd
     * {@link AssetFileDescriptor}
     * @param file
     * File
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream bis = null;
        OutputStream bos = null;

        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] b = new byte[8192];
            bis = new BufferedInputStream(assetFd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(file));
            for (int nread = bis.read(b); nread != -1; nread = bis.read(b)) {
                bos.write(b, 0, nread);
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            // Rethrown after logging so saveToGallery's catch sees the failure.
            throw ioEx;
        } finally {
            // Closing the BufferedOutputStream flushes its last buffered bytes. Without it the
            // copied file could be cut short.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                throw ioEx;
            }
        }
    }

    /**
     * <p>
     * Shows a generic confirmation dialog.
     * </p>
     *
     * @param message
     * Confirmation message
     * @param clickListener
     * {@link DialogInterface.OnClickListener}
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener) {
        // The same listener handles both buttons and tells them apart by the "which" argument, as
        // checkStoragePermission does with BUTTON_POSITIVE.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);
        alertBuilder.create().show();

    }

    /**
     * Create a share intent
     *
     * @param position
     * Position of the image to share
     * @return Share intent if possible, <code>null</code> if not.
     */
    private Intent createShareIntent(int position) {
        // Null when sharing is disabled, when the position has no asset, or when any step of the
        // copy or URI lookup throws.
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String imagePath = getPhotoAssetPath(position);
            if (imagePath != "") {
                // The extension keeps its dot, such as ".jpg", so the temporary copy keeps the
                // image type.
                String imageExtension = imagePath.substring(imagePath.lastIndexOf("."));
                // Named after the current millisecond time plus the extension, in the app's
                // private files directory. Each share writes a new file there.
                File tempFile = new File(getFilesDir(), System.currentTimeMillis() + imageExtension);

                try {
                    // Uses a plain asset stream rather than openFd, so compressed assets can be
                    // shared too.
                    InputStream input = getAssets().open(imagePath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream output = new FileOutputStream(tempFile);
                    while (true) {
                        // Copies in 1 KB chunks.
                        int bytesRead = input.read(buffer, 0, buffer.length);
                        // read returns at least one byte or -1 at end of stream, so bytesRead <= 0 only
                        // marks the end.
                        if (bytesRead <= 0) {
                            break;
                        }
                        output.write(buffer, 0, bytesRead);
                    }
                    output.close();
                    input.close();

                    // The content URI comes from a file provider whose authority is the package
                    // name plus ".provider", so the private file can be read by the receiving app.
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", tempFile);
                    // Gives the app picked from the chooser read access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Create a share chooser
     *
     * @param position
     * Position of the image to share
     * @return Share chooser if possible, <code>null</code> if not.
     */
    private Intent createShareChooser(int position) {
        // A null share intent passes through as a null chooser.
        Intent chooser = null;

        if (shareEnabled) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                chooser = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * <p>
     * Wallpaper receiver used to notify the user if the wallpaper was
     * successfully set.
     * </p>
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        /**
         * Registered for ACTION_WALLPAPER_CHANGED in onCreate. The toast appears only while
         * wallpaperPending is set, so wallpaper changes made elsewhere stay silent.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so a later change broadcast does not repeat the toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Apply the image at the specified index as a wallpaper if possible
     *
     * @param index
     * Index of the image
     */
    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {
            // From API 9, or when WallpaperSupport prefers it, the system "set as" chooser is used.
            // Writing the stream directly is only for older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                attachAsWallpaper(index);
            } else {
                // The direct path for devices below API 9: the asset stream is written straight
                // into WallpaperManager.
                String path = getPhotoAssetPath(index);
                if (path != "") {
                    try {
                        // Set before setStream so the change broadcast that follows finds it set
                        // and shows the success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager wpManager = WallpaperManager.getInstance(Gallery67100.this);
                        wpManager.setStream(is);
                        is.close();
                        String titleText = getString(R.string.Gallery67100_activity_title);
                    } catch (IOException ex) {
                        // Reset on failure so a later unrelated wallpaper change shows no success
                        // toast.
                        wallpaperPending = false;
                        Toast.makeText(Gallery67100.this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Attach the image at the specified index as a wallpaper if possible
     * </p>
     *
     * @param index
     * Index of the image
     */
    private void attachAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String path = getPhotoAssetPath(index);

            if (path != "") {
                // wallpaperEnabled is true inside this guard, so the copy is saved under the
                // "wallpaper" base name.
                Uri uri = saveToGallery(index, wallpaperEnabled);

                File file = new File(uri.getPath());
                // ACTION_ATTACH_DATA is given a MediaStore content URI. It looks up the scanned
                // file's row or inserts one.
                Uri fileUri = findOrInsertMediaUri(this, file);

                if (fileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    String mimeType = "image/*";
                    intent.setDataAndType(fileUri, mimeType);
                    // The type is passed both as the intent type and as a "mimeType" extra, for
                    // handlers that read either.
                    intent.putExtra("mimeType", mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the chooser start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String titleText = getString(R.string.Gallery67100_activity_title);

                    try {
                        // Throws ActivityNotFoundException when nothing can handle the chooser.
                        // Then WallpaperSupport's fallback is used if it has one, and otherwise
                        // the asset is streamed into WallpaperManager as in applyWallpaper.
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        // Set before setStream, as in applyWallpaper, so the
                                        // change broadcast shows the success toast.
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(path);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery67100.this);
                                        wallpaperManager.setStream(inputStream);
                                        inputStream.close();
                                        String titleResString = getString(R.string.Gallery67100_activity_title);
                                    } catch (IOException ioEx) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery67100.this, R.string.failed_to_set_wallpaper,
                                                android.widget.Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored; the wallpaper is left unchanged
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Check if we are allowed to access external storage.
     * </p>
     */
    private void checkStoragePermission() {
        // Saved in a field so the rationale dialog's listener, which runs later, requests with the
        // same code that onRequestPermissionsResult expects.
        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST_CODE;
        int hasStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the permission is already granted, the wallpaper is applied at once to the current
        // page. Otherwise the result arrives in onRequestPermissionsResult.
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is made only if the user presses OK. Cancel
            // leaves the wallpaper untouched.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery67100.this,
                                            new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, WALLPAPER_PERMISSION_REQUEST_CODE);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Keeps the caption state of the current and the next page in sync while
     * paging.
     */
    @Override
    public final void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
        // During a swipe the current page and the next one are both visible, so both get the
        // current caption state without animation. A fragment built earlier may still hold an
        // older state.
        applyFragmentState(pos, captionState, false);
        applyFragmentState(pos + 1, captionState, false);
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#isDetailActivity()
     */
    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    /**
     * Applies the caption state to the page at the given position.
     */
    @Override
    public final void onPageSelected(int pos) {
        pager.currentPhotoView = null;
        // The newly selected page gets the caption state at once, without animation.
        applyFragmentState(pos, captionState, false);
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#getActivityClasses()
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#getActivityType()
     */
    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#getActivityTitle()
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery67100_activity_title);
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#isActivityPinned()
     */
    @Override
    protected final boolean isActivityPinned() {
        // Reads the pin state from the shared static helper with the fixed key "none".
        return activityHelper.isPinned(this, "none");
    }

    /**
     * <p>
     * Set layout
     * </p>
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#getThemeStyle()
     */
    @Override
    protected final int getThemeStyle() {
        // Swaps each unpinned detail theme for its pinned counterpart, so this screen always uses
        // the pinned look. Any other theme passes through unchanged.
        int themeResId = super.getThemeStyle();
        if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeResId;
    }

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev468896.app499952.MivorioActivity#reloadAds()
     */
    @Override
    public final void reloadAds() {
        // The base reload runs first, then the content ad is loaded into this layout's own
        // container.
        super.reloadAds();

        LinearLayout container = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(Gallery67100.this, container, AdConfig.AdPlacement.CONTENT);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    public boolean onContextItemSelected(MenuItem item) {
        // The action always applies to the page currently shown, not to the view that opened the
        // menu.
        int index = pager.getCurrentItem();
        if (index != -1) {
            // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
            // share. Group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(index);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                default:
                    // Ids from other groups go to the base class instead of being consumed.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67100_activity_title);

        // On recreation the saved flag is used, with true when the key is missing. A fresh start
        // uses captionsEnabled.
        captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean(CAPTION_STATE_KEY, true)
                : captionsEnabled;
        // Must be set before the adapter builds any fragment, since getItem passes imageLoader to
        // each.
        imageLoader = ImageLoader.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. The registration lasts as long as the
        // activity.
        registerReceiver(wallpaperReceiver, filter);

        // Built with the support FragmentManager, which keeps page fragment state through the
        // FragmentStatePagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels. For example, with density 2.0 the margin is 32 px.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // Page-change callbacks come here, which keeps captions in sync during swipes.
        pager.setOnPageChangeListener(this);

        // When enabled, the "index_position" extra chooses the starting page without animation. A
        // missing extra or -1 keeps page 0.
        if (useIndexExtra) {
            int position = -1;
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                position = bundle.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer, AdConfig.AdPlacement.CONTENT);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group ids set here are the ones onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * <p>
     * Create options menu.
     * </p>
     *
     * @param menu
     * the {@link Menu}
     * @return <code>true</code> if managed, <code>false</code> if not.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        /** Remove caption option if captions are not enabled */
        if (menu != null) {
            // The inflated menu holds the captions and wallpaper items, and each is removed when
            // its feature is off.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            /** Remove wallpaper option if wallpapers are not enabled */
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        /** Create share menu item if enabled */
        if (shareEnabled) {
            // The share item is added in code with the R.id.share id, which onOptionsItemSelected
            // handles, and is always shown in the action bar.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem
     * )
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions: {
                // Toggles the flag shared with the adapter and the page callbacks. The current
                // page changes with animation.
                captionState = !captionState;
                final int currentItem = pager.getCurrentItem();
                applyFragmentState(currentItem, captionState, true);
                // Other live pages change without animation. fragmentRefs holds weak references by
                // position, so pages that were destroyed or collected are skipped and pick up the
                // new state from getItem when they are rebuilt.
                for (int pos = 0; pos < pagerAdapter.getCount(); ++pos) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(pos);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
                    // The current page is skipped because it was already updated with animation
                    // above.
                    if (pos != currentItem && frag != null) {
                        frag.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                // The wallpaper runs only after the storage permission check succeeds.
                checkStoragePermission();
                return true;
            }
            case R.id.share: {
                // When no chooser can be built, nothing starts and the item still counts as
                // handled.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.FragmentActivity#onRequestPermissionsResult(int,
     * java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_PERMISSION_REQUEST_CODE:
                // An empty grantResults array counts as a denial, and a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /** Permission was granted */
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key with the same default as onCreate, so both restore paths agree.
            captionState = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * <p>
     * Saves the application state for later restore
     * </p>
     *
     * @param outState
     * Bundle in which to place your saved state.
     * @see #onCreate
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean(CAPTION_STATE_KEY, captionState);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Provides adapter for paging and state saving of photos.
     *
     * @see FragmentStatePagerAdapter
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Reference to fragments stored by position
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Creates new PhotoPagerAdapter
         *
         * @param fm
         * {@link FragmentManager}
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup
         * , int, java.lang.Object)
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Records a page's fragment when it is instantiated and clears that reference when the
            // page is destroyed, so the captions toggle reaches only live pages.
            super.destroyItem(container, position, object);
            // The map entry stays but its reference is cleared, so later lookups for this position
            // give null until instantiateItem stores a new one.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public final int getCount() {
            // The page count comes from the files array. The titles and captions arrays are
            // indexed by the same position in getItem, so each needs at least this many entries.
            return getResources().getStringArray(R.array.Gallery67100_photo_files).length;
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public final Fragment getItem(int pos) {
            Fragment photoFragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery67100_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery67100_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery67100_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Uses the same asset prefix as getPhotoAssetPath. The fragment takes the
                    // caption state current at the moment it is created.
                    photoFragment = PhotoViewerFragment.newInstance("Gallery67100/gallery_24/" + files[pos],
                            titles[pos], captions[pos], captionState, imageLoader);
                }
            }
            return photoFragment;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup
         * , int)
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int pos) {
            // The base class returns the fragment it already holds for this position, or a new one
            // from getItem.
            Object item = super.instantiateItem(container, pos);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> ref = fragmentRefs.get(pos);
                if (ref != null) {
                    // Clears any older reference before replacing it, so the map holds one
                    // reference per position.
                    ref.clear();
                }
                fragmentRefs.put(pos, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
