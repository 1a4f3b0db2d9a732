package com.mivorio.dev468896.app499952;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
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

public class Gallery67087 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    @Override
    protected final boolean isActivityPinned() {
        // Pinning is decided by the shared helper using the key "none".
        return activityHelper.isPinned(this, "none");
    }

    /**
     * This helper is static, so one instance is shared by every instance of this activity.
     */
    private static ActivityPinHelper activityHelper = new ActivityPinHelper();

    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    private boolean openAtIndex = false; //  Set to open to a specific index when the activity is created.

    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsAvailable = false;
    private int permissionRequestCode;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;
    /**
     * The initializer reads captionsAvailable, which works because that field is declared, and so
     * initialized, earlier.
     */
    private boolean captionsShown = captionsAvailable;

    private ImageLoader imageLoader = null;

    /**
     * Saves a photo to the gallery or another available storage application.
     *
     * @param photoIndex The index of the photo to be saved.
     * @return Returns a Uri to the saved photo.
     */
    private Uri saveToGallery(int photoIndex, boolean setWallpaper) {

        Uri uri = null;
        String photoPath = getPhotoPath(photoIndex);
        String baseName;
        String extension;
        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (setWallpaper) {
                    baseName = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = fileName;
                    } else {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                // Create the target folder
                File storagePath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // SD card location and naming changes as of FroYo
                    storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                } else {
                    storagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }
                if (!storagePath.exists()) {
                    storagePath.mkdirs();
                }
                String targetPath = storagePath.getAbsolutePath();
                if (targetPath != null) {
                    // If the file already exists, a number is appended before the extension:
                    // "wallpaper.jpg", then "wallpaper1.jpg", then "wallpaper2.jpg", and so on.
                    targetPath = buildUniqueFileUri(targetPath, baseName, extension);
                }

                if (targetPath != null) {
                    uri = Uri.parse(targetPath);
                    File targetFile = null;
                    if (uri != null) {
                        targetFile = new File(uri.getPath());
                    }
                    if (targetFile != null) {
                        try {
                            // openFd reads the asset through a file descriptor. An IOException
                            // here is only logged, and the target uri is returned either way.
                            copyAssetToFile(getResources().getAssets().openFd(photoPath), targetFile);
                            // tell android the file is there
                            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                            // The scanner broadcast makes the new file visible to gallery apps and
                            // the media store.
                            sendBroadcast(mediaScanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    uri = null;
                }
            }
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * Copy the source asset to the destination file.
     *
     * @throws IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // Copy data in blocks of 8k.
            byte[] buffer = new byte[8192];
            int numBytes = 0;
            // The loop copies up to 8192 bytes per pass until read returns -1 at end of stream.
            while ((numBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, numBytes);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Both streams are closed whether or not the copy succeeded. A close failure is logged
            // and rethrown.
            try {
                if (in != null) { in.close(); }
                if (out != null) { out.close(); }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Converts a local file to a Uri for an image from the media store.
     * Inserts the image into the store if it wasn't already there.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {

        String PROJECTION[] = new String[]{Images.ImageColumns._ID,};
        String SELECTION = Images.Media.DATA + "=? ";
        String ARGS[] = new String[]{imageFile.getAbsolutePath()};
        ContentResolver cr = context.getContentResolver();
        // The lookup matches the DATA column against the file's absolute path. The first matching
        // row's _ID is appended to the external images uri.
        Cursor cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, ARGS, null);
        if (cur != null && cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(BaseColumns._ID);
            int id = cur.getInt(columnIndex);
            cur.close();
            return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        }
        if (cur != null) cur.close();
        // A row is inserted only for a file that exists. Otherwise null is returned, which callers
        // use to skip the chooser.
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(Images.Media.DATA, imageFile.getAbsolutePath());
            return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * @param ext      The extension, including the dot character.
     * @return A Uri formatted to the original Uri pattern set out for local use.
     */
    private static String buildUniqueFileUri(String dirName, String fileName, String ext) {

        String name = fileName + ext;
        File file = new File(dirName, name);

        for (int number = 1; file.exists(); number++) {
            name = fileName + number + ext;
            file = new File(dirName, name);
        }

        String returnPath = "file://" + dirName + File.separator + name;

        return returnPath;
    }

    /**
     * A custom pager adapter that manages the data behind the pager.
     *
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * This map holds weak references keyed by pager position, so the captions toggle can reach
         * live fragments without keeping them alive. Entries are cleared but never removed, so a
         * present key can still yield null from get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count comes from the photo files array, which is reread on every call.
            String[] photoFiles = getResources()
                    .getStringArray(R.array.Gallery67087_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res
                        .getStringArray(R.array.Gallery67087_photo_files);
                String[] photoTitles = res
                        .getStringArray(R.array.Gallery67087_photo_titles);
                String[] photoCaptions = res
                        .getStringArray(R.array.Gallery67087_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // This prefix must match the one in getPhotoPath. Titles and captions are
                    // indexed by the same position, so those arrays need at least as many entries as the
                    // photo files array that sets getCount.
                    String imagePath = "Gallery67087/gallery_12/"
                            + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(imagePath, photoTitles[position], photoCaptions[position], captionsShown, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragObject = super.instantiateItem(container, position);
            if (fragObject != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) fragObject;
                // The adapter may hand back the fragment it already holds for this position. The
                // old reference is cleared before the new one is stored, so each position keeps
                // one entry.
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragObject;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Only the reference is cleared; the key stays in the map. Readers must treat a null
            // from get() as "no fragment".
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }
    }

    //  Override used to set captions state on fragments.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both page position and page position + 1 receive the current caption state without animation.
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    //  Override used to reset captions for the newly selected fragment.
    @Override
    public final void onPageSelected(int position) {
        photoPager.currentPhotoView = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    //  Empty override to meet the listener requirements.
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Sets the state for photo captions.
     *
     * @param index    The index of the fragment to change.
     * @param captions The new state of navigation. true=visible, false=hidden.
     * @param animate  Whether to animate the captions change.
     */
    private void setFragmentCaptions(int index, boolean captions, boolean animate) {
        // Out-of-range indexes are ignored, including position + 1 past the last page. Going through
        // pagerAdapter.instantiateItem fetches the existing fragment, or creates one if none
        // exists yet, and records it in fragmentRefs.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(captions, animate);
            }
        }
    }

    /**
     * A helper utility for building an alert dialog.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets the layout for this activity.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Called when a context menu for the {@code view} is about to be shown. Unlike
     * {@link #onCreateOptionsMenu(Menu)}, this will be called every time the context menu
     * is about to be shown and should be populated for the view.
     * <p/>
     * Use {@link #onContextItemSelected(MenuItem)} to know when an item has been selected.
     * <p/>
     * It is not safe to hold onto the context menu after this method returns.
     *
     * @param menu     The context menu that is being built
     * @param v        The view for which the context menu is being built
     * @param menuInfo Extra information about the item for which the
     *                 context menu should be shown. This information will vary
     *                 depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The group id identifies the action in onContextItemSelected, and each item is added only
        // while its feature is enabled.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Called when a context menu option for the view is selected. This is
     * always called for the currently focused view.
     *
     * @param item The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     * proceed, true to consume it here
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean entrySelected = false;
        // This local shadows the field of the same name, and the field is not updated here.
        int currentIndex = photoPager.getCurrentItem();
        if (currentIndex != -1) {
            // The group ids match the ones added in onCreateContextMenu: 1 is wallpaper and 3 is
            // share.
            switch (item.getGroupId()) {
                case 1: {   //  photo wallpaper
                    if (wallpaperEnabled) {
                        requestWritePermissionAndSet();
                    }
                    entrySelected = true;
                    break;
                }
                case 2: {   //  photo captions
                    entrySelected = true;
                    break;
                }
                case 3: {   //  photo share
                    if (shareEnabled) {
                        Intent intent = createShareChooser(currentIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    entrySelected = true;
                    break;
                }
            }
        }
        // Did we make it to here and it wasn't handled? Then try the base setting
        if (!entrySelected) {
            // Groups not handled above fall through to the base class.
            entrySelected = super.onContextItemSelected(item);
        }
        return entrySelected;
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.
     * <p/>
     * <p>When you add items to the menu, you can implement the Activity's
     * {@link #onOptionsItemSelected} method to handle them there.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added only while sharing is enabled. Its id is handled by the
            // share case in onOptionsItemSelected.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper: {   //  photo wallpaper
                requestWritePermissionAndSet();
                return true;
            }
            case R.id.captions: {   //  photo captions
                // Only the current page animates. Other cached fragments that are still alive are
                // switched silently, and fragments created later pick up captionsShown in getItem.
                captionsShown = !captionsShown;
                int index = photoPager.getCurrentItem();
                setFragmentCaptions(index, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != index && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                return true;
            }
            case R.id.share: {   //  photo share
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates a chooser so the user can share an image.
     *
     * @param index The index of the asset to be shared.
     * @return An intent that uses a chooser for an image.
     */
    private Intent createShareChooser(int index) {
        Intent chooser = null;
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(index);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Builds an intent that will prepare an image for sharing.
     *
     * @param index The index of the asset to be shared.
     * @return An intent for sharing.
     */
    private Intent buildShareIntent(int index) {
        Intent shareIntent = null;
        if (!shareEnabled) { return shareIntent; }  //  don't build if we can't share

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            String extension = photoPath.substring(photoPath.lastIndexOf("."));
            // The temporary share file is named after the current time in milliseconds plus the
            // asset's extension, e.g. 12345 and ".png" give "12345.png" in the app's internal
            // files folder. Every share writes a new file.
            String baseName = System.currentTimeMillis() + extension;

            File shareFile = new File(getFilesDir(), baseName);
            try {
                InputStream is = getAssets().open(photoPath);
                byte[] buffer = new byte[1024];
                int size;
                FileOutputStream fos = new FileOutputStream(shareFile);
                // The loop copies up to 1024 bytes per pass and stops when read returns 0 or less.
                while ((size = is.read(buffer, 0, 1024)) > 0) {
                    fos.write(buffer, 0, size);
                }
                fos.close();
                is.close();
                // The authority is the package name plus ".provider". The content uri returned
                // here is what the receiving app reads, under the read grant added below.
                final Uri uri = FileProviderWrapper.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        shareFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                // Any failure while copying or building the uri yields null, and
                // createShareChooser then returns null as well.
                shareIntent = null;    //  we failed for some reason
            }
        } else {
            shareIntent = null; //  no photo?
        }
        return shareIntent;
    }

    /**
     * Sets the image as wallpaper from the assets.
     *
     * @param index The index for the image to be saved.
     */
    private void setWallpaperFromAssets(int index) {

        if (wallpaperEnabled) {
            // The chooser route is used on Gingerbread and later, or whenever WallpaperSupport
            // reports support. Streaming the asset straight to WallpaperManager is used only
            // otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                setWallpaperViaChooser(index);
            } else {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so that WallpaperReceiver can show
                        // the success toast when the change broadcast arrives. It is lowered again
                        // if opening the asset or setting the stream fails.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(in);
                        in.close();
                        getString(R.string.Gallery67087_activity_title);
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sets the wallpaper using the chooser for android phones.
     *
     * @param index The photo index to choose to set the wallpaper from.
     */
    private void setWallpaperViaChooser(int index) {
        if (wallpaperEnabled) {
            Uri uri;
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                // A copy is first written to the public Pictures folder so the media store can
                // index it. With setWallpaper true, the copy is named "wallpaper" plus the photo's
                // extension.
                uri = saveToGallery(index, wallpaperEnabled);
                // ACTION_ATTACH_DATA is given a media store uri rather than the file uri. If the
                // copy above did not produce a file, this lookup returns null and no chooser is
                // started.
                uri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (uri != null) {
                    Intent chooser;
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The two flags are distinct bits, so adding them gives the same value as
                    // OR-ing them.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getString(R.string.Gallery67087_activity_title);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // This runs when no activity can handle the chooser. It falls back to the
                        // wallpaper settings screen, or else to setting the stream directly.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(in);
                                        in.close();
                                        getString(R.string.Gallery67087_activity_title);
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Request the write permissions or inform the user that write permissions
     * are needed and then request them.
     */
    private void requestWritePermissionAndSet() {
        // The request code is kept in a field for the dialog callback, but the direct request
        // below passes the literal 2. Both must stay equal to the case 2 handled in
        // onRequestPermissionsResult, so change all three together.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the request previously but didn't check the never ask again box.
                // Display a dialog with rationale.
                showRationaleDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Request permission. It's possible this can be auto answered if device policy sets the permission in a given state or the user denied the request previously and checked "Never ask again".
                                    ActivityCompat.requestPermissions(Gallery67087.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        });
            } else {
                // Request permission. It's possible this can be auto answered if device policy sets the permission in a given state or the user denied the request previously and checked "Never ask again".
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With the permission already granted, the wallpaper is set for the page currently
            // shown.
            setWallpaperFromAssets(photoPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, proceed with wallpaper change
                    setWallpaperFromAssets(photoPager.getCurrentItem());
                }
                return;
            }
            default: {
                // other requests
                // ignore it and call through to the base definition.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Returns the appropriate photo path for the index.
     *
     * @param index The index to calculate the photo path.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFiles = getResources()
                .getStringArray(R.array.Gallery67087_photo_files);
        // An index outside the array returns "". A valid index gives the asset path under the
        // fixed gallery folder, e.g. index 0 with entry "a.jpg" gives
        // "Gallery67087/gallery_12/a.jpg".
        if (index >= 0 && index < photoFiles.length && !photoFiles[index].equals("")) {
            path = "Gallery67087/gallery_12/" + photoFiles[index];
        }
        return path;
    }

    /**
     * Receives the broadcasts specified in the filter.
     * Shows a confirmation when a pending wallpaper change has been applied.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // The toast appears only for a change this activity started. Wallpaper changes made
            // elsewhere arrive here too and are ignored while no change is pending.
            if (wallpaperPending) {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Perform initialization of all fragments and loaders.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  Activity settings
        setActivityTitle(R.string.Gallery67087_activity_title);
        // A saved state without the key defaults to visible. A fresh start uses captionsAvailable.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered in onCreate and unregistered in onDestroy. These two calls
        // must stay paired, or unregistering will throw.
        registerReceiver(wallpaperReceiver, filter);
        //  Create a pager adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp margin is converted to pixels, e.g. 32 px at a density of 2.0.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pageMarginPx);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        // The "index_position" extra is read only when openAtIndex is set. A missing extra or -1
        // leaves the pager on its default page.
        if (openAtIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
                if (index != -1) {
                    photoPager.setCurrentItem(index, false);
                }
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
        //  Nothing for now.
    }

    /**
     * Saves the caption state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        if (savedState != null) {
            savedState.putBoolean("CaptionState", captionsShown);
        }
    }

    /**
     * Restores the caption state saved by onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            // This reads the same key as onCreate and replaces the value it set there.
            captionsShown = savedState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Perform any final cleanup before an activity is destroyed. This can
     * happen either because the activity is finishing (someone called
     * {@link #finish} on it), or because the system is temporarily destroying
     * this instance of the activity to save space.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery67087_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        // The ad is loaded into the same layout used in onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Used to get the detail style.
     *
     * @return the detail style to use for this activity
     */
    @Override
    protected final int getThemeStyle() {
        int returnStyle = super.getThemeStyle();
        // Unpinned detail styles are swapped for their pinned counterparts, and any other style is
        // returned unchanged.
        if (returnStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            returnStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (returnStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            returnStyle = R.style.DetailOverrides_PinnedNoImage;
        }
        return returnStyle;
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    /**
     * Returns the type identifier for this activity.
     */
    @Override
    protected final String getActivityType() {
        return "Photo";
    }
}
