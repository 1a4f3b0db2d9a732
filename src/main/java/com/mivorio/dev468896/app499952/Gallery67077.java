/*
 * Shows a swipeable gallery of images bundled as app assets, listed by the
 * Gallery67077_photo_files, _titles and _captions string arrays, with options to toggle captions,
 * share the current image and set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per file entry and keeps weak references to live fragments, so a caption
 * toggle can reach pages already created, while pages made later read captionsVisible. Sharing
 * copies the asset into private app storage and sends it through a file provider URI. Setting a
 * wallpaper first checks the external storage write permission, then either streams the asset to
 * WallpaperManager or saves a copy under the public Pictures folder and offers an "attach data"
 * chooser; wallpaperPending ties that request to the success toast shown by the wallpaper-changed
 * receiver.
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

public class Gallery67077 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra
     * instead of the first page.
     */
    private boolean openAtIndex = false;
    // Feature settings
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether the captions menu item is kept, and is the caption state on a fresh start
     * with no saved state.
     */
    private boolean captionsEnabled = false;
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult resumes the wallpaper
     * flow for code 2 and passes other codes to the superclass.
     */
    private int permissionRequestCode;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
     * is held in a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * True from the moment a direct WallpaperManager.setStream call starts until the next
     * wallpaper-changed broadcast, so the success toast is shown only for a change this activity
     * started.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state shared by every page: replaced from saved state in onCreate and
     * onRestoreInstanceState, flipped by the captions menu item, and written back under
     * "CaptionState".
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate before the adapter exists and handed to every fragment that getItem
     * creates.
     */
    private ImageLoader imageLoader = null;
    /**
     * Static, so every instance of this activity asks the same helper for its pinned state.
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    protected final int getThemeStyle() {
        // Swaps each of the two unpinned detail styles for its pinned counterpart, e.g.
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style
        // from the superclass is returned unchanged.
        int styleResId = super.getThemeStyle();
        if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return styleResId;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Pushes the caption state to this page and to the next one without animating. When it is the
     * last page, position + 1 is dropped by the range check in updatePageFragment.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updatePageFragment(position, captionsVisible, false);
        updatePageFragment(position + 1, captionsVisible, false);
    }

    /**
     * pager.currentPhotoView is cleared before the page at position is updated.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.currentPhotoView = null;
        updatePageFragment(position, captionsVisible, false);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery67077_activity_title);
    }

    @Override
    protected final boolean isActivityPinned() {
        // Pinned state is looked up under the key "none" in the shared static helper.
        return activityHelper.isPinned(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67077_activity_title);
        // Saved state takes precedence and defaults to captions shown when the key is missing; a
        // fresh start uses captionsEnabled, which is false as declared.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        // The loader must exist before the adapter is attached, since getItem passes it to each
        // new fragment.
        imageLoader = ImageLoader.getInstance(this);
        // register for Wallpaper Changed broadcast
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered for the whole life of the activity, including while it is
        // in the background, until onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate a ViewPager and a PagerAdapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density; at a density of 2.0 this gives
        // a 32 px gap between pages.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // Routes scroll and selection callbacks to this activity so caption state is pushed to
        // pages as they come into view.
        pager.setOnPageChangeListener(this);

        // A missing extra or the value -1 leaves the pager on its first page; a valid index is
        // jumped to without animation.
        if (openAtIndex) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position , false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are told apart only by group id (1 for wallpaper, 3 for share), since every item
        // id is 0; onContextItemSelected switches on these same group ids.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is pruned afterwards, removing the captions and wallpaper items when
        // those features are off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (null != menu) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code and forced into the action bar with a share icon.
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (null != item) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != item) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // unregister broadcast receiver for wallpaper changes
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Each handled case returns true so the superclass does not also act on the item.
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                handled = true;
                // This may stop at a permission prompt; the wallpaper is then set later from
                // onRequestPermissionsResult.
                checkStoragePermissionAndSet();
                break;
            case R.id.share:
                handled = true;
                // The chooser is null when sharing is off or the asset copy fails, and then
                // nothing is started.
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (null != chooser)
                    startActivity(chooser);
                break;
            case R.id.captions:
                handled = true;
                // Toggle caption visibility; update ViewPager and its child fragments
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                // The current page animates the change; other live pages update without animation.
                // Pages not yet created read captionsVisible in getItem.
                updatePageFragment(currentItem, captionsVisible, true);
                // Pages never created have no map entry and destroyed pages hold a cleared
                // reference; both give a null fragment and are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if (i != currentItem && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The current page decides which photo a context action works on.
        int pos = pager.getCurrentItem();
        if (pos==-1)
            // Not sure what context the caller wants, fall back to default.
            return super.onContextItemSelected(item);

        boolean handled;
        // Group ids match those added in onCreateContextMenu.
        switch (item.getGroupId()) {
            case 1: // Set wallpaper
                if (wallpaperEnabled)
                    checkStoragePermissionAndSet();
                handled = true;
                break;
            // Group 2 is consumed with no action.
            case 2:
                handled = true;
                break;
            default:
                // Fall back to superclass, allows main Activity
                // to handle option selection
                handled = super.onContextItemSelected(item);
                break;
            // Share uses the page read at the top of this method, not a fresh pager lookup.
            case 3: // Share
                if (shareEnabled) {
                    Intent chooser = createShareChooser(pos);
                    if (null != chooser)
                        startActivity(chooser);
                }
                handled = true;
                break;
        }
        return handled;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The caption state is read before calling super, and defaults to shown when the key is
     * missing.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Wraps the share intent in the system chooser titled by share_using; returns null when
     * sharing is off or the intent could not be built.
     */
    private Intent createShareChooser(int pos) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(pos);
            if (null != shareIntent)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    private Intent createShareIntent(int pos) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetPath = getPhotoAssetPath(pos);

            // An empty path means the position is out of range or its file entry is blank, so
            // there is nothing to share.
            if (assetPath == "") {
                return null;
            }

            // Takes the extension with its dot from the last '.', e.g. "beach.jpg" gives ".jpg".
            String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
            // The current time in milliseconds is used as the base name, so each share writes a
            // new file rather than overwriting an earlier one.
            String fileName = System.currentTimeMillis() + fileExtension;
            File file = new File(this.getFilesDir(), fileName);

            // copy file to accessible space
            try {
                InputStream is = getAssets().open(assetPath);
                int size = 0;
                byte[] buffer = new byte[1024];

                FileOutputStream fos=new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns 0 or -1.
                while((size=is.read(buffer,0,1024))>0){
                    fos.write(buffer,0,size);
                }
                fos.close();
                is.close();

                // The content URI is built for the authority formed from the package name plus
                // ".provider".
                Uri uri = FileProviderWrapper.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        file);
                // The read grant lets the receiving app open the content URI without holding any
                // storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                return shareIntent;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /*
     * Inner class implements BroadcastReceiver for ACTION_WALLPAPER_CHANGED
     * (raised when the system wallpaper image is changed by an app)
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Shows the success toast only when this activity has a wallpaper change pending, then
         * always clears the flag.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
            wallpaperPending = false;
        }
    }

    /*
     * Perform resource loading and instantiate PhotoViewerFragments
     * in response to requests from the ViewPager
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to a weak reference to its fragment, so the map never keeps a
         * fragment alive after the pager drops it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The reference is cleared but its entry stays in the map, so later lookups get a
            // reference that returns null.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the number of file names; titles and captions are read at the same
            // indexes, so those arrays need at least as many entries.
            Resources res = getResources();
            return res.getStringArray(R.array.Gallery67077_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;

            Resources res = getResources();
            if (res != null) {
                String[] filesArray = res.getStringArray(R.array.Gallery67077_photo_files);
                String[] titlesArray = res.getStringArray(R.array.Gallery67077_photo_titles);
                String[] captionsArray = res.getStringArray(R.array.Gallery67077_photo_captions);

                if (filesArray != null && titlesArray != null && captionsArray != null) {
                    // For a file entry "a.jpg" this yields "Gallery67077/gallery_4/a.jpg", the
                    // same path getPhotoAssetPath builds.
                    String imageFile = "Gallery67077/gallery_4/" + filesArray[position];
                    String title = titlesArray[position];
                    String caption = captionsArray[position];
                    // The caption state at creation time is passed in, so a page created after a
                    // toggle already matches it.
                    result = PhotoViewerFragment.newInstance(imageFile, title, caption, captionsVisible, imageLoader);
                }
            }
            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Super either returns the fragment already attached for this position or creates one
            // through getItem; either way the stored reference is replaced so the map tracks the
            // current instance.
            Object result = super.instantiateItem(container, position);

            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    /**
     * Maps a page position to its asset path, returning "" for any position outside the files
     * array or any blank entry.
     */
    private String getPhotoAssetPath(int position) {
        String result = "";
        String assetFolder = "";

        String[] filesArray = getResources().getStringArray(R.array.Gallery67077_photo_files);
        if (position >= 0 && position < filesArray.length) {
            String assetFilename = filesArray[position];
            if (!assetFilename.equals("")) {
                assetFolder = "Gallery67077/gallery_4";
                result = assetFolder + "/" + assetFilename;
            }
        }

        return result;
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {

            // The asset is streamed straight to WallpaperManager only below API level 9 when
            // WallpaperSupport reports no "set as" support; in every other case the chooser route
            // in launchSetAsWallpaper is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {

                String assetPath = getPhotoAssetPath(position);

                if (assetPath != "") {
                    try {
                        // Set before setStream so the resulting wallpaper-changed broadcast finds
                        // it true and shows the toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                        stream.close();
                        // Display "success" toast in response to WALLPAPER_CHANGED broadcast
                        // received by wallpaperReceiver.onReceive method.
                        getString(R.string.Gallery67077_activity_title);
                    } catch (IOException e1) {
                        // Cleared on failure so a later wallpaper change made elsewhere does not
                        // show a success toast.
                        wallpaperPending = false;
                        // failed to set wallpaper; report this to user in a popup
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                launchSetAsWallpaper(position);
            }
        }
    }

    /**
     * Copies the asset to a uniquely named file in the public Pictures subfolder, asks the media
     * scanner to index it and returns its file URI; the result is null only when the asset path is
     * empty.
     */
    private Uri saveImageToPictures(int pos, boolean forWallpaper) {
        String assetPath = getPhotoAssetPath(pos);
        File destinationFile = null;
        Uri destinationUri = null;

        if (assetPath != "") {
            // lets decide a Filename
            String fileName = null;
            String fileExtension = ".jpg";

            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                fileName = uri.getLastPathSegment();
                fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper copies are named "wallpaper" plus the asset's extension, e.g.
                // "beach.jpg" is saved as "wallpaper.jpg".
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    // use asset name
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File dir;
                // From API level 8 the public Pictures directory comes from the platform; earlier
                // versions build the same path from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");

                } else {
                    String path = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap";
                    dir = new File(path);
                }
                // create folder if new
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    dir.mkdirs();
                }
                // compute a filename
                String fullPath = dir.getAbsolutePath();
                if (null != fullPath) {
                    fullPath = uniqueFileName(fullPath, fileName, fileExtension);
                }

                if (fullPath != null) {
                    destinationUri = Uri.parse(fullPath);
                    if (null != destinationUri) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }

                // copy file to accessible space
                if (null != destinationFile) {
                    try {
                        // try to copy file, if available unpacked
                        AssetFileDescriptor input = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(input, destinationFile);

                        // request the MediaScanner to integrate the new file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return destinationUri;
    }

    /**
     * Finds the MediaStore content URI for a file by matching its absolute path in the DATA
     * column; if no row matches but the file exists, it inserts a row itself, and otherwise
     * returns null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        Uri result = null;
        String absolutePath = file.getAbsolutePath();
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectArgs = new String[] { absolutePath };
        String[] proj = new String[] { MediaStore.Images.Media._ID };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The row id is appended to the images collection URI, e.g. id 42 gives the external
            // images URI ending in "/42".
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both branches, after the id has been read.
        if (cursor != null) cursor.close();
        return result;
    }

    private void launchSetAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                // wallpaperEnabled is true whenever this line runs, so the saved copy is always
                // named "wallpaper".
                Uri destinationUri = saveImageToPictures(position, wallpaperEnabled);
                Uri wallpaperUri = getMediaStoreUri(this, new File(destinationUri.getPath()));
                if (wallpaperUri != null) {
                        // build "Set as" ACTION_ATTACH_DATA intent
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        // The MediaStore content URI is passed rather than the file path, so the
                        // chosen app reads the image through the content resolver with the granted
                        // permissions.
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");

                        // try set wallpaper
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // The chooser runs as a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Display "success" toast in response to WALLPAPER_CHANGED broadcast
                        // received by wallpaperReceiver.onReceive method.
                        getString(R.string.Gallery67077_activity_title);

                        // When no app handles the chooser, WallpaperSupport's fallback is used if
                        // available; otherwise the asset is streamed to WallpaperManager with the
                        // same pending-flag handling as setAsWallpaper.
                        try {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException ex) {
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.handleFallback(this);
                            }
                            else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(stream);
                                            stream.close();
                                            // Display "success" toast in response to WALLPAPER_CHANGED broadcast
                                            // received by wallpaperReceiver.onReceive method.
                                            getString(R.string.Gallery67077_activity_title);
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            // failed to set wallpaper; report this to user in a popup
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                    // ignored
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Copies the descriptor's stream into the file through 8 KB buffers, closing both streams in
     * finally; any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            int read;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 at end of stream; every earlier count, even 0, is written.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                // The buffered output is flushed to the file when it is closed here.
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Appends 1, 2, 3 and so on before the extension until the name is free: with "wallpaper.jpg"
     * and "wallpaper1.jpg" present, the result ends in "wallpaper2.jpg".
     */
    private static String uniqueFileName(String fullPath, String fileName, String fileExtension) {
        String suggestedFileName = fileName + fileExtension;
        File file = new File(fullPath, suggestedFileName);
        for (int i = 1; file.exists(); i++) {
            suggestedFileName = fileName + i + fileExtension;
            file = new File(fullPath, suggestedFileName);
        }

        return "file://" + fullPath + File.separator + suggestedFileName;
    }

    private void updatePageFragment(int position, boolean captionState, boolean animate) {
        // Out-of-range positions are ignored, so callers may pass position + 1 at the last page.
        if (position < 0 || position >= pagerAdapter.getCount())
            return;
        // instantiateItem returns the live fragment for the position, or creates one, and the
        // override records it in fragmentRefs.
        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
        if (fragment != null) {
            fragment.setCaptionVisible(captionState, animate);
        }
    }

    /**
     * Sets the wallpaper for the current page when write access to external storage is already
     * granted; otherwise asks for it, first with an explanatory dialog if the user denied it
     * before.
     */
    private void checkStoragePermissionAndSet() {
        // Must equal the case handled in onRequestPermissionsResult, or a grant would not resume
        // the wallpaper flow.
        permissionRequestCode = 2;

        // check for permission WRITE TO EXTERNAL STORAGE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // in case user previously denied permission,
            // request rationale to use files
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // show a dialog, will continue at listener, once
                // positive button "OK" is clicked
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel passes BUTTON_NEGATIVE, which matches no case, so the dialog just
                        // closes without a request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request permission from user
                                ActivityCompat.requestPermissions(Gallery67077.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                });
            }
            // we didn't cover rationale case before,
            // try to  request permission from user
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
        else {
            // we have permission, continue with the procedure
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The same listener serves both buttons, so it must check which button was pressed.
     */
    private void showConfirmDialog(String text,
                                   DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setMessage(text).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create();
        dialog.show();
    }

    /**
     * Resumes the wallpaper flow for request code 2 when the first result is a grant; a denial or
     * an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, we can continue setting the wallpaper
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                // Other request codes belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
