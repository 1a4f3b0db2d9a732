/*
 * Shows a swipeable gallery of images bundled in the app's assets, one PhotoViewerFragment per
 * page, driven by three parallel string-array resources (file names, titles, captions) indexed by
 * page position. PhotoPagerAdapter builds the pages and keeps weak references to them, so the
 * caption toggle can reach pages still alive while page-change callbacks keep the current and next
 * page in step with captionState. Sharing copies the chosen asset into internal storage and hands
 * it out through a provider Uri. Setting a wallpaper first passes the storage-permission check,
 * then either copies the asset to the public pictures folder and offers ACTION_ATTACH_DATA, or
 * streams it into WallpaperManager. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only after such a direct stream.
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
 * Registers itself as the pager's page-change listener in onCreate, so the three onPage* callbacks
 * below are driven by swipes.
 */
public class Gallery67098 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Decides whether the captions menu item survives onCreateOptionsMenu, and is the starting
     * captionState when there is no saved state.
     */
    private boolean captionsEnabled = false;
    /**
     * Caption visibility that every new page is created with and that the captions menu item
     * flips; saved and restored under the key "CaptionState".
     */
    private boolean captionState = captionsEnabled;
    int lastPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the intent extra "index_position".
     */
    private boolean restoreIndex = false;
    /**
     * Gates the wallpaper options menu item, the context menu entry, and the bodies of
     * setWallpaper and setAsWallpaper.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share options menu item, the context menu entry, createShareIntent and
     * createShareChooser.
     */
    private boolean shareEnabled = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isActivityPinned queries
     * it with the key "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper
            = new MivorioActivity.ActivityPinHelper();
    /**
     * Null until onCreate fetches it, so pages must not be created before then; each page receives
     * this same instance.
     */
    private ImageLoader imageLoader = null;
    /**
     * Kept in a field so that the exact object registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver
            = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or after the
     * toast, so a wallpaper change made by any other route shows no toast.
     */
    private boolean wallpaperPending = false;

    /**
     * An inner class rather than a static one, so it can read and reset the activity's
     * wallpaperPending flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string
                                .wallpaper_set_successfully
                        , Toast.LENGTH_LONG).show();
                // Reset so that a later wallpaper change from elsewhere does not repeat the
                // success message.
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages and recreates them from saved state, so
     * this adapter tracks the latest fragment per position weakly, without keeping pages alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. Entries are cleared but never removed, so a key can map to a
         * reference whose get() returns null; readers must handle that.
         */
        Map<Integer, WeakReference<Fragment>> fragments =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container,
                                int position, Object object) {
            // Lets the base class save the page state and remove the fragment before the tracked
            // reference is dropped.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref =
                    fragments.get(position);

            // Clearing leaves the key in place; the caption loop in onOptionsItemSelected then
            // gets null from get() and skips the page.
            if(ref != null)
                ref.clear();
        }

        @Override
        public final int getCount() {

            // The page count follows the files array alone; getItem indexes titles and captions
            // with the same position, so those arrays must be at least as long.
            return getResources().getStringArray(R.array
                .Gallery67098_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();

            if(resources == null) return null;

            String[] files = resources.
                    getStringArray(R.array
                            .Gallery67098_photo_files);

            String[] titles = resources
                    .getStringArray(R.array
                            .Gallery67098_photo_titles);

            String[] captions = resources
                    .getStringArray(R.array
                            .Gallery67098_photo_captions);

            if((files == null) || (titles == null)
                    || (captions == null)) return null;

            // Same folder prefix as getPhotoAssetPath; for example, files[0] = "a.jpg" gives
            // "Gallery67098/gallery_22/a.jpg".
            String file_name = "Gallery67098/gallery_22/" + files[position];

            // Passing the current captionState means a page recreated after a toggle opens in the
            // toggled state.
            return PhotoViewerFragment.newInstance(file_name, titles[position]
                    , captions[position], captionState, imageLoader);
        }

        @Override
        public final Object instantiateItem(ViewGroup container,
                                int position) {
            // The base class returns the fragment the FragmentManager still holds for this
            // position, or otherwise creates one through getItem.
            Object fragment = super.instantiateItem(container, position);

            if(fragment != null) {
                // The cast holds because getItem only ever produces PhotoViewerFragment instances.
                PhotoViewerFragment f =
                        (PhotoViewerFragment) fragment;

                WeakReference<Fragment> weak_ref =
                        fragments.get(position);
                // The previous reference is cleared before it is replaced, so anyone still holding
                // it sees null instead of a stale page.
                if(weak_ref != null) {
                    weak_ref.clear();
                }

                weak_ref = new WeakReference<Fragment>(f);
                fragments.put(position, weak_ref);
            }
            return fragment;
        }
    }

