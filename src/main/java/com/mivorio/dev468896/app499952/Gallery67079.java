/*
 * Shows the bundled asset photos in a swipeable pager, with captions that can be toggled and menus
 * to share the current photo or set it as wallpaper. One flag, captionsVisible, is kept across
 * instance state, handed to each new page by getItem and pushed to pages that already exist
 * through updatePageFragment and the adapter's weak-reference map. Sharing copies the asset into
 * internal storage and offers it through a content URI in a chooser. Setting a wallpaper always
 * goes through checkStoragePermission first, directly or via onRequestPermissionsResult.
 * setWallpaperFromAsset then either saves a public copy and opens an attach-data chooser, or
 * streams the asset to WallpaperManager. In the streaming case, wallpaperPending tells
 * WallpaperReceiver to confirm success.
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
 * Pages are built from three parallel string arrays (files, titles, captions); the files array
 * alone decides the page count.
 */
public class Gallery67079 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    private static final int OPTIONS_MENU_CAPTIONS = R.id.captions;
    private static final int OPTIONS_MENU_SET_AS_WALLPAPER = R.id.set_as_wallpaper;
    private static final int OPTIONS_MENU_SHARE = R.id.share;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to resume the
     * wallpaper action.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;
    /**
     * Context menu items are told apart by these group ids in onContextItemSelected, not by their
     * item ids.
     */
    private static final int MENU_GROUP_WALLPAPER = 1;
    private static final int MENU_GROUP_SHARE = 3;

    private static final int CONTEXT_MENU_WALLPAPER = 0;
    private static final int CONTEXT_MENU_SHARE = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Stored before the rationale dialog opens, because the dialog's click listener reads it
     * later.
     */
    private int permissionRequestCode;

    /**
     * These feature flags are fixed where they are declared. They decide which menu items appear
     * and whether share and wallpaper actions run at all.
     */
    private boolean useIndexExtra = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsAllowed = false;

    /**
     * Set just before a direct WallpaperManager.setStream call. It is cleared when that call
     * fails, or by WallpaperReceiver once it has shown the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts equal to captionsAllowed, which is false, so captions begin hidden unless a saved
     * state says otherwise.
     */
    private boolean captionsVisible = captionsAllowed;
    private ImageLoader imageLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Gallery67079_activity_title);

        // After recreation the saved "CaptionState" is used, defaulting to true when the key is
        // missing. On a fresh start the value comes from captionsAllowed.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
        imageLoader = ImageLoader.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current density and truncates; at density 2.0 this
        // gives 32 px between pages.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        // The activity listens to its own pager so that pages coming into view always carry the
        // current caption state.
        pager.setOnPageChangeListener(this);

        // An "index_position" extra can open the pager at a given page; -1, or a missing extra,
        // keeps the first page.
        if (useIndexExtra) {
            int index = -1;
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this,
            (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.AdPlacement.CONTENT
        );
    }

    @Override
    protected final String getActivityType()
    {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery67079_activity_title);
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
    protected final boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected final int getThemeStyle() {
        int resId = super.getThemeStyle();

        // Only the two unpinned detail themes are swapped for their pinned counterparts; any other
        // theme id from the superclass is returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // The flag is set before the superclass restores state, with the same default of true
            // as in onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // While dragging, the current page and the next one can both be on screen, so both get the
        // flag without animation. When position is the last page, updatePageFragment ignores
        // position + 1.
        updatePageFragment(position, captionsVisible, false);
        updatePageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void reloadAds()
    {
        super.reloadAds();

        AdLoader.loadAd(this,
            (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.AdPlacement.CONTENT
        );
    }

    // Page selected
    @Override
    public final void onPageSelected(int position)
    {
        pager.currentPhotoView = null;
        // The newly selected page is synced without animation, in case it was created before the
        // flag last changed.
        updatePageFragment(position, captionsVisible, false);
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Items whose feature flag is off are removed from the inflated menu, so they never show.
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(OPTIONS_MENU_CAPTIONS);
            }
            if (!wallpaperEnabled){
                menu.removeItem(OPTIONS_MENU_SET_AS_WALLPAPER);
            }
        }

        MenuItem menuItem;

        if (shareEnabled) {
            // The share item is added in code under OPTIONS_MENU_SHARE, which lets
            // onOptionsItemSelected match it. It is always shown as an action with the share icon.
            menuItem = menu.add(0, OPTIONS_MENU_SHARE, 0, R.string.options_menu_share);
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case OPTIONS_MENU_CAPTIONS:
                captionsVisible = !captionsVisible;

                int currentPos = pager.getCurrentItem();
                // The visible page is updated with animation; cached neighbours are updated
                // without it, and pages not yet built take captionsVisible from getItem.
                updatePageFragment(currentPos, captionsVisible, true);
                // Walks every page index through the weak-reference map. Pages never created, or
                // already collected, give null and are skipped; they will read captionsVisible in
                // getItem when built.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment;
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    fragment = (PhotoViewerFragment) cached;
                    if ((i != currentPos) && (fragment != null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;

            case OPTIONS_MENU_SET_AS_WALLPAPER:
                // Wallpaper setting always begins with the storage permission check; the actual
                // work continues from there.
                checkStoragePermission();
                return true;

            case OPTIONS_MENU_SHARE:
                // The chooser is null when the page has no asset path or the copy fails, and then
                // nothing is started.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Items are added only for enabled features, mirroring the options menu.
        if (wallpaperEnabled) {
            menu.add(MENU_GROUP_WALLPAPER, CONTEXT_MENU_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(MENU_GROUP_SHARE, CONTEXT_MENU_SHARE, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Context actions always act on the page currently shown, whatever view opened the menu.
        int pos = pager.getCurrentItem();

        if (pos != -1) {
            switch (item.getGroupId()) {
                case MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(pos);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;

                case MENU_GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;

                case 2:
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate; the receiver is registered exactly once
        // per instance.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the caption flag under the key that onCreate and onRestoreInstanceState read
        // back.
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Positions outside 0..count-1 do nothing; with 5 photos, pos 5 or -1 is ignored.
     * instantiateItem returns the fragment the adapter already has for pos, or builds it through
     * getItem. The override in PhotoPagerAdapter also records it in the weak map.
     */
    private void updatePageFragment(int pos, boolean captionsVisible, boolean animate)
    {
        if (pos >= 0 && pos < pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Maps a page index to its asset path under the fixed gallery folder, so "a.jpg" becomes
     * "Gallery67079/gallery_6/a.jpg". Returns "" for an index out of range or a blank entry, and
     * every caller treats "" as no photo.
     */
    private String getPhotoAssetPath(int index)
    {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery67079_photo_files);

        if (index >= 0 && index < photoFiles.length && !photoFiles[index].equals("")) {
            return "Gallery67079/gallery_6/" + photoFiles[index];
        } else {
            return "";
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. IOExceptions are printed and rethrown
     * to the caller. The finally block closes the input stream first and then the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            final byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            for (int byteCount; ((byteCount = inputStream.read(buffer)) != -1); ) {
                outputStream.write(buffer, 0, byteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFilePath(String directory, String filename, String extension)
    {
        String name = filename + extension;
        File file = new File(directory, name);
        int i = 0;

        while (file.exists()) {
            ++i;
            name = filename + i + extension;
            file = new File(directory, name);
        }

        return "file://" + directory + File.separator + name;
    }

    private void showDialog(String message, DialogInterface.OnClickListener listener)
    {
        // The same listener handles both buttons, so it must check the button argument to tell OK
        // from Cancel.
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
    }

    /**
     * Copies the asset into the app's internal files directory under a name made of the current
     * time in milliseconds plus the original extension, such as "<millis>.jpg". It then wraps that
     * file in a content URI with the authority packageName + ".provider". Any exception during the
     * copy or the URI lookup makes it return null.
     */
    private Intent createShareIntent(int pos)
    {
        if (shareEnabled) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetPath = getPhotoAssetPath(pos);
            if (assetPath == "") {
                return null;
            }

            // The extension is everything from the last dot of the asset path, so "x/y/sunset.png"
            // gives ".png".
            final String extension = assetPath.substring(assetPath.lastIndexOf("."));
            final String filename = System.currentTimeMillis() + extension;
            final File file = new File(getFilesDir(), filename);
            try {
                InputStream inputStream = getAssets().open(assetPath);
                byte[] buffer = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int count;

                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((count = inputStream.read(buffer, 0, 1024)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
                inputStream.close();

                Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);

                // The read grant lets the app chosen as share target open the content URI, even
                // though the file sits in private storage.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                return shareIntent;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private Intent createShareChooser(int pos)
    {
        if (shareEnabled) {
            final Intent shareIntent = createShareIntent(pos);
            if (shareIntent != null) {
                // Wraps the intent so the user picks the target each time; if the intent cannot be
                // built, null flows up to the menu handlers.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private void setWallpaperFromAsset(int pos)
    {
        if (wallpaperEnabled) {
            // The direct setStream path below runs only when SDK_INT is under 9 and
            // WallpaperSupport.isSetAsAvailable() is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                openSetAsIntent(pos);
            } else {
                // Direct path: the asset is streamed straight into WallpaperManager.
                String assetPath = getPhotoAssetPath(pos);
                if (assetPath == "") {
                    return;
                }

                try {
                    // The flag is raised before setStream, so the ACTION_WALLPAPER_CHANGED
                    // broadcast that follows produces the success toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(inputStream);
                    inputStream.close();
                    getString(R.string.Gallery67079_activity_title);
                } catch (IOException e) {
                    // On failure the flag is dropped again, so a later unrelated wallpaper change
                    // shows no toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a public copy of the photo, looks up or creates its MediaStore entry, and asks the
     * user which app should use it through ACTION_ATTACH_DATA.
     */
    private void openSetAsIntent(int pos)
    {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(pos);
            if (assetPath == "") {
                return;
            }

            Uri localUri = saveToGallery(pos, wallpaperEnabled);
            Uri mediaUri = getMediaUri(this, new File(localUri.getPath()));
            // Without a MediaStore URI there is nothing to hand to other apps, so the action stops
            // silently.
            if (mediaUri == null) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Read and write grants let the chosen app open the media URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getString(R.string.Gallery67079_activity_title);
            try {
                // If no app can take the chooser, a WallpaperSupport fallback is used when one
                // exists. Otherwise the asset is streamed into WallpaperManager the same way as
                // the direct path in setWallpaperFromAsset.
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                if (WallpaperSupport.hasFallback()) {
                    WallpaperSupport.handleFallback(this);
                } else {
                    // fall back to setting the wallpaper directly
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(assetPath);
                                WallpaperManager.getInstance(this).setStream(inputStream);
                                inputStream.close();
                                getString(R.string.Gallery67079_activity_title);
                            } catch (IOException ioe) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException npe) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * Queries MediaStore for the image row whose DATA column equals the file's absolute path. If a
     * row is found, its _ID is appended to the images URI, so id 42 gives EXTERNAL_CONTENT_URI/42.
     * Otherwise a new row is inserted for an existing file, or null is returned when the file is
     * missing. The cursor is closed on both branches.
     */
    private static Uri getMediaUri(Context context, File imageFile)
    {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri saveToGallery(int pos, boolean setAsWallpaper)
    {
        String assetPath = getPhotoAssetPath(pos);
        if (assetPath == "") {
            return null;
        }

        Uri uri = Uri.parse(assetPath);
        if (uri == null) {
            return null;
        }

        String filename = uri.getLastPathSegment();
        String extension = filename.substring(filename.lastIndexOf("."));

        // For wallpaper, only the extension is kept and the base name becomes "wallpaper".
        // "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" when that name is already
        // taken.
        if (setAsWallpaper) {
            if (filename == null || "".equals(filename)) {
                filename = "wallpaper";
                extension = ".jpg";
            } else {
                extension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            }
        } else {
            if (filename == null || "".equals(filename)) {
                filename = "image";
                extension = ".jpg";
            }
        }

        // Get the directory for the user's public pictures directory.
        File dirFile;
        // From API 8 the system public Pictures directory is used; before that, a "Pictures"
        // folder is built under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
        }
        else {
            dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
        }

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        String dirPath = dirFile.getAbsolutePath();

        if (dirPath != null) {
            dirPath = uniqueFilePath(dirPath, filename, extension);
        }

        Uri externalUri = null;
        File externalFile = null;

        if (dirPath != null) {
            externalUri = Uri.parse(dirPath);
            if (externalUri != null) {
                externalFile = new File(externalUri.getPath());
            }
        }

        if (externalFile != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(assetFileDescriptor, externalFile);
                // Asks the media scanner to index the new file, so gallery apps and the MediaStore
                // query in getMediaUri can find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalUri));
            } catch (IOException e) {
                // Copy errors are only printed, and the URI is returned either way; getMediaUri
                // later checks whether the file exists.
                e.printStackTrace();
            }
        }

        return externalUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults)
    {
        // Only the storage request code is handled here; every other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty result array means the request was interrupted, so the action only
                // resumes when the first result is a grant. A denial ends the action with no
                // message.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaperFromAsset(pager.getCurrentItem());
                }
            }
            break;

            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the wallpaper action at once if write permission is already held. Otherwise it requests
     * the permission, after a rationale dialog when the system suggests one, and
     * onRequestPermissionsResult finishes the work.
     */
    private void checkStoragePermission()
    {
        permissionRequestCode = REQUEST_WRITE_STORAGE;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                showDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        // Only OK triggers the request; Cancel uses the same listener and simply
                        // closes the dialog.
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery67079.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }});
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } else {
            setWallpaperFromAsset(pager.getCurrentItem());
        }
    }

    /**
     * A broadcast receiver that listens for changes to the system wallpaper.
     */
    final class WallpaperReceiver extends BroadcastReceiver
    {
        /**
         * Fires on every wallpaper change, but shows the toast only after a direct setStream call
         * from this activity. Clearing the flag limits it to one toast per attempt.
         */
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * A custom FragmentStatePagerAdapter that returns {@code PhotoViewerFragment}s.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps each position to a weak reference to its live fragment, so the activity can reach
         * pages without keeping them alive. Entries are cleared but never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final int getCount()
        {
            // The files array is read again on each call, so the page count always matches the
            // resources.
            return getResources().getStringArray(R.array.Gallery67079_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index)
        {
            final Resources res = getResources();
            if (res != null) {
                final String[] photoFiles = res.getStringArray(R.array.Gallery67079_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery67079_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery67079_photo_captions);
                if (photoFiles == null || photoTitles == null || photoCaptions == null) {
                    return null;
                } else {
                    // The titles and captions arrays are indexed with the same index, so they must
                    // be at least as long as the files array.
                    final String filePath = "Gallery67079/gallery_6/" + photoFiles[index];
                    final String title = photoTitles[index];
                    final String caption = photoCaptions[index];

                    // New pages take the activity's current caption flag, which is how pages built
                    // after a toggle still match.
                    return PhotoViewerFragment.newInstance(filePath, title, caption, captionsVisible, imageLoader);
                }
            } else {
                return null;
            }
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // The weak reference for a removed page is cleared, so the caption loop in
            // onOptionsItemSelected skips it.
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // Any older reference for the position is cleared and replaced, so the map always
            // points at the fragment the pager currently uses.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> ref = fragments.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }
}
