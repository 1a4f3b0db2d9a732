/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from three parallel string arrays, and lets the user toggle captions, share a photo or set
 * it as wallpaper. Caption visibility is one activity-wide flag: new pages get it when they are
 * built, and page changes, scrolls and the menu toggle push it to pages that already exist.
 * Sharing copies the asset into internal storage and sends a FileProvider Uri through a chooser.
 * Setting the wallpaper first goes through the storage permission check. It then either streams
 * the asset straight to WallpaperManager, or copies it to a public Pictures folder, registers it
 * in MediaStore and opens a "set as" chooser. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only while a direct wallpaper write is pending.
 */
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

public class Gallery67086 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int pendingIndex;

    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * When true, onCreate jumps the pager to the launching intent's "index_position" extra.
     */
    private boolean hasRestoreIndex;
    /**
     * Gates every wallpaper entry point: the context menu item, the options menu item,
     * setAsWallpaper and setWallpaperWithChooser.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Decides whether the captions menu item is kept, and is the starting caption state on a fresh
     * launch.
     */
    private boolean captionsAvailable;
    /**
     * Created once in the constructor, so the same instance that onCreate registers is the one
     * onDestroy unregisters.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or when the
     * change broadcast arrives, so the receiver toasts only for changes started here.
     */
    private boolean wallpaperPending;
    /**
     * The shared caption flag: getItem hands it to each new fragment, and applyCaptionState and
     * the menu toggle push it to live ones.
     */
    private boolean captionState;
    /**
     * Assigned in onCreate before the adapter is attached, so every fragment built by getItem
     * receives the loaded instance.
     */
    private ImageLoader imageLoader;

    /**
     * Set to 2 by requestWallpaperPermission; onRequestPermissionsResult matches the literal 2, so
     * both values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * One helper shared by all instances, created in the static initializer and used only by
     * isActivityPinned.
     */
    private static MivorioActivity.ActivityPinHelper activityHelper;

    public Gallery67086() {
        pendingIndex = -1;

        hasRestoreIndex = false;

        wallpaperEnabled = false;

        shareEnabled = true;

        captionsAvailable = false;

        wallpaperReceiver = new WallpaperSetReceiver();
        wallpaperPending = false;

        // Only an initial value; onCreate recomputes it from the saved state or captionsAvailable.
        captionState = captionsAvailable;

        imageLoader = null;
    }

    static {
        activityHelper = new MivorioActivity.ActivityPinHelper();
    }

    private Uri saveImageToPictures(int position, boolean isWallpaper){
        Uri result = null;
        String filePath = getPhotoAssetPath(position);
        if (filePath != "")
        {
            // Save image to Pictures
            Uri parsedUrl = Uri.parse(filePath);
            if(parsedUrl != null){
                String fileName = parsedUrl.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies keep the extension but take the base name "wallpaper":
                // "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that file already
                // exists.
                if (isWallpaper){
                    if (fileName==null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName==null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File folder = null;
                // getExternalStoragePublicDirectory exists from API 8; older devices build the
                // same Pictures path by hand under the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator+"Fiqih Nikah Lengkap");
                } else {
                    folder = new File( Environment.getExternalStorageDirectory() +
                            File.separator+ "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }

                // Creates the folder and any missing parents before buildUniqueFileUrl probes it
                // for existing names.
                if (!folder.exists()){
                    folder.mkdirs();
                }

                String destUri = folder.getAbsolutePath();
                if (destUri!=null){
                    destUri = buildUniqueFileUrl(destUri, fileName, extension);
                }
                if (destUri!=null){
                    Uri uri = Uri.parse(destUri);
                    result = uri;
                    File destFile = null;
                    if (uri!=null)
                        destFile = new File(uri.getPath());
                    if(destFile != null) {
                        try {
                            // AssetManager.openFd works only for assets stored uncompressed in the
                            // APK; otherwise it throws, which lands in the catch below and leaves
                            // no copy.
                            copyAssetToFile(getResources().getAssets().openFd(filePath), destFile);
                            // The scan request lets MediaStore and gallery apps pick up the new
                            // file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Returns the MediaStore content Uri for the image whose DATA column equals the file's
     * absolute path. If no row matches, it inserts a row for the file when the file exists, and
     * otherwise returns null. The chooser in setWallpaperWithChooser is given this content Uri
     * rather than the file Uri.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { path }, null);

        // Check if there's already an entry for the given path.
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        }
        // Closes the cursor on the no-match path too, since the early return above only closes it
        // on a match.
        if (cursor != null) cursor.close();

        if (file.exists()) {
            // Nope, insert it into the image database.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, path);

            // The insert result is returned as is, so callers must still handle null here.
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String buildUniqueFileUrl(String folderUrl, String fileName, String extension){
        String result = null;
        String uniqueFileName = fileName;
        int i = 0;
        File file = new File(folderUrl, (uniqueFileName + extension));
        while (file.exists()){
            i++;
            uniqueFileName = fileName + i;
            file = new File(folderUrl, (uniqueFileName + extension));
        }
        uniqueFileName += extension;
        result = "file://"+folderUrl + File.separator + uniqueFileName;
        return result;
    }

    /**
     * Builds a fragment per entry of the photo files array. FragmentStatePagerAdapter drops
     * off-screen fragments, so weak references per position let the caption toggle reach live
     * pages without keeping removed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position; destroyItem clears the reference but leaves the key, so get() on
         * it then returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public final Fragment getItem(int position)
        {
            // Stays null when resources or any of the three arrays are unavailable.
            Fragment result = null;

            Resources res = getResources();
            if (res != null)
            {
                String[] photoFiles = res.getStringArray(R.array.Gallery67086_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery67086_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery67086_photo_captions);
                // The title and caption arrays are indexed by the same position, so each needs at
                // least as many entries as the files array that getCount uses.
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    String assetPath = "Gallery67086/gallery_11/" + photoFiles[position];
                    result = PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionState, imageLoader);
                }
            }

            return result;
        }

        @Override public final Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the fragment already added for this position or builds one
            // through getItem. applyCaptionState also calls this, so a page may be seen again; its
            // old reference is cleared and replaced.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null)
            {
                PhotoViewerFragment frag = (PhotoViewerFragment)fragment;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();

                ref = new WeakReference<Fragment>(frag);
                fragmentRefs.put(position, ref);
            }

            return fragment;
        }

        @Override public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Clearing after the superclass call makes the caption loop skip this page; when it is
            // rebuilt, getItem passes the current captionState instead.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count equals the number of file names and is reread from resources on every
            // call.
            return getResources().getStringArray(R.array.Gallery67086_photo_files).length;
        }
    }

    /**
     * Fetches the page's fragment through instantiateItem, which returns the existing one if
     * present, and sets its caption visibility. The bounds check drops positions such as page + 1
     * past the last page during a scroll.
     */
    private void applyCaptionState(int position, boolean visible, boolean allowAnimate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, position);
            if (frag != null)
                frag.setCaptionVisible(visible, allowAnimate);
        }
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's cached currentPhotoView on every page change.
        photoPager.currentPhotoView = null;

        // Brings the newly selected page in line with the shared caption flag without animation.
        applyCaptionState(position, captionState, false);
    }

    @Override
    public final void onPageScrolled(int page, float offset, int offsetPixels)
    {
        // While swiping, both the page being left and the next one are on screen. Swiping from 3
        // to 4 passes page 3, so pages 3 and 4 are updated; on the last page, page + 1 fails the
        // bounds check.
        applyCaptionState(page, captionState, false);
        applyCaptionState(page + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) { }

    /**
     * Copies through an 8 KB buffer until read returns -1, then closes both streams in the finally
     * block. An IOException from copying or closing is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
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

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener)
    {
        // Both buttons share one listener, so the listener must check which button was pressed.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into internal files under the current time in milliseconds plus the
     * original extension, e.g. "<millis>.jpg". It then exposes the copy through
     * FileProviderWrapper with the authority package name plus ".provider" and grants read access.
     * It returns null when sharing is off, the position has no asset or any exception occurs.
     */
    private Intent buildShareIntent(int position)
    {
        if (shareEnabled)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");

            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "")
            {
                // Get a file from the assets and make it sharable.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = String.valueOf(System.currentTimeMillis()) + extension;
                File sendFile = new File(getFilesDir(), fileName);
                try
                {
                    InputStream input = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    int read;
                    FileOutputStream output = new FileOutputStream(sendFile);
                    // The loop ends when read returns -1 at end of stream; a 0 result also ends
                    // it.
                    while ((read = input.read(buffer, 0, 1024)) > 0)
                        output.write(buffer, 0, read);
                    output.close();
                    input.close();

                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", sendFile);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return sendIntent;
                }
                catch (Exception e)
                {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the send intent in a chooser titled share_using; a null intent passes through so
     * callers skip startActivity.
     */
    private Intent createShareChooser(int position){
        if (shareEnabled)
        {
            Intent sendIntent = buildShareIntent(position);
            if (sendIntent != null)
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns "" for a position outside the array or an empty entry, which every caller treats as
     * no photo. Example: position 0 holding "a.jpg" gives "Gallery67086/gallery_11/a.jpg".
     */
    private String getPhotoAssetPath(int position)
    {
        String result = "";
        String[] files = getResources().getStringArray(R.array.Gallery67086_photo_files);
        if (position >= 0 && position < files.length)
        {
            String fileName = files[position];
            if (!fileName.equals(""))
                result = "Gallery67086/gallery_11/" + fileName;
        }

        return result;
    }

    /**
     * On old devices where WallpaperSupport reports no "set as" support, streams the asset
     * straight into WallpaperManager. Everywhere else it delegates to the chooser flow.
     * wallpaperPending is raised before setStream so the change broadcast can report success; on
     * IOException it is lowered and a failure toast is shown instead.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {  // Android 2.2 or lower
                String filePath = getPhotoAssetPath(position);
                if (filePath != "")
                {
                    // Set wallpaper via assets file.
                    wallpaperPending = true;
                    try {
                        InputStream input = null;
                        input = getResources().getAssets().open(filePath);

                        WallpaperManager.getInstance(this).setStream(input);
                        input.close();

                        String title = getString(R.string.Gallery67086_activity_title);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperWithChooser(position);
            }
        }

    }

    /**
     * Saves a "wallpaper" copy to Pictures, resolves its MediaStore Uri and opens an ATTACH_DATA
     * chooser with read and write grants. If no activity can handle it, WallpaperSupport's
     * fallback runs when it has one; otherwise the asset is streamed to WallpaperManager as in
     * setAsWallpaper. Nothing happens when no MediaStore Uri is found.
     */
    private void setWallpaperWithChooser(int position){
        if (wallpaperEnabled)
        {
            String photoFilePath = getPhotoAssetPath(position);
            if (photoFilePath != "") {
                Uri savedImageUri = saveImageToPictures(position, wallpaperEnabled);
                File file = new File(savedImageUri.getPath());
                Uri mediaUri = findOrInsertMediaUri(this, file);

                if (mediaUri!=null){
                    Intent attachIntent;
                    attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(
                            attachIntent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK so the picked app runs in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String title = getString(R.string.Gallery67086_activity_title);

                    try
                    {
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        if (WallpaperSupport.hasFallback()){
                            WallpaperSupport.handleFallback(this);
                        }else{
                            try {
                                if (photoFilePath != "")
                                {
                                    // Set wallpaper via assets file.
                                    wallpaperPending = true;
                                    try {
                                        InputStream input = null;
                                        input = getResources().getAssets().open(photoFilePath);

                                        WallpaperManager.getInstance(this).setStream(input);
                                        input.close();

                                        String wallpaperTitle = getString(R.string.Gallery67086_activity_title);
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // The wallpaper is left unchanged.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the runtime storage permission needed to write the public copy. If it is granted, it
     * goes straight to setAsWallpaper for the current page. Otherwise the request goes out, after
     * a rationale dialog when the system asks for one, and the result arrives in
     * onRequestPermissionsResult under code 2. Pressing Cancel in the dialog does nothing.
     */
    private void requestWallpaperPermission()
    {
        // Ensure the app has permission to save the wallpaper file.
        permissionRequestCode = 2;
        int accessPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (accessPermission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                    ActivityCompat.requestPermissions(Gallery67086.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            permissionRequestCode);
                            }
                        });
            }
            else
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
        else
        {
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }
    @Override
    protected final boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected final String getActivityType()
    {
        return "Photo";
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected final boolean isActivityPinned()
    {
        // Pinning is looked up through the shared static helper with the key "none".
        return activityHelper.isPinned(this, "none");
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery67086_activity_title);
    }

    /**
     * After the base reload, fills contentAdLayout again with the same content-ad call that ends
     * onCreate.
     */
    @Override
    public final void reloadAds()
    {
        super.reloadAds();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);

    }

    /**
     * captionState comes from the saved bundle, defaulting to true if the key is missing, or from
     * captionsAvailable on a fresh start. imageLoader is set before the adapter so getItem can
     * pass it on.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Gallery67086_activity_title);

        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionState = captionsAvailable;

        imageLoader = ImageLoader.getInstance(this);

        // Listens for wallpaper changes so WallpaperSetReceiver can confirm a direct write;
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the page gap, e.g. 32 px at a display density of 2.0.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin(margin);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        if (hasRestoreIndex)
        {
            Bundle extras = getIntent().getExtras();
            // -1 marks a missing extra or missing extras, and no jump is made; a valid index is
            // shown without animation.
            int indexPosition = extras != null ? extras.getInt("index_position", -1) : -1;
            if (indexPosition != -1)
                photoPager.setCurrentItem(indexPosition, false);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Reapplies the saved caption flag, with the same default as onCreate, before the
        // superclass restores view state.
        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The receiver is registered without a handler, so onReceive runs on the main thread and
     * shares wallpaperPending with UI code without locking.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Only report success for a wallpaper change started by this activity.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    /**
     * Group ids 1 (wallpaper) and 3 (share) are what onContextItemSelected switches on; every item
     * id is 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
		
    }

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        int position = photoPager.getCurrentItem();
        // A pager with no current item falls back to the default handling.
        if (position == -1)
            return super.onContextItemSelected(item);
        // Group 2 is consumed without doing anything; no menu item in this class uses it.
        switch (item.getGroupId()) {
            case 1:
				if(wallpaperEnabled) {
					requestWallpaperPermission();
				}
                return true;
            case 2:
                return true;
            case 3:
                if(shareEnabled) {
                    Intent sendIntent = createShareChooser(position);
                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Removes the captions and wallpaper items when those features are off, and adds the share
     * item in code under R.id.share, shown as an action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            MenuItem action_share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (action_share != null){
                action_share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (action_share != null){
                    action_share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    action_share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.captions:
                // Flips the shared flag and animates only the visible page.
                captionState = !captionState;
                int position = photoPager.getCurrentItem();
                applyCaptionState(position, captionState, true);

                // The other live fragments are updated without animation so pages swiped to later
                // already match; pages without a fragment get the flag from getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    // Only fragments that are still alive are updated.
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null)
                        fragment = ref.get();
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != position && frag != null)
                        frag.setCaptionVisible(captionState, false);
                }

                return true;
            case R.id.share:
                Intent sendShareIntent = createShareChooser(photoPager.getCurrentItem());
                if (sendShareIntent != null)
                    startActivity(sendShareIntent);
                return true;
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the caption flag under "CaptionState", the key that onCreate and
     * onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("CaptionState", captionState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only one permission is requested, so the first result decides; a denial leaves
                // the wallpaper unchanged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(photoPager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so each created instance unregisters
        // its own receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Maps the unpinned detail styles to their pinned counterparts and leaves any other style
     * unchanged.
     */
    @Override
    protected final int getThemeStyle()
    {
        int style = super.getThemeStyle();

        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (style == R.style.DetailOverrides_UnpinnedNoImage)
            style = R.style.DetailOverrides_PinnedNoImage;

        return style;
    }

    @Override
    protected final void setContentLayout()
    {
        // onCreate looks up R.id.pager and R.id.contentAdLayout in this layout.
        setContentView(R.layout.photo_main);
    }
}