// Copies the image with the given index from the assets into the public
// pictures folder, asks the media scanner to scan it and returns its Uri.
    private Uri buildPhotoUri(int position, boolean wallpaper) {

        // getPhotoAssetPath returns "" for a position out of range or an empty array entry; no
        // file is copied then.
        String assetPath = getPhotoAssetPath(position);
        if(assetPath == "")
            return null;

        // Parsed only to extract the last path segment; for example,
        // "Gallery67098/gallery_22/a.jpg" yields "a.jpg".
        Uri uri = Uri.parse(assetPath);
        if(uri == null) return null;

// Save file into SD card and make available for set as wallpaper option
        String file_name = uri.getLastPathSegment();
        // The extension keeps its dot: "a.jpg" gives ".jpg".
        String file_extension = file_name.substring(file_name.lastIndexOf("."));

        // A wallpaper copy keeps the original extension but takes the base name "wallpaper", so
        // "a.png" becomes "wallpaper.png", or "wallpaper1.png" once that file exists.
        if(wallpaper)
            if(file_name != null && !"".equals(file_name)) {
                file_extension = file_name.substring(file_name.lastIndexOf("."));
                file_name = "wallpaper";
            }
            else {
                file_name = "wallpaper";
                file_extension = ".jpg";
            }
        else
            if(file_name == null || "".equals(file_name)) {
                // In the non-wallpaper case the original file name is kept; "image.jpg" is used
                // only when no name could be read.
                file_name = "image";
                file_extension = ".jpg";
            }

        File pictureFolder;
        File resultFile;
        Uri result_uri = null;

// This is the folder where images found in the assets folder are to be saved
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            pictureFolder =
                    new File(
                            Environment
                                    .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Fiqih Nikah Lengkap");
        else
            pictureFolder =
                    new File(
                            Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Fiqih Nikah Lengkap");

        // Created on first use; the copy below fails with an IOException if the folder is still
        // missing.
        if (!pictureFolder.exists()) {
            pictureFolder.mkdirs();
        }


        String result = pictureFolder.getAbsolutePath();

        if(result != null)
            result = uniqueFileUri(result, file_name, file_extension);

        if(result != null) {
            // getPath strips the scheme again, leaving the absolute path that the File and the
            // media store lookup use.
            result_uri = Uri.parse(result);

            if(result_uri != null) {
                resultFile = new File(result_uri.getPath());
            }
            else
                resultFile = null;
        }
        else
            resultFile = null;

        if(resultFile != null)
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package;
                // otherwise it throws, the catch below prints the error, and result_uri is still
                // returned although nothing was written.
                copyAsset(getResources().getAssets().openFd(
                        assetPath), resultFile);
                // Asks the media scanner to index the new file, so findOrInsertMediaUri can find a
                // row for it.
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        result_uri);
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Null when no destination path could be built.
        return result_uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Gallery67098_activity_title);

        // A missing key falls back to true; a fresh start uses captionsEnabled instead.
        if (savedInstanceState != null) {
            captionState = savedInstanceState
                    .getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        // Must be set before the adapter is attached, because getItem hands this loader to every
        // page.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter intentFilter
                = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; a WALLPAPER_CHANGED broadcast then reaches
        // WallpaperReceiver for as long as the activity exists.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter
                (getSupportFragmentManager());

        pager = (PhotoViewPager)
                findViewById(R.id.pager);
        // A 16dp gap between pages converted to pixels for the screen; at a density of 2.0 that is
        // 32 px.
        pager.setPageMargin((int) TypedValue.
                        applyDimension(TypedValue.COMPLEX_UNIT_DIP
                                , 16, getResources()
                                        .getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if(restoreIndex) {

            int position = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null)
                position = extras.getInt("index_position", -1);

            // -1 is the "no extra" default, so without an index the pager stays on page 0; the
            // jump is made without animation.
            if (position != -1)
                pager.setCurrentItem(position, false);
        }
        // Fills contentAdLayout; reloadAds repeats this same call.
        AdLoader.
                loadAd(this,
                        (LinearLayout)
                                findViewById(R.id.contentAdLayout),
                        AdConfig.AdPlacement.CONTENT
                );
    }

    /**
     * Maps an image file to its media store content Uri. It first looks up a row whose DATA column
     * equals the absolute path and returns a Uri built from its _ID; otherwise, if the file
     * exists, it inserts a new row and returns the insert result; otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(
            Context context, File imageFile) {
        final String path =
                imageFile.getAbsolutePath();
        Cursor cursor = context
            .getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[] {
                    MediaStore.MediaColumns._ID
                }
                , MediaStore.MediaColumns.DATA + "=? "
                , new String[] {path}
                , null
        );
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int id = cursor.getInt(
                        cursor.getColumnIndex(
                                MediaStore.MediaColumns._ID));
                // The cursor is closed on both the found and the not-found paths before the method
                // moves on.
                cursor.close();
                return Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , String.valueOf(id));
            }
            cursor.close();
        }
        // A row is inserted only for a file that exists, so the media store never receives a path
        // to nothing.
        if(imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , values);
        }
        return null;
    }

// Return unique path for the file with such extension in the folder
    private static String uniqueFileUri(String path,
                String file_name, String file_extension ) {
        // Tries the plain name, then appends 1, 2, and so on: if "wallpaper.jpg" and
        // "wallpaper1.jpg" exist, the result names "wallpaper2.jpg".
        String out_name = file_name + file_extension;
        File out_file = new File(path, out_name);
        int counter = 0;
        while (out_file.exists()) {
            counter++;
            out_name = file_name + counter + file_extension;
            out_file = new File(path, out_name);
        }
        return "file://" + path + File.separator + out_name;
    }

    private void setFragmentCaption(int position,
            boolean bShow, boolean smooth) {
        // The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
        if ((position >= 0)
            && (position < pagerAdapter.getCount()))
        {
            // instantiateItem returns the fragment the adapter already holds for this position, or
            // creates one, and refreshes its weak-reference entry as a side effect.
            PhotoViewerFragment currentFragment =
                    (PhotoViewerFragment)
                            pagerAdapter.
                                    instantiateItem(
                                            pager, position);

            if (currentFragment != null) {
                // smooth is true only for the menu toggle; scroll and page-select callbacks change
                // captions without animation.
                currentFragment.setCaptionVisible(bShow, smooth);
            }
        }
    }


    /**
     * Copies in 8 KiB chunks. Any IOException is printed and rethrown to the caller, and the
     * finally block closes the input stream before the output stream.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor,
                                  File destinationPath) throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(
                    assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(destinationPath));

            int length;
            // read returns -1 at end of stream, which ends the loop; shorter reads write only the
            // bytes actually read.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(inputStream != null) inputStream.close();
                if(outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Both buttons get the same listener, which tells them apart by its which argument.
     */
    private void showPermissionDialog(String dialogMessage, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Set to 2 by requestStoragePermission; onRequestPermissionsResult matches the literal 2.
     */
    private int permissionRequestCode;

    /**
     * Copies the asset into the app's internal files folder and wraps it in an ACTION_SEND intent.
     * The content Uri uses the authority "<package name>.provider", and the read grant lets the
     * receiving app open it.
     */
    private Intent createShareIntent(int position) {
        if(shareEnabled) {

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");

            String path = getPhotoAssetPath(position);
            if(path == "")
                return null;

            String file_extension = path.substring(path.lastIndexOf("."));
            // Named from the current time in milliseconds plus the asset's extension, so repeated
            // shares write separate files; for example, "<millis>.png".
            String file_name = System.currentTimeMillis() + file_extension;
            File resultFile = new File(getFilesDir(), file_name);

            try {
                InputStream is = getAssets().open(path);
                byte[] buffer = new byte[1024];

                FileOutputStream fos = new FileOutputStream(resultFile);

                while(true) {
                    int read_bytes = is.read(buffer, 0, 1024);
                    // Stops at end of stream (-1), and also on a zero-length read.
                    if (read_bytes <= 0) break;
                    fos.write(buffer, 0, read_bytes);
                }
                fos.close();
                is.close();

                Uri uri = FileProviderWrapper.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        resultFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                return intent;

            }catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null from createShareIntent passes
     * through, and both callers check for it.
     */
    private Intent createShareChooser(int position) {
        if(shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if(shareIntent != null) {
                return Intent.createChooser(shareIntent
                        , getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoAssetPath(int position) {

        String file_name = "";

        String src_array[] = getResources()
                .getStringArray(R.array
                        .Gallery67098_photo_files);

        // An out-of-range position returns "", which every caller treats as "no photo".
        if((position < 0) || (position >= src_array.length))
            return file_name;

        // An empty array entry also yields ""; a non-empty one gets the gallery folder prefix.
        if(!src_array[position].equals(""))
            file_name = "Gallery67098/gallery_22/" + src_array[position];

        return file_name;
    }

    /**
     * Uses the chooser route on API 9 and above or when WallpaperSupport reports set-as support.
     * Otherwise it streams the asset straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if(wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                setAsWallpaper(position);
            } else {

                String file_name = getPhotoAssetPath(position);
                if(file_name == "") return;

                try {
                    // Set before setStream, so the WALLPAPER_CHANGED broadcast that follows finds
                    // the flag and shows the success toast.
                    wallpaperPending = true;
                    InputStream inputStream
                            = getResources().getAssets().open(file_name);
                    WallpaperManager manager;
                    manager = WallpaperManager.getInstance(Gallery67098.this);
                    manager.setStream(inputStream);
                    inputStream.close();

                    getString(R.string
                            .Gallery67098_activity_title);
                } catch (IOException e) {
                    // Cleared on failure, so a later unrelated wallpaper change does not show a
                    // success message.
                    wallpaperPending = false;
                    Toast.makeText(Gallery67098.this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the asset into the public pictures folder, resolves its MediaStore Uri and offers
     * ACTION_ATTACH_DATA through a chooser. wallpaperEnabled is true here, so buildPhotoUri names
     * the copy wallpaper*. If no activity handles the chooser, it tries WallpaperSupport's
     * fallback, then a direct setStream.
     */
    private void setAsWallpaper(int position) {
        if(wallpaperEnabled) {
            String file_name = getPhotoAssetPath(position);
            if(file_name == "") return;

            Intent set_as_intent = new Intent();
            Uri wallpaper_uri = buildPhotoUri(position, wallpaperEnabled);
            Uri uri = findOrInsertMediaUri(
                        this
                        , new File(wallpaper_uri.getPath()));

            if(uri == null)
                return;

            set_as_intent.setAction(Intent.ACTION_ATTACH_DATA);
            set_as_intent.setDataAndType(uri, "image/*");
            set_as_intent.putExtra("mimeType", "image/*");
            // Grants the chosen app read and write access to the content Uri.
            set_as_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser = Intent.
                    createChooser(set_as_intent
                            , getString(R.string
                            .set_as_chooser_title));
            // Starts the chooser as a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getString(R.string.Gallery67098_activity_title);

            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                if(WallpaperSupport.hasFallback()) {
                    WallpaperSupport.handleFallback(this);
                } else {
                    try {
                        if(file_name != "") {
                            try {
                                // Same direct-stream route as in setWallpaper; the pending flag
                                // makes the receiver show the toast once the change broadcast
                                // arrives.
                                wallpaperPending = true;
                                InputStream inputStream
                                        = getResources().getAssets().open(file_name);
                                WallpaperManager manager;
                                manager = WallpaperManager.
                                        getInstance(Gallery67098.this);
                                manager.setStream(inputStream);
                                inputStream.close();

                                getString(R.string
                                        .Gallery67098_activity_title);
                            } catch (IOException exc) {
                                wallpaperPending = false;
                                Toast.makeText(Gallery67098.this,
                                        R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException exc) { }
                }
            }
        }
    }

    private void requestStoragePermission() {
        // Stored so the rationale dialog's positive button reuses the same code that
        // onRequestPermissionsResult expects.
        permissionRequestCode = 2;
//  Use this condition to prevent obtain permission if it granted by system.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
// show a message explaining why the permission is needed
                String dlg_str =
                        getString(R.string.file_save_permission_request);
                showPermissionDialog(dlg_str, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission; cancel does nothing,
                        // and no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery67098.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                });
            } else {
                // Without a rationale the request goes out at once; the result arrives in
                // onRequestPermissionsResult with code 2.
                ActivityCompat.requestPermissions(Gallery67098.this
                        , new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 2);
            }
        } else {
            // Already granted, so the wallpaper is applied to the current page right away.
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
            // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant continues to setWallpaper; a denial ends the flow silently.
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult
                        (requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = pager.getCurrentItem();

        if(position != -1)
            switch (item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if(shareEnabled) {
                        Intent shareIntent
                                = createShareChooser(position);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;
                default:
                    return super
                            .onContextItemSelected(item);
            }
            return super
                    .onContextItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(
                    MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // Flipped here and written out by onSaveInstanceState, so the choice survives
                // recreation.
                captionState ^= true;

                int position = pager
                        .getCurrentItem();

                // Only the visible page animates its caption change.
                setFragmentCaption(position, captionState, true);

                // Update only the fragments the adapter still holds
                for(int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    Fragment cached = null;
                    WeakReference<Fragment> ref =
                            pagerAdapter.fragments.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment =
                            (PhotoViewerFragment) cached;
                    // The current page is skipped because it was already updated with animation
                    // above.
                    if ( (i != position)
                            && (fragment != null)) {
                        fragment.setCaptionVisible(captionState,
                                false);
                    }
                }

                return true;
            case R.id.share:
                // Shares the page shown at the moment the item is tapped.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper setting always goes through the permission check first, since it may
                // copy the image to shared storage.
                requestStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page at position and the one to its right are visible, so both
        // are brought in line with captionState.
        setFragmentCaption(position, captionState, false);
        setFragmentCaption(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's currentPhotoView on every page change before syncing the new page's
        // caption.
        pager.currentPhotoView = null;
        setFragmentCaption(position, captionState, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null) {
            // Items disabled by the flags are removed from the inflated menu.
            if(!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            // The share item is added here rather than in the menu resource, shown always as an
            // action with a share icon.
            MenuItem menuItem = menu.add(0
                    , R.id.share
                    , 0
                    , R.string.options_menu_share);
            if(menuItem != null) {
                menuItem.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(menuItem != null) {
                    menuItem.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(
                            R.drawable
                                    .ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {

        return getString(R.string.Gallery67098_activity_title);
    }

    @Override
    protected final boolean isActivityPinned() {
        // Asks the shared static helper whether this activity is pinned, using the key "none".
        return activityHelper.isPinned(this, "none");
    }

    @Override
    public final String[] getActivityClasses() {

        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void setContentLayout() {

        setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {

        // Maps each unpinned detail style to its pinned counterpart and returns any other style
        // unchanged.
        int style = super.getThemeStyle();

        if (style ==
                R.style.DetailOverrides_UnpinnedNoImage)
            style = R.style
                    .DetailOverrides_PinnedNoImage;
        else {

            if (style ==
                    R.style
                            .DetailOverrides_UnpinnedWithBackgroundImage)
                style = R.style
                        .DetailOverrides_PinnedWithBackgroundImage;
        }

        return style;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v
            , ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(
                R.string.photo_context_menu_title);

        // Group ids 1 and 3 are the values onContextItemSelected switches on; item ids are all 0.
        if(wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if(shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState
            (Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default as in onCreate.
            captionState = savedInstanceState
                    .getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void reloadAds() {

        super.reloadAds();

        // Reloads the content ad into the same layout that onCreate filled.
        AdLoader.
                loadAd(this,
                (LinearLayout)
                        findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT
        );
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
