/*
 * Shows a swipeable, full-screen gallery of photos bundled as app assets, with optional captions,
 * sharing and set-as-wallpaper actions. The photo list comes from a string array resource, and
 * getPhotoAssetPath and PhotoPagerAdapter both prefix each entry with the same asset folder, so
 * positions mean the same thing everywhere. The adapter creates a PhotoViewerFragment per entry
 * and keeps weak references to live ones, so caption toggles can reach every shown page; caption
 * visibility is activity state that the adapter reads and that survives restarts under
 * "CaptionState". Wallpaper requests pass through checkPermissionThenSetWallpaper, then
 * setAsWallpaper either exports the asset to public Pictures and offers a "set as" chooser or
 * streams it straight to WallpaperManager, with a wallpaper-changed receiver (registered in
 * onCreate, unregistered in onDestroy) confirming success. Sharing copies the asset to private
 * storage and hands out a file provider Uri.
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

public class Gallery67099 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of this activity; it is only consulted by
     * isActivityPinned with the key "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Set to 2 by checkPermissionThenSetWallpaper and read later by the rationale dialog's
     * callback, so that request reaches the case 2 branch of onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * While false, onCreate ignores any "index_position" extra and the pager opens at its first
     * page.
     */
    private boolean scrollToIndexOnStart = false;
    /**
     * Feature switches read by the menus and actions: with wallpaperEnabled false the wallpaper
     * menu entries are removed and setAsWallpaper and attachPhotoIntent do nothing;
     * captionsEnabled false removes the captions toggle.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before this activity changes the wallpaper itself, so WallpaperReceiver only shows
     * its success toast for changes started here and then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * Initial value only; onCreate overwrites it from captionsEnabled on first run or from the
     * saved bundle on restart.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and handed to each PhotoViewerFragment that the adapter creates.
     */
    private ImageLoader imageLoader = null;
    private Uri exportPhoto(int index, boolean isWallpaper) {
        String photoPath = getPhotoAssetPath(index);
        String displayFileName;
        Uri exportedUri = null;
        if (photoPath != "") {
            Uri parsedUri = Uri.parse(photoPath);
            if (parsedUri != null) {
                displayFileName = parsedUri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String extension = displayFileName.substring(displayFileName.lastIndexOf("."));

                // For wallpaper the base name is replaced but the extension kept, so "sunset.png"
                // is exported as "wallpaper.png", or "wallpaper1.png" if that already exists.
                if( isWallpaper ) {
                    if (displayFileName != null && !"".equals(displayFileName)) {
                        extension = displayFileName.substring(displayFileName.lastIndexOf("."));
                        displayFileName = "wallpaper";
                    }
                    else
                    {
                        displayFileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    if( displayFileName == null || "".equals(displayFileName))
                    {
                        displayFileName = "image";
                        extension = ".jpg";
                    }
                }

                File exportDir;

                // Both branches yield the same Pictures subfolder; the first uses the
                // public-directory API available from API 8, the second builds the path by hand
                // for older releases.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                }
                else
                {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Fiqih Nikah Lengkap");
                }

                // mkdirs creates any missing parent folders; its boolean result is not checked, so
                // a failure only shows up when the copy below throws.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }

                String exportFileName = exportDir.getAbsolutePath();
                if (exportFileName != null) {
                    exportFileName = uniqueFilePath(exportFileName, displayFileName, extension);
                }
                if (exportFileName != null) {
                    exportedUri = Uri.parse(exportFileName);
                }
                File exportFile = null;
                if (exportedUri != null) {
                    exportFile = new File(exportedUri.getPath());
                    if (exportFile != null) {
                        try {
                            // openFd is given the same asset-relative path that getPhotoAssetPath
                            // built; any IOException from opening or copying is caught below.
                            AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(photoPath);
                            copyAssetToFile(assetFileDescriptor, exportFile);
                            // The scan request makes the new file show up in the MediaStore and
                            // gallery apps; findOrInsertMediaUri can then find the file by its
                            // path.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return exportedUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content Uri; if there is none but the file exists it inserts a row holding only
     * that path, and returns null when the file is missing.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String absolutePath = imageFile.getAbsolutePath();
        final Uri result;

        Cursor cur = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA+"=? ",
                new String[] {absolutePath}, null);

        // moveToFirst is false for an empty result, so a missing row falls into the insert branch,
        // and the cursor is closed on both paths.
        if (cur != null && cur.moveToFirst()) {
            // If the image exists, return the given URI.
            int columnIndex = cur.getColumnIndex(MediaStore.MediaColumns._ID);
            final int targetId = cur.getInt(columnIndex);
            cur.close();
            // The row id is appended to the images collection Uri, e.g. id 42 gives
            // EXTERNAL_CONTENT_URI + "/42".
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(targetId));
        } else {
            if (cur != null) cur.close();
            if(imageFile.exists()) {
                // If the image isn't in the MediaStore yet, create an entry and
                // return its URI.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, absolutePath);
                // insert returns the new row's Uri, or null if the resolver refuses it; that null
                // passes straight to the caller.
                result = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                result = null;
            }
        }

        return result;
    }

    /**
     *  Create a unique filename
     *
     *  @param path Path for unique filename
     *  @param name Base name for the filename
     *  @param extension Extension for the filename
     *  @return  String containing the unique filename
     */
    private static String uniqueFilePath(final String path, String name, String extension) {

        String uniqueFileName = name + extension;
        File file = new File(path, uniqueFileName);
        int count = 0;
        // Counting starts fresh on each call: if "wallpaper.jpg" and "wallpaper1.jpg" exist, the
        // loop tries "wallpaper2.jpg" and stops there; the number goes between name and extension.
        while (file.exists()) {
            count++;
            uniqueFileName = name + count + extension;
            file = new File(path, uniqueFileName);
        }

        return "file://" + path + File.separator + uniqueFileName;
    }
    /**
     * Positions outside the adapter range are ignored, which lets callers pass position + 1 while on the
     * last page. instantiateItem returns the fragment the adapter already holds for the position
     * when there is one.
     */
    private void updatePhotoFragment(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // The adapter's instantiateItem also refreshes its weak reference for this position.
            PhotoViewerFragment photoViewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (photoViewer != null) {
                photoViewer.setCaptionVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Streams the asset through an 8 KB buffer into aOutput, replacing any existing file;
     * IOExceptions are printed and rethrown so callers see them.
     */
    private static void copyAssetToFile(AssetFileDescriptor aInput, File aOutput) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(aInput.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(aOutput));
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException iox) {
            iox.printStackTrace();
            throw iox;
        } finally {
            // Closing the buffered output flushes its last partial buffer, so the file is complete
            // only after this close succeeds.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException iox) {
                iox.printStackTrace();
                throw iox;
            }
        }
    }

    /**
     * The same listener gets both OK and Cancel, so it must check which button was pressed, as
     * checkPermissionThenSetWallpaper's listener does.
     */
    private void showMessageDialog( String message, DialogInterface.OnClickListener listener ) {
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();

        dlg.show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at sharePosition by copying the asset into
     * private files storage and exposing it through the file provider; returns null when sharing
     * is off, the position has no photo, or anything in the copy throws.
     */
    private Intent createShareIntent( int sharePosition )
    {
        if( shareEnabled ) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String photoPath = getPhotoAssetPath(sharePosition);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                // The file is named by the current time plus the asset's extension, e.g.
                // "<millis>.jpg", so each share writes a new file instead of overwriting one
                // another app may still be reading.
                String tempFileName = System.currentTimeMillis() + extension;
                File tempFile = new File(getFilesDir(), tempFileName);

                try {
                    InputStream in = getAssets().open(photoPath);
                    byte[] buff = new byte[1024];

                    FileOutputStream fout = new FileOutputStream(tempFile);
                    int len;

                    // Copying stops at the first read that returns 0 or -1.
                    while ((len = in.read(buff, 0, buff.length)) > 0) {
                        fout.write(buff, 0, len);
                    }
                    fout.close();
                    in.close();


                    // The authority is the package name plus ".provider", so it must match the
                    // provider declared for this app; the read-grant flag lets the receiving app
                    // open the content Uri.
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    return intent;
                } catch (Exception e) {
                    // cancel
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; null whenever createShareIntent
     * gives null, so callers must check before startActivity.
     */
    private Intent createShareChooser( int sharePosition ) {
        if( shareEnabled ) {
            final Intent intent = createShareIntent( sharePosition );
            if( intent != null ) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending; it is registered for
     * ACTION_WALLPAPER_CHANGED in onCreate.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if( wallpaperPending )
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Maps a pager position to its asset path, e.g. entry "p1.jpg" gives
     * "Gallery67099/gallery_23/p1.jpg"; positions outside the array or empty entries give "",
     * which callers treat as "no photo".
     */
    private String getPhotoAssetPath(int position)
    {
        String photoPath = "";
        final String[] photolist = getResources().getStringArray(R.array.Gallery67099_photo_files);
        if (position >= 0 && position < photolist.length) {
            final String photo = photolist[position];
            if (!photo.equals(""))
            {
                photoPath = "Gallery67099" + "/" + "gallery_23" + "/" + photo;
            }
        }
        return photoPath;
    }

    /**
     * On Gingerbread and later, or when WallpaperSupport reports "set as" available, this goes
     * through the chooser flow; otherwise the asset is streamed straight into WallpaperManager.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                attachPhotoIntent(position);
            } else {
                final String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "")
                {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast it
                        // causes finds the flag set; the catch lowers it again and shows a failure
                        // toast instead.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoAssetPath);
                        WallpaperManager.getInstance(this).setStream(in);
                        in.close();
                        getString(R.string.Gallery67099_activity_title);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo to public storage, which is why the callers first check
     * WRITE_EXTERNAL_STORAGE. It then resolves the export to a MediaStore Uri and offers a "set
     * as" chooser. If no activity can handle it, it falls back first to WallpaperSupport's
     * alternative, then to setting the wallpaper directly.
     */
    private void attachPhotoIntent(int position) {
        if( wallpaperEnabled ) {

            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // wallpaperEnabled is true whenever this line runs, so the export is always named
                // "wallpaper" plus the asset's extension.
                Uri photoUri = exportPhoto(position, wallpaperEnabled);
                final File imageFile = new File(photoUri.getPath());
                // The chooser needs a content Uri rather than a file path, so the exported file is
                // looked up in, or added to, the MediaStore first.
                Uri uri = findOrInsertMediaUri(this, imageFile);

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    // The MIME type is set both on the intent and as a "mimeType" extra, and read
                    // and write grants are added for the chosen app.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen "set as" app start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getString(R.string.Gallery67099_activity_title);

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            try {
                                if (photoAssetPath != "") {
                                    // This last fallback repeats the direct setStream path of
                                    // setAsWallpaper, raising wallpaperPending first for the same
                                    // reason.
                                    wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(photoAssetPath);
                                    WallpaperManager.getInstance(this).setStream(in);
                                    in.close();
                                    getString(R.string.Gallery67099_activity_title);
                                }
                            } catch (IOException err) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ex) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    // ViewPager page-change callbacks
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Expand and contract captions as required
        updatePhotoFragment(position, captionsVisible, false);
        // While dragging, both the page at position and the one coming in from the right get the current
        // caption state without animation.
        updatePhotoFragment(position + 1, captionsVisible, false);
    }
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's currentPhotoView reference whenever a new page is selected, then
        // applies the current caption state to that page without animation.
        pager.currentPhotoView = null;
        updatePhotoFragment(position, captionsVisible, false);
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected final String getActivityType() { return "Photo"; }

    @Override
    protected final String getActivityTitle() { return getString(R.string.Gallery67099_activity_title); }

    @Override
    protected final boolean isActivityPinned() { return activityHelper.isPinned(this, "none"); }

    @Override
    protected final void setContentLayout() { setContentView(R.layout.photo_main); }

    /**
     * Swaps each unpinned detail style from the superclass for its pinned counterpart, with or
     * without background image; any other style id is returned unchanged.
     */
    @Override
    protected final int getThemeStyle() {
        int styleId = super.getThemeStyle();
        if( styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
        {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if( styleId == R.style.DetailOverrides_UnpinnedNoImage )
        {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }

        return styleId;
    }

    /**
     * After the superclass reloads its ads, the content ad slot in contentAdLayout is filled
     * again, using the same call as at the end of onCreate.
     */
    @Override
    public final void reloadAds() {
        super.reloadAds();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    // Context menu
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
        // 2 is consumed without action, and other groups go to the superclass.
        int position = pager.getCurrentItem();
        if( position != -1 ) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Caption state must be set before the adapter is created, because getItem reads
        // captionsVisible when it builds each fragment.
        super.onCreate( savedInstanceState );

        setActivityTitle(R.string.Gallery67099_activity_title);

        if( savedInstanceState == null ) {
            // First run
            captionsVisible = captionsEnabled;
        } else {
            // Restart
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        imageLoader = ImageLoader.getInstance(this);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // 16 dp converted to pixels for the page gap, e.g. 32 px on a screen with density 2.0.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Only taken when scrollToIndexOnStart is on; -1 from the extras means no position was
        // given, and the jump is made without animation.
        if( scrollToIndexOnStart ) {
            Bundle data = getIntent().getExtras();

            int pos = -1;
            if (data != null) {
                pos = data.getInt("index_position", -1);
            }

            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        LinearLayout bannerPholder = (LinearLayout) findViewById( R.id.contentAdLayout );
        AdLoader.loadAd(this, bannerPholder, AdConfig.AdPlacement.CONTENT );
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are added only for enabled features, under the group ids that
        // onContextItemSelected switches on.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if( wallpaperEnabled ) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if( shareEnabled ) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // The inflated menu is trimmed to the enabled features; the share action is then added in
        // code under R.id.share and shown in the action bar with its icon.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if( shareEnabled ) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if( item != null ) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if( item != null )
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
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
        switch (item.getItemId()) {
            case R.id.captions:
                // The new state is applied to the current page with animation, and without
                // animation to every other page the adapter still holds a live fragment for; pages
                // created later pick it up in getItem.
                captionsVisible = !captionsVisible;

                // Expand and contract captions as required
                final int currentPage = pager.getCurrentItem();
                updatePhotoFragment(currentPage, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    // A weak reference can be cleared by destroyItem or garbage collection,
                    // leaving fragment null, and that page is skipped.
                    if (ref != null) fragment = ref.get();
                    final PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentPage && photoFragment != null) photoFragment.setCaptionVisible(captionsVisible, false);
                }

                return true;
                case R.id.share: {
                    int position = pager.getCurrentItem();
                    Intent shareChooser = createShareChooser(position);
                    if (shareChooser != null)
                        startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Goes through the permission check, since the wallpaper paths may write the photo
                // to public storage.
                checkPermissionThenSetWallpaper();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Case 2 is the request code used by checkPermissionThenSetWallpaper; on a grant the
            // wallpaper is set for whatever page is current now, while a denial or empty result
            // does nothing.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if( savedInstanceState != null ) {
            // Restored before super, with true as the default when the key is missing, matching
            // onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if( savedInstanceState != null ) {
            // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE before setting the wallpaper: if it is missing, a rationale
     * dialog is shown when the system asks for one, and only its OK button requests it, otherwise
     * it is requested at once; the result then arrives in onRequestPermissionsResult.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = 2;
        if( ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                showMessageDialog( getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery67099.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Permission already granted, proceed
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * State pager adapter with one PhotoViewerFragment per entry in the photo files array;
     * fragmentRefs maps positions to weak references of live fragments so the activity can update
     * them without keeping them from being destroyed.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but its map entry stays, so readers must allow for both a
            // missing entry and a cleared reference.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) ref.clear();
        }

        @Override
        public final int getCount() {
            // The array is read from resources on every call; the page count equals the number of
            // photo file entries, empty entries included.
            return getResources().getStringArray(R.array.Gallery67099_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                // The three arrays are indexed in parallel by position, so the titles and captions
                // arrays need at least as many entries as the files array.
                final String[] photoFiles = resources.getStringArray(R.array.Gallery67099_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery67099_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery67099_photo_captions);

                // The asset path is built with the same prefix as getPhotoAssetPath, and the
                // current captionsVisible is passed in as the new fragment's initial caption
                // state.
                if (photoFiles != null && photoTitles != null && photoCaptions != null) fragment = PhotoViewerFragment.newInstance(
                        "Gallery67099" + "/" +
                        "gallery_23" + "/" +
                        photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, final int position) {
            // super returns the fragment already held for this position or creates one through
            // getItem; either way the weak reference is replaced so fragmentRefs points at the
            // fragment now in use.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) ref.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
