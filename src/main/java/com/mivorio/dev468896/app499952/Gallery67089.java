/*
 * Shows a fixed set of photos bundled as app assets in a swipeable pager, one PhotoViewerFragment
 * per page, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * Photo file names come from a string array resource and are prefixed with one asset folder path,
 * both in the pager adapter and in getPhotoPath, so both resolve the same asset for a position.
 * Caption visibility is a single activity-wide flag that is saved with instance state and pushed
 * to pages on scroll, on page selection and on toggle. Setting a wallpaper goes from a menu
 * through the storage permission check to either an ATTACH_DATA chooser for a copy exported to
 * public storage, or a direct WallpaperManager stream. A receiver registered in onCreate and
 * removed in onDestroy shows a toast when a directly set wallpaper takes effect. Sharing copies
 * the asset into internal storage and hands a provider URI to a chooser.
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
import android.support.v4.content.ContextCompat;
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
 * Listens to its own pager's page events so the caption state follows the pages that come into
 * view.
 */
public class Gallery67089 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * These menu ids serve as case labels in onOptionsItemSelected and decide which inflated items
     * get removed; CONTROL_SHARE is also the id given to the share item that onCreateOptionsMenu
     * adds in code.
     */
    private static final int
            CONTROL_CAPTIONS = com.mivorio.dev468896.app499952.R.id.captions,
            CONTROL_WALLPAPER = com.mivorio.dev468896.app499952.R.id.set_as_wallpaper,
            CONTROL_SHARE = com.mivorio.dev468896.app499952.R.id.share;

    PhotoPagerAdapter photoAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Set to 2 just before a permission request, matching the only request code that
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    // Settings
    private boolean useIndexExtra = false;
    /**
     * When false, the wallpaper entries are left out of both menus and every wallpaper method
     * returns without acting.
     */
    private boolean canSetWallpaper = false;
    private boolean canShare = true;
    /**
     * Initial caption state on a fresh start; when false, onCreateOptionsMenu also removes the
     * caption toggle, so captions then can't be turned on.
     */
    private boolean showCaptionsDefault = false;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on failure or
     * when the receiver fires, so only a change started here produces the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Field initializers run in declaration order, so this starts as showCaptionsDefault; onCreate
     * and onRestoreInstanceState overwrite it.
     */
    private boolean captionsVisible = showCaptionsDefault;
    /**
     * Obtained in onCreate before the adapter exists, and passed to every fragment that getItem
     * creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * Get content URI of exported photo.
     *
     * @param index Index of photo in photo pager.
     * @param forWallpaper If export is for wallpaper.
     *
     * @return Content URI of exported photo.
     */
    private Uri exportPhoto(int index, boolean forWallpaper) {

        // Remains null when the index has no photo path, so callers must check the result.
        Uri contentUri = null;

        // getPhotoPath gives the asset path for the index or "" when the index is out of range or
        // its array entry is blank.
        String photoPath = getPhotoPath(index);

        if (photoPath != "") {

            Uri uri = Uri.parse(photoPath);

            if (uri != null) {

                // Takes the file name from the asset path, e.g.
                // "Gallery67089/gallery_14/sunset.png" gives "sunset.png".
                String imageName = uri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String imageExt = imageName.substring(imageName.lastIndexOf("."));

                // If exporting a wallpaper
                if (forWallpaper) {
                    // A wallpaper export keeps the photo's extension but uses the base name
                    // "wallpaper", so "sunset.png" is exported as "wallpaper.png" or a numbered
                    // variant.
                    if (imageName == null || "".equals(imageName)) {
                        // The image name was null, use default
                        imageName = "wallpaper";
                        imageExt = ".jpg";
                    } else {
                        imageExt = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                    }
                } else {
                    // Default image name
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "image";
                        imageExt = ".jpg";
                    }
                }

                // Find if an appropriate location exists in external storage
                File outputFile;
                // From API 8 the public Pictures directory comes from the platform; older releases
                // build the same Pictures/album path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Fiqih Nikah Lengkap");
                } else {
                    outputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                        "Fiqih Nikah Lengkap");
                }

                // Creates the album folder and any missing parents before a free file name is
                // searched for in it.
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }

                String directoryUriPath = outputFile.getAbsolutePath();

                // Construct a new file path for the image to be exported
                String imageUri = null;
                if (directoryUriPath != null) {
                    imageUri = uniqueFileUri(directoryUriPath, imageName, imageExt);
                }

                if (imageUri != null) {
                    // Parsing the file URI back gives a Uri whose path is the plain file path used
                    // for the File below and for the media scan broadcast.
                    uri = Uri.parse(imageUri);
                } else {
                    uri = null;
                }

                if (uri != null) {
                    outputFile = new File(uri.getPath());
                } else {
                    outputFile = null;
                }

                // Copy image to file
                if (outputFile != null) {
                    try {
                        // openFd reads the asset straight from the package, which works only for
                        // assets stored uncompressed; an IOException is printed and skips the scan
                        // broadcast.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(afd, outputFile);

                        // Make the newly exported wallpaper immediately available to external sources.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The returned value is the file URI of the export target, not a MediaStore
                // content URI.
                contentUri = uri;

            }
        }

        return contentUri;
    }

    /**
     * Find the appropriate MediaStore content URI from a file path.
     *
     * @param context Current context
     * @param imageFile Image file to query
     *
     * @return Content URI for the MediaStore record for the input file path.
     */
    private static Uri findMediaUri(Context context, File imageFile) {

        // The absolute path is matched exactly against the MediaStore DATA column.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath}, null);

        // On a match the row id is appended to the external images URI, e.g. id 42 gives that URI
        // followed by "/42".
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        } else {
            // With no matching row, an existing file gets a new MediaStore row holding just its
            // path, and the inserted row's URI is returned.
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // A missing file gives null, and setAsWallpaperViaIntent then starts no intent.
                return null;
            }
        }
    }

    /**
     * Create a new unique file path for an image contained in the specified directory. Appends sequentially
     * increasing numbers to the file path (prior to the extension) if the specified file path already exists.
     *
     * @param directoryUri URI of directory to contain image
     * @param fileName Filename portion of file path
     * @param fileExtension Filename extension portion of file path
     *
     * @return Unique path to file that does not currently exist
     */
    private static String uniqueFileUri(String directoryUri, String fileName, String fileExtension) {
        // Zero means no numeric suffix is added.
        int appendIndex = 0;
        File outputFile = new File(directoryUri, fileName + fileExtension);

        // Example: with "wallpaper.jpg" and "wallpaper1.jpg" present, the loop tries suffix 1,
        // finds it taken, then stops at suffix 2.
        while (outputFile.exists()) {
            appendIndex++;
            outputFile = new File(directoryUri, fileName + appendIndex + fileExtension);
        }

        String fileUri = "file://" + directoryUri + File.separator + fileName + (appendIndex != 0 ? appendIndex : "") + fileExtension;
        return fileUri;
    }

    @Override
    protected final boolean isActivityPinned() {
        // Pinning is decided by the shared static helper for the key "none".
        return activityHelper.isPinned(this, "none");
    }


    @Override
    protected final void setContentLayout() {
        setContentView(com.mivorio.dev468896.app499952.R.layout.photo_main);
    }


    @Override
    protected final int getThemeStyle() {
        // Swaps either unpinned detail style for its pinned counterpart; any other style from the
        // base class is returned unchanged.
        int detailTheme = super.getThemeStyle();

        if (detailTheme == com.mivorio.dev468896.app499952.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailTheme = com.mivorio.dev468896.app499952.R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailTheme == com.mivorio.dev468896.app499952.R.style.DetailOverrides_UnpinnedNoImage) {
            detailTheme = com.mivorio.dev468896.app499952.R.style.DetailOverrides_PinnedNoImage;
        }

        return detailTheme;
    }


    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    /**
     * Load ads into the LinearLayouts.
     */
    @Override
    public final void reloadAds() {
        // Runs the base class reload first, then fills this screen's content ad container with a
        // CONTENT placement ad.
        super.reloadAds();
        AdLoader.loadAd(this, (LinearLayout)findViewById(com.mivorio.dev468896.app499952.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app499952.R.string.Gallery67089_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from a string array resource.
        return getResources().getStringArray(com.mivorio.dev468896.app499952.R.array.activity_000_classes);
    }

    /**
     * This broadcast receiver is notified of wallpaper changes and confirms a wallpaper set from this screen.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any wallpaper change; the flag limits the toast to a
            // change this screen started, and clearing it keeps later changes silent.
            if (wallpaperSetPending) {
                Toast.makeText(context, com.mivorio.dev468896.app499952.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * This adapter manages the loading of PhotoViewerFragment instances.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a pager position to a weak reference to the fragment last instantiated there, so
         * the adapter never keeps a fragment alive; onOptionsItemSelected walks it to update
         * loaded pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // The three arrays are read on every call and indexed by the same position, so titles
            // and captions need at least as many entries as the photo array that getCount uses.
            Resources resources = getResources();

            if (resources != null) {
                String[] photos = resources.getStringArray(com.mivorio.dev468896.app499952.R.array.Gallery67089_photo_files);
                String[] titles = resources.getStringArray(com.mivorio.dev468896.app499952.R.array.Gallery67089_photo_titles);
                String[] captions = resources.getStringArray(com.mivorio.dev468896.app499952.R.array.Gallery67089_photo_captions);

                if (photos != null && titles != null && captions != null) {
                    // Uses the same asset folder prefix as getPhotoPath and hands the fragment the
                    // caption state current at creation time.
                    return PhotoViewerFragment.newInstance("Gallery67089/gallery_14/" + photos[position], titles[position], captions[position],
                            captionsVisible, imageLoader);
                }
            }
            // Reached only when resources or an array is unavailable.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already held for this position or creates one
            // through getItem.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment pvf = ((PhotoViewerFragment) fragment);

                // Clears any previous reference for the position before it is replaced by one to
                // the current fragment.
                WeakReference<Fragment> refToFragment = fragmentRefs.get(position);
                if (refToFragment != null) {
                    refToFragment.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
            }

            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Lets the base class remove the fragment first, then clears the weak reference; the
            // map key stays, so later lookups get a reference whose get() returns null.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> refToFragment = fragmentRefs.get(position);
            if (refToFragment != null) {
                refToFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            // Page count follows the photo file array alone.
            return getResources().getStringArray(com.mivorio.dev468896.app499952.R.array.Gallery67089_photo_files).length;
        }

    }

    private void setCaptionsAt(int position, boolean visible, boolean animated) {
        // Rejects positions outside the adapter, which covers the position + 1 past the last page
        // passed by onPageScrolled.
        if (position < 0 || position >= photoAdapter.getCount()) {
            return;
        }

        // instantiateItem doubles as a lookup here: it returns the existing fragment or builds
        // one, and in both cases refreshes the position's entry in fragmentRefs.
        PhotoViewerFragment photoInstance =
                ((PhotoViewerFragment)photoAdapter.instantiateItem(pager, position));
        if (photoInstance != null) {
            photoInstance.setCaptionVisible(visible, animated);
        }
    }

    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks, writing only the byte count each read returns until read
            // reports -1 at end of stream.
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            // Closing the buffered output in the finally block flushes any bytes still held in its
            // buffer to the file.
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Failures are printed and rethrown, so exportPhoto skips its media scan broadcast.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener) {
        // One listener serves both buttons; it tells them apart by the which value it receives.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create().show();
    }

    private Intent createShareIntent(int index)
    {
        Intent intent = null;

        // When sharing is disabled the method returns null without touching storage.
        if (canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String photoPath = getPhotoPath(index);

            if (photoPath != "") {
                // The copy is named by the current time in milliseconds plus the asset's
                // extension, so repeated shares write separate files.
                String fileExtension = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExtension;

                // The copy goes to the app's private files directory, so the receiving app reaches
                // it only through the provider URI.
                File storageLocation = new File(getFilesDir(), fileName);

                try {
                    InputStream inputStream = getAssets().open(photoPath);
                    int size = -1;
                    byte[] buffer = new byte[1024];
                    OutputStream output = new FileOutputStream(storageLocation);

                    // Copy the file from the assets folder to the internal app storage
                    while ((size = inputStream.read(buffer, 0, 1024)) > 0) {
                        output.write(buffer, 0, size);
                    }

                    output.close();
                    inputStream.close();

                    // Generate a resource path for the file through FileProvider
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", storageLocation);

                    // Set temporary read permission for the receiving application
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Add the file URI as a parcelable extra
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } catch (Exception e) {
                    // Any failure in the copy or URI step gives null, so no chooser is started.
                    intent = null;
                }
            } else {
                intent = null;
            }
        }

        return intent;
    }

    private Intent createShareChooser(int position)
    {
        Intent shareChooser = null;

        if (canShare) {
            // A null share intent leaves the chooser null, and callers then start nothing.
            Intent shareIntent = createShareIntent(position);

            if (shareIntent != null) {
                String shareUsingTitle = getString(com.mivorio.dev468896.app499952.R.string.share_using);
                shareChooser = Intent.createChooser(shareIntent, shareUsingTitle);
            }
        }

        return shareChooser;
    }

    /**
     * On API 9 and later, or when WallpaperSupport reports ATTACH_DATA support, the photo is handed
     * to another app through an intent. Otherwise the asset stream is set directly as the
     * wallpaper.
     */
    private void setAsWallpaper(int position) {
        // Does nothing when wallpaper setting is disabled.
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperSupport.isSetAsAvailable()) {
                setAsWallpaperViaIntent(position);
            } else {
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    InputStream inputStream;

                    try {
                        // The flag is raised before setStream so the change broadcast, when it
                        // arrives, finds it set and shows the success toast.
                        wallpaperSetPending = true;
                        inputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        // Set the wallpaper directly from the asset.
                        wallpaperManager.setStream(inputStream);
                        inputStream.close();

                        String wallpaperChanged = getString(com.mivorio.dev468896.app499952.R.string.Gallery67089_activity_title);

                    } catch (IOException e) {
                        // On failure the flag is dropped so no later change broadcast shows a
                        // success toast, and the user sees the failure toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, com.mivorio.dev468896.app499952.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Create a content URI and choose a suitable wallpaper app to crop / set the wallpaper.
     */
    private void setAsWallpaperViaIntent(int position) {
        if (canSetWallpaper) {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                // Passes canSetWallpaper as forWallpaper, which is true inside this guard, so the
                // export uses the "wallpaper" base name.
                Uri exportUri = exportPhoto(position, canSetWallpaper);
                // The exported file is matched to a MediaStore row, or given a new one, because
                // the attach intent is sent with that content URI.
                Uri attachUri = findMediaUri(this, new File(exportUri.getPath()));

                if (attachUri != null) {
                    // ACTION_ATTACH_DATA lists apps that can use the image, such as wallpaper or
                    // contact photo setters, and the mime type is sent both as the intent type and
                    // as an extra.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    final String mimeType = "image/*";
                    intent.setDataAndType(attachUri, mimeType);
                    intent.putExtra("mimeType", mimeType);
                    // The chosen app gets read and write access to the MediaStore URI for this
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent,
                            getString(com.mivorio.dev468896.app499952.R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        String wallpaperSet = getString(com.mivorio.dev468896.app499952.R.string.Gallery67089_activity_title);
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            // Fallback method sets the image directly.
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Same pending-flag handling as in setAsWallpaper, so the
                                        // receiver can confirm the change.
                                        wallpaperSetPending = true;
                                        InputStream inputStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                        inputStream.close();
                                        String wallpaperChanged = getString(com.mivorio.dev468896.app499952.R.string.Gallery67089_activity_title);
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, com.mivorio.dev468896.app499952.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }


    private void requestStoragePermissionAndSet() {
        // Test that we have Write storage permission
        permissionRequestCode = 2;

        // With the write permission already granted, the wallpaper is set at once for the current
        // page.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The platform reports true here after an earlier denial; the explanation dialog then
            // requests the permission only from its OK button, and Cancel ends the flow.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(com.mivorio.dev468896.app499952.R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(
                                        Gallery67089.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode
                                );
                            }
                        }
                });
            } else {
                // The literal 2 is the same code stored in permissionRequestCode.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2
                );
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }


    private String getPhotoPath(int position)
    {
        String[] photos = getResources().getStringArray(com.mivorio.dev468896.app499952.R.array.Gallery67089_photo_files);

        // Out-of-range positions and blank array entries give "", which callers treat as no photo.
        if (position >= 0 && position < photos.length && !photos[position].equals("")) {
            return "Gallery67089/gallery_14/" + photos[position];
        }
        return "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(com.mivorio.dev468896.app499952.R.string.Gallery67089_activity_title);

        // A restored state brings back the saved flag, true when the key is absent; a fresh start
        // uses showCaptionsDefault.
        captionsVisible = (savedInstanceState != null)
                ? savedInstanceState.getBoolean("CaptionState", true)
                : showCaptionsDefault;

        // Fetched before the adapter is created, since every fragment built by getItem receives
        // this loader.
        imageLoader = ImageLoader.getInstance(this);

        // Register broadcast receiver for wallpaper set event.
        // This runs even when the photo viewer is in the background.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and removed in onDestroy, so broadcasts
        // arrive even while the screen is in the background.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // Get the pager adapter
        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Configure the pager
        pager = (PhotoViewPager)findViewById(com.mivorio.dev468896.app499952.R.id.pager);

        // Converts 16 dp to pixels for the current screen, e.g. density 2.0 gives 32 px; the int
        // cast drops any fraction.
        int sixteenDpInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(sixteenDpInPx);

        pager.setAdapter(photoAdapter);
        // Wires the pager to onPageScrolled and onPageSelected, which keep captions in step with
        // the flag.
        pager.setOnPageChangeListener(this);

        // If an intent specifies an index to start the photo viewer at, look up and set the position in the pager.
        if (useIndexExtra) {
            Intent intent = getIntent();

            Bundle data = intent.getExtras();

            int index = -1;

            if (data != null) {
                index = data.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Load the ads
        AdLoader.loadAd(this, (LinearLayout)findViewById(com.mivorio.dev468896.app499952.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Re-reads the same key as onCreate, defaulting to true when it is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister broadcast receiver for wallpaper set event.
        this.unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries are added by group, 1 for wallpaper and 3 for share, and onContextItemSelected
        // dispatches on those groups rather than item ids.
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(com.mivorio.dev468896.app499952.R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            menu.add(WALLPAPER_CONTEXT_MENU_GROUP, 0, 0, com.mivorio.dev468896.app499952.R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(SHARE_CONTEXT_MENU_GROUP, 0, 0, com.mivorio.dev468896.app499952.R.string.photo_context_menu_share);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both actions act on the page shown when the menu item is chosen.
        int position = pager.getCurrentItem();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // The wallpaper action goes through the permission check, which sets the wallpaper for
            // the page current at that time.
            case WALLPAPER_CONTEXT_MENU_GROUP:
                if (canSetWallpaper) {
                    requestStoragePermissionAndSet();
                }
                break;
            // Group 2 is accepted and consumed without any action.
            case 2:
                break;
            case SHARE_CONTEXT_MENU_GROUP:
                if (canShare) {
                    Intent shareChooser = createShareChooser(position);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev468896.app499952.R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The caption toggle stays only when captions start shown.
            if (!showCaptionsDefault) {
                menu.removeItem(CONTROL_CAPTIONS);
            }

            if(!canSetWallpaper) {
                menu.removeItem(CONTROL_WALLPAPER);
            }
        }

        // Add the share button to the options menu.
        if (canShare) {
            // Share is added in code rather than inflated, with the CONTROL_SHARE id so
            // onOptionsItemSelected handles it, and it is always shown as an action bar icon.
            MenuItem shareControl = menu.add(
                    0,
                    CONTROL_SHARE,
                    0,
                    com.mivorio.dev468896.app499952.R.string.options_menu_share);

            if (shareControl != null) {
                shareControl.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareControl != null) {
                    shareControl.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareControl.setIcon(com.mivorio.dev468896.app499952.R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareChooser;

        switch (item.getItemId()) {
            case CONTROL_CAPTIONS:
                // Flips the shared flag and animates the change on the visible page.
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                setCaptionsAt(currentIndex, captionsVisible, true);

                // Set all already loaded pages to the same state.
                for (int i = 0; i < photoAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> refToFragment = photoAdapter.fragmentRefs.get(i);
                    if (refToFragment != null) {
                        fragment = refToFragment.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != currentIndex && frag != null) {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case CONTROL_WALLPAPER:
                requestStoragePermissionAndSet();
                return true;
            case CONTROL_SHARE:
                // Same chooser path as the context menu share item.
                shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes both pages that can be visible while scrolling. position + 1 past the end is ignored
        // by setCaptionsAt.
        setCaptionsAt(position, captionsVisible, false);
        setCaptionsAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int currentPosition) {
        // Clears the pager's current photo view reference before the new page's caption state is
        // applied.
        pager.currentPhotoView = null;
        setCaptionsAt(currentPosition, captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            // Only request code 2 is handled here: on grant the wallpaper is set for the page
            // current when the result arrives, and a denial or an empty result does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Group ids used by the context menu; group 2 has no entry and its case does nothing.
     */
    private static final int WALLPAPER_CONTEXT_MENU_GROUP = 1;
    private static final int SHARE_CONTEXT_MENU_GROUP = 3;

    // Activity helper
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
}
