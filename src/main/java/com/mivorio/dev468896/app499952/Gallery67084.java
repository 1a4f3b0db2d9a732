/*
 * Shows a swipeable full-screen gallery of photos bundled as assets under Gallery67084/gallery_9/,
 * whose file names, titles and captions come from three parallel string arrays. PhotoPagerAdapter
 * builds one PhotoViewerFragment per entry and keeps weak references to live pages, so the caption
 * toggle and the page-change callbacks can push the shared captionsVisible flag into them. Sharing
 * copies an asset into private storage and hands it out through a content URI. Setting a wallpaper
 * first checks the storage permission, then copies the asset into public Pictures storage and
 * offers it to other apps, falling back to WallpaperManager.setStream. Caption state survives
 * recreation under the CaptionState key.
 */
package com.mivorio.dev468896.app499952;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery67084 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pager adapter that creates one photo page per file entry and tracks the live page fragments
     * by position in pageFragments, so callers can reach existing pages without keeping destroyed
     * ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the reference is cleared; the map entry stays, so later lookups for this
            // position get a reference whose get() returns null.
            WeakReference<Fragment> fragmentRef = pageFragments.get(position);
            if (fragmentRef != null)
                fragmentRef.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count is the length of the file array alone, so the title and caption
            // arrays must have at least as many entries or getItem throws for the extra positions.
            android.content.res.Resources resources = getResources();
            return resources.getStringArray(R.array.Gallery67084_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Resources resources = getResources();
            if (resources != null)
            {
                // The three arrays are read in parallel: index 0 of each gives the file, title and
                // caption of the first page.
                String imageFiles[] = resources.getStringArray(R.array.Gallery67084_photo_files);
                String imageNames[] = resources.getStringArray(R.array.Gallery67084_photo_titles);
                String imageDescriptions[] = resources.getStringArray(R.array.Gallery67084_photo_captions);
                if (imageFiles != null && imageNames != null && imageDescriptions != null)
                {
                    StringBuilder path = new StringBuilder();
                    path.append("Gallery67084/gallery_9/");
                    path.append(imageFiles[position]);
                    // The fragment gets the current captionsVisible value, so pages created after
                    // a caption toggle already match it.
                    return PhotoViewerFragment.newInstance(path.toString(), imageNames[position], imageDescriptions[position], captionsVisible, imageLoader);
                }
            }
            // Reached only when resources or one of the arrays is unavailable.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // makes weak ref of the fragment
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> fragmentRef = pageFragments.get(position);
                // Any older reference for this position is cleared before being replaced, so the
                // map holds at most one reference per page.
                if (fragmentRef != null)
                    fragmentRef.clear();
                pageFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
        }
        /**
         * Position-to-fragment map read by onOptionsItemSelected when toggling captions; weak
         * references let the fragment manager free pages that scroll away.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();
    }


    private android.net.Uri saveImage(int position, boolean isForWallpaper)
    {
        String filePath = getPhotoPath(position);
        android.net.Uri imageUri = null;
        java.io.File newFile = null;
        if (filePath != "")
        {
            imageUri = android.net.Uri.parse(filePath);
            if (imageUri != null)
            {
                String fileName = imageUri.getLastPathSegment();
                int pos = fileName.lastIndexOf(".");
                // The extension includes the dot, e.g. "a.jpg" gives ".jpg".
                String fileExt = fileName.substring(pos);
                String newFileName = "";
                // Wallpaper copies always share the base name "wallpaper", so repeated saves
                // become wallpaper.jpg, wallpaper1.jpg and so on.
                if (isForWallpaper == true)
                {
                     if ((fileName != null) && !("".equals(fileName)))
                     {
                         pos = fileName.lastIndexOf('.');
                         fileExt = fileName.substring(pos);
                         newFileName = "wallpaper";
                     }
                     else
                     {
                         fileExt = ".jpg";
                         newFileName = "wallpaper";
                     }
                }
                else
                {
                    if ((fileName != null) && !("".equals(fileName)))
                    {
                        newFileName = fileName;
                    }
                    else
                    {
                        newFileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File rootDir = null;
                // getExternalStoragePublicDirectory exists only from API 8, so older releases
                // build the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    rootDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                                               android.os.Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                }
                else
                {
                    rootDir = new File(android.os.Environment.getExternalStorageDirectory() +  File.separator + android.os.Environment.DIRECTORY_PICTURES +
                                               File.separator + "Fiqih Nikah Lengkap");
                }
                // The target folder is created on first use so the later file write has somewhere
                // to go.
                if (!rootDir.exists())
                {
                    rootDir.mkdirs();
                }
                String rootDirPath = rootDir.getAbsolutePath();
                if (rootDirPath != null)
                {
                    String newImagePathString = "";
                    newImagePathString = uniqueFileName(rootDirPath,newFileName, fileExt);
                    imageUri = android.net.Uri.parse(newImagePathString);
                    if (imageUri != null)
                        newFile = new File(imageUri.getPath());
                }
                else
                {
                    imageUri = null;
                }
                if (newFile != null)
                {
                    try {
                        // The asset path, not the destination URI, is opened here; the copy reads
                        // from the APK assets.
                        android.content.res.AssetFileDescriptor assetFd = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(assetFd, newFile);
                        // Now we tell the media scanner about the new image file
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,imageUri);
                        // The scan broadcast makes the new image visible to gallery apps and to
                        // the MediaStore lookup in findOrInsertMediaUri.
                        sendBroadcast(scanFileIntent);
                    }
                    catch (java.io.IOException e) {
                        // An IO failure is only logged; the URI computed above is still returned
                        // to the caller.
                        e.printStackTrace();
                    }
                }

            }
        }
        return imageUri;
    }

    /**
     * Returns a MediaStore content URI for file: an existing row matched on its DATA path is
     * reused by appending its _ID, otherwise a new row is inserted when the file exists on disk.
     * Returns null when there is no row and no file, or when the insert yields nothing.
     */
    private static android.net.Uri findOrInsertMediaUri(android.content.Context context, File file)
    {
        android.net.Uri imageUri = null;
        String path = file.getAbsolutePath();
        String[] projection = new String[] {android.provider.MediaStore.Images.Media._ID};
        String selection = android.provider.MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] {path};
        android.net.Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        android.database.Cursor cursor = context.getContentResolver().query(uri,projection,selection,selectionArgs,null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int imageId = cursor.getInt(columnIndex);
            // E.g. an _ID of 42 yields the external images URI with "/42" appended.
            imageUri = android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(imageId));
        }
        else if (file.exists())
        {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DATA, path);
            imageUri = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        }
        // The cursor is closed on every path, including when it was empty.
        if (cursor != null) cursor.close();
        return imageUri;
    }

    private static String uniqueFileName
            (
                    String rootDirPath,
                    String newFileName,
                    String fileExt

            )
    {
         int suffix = 0;
        String newFileNameWithExt = newFileName + fileExt;
        File newFile = new File(rootDirPath, newFileNameWithExt);
        while (newFile.exists())
        {
            suffix++;
            newFileNameWithExt = newFileName + Integer.toString(suffix) + fileExt;
            newFile = new File(rootDirPath, newFileNameWithExt);
        }
        return "file://" + rootDirPath + File.separator + newFileNameWithExt;
    }

    /**
     * Applies a caption visibility to the page at position; out-of-range positions are ignored,
     * which lets callers pass position + 1 on the last page.
     */
    private void updateFragment(int position, boolean isCaptionVisible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            // instantiateItem returns the fragment already held by the adapter or creates one
            // through getItem, and the override also records it in pageFragments.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
                fragment.setCaptionVisible(isCaptionVisible, animate);
        }
    }

    /**
     * Streams the asset behind assetFd into newFile in 8 KB chunks, closing both streams in
     * finally. Read and write errors are logged and rethrown to the caller.
     */
    private static void copyAssetToFile(android.content.res.AssetFileDescriptor assetFd, File newFile) throws java.io.IOException
    {
        java.io.InputStream inputStream = null;
        java.io.OutputStream outputStream = null;
        try {
            inputStream = new java.io.BufferedInputStream(assetFd.createInputStream());
            outputStream = new java.io.BufferedOutputStream(new java.io.FileOutputStream(newFile));
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, length);
        }
        catch (java.io.IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally  {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (java.io.IOException e) {
               e.printStackTrace();
                throw e;
            }
        }
    }

    private void showConfirmDialog(final String dialogMessage, final DialogInterface.OnClickListener okButtonClicked) {
        // The same listener receives both OK and Cancel, so it has to check which button was
        // pressed.
        new AlertDialog.Builder(this).setMessage(dialogMessage).setPositiveButton(android.R.string.ok, okButtonClicked).setNegativeButton(android.R.string.cancel, okButtonClicked).create().show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position, or returns null when sharing is off,
     * the position has no photo, or any step fails. The asset is first copied into the app's
     * private files directory so it can be exposed through a content URI.
     */
    private Intent createShareIntent(int position)
    {
        if (shareEnabled != true)
            return null;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Send files as binary
        shareIntent.setType("image/*");
        String fileNamePath = getPhotoPath(position);
        if (fileNamePath != "")
        {
            int pos = fileNamePath.lastIndexOf(".");
            String fileExt = fileNamePath.substring(pos);
            long currentTime = System.currentTimeMillis();
            // Naming the copy after the current time in milliseconds plus the asset extension
            // keeps successive shares apart, e.g. 1234567890123.png.
            String newFileName = Long.toString(currentTime) + fileExt;
            File newFile = new File(getFilesDir(), newFileName);
            try {
                InputStream is = getAssets().open(fileNamePath);
                byte buf[] = new byte[1024];
                int len;
                FileOutputStream os = new FileOutputStream(newFile);
                while ((len = is.read(buf, 0, buf.length)) > 0)
                {
                    os.write(buf, 0, len);
                }
                os.close();
                is.close();
                String packageName = getPackageName();
                // The content URI authority is built as the package name followed by ".provider".
                String fileAuthority = packageName + ".provider";
                android.net.Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), fileAuthority, newFile);
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                return shareIntent;
            }
            catch (Exception e) {

                return null;
            }
        }
        else
            return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; returns null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int position)
    {
        if (shareEnabled != true)
            return null;
        Intent shareIntent = null;
        shareIntent = createShareIntent(position);
        if (shareIntent != null)
        {
            Intent chooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            return chooser;
        }
        return null;
    }

    /**
     * Listens for WALLPAPER_CHANGED and shows a success toast only while wallpaperSetPending is
     * set by this activity's setStream path.
     */
    final class WallpaperReceiver extends android.content.BroadcastReceiver
    {

        @Override
        public final void onReceive(android.content.Context context, android.content.Intent intent)
        {
            if (wallpaperSetPending)
            {
                android.widget.Toast.makeText(context, R.string.wallpaper_set_successfully, android.widget.Toast.LENGTH_LONG).show();
                // The flag is cleared so wallpaper changes made later by other apps do not show
                // the toast.
                wallpaperSetPending = false;
            }
        }

        private WallpaperReceiver()
        {
        }

    }


    /**
     * Maps a page position to its asset path, e.g. entry "a.jpg" at position 0 gives
     * "Gallery67084/gallery_9/a.jpg". Out-of-range positions and blank entries give an empty
     * string, which callers test against.
     */
    private String getPhotoPath(int position)
    {
        String path = "";
        String imageFiles[] = null;
        android.content.res.Resources resources = getResources();
        imageFiles = resources.getStringArray(R.array.Gallery67084_photo_files);
        if ((position >= 0) && (position < imageFiles.length) && (!imageFiles[position].equals("")))
            path = "Gallery67084/gallery_9/" + imageFiles[position];
        return path;
    }

    /**
     * Sets the photo at position as wallpaper when the feature is enabled. On API 9 and above, or
     * when WallpaperSupport reports set-as support, it hands off to launchSetAsWallpaper;
     * otherwise it writes the asset straight to the WallpaperManager.
     */
    private void setWallpaper(int position)
    {
        if (wallpaperEnabled == false)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable())
        {
            launchSetAsWallpaper(position);
        }
        else
        {
            // before gingerbread, use the setStream feature which is just as reliable
            String path = getPhotoPath(position);
            if (path != "")
            {
                try {
                    // The pending flag is raised before setStream so the WALLPAPER_CHANGED
                    // broadcast triggered by the call finds it set and shows the toast.
                    wallpaperSetPending = true;
                    InputStream resourceIs = getResources().getAssets().open(path);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(resourceIs);
                    resourceIs.close();
                    String title = getString(R.string.Gallery67084_activity_title);


                } catch (IOException e) {
                    // On failure the flag is lowered again so a later unrelated wallpaper change
                    // shows no toast.
                    wallpaperSetPending = false;
                    android.widget.Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Saves a public copy of the photo, resolves its MediaStore URI and offers it through an
     * ACTION_ATTACH_DATA chooser, which lets the user pick a wallpaper or other set-as handler.
     * Because the early return leaves wallpaperEnabled true, saveImage always names the copy
     * wallpaper here.
     */
    private void launchSetAsWallpaper(int position) {
        if (wallpaperEnabled == false)
        {
            return;
        }
        String path = getPhotoPath(position);
        if (path != "")
        {
            android.net.Uri resImageUri = saveImage(position, wallpaperEnabled);
            File newFile = new File(resImageUri.getPath());
            android.net.Uri attachmentUri =  findOrInsertMediaUri(this,newFile);
            if (attachmentUri != null)
            {
                Intent setImageData = new Intent(Intent.ACTION_ATTACH_DATA);
                setImageData.setDataAndType(attachmentUri,"image/*");
                setImageData.putExtra("mimeType", "image/*");
                // Read and write grants are both added so the chosen handler may open and edit the
                // image.
                setImageData.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(setImageData,  getString(R.string.set_as_chooser_title));
                // NEW_TASK runs the chooser in its own task.
                chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                String title = getString(R.string.Gallery67084_activity_title);

                try {
                    startActivity(chooser);
                }
                catch (android.content.ActivityNotFoundException e) {

                    // If no app handles ACTION_ATTACH_DATA, WallpaperSupport's fallback is used
                    // when it has one; otherwise the same direct setStream path as setWallpaper is
                    // tried.
                    if (WallpaperSupport.hasFallback())
                        WallpaperSupport.handleFallback(this);
                    else {
                        try {
                            if (path != "") {
                                try {
                                    wallpaperSetPending = true;
                                    InputStream resourceIs = getResources().getAssets().open(path);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperManager.setStream(resourceIs);
                                    resourceIs.close();
                                    getString(R.string.Gallery67084_activity_title);

                                } catch (IOException ex) {
                                    wallpaperSetPending = false;
                                    android.widget.Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException np)
                        {
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs setWallpaper for the current page once WRITE_EXTERNAL_STORAGE is granted. If the
     * permission is missing it asks for it, first explaining in a confirmation dialog when Android
     * says a rationale should be shown; the result comes back to onRequestPermissionsResult with
     * request code 2.
     */
    private void requestStoragePermissionAndWallpaper()
    {
        // The dialog listener reads this field, while the direct request below passes the literal
        // 2; both must stay equal to the code checked in onRequestPermissionsResult.
        this.storagePermissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") !=
                        android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String dialogMessage
                        = this.getString(R.string.file_save_permission_request);
                android.content.DialogInterface.OnClickListener
                        okButtonClicked = new android.content.DialogInterface.OnClickListener()
                {

                    @Override
                    public final void onClick(android.content.DialogInterface dialog, int which)
                    {
                        // Cancel also lands here, and for it no request is made.
                        if (which == android.content.DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery67084.this,
                                    new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE"},
                                    Gallery67084.this.storagePermissionRequestCode);
                        }
                    }
                }
                    ;
                showConfirmDialog(dialogMessage, okButtonClicked);
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        2);
            }
        }
        else
        {
            // With the permission already held, the wallpaper is set right away for the visible
            // page.
            int position = viewPager.getCurrentItem();
            setWallpaper(position);
        }
    }

    /**
     * Created in onCreate and used by updateFragment and the caption toggle.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * Only when this is true does onCreate read the index_position extra to open at a given page.
     */
    private boolean openAtIndex = false;
    /**
     * Master switch checked by the menus, setWallpaper and launchSetAsWallpaper; while false,
     * every wallpaper entry point returns early.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct setStream call and cleared by WallpaperReceiver or on failure.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Caption state shared by every page; flipped by the captions menu item and saved in
     * onSaveInstanceState.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private ImageLoader imageLoader = null;
    /**
     * Request code for the rationale dialog path, assigned in
     * requestStoragePermissionAndWallpaper.
     */
    private int storagePermissionRequestCode;
    private static MivorioActivity.ActivityPinHelper activityHelper;

    @Override
    protected final boolean isDetailActivity()
    {
        return true;
    }

    @Override
    public final void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
    {
        // During a swipe both the page leaving and the page entering are on screen, so both get
        // the current caption state without animation.
        updateFragment(pos, captionsVisible, false);
        updateFragment(pos + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // The pager's current photo view is reset when a new page is selected, and the selected
        // page is brought up to date.
        viewPager.currentPhotoView = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    protected final boolean isActivityPinned()
    {
        return activityHelper.isPinned(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery67084_activity_title);
    }

    @Override
    protected final int getThemeStyle()
    {
        int themeStyle = super.getThemeStyle();
        // The unpinned background-image and no-image detail styles are swapped for their pinned
        // counterparts; any other style passes through unchanged.
        if (themeStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            themeStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (themeStyle == R.style.DetailOverrides_UnpinnedNoImage)
        {
            themeStyle = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeStyle;
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        // Along with the base reload, the content ad slot of this layout is reloaded.
        AdLoader.loadAd(this,(LinearLayout)findViewById(R.id.contentAdLayout),AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // consumed without doing anything.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled)
                        requestStoragePermissionAndWallpaper();
                    return true;
                case 2:
                    return true;
                case 3:
                {
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67084_activity_title);
        // The default is applied first, then replaced by saved state, where a missing key counts
        // as visible.
        captionsVisible = captionsEnabledByDefault;
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        imageLoader =  ImageLoader.getInstance(this);
        IntentFilter intentfilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");

        // Registered for the activity's whole life and unregistered in onDestroy.
        this.registerReceiver(wallpaperReceiver,intentfilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // The 16 dp page gap is converted to pixels, e.g. 32 px on a display with density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (openAtIndex)
        {
            int position = -1;
            Bundle bundle = getIntent().getExtras();

            if (bundle != null)
                position = bundle.getInt("index_position", -1);
            // Without a valid index_position extra the pager stays on its first page.
            if (position != -1)
                viewPager.setCurrentItem(position, false);
        }
        AdLoader.loadAd(this,(LinearLayout)findViewById(R.id.contentAdLayout),AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The items are added with the group ids that onContextItemSelected switches on.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu is trimmed so disabled features show no item.
            if (captionsEnabledByDefault == false)
                menu.removeItem(R.id.captions);
            if (wallpaperEnabled == false)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            // Share is added in code rather than from the menu resource and is always shown as an
            // action with an icon.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share,
                    Menu.NONE, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.captions:
                // The flag is flipped first so getItem hands the new value to pages created from
                // now on.
                captionsVisible = !captionsVisible;
                // Only the visible fragment animates
                int selectedPosition = viewPager.getCurrentItem();
                // Only the visible page animates; the loop below updates the other live pages
                // without animation.
                updateFragment(selectedPosition, captionsVisible, true);
                // the current visible view will be updated directly - update the other views
                for (int position = 0; position < pagerAdapter.getCount(); position++)
                {
                    WeakReference<android.support.v4.app.Fragment> fragmentRef =
                            pagerAdapter.pageFragments.get(position);
                    PhotoViewerFragment frag = null;
                    if (fragmentRef != null)
                        frag = (PhotoViewerFragment)fragmentRef.get();
                    if ((position != selectedPosition) && (frag != null))
                    {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // createShareChooser returns null when sharing is off or the copy fails, and then
                // nothing starts.
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            case R.id.set_as_wallpaper:
                requestStoragePermissionAndWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        // Only the wallpaper storage request uses code 2; other codes go to the base class.
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults);
            return;
        }
        // A denial, or an empty result from a cancelled request, leaves the wallpaper unset with
        // no message.
        if (grantResults.length > 0
                && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            int position = viewPager.getCurrentItem();
            setWallpaper(position);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null)
            captionsVisible = bundle.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null)
            bundle.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    static
    {
        // Helper used by isActivityPinned, shared by every instance.
        Gallery67084.activityHelper = new MivorioActivity.ActivityPinHelper();
    }
}
