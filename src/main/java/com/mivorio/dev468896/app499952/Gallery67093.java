/*
 * Shows a fixed set of photos bundled as assets in a swipeable pager, with each page's title and
 * caption taken from parallel string-array resources, plus optional share and set-as-wallpaper
 * actions. PhotoPagerAdapter builds one PhotoViewerFragment per position and keeps weak references
 * to the live ones, so a caption toggle can reach them without creating new pages. Sharing copies
 * the asset into private storage and hands out a provider URI. Setting a wallpaper starts with a
 * storage permission check, then copies the asset into the public Pictures folder, resolves a
 * MediaStore URI and opens an ACTION_ATTACH_DATA chooser, with a direct WallpaperManager write as
 * the fallback. The wallpaperPending flag links a direct write to the change receiver registered
 * in onCreate, and the caption state survives recreation under the "CaptionState" key.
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
 * Registers itself as the pager's page-change listener, so every scroll and every selection
 * reapplies the shared captionsShown flag to the pages involved.
 */
public class Gallery67093 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int selectedIndex = -1;
    /**
     * Controls whether onCreate reads the "index_position" intent extra; while it is false, the
     * pager stays on its default first page.
     */
    private boolean hasStartIndex = false;
    /**
     * Controls the wallpaper menu item, the wallpaper context item, and both setAsImage and
     * setAsWallpaper, which return at once when it is false.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Controls the share menu item and share context item, and makes buildShareIntent and
     * createShareChooser return null when it is false.
     */
    private boolean shareEnabled = true;
    /**
     * Decides whether the captions toggle stays in the options menu, and gives the starting
     * caption state when there is no saved state.
     */
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager write. It is cleared on IOException, or by
     * WallpaperChangeReceiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 in ensureStoragePermission and passed from the rationale dialog's callback, so it
     * matches case 2 in onRequestPermissionsResult.
     */
    private int storageRequestCode;
    /**
     * Field initializers run in declaration order, so captionsEnabled already holds its value when
     * this line copies it.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Assigned in onCreate and passed into every fragment that getItem creates.
     */
    private ImageLoader imageLoader = null;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;

    private Uri saveToPictures(int index, boolean asWallpaper) {
        String filePath = "";
        Uri newFileUri = null;

        filePath = getPhotoPath(index);

        if (filePath == "")
            return null;

        Uri sourceUri = Uri.parse(filePath);
        if (sourceUri == null)
            return null;

        String targetFilename = sourceUri.getLastPathSegment();
        // The extension runs from the last dot to the end, so "sunset.png" gives ".png".
        String extension = targetFilename.substring(targetFilename.lastIndexOf("."));

        String baseName;

        // As a wallpaper, the copy is named "wallpaper" plus the asset's extension, for example
        // "wallpaper.png". Otherwise the full asset file name is used as the base name.
        if (asWallpaper) {
            if (targetFilename == null || "".equals(targetFilename)) {
                baseName = "wallpaper";
                extension = ".jpg";
            } else {
                baseName = "wallpaper";
                extension = targetFilename.substring(targetFilename.lastIndexOf("."));
            }
        } else {
            if (targetFilename == null || "".equals(targetFilename)) {
                baseName = "image";
                extension = ".jpg";
            } else {
                baseName = targetFilename;
            }
        }

        File saveFolder;
        // getExternalStoragePublicDirectory exists from API 8. Older builds build the same
        // Pictures path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            saveFolder = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Fiqih Nikah Lengkap");
        } else {
            saveFolder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES
                    + File.separator + "Fiqih Nikah Lengkap");
        }

        // Creates the folder, and any missing parent folders, the first time a photo is saved.
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        String newFile = saveFolder.getAbsolutePath();
        if (newFile != null)
            newFile = buildUniqueFileUri(newFile, baseName, extension);
        String assetPath = filePath;

        File targetFile = null;
        if (newFile != null) {
            newFileUri = Uri.parse(newFile);
            if (newFileUri != null)
                targetFile = new File(newFileUri.getPath());
        }
        if (targetFile != null) {
            try {
                // The asset is opened with the same relative path the fragments load from.
                // AssetManager.openFd only works for assets stored uncompressed in the package;
                // otherwise it throws an IOException, which is caught below.
                AssetFileDescriptor assetStream = getResources().getAssets()
                        .openFd(assetPath);
                copyAssetToFile(assetStream, targetFile);

                // The scan broadcast adds the copy to the media database, which getMediaStoreUri
                // later searches by path.
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri);
                Gallery67093.this.sendBroadcast(mediaScanIntent);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return newFileUri;
    }

    /**
     * Finds the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI, so id 42 gives EXTERNAL_CONTENT_URI/42. If no row matches and the
     * file exists, it inserts a row holding only _data and returns the new URI; otherwise it
     * returns null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "_data=? ", new String[] { path }, null);

        // The cursor is closed on both branches before returning, including when the query gives
        // no rows.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        }
    }

    /**
     * Tries baseName plus extension first, then adds a counter that keeps growing until no file
     * has that name. With "wallpaper" and ".jpg" it tries "wallpaper.jpg", then "wallpaper1.jpg",
     * then "wallpaper2.jpg". The check happens only at the time of the call.
     */
    private static String buildUniqueFileUri(String rootPath, String baseName,
                                             String extension) {
        String filename = baseName + extension;
        File dest = new File(rootPath, filename);
        int seq = 0;

        while (dest.exists()) {
            seq++;
            filename = baseName + seq + extension;
            dest = new File(rootPath, filename);
        }
        return "file://" + rootPath + File.separator + filename;
    }

    private void updateFragmentCaptions(int index, boolean show, boolean animate) {
        // The range check drops positions such as position + 1 from onPageScrolled on the last
        // page.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the adapter's existing fragment for this position when it
            // has one, and creates one through getItem otherwise. The adapter's override also
            // records it in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(photoPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(show, animate);
            }
        }

    }

    /**
     * Streams the asset into targetFile in 8 KB chunks until read returns -1. Both streams are
     * closed in the finally block, and any IOException is printed and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetStream, File targetFile)
            throws IOException {

        final int BUFFER_SIZE = 8192;

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetStream.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte buffer[] = new byte[BUFFER_SIZE];
            for (;;) {
                int bytesRead = in.read(buffer);
                if (bytesRead == -1)
                    break;
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Both buttons call the same callback; the callback's which argument tells BUTTON_POSITIVE
     * apart from BUTTON_NEGATIVE.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, callback);
        builder.setNegativeButton(android.R.string.cancel, callback);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Copies the asset into the app's private files folder, then builds an ACTION_SEND intent
     * whose stream is a provider content URI for that copy. It returns null when sharing is
     * disabled, when the position has no path, or when any step throws.
     */
    private Intent buildShareIntent(int index) {
        if (!shareEnabled) {
            return null;
        }

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        String filePath = getPhotoPath(index);
        if (filePath != "") {
            String extension = filePath.substring(filePath.lastIndexOf("."));
            // The copy is named after the current time in milliseconds plus the asset's extension;
            // a clock value of 123456 with ".png" gives "123456.png".
            String filename = System.currentTimeMillis() + extension;
            File outFile = new File(this.getFilesDir(), filename);

            try {
                InputStream in = getAssets().open(filePath);
                byte[] buffer = new byte[1024];
                int read;
                FileOutputStream out = new FileOutputStream(outFile);

                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer, 0, 1024)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();

                // Other apps cannot open files in getFilesDir by path, so the copy is exposed
                // through a content URI, and the read-grant flag below lets the chosen app open
                // it.
                Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);

                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } catch (Exception ignore) {
                return null;
            }
        } else {
            return null;
        }
        return sendIntent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. Callers check for null before
     * calling startActivity.
     */
    private Intent createShareChooser(int index) {
        if (!shareEnabled) {
            return null;
        }
        Intent intent = buildShareIntent(index);
        if (intent != null) {
            return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67093_activity_title);
        // Restores the caption state before the adapter is created, so the first fragments from
        // getItem start with the right visibility. Saved state defaults to true when the key is
        // missing; a fresh start uses captionsEnabled instead.
        this.captionsShown = savedInstanceState != null ? savedInstanceState
                .getBoolean("CaptionState", true) : captionsEnabled;

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Turns 16 dp into pixels for the current density, so a density of 2.0 gives a 32 px gap
        // between pages.
        int pixelSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pixelSpacing);
        photoPager.setAdapter(pagerAdapter);
        // Listener callbacks use pagerAdapter, which is assigned above, so this order must hold.
        photoPager.setOnPageChangeListener(this);

        if (hasStartIndex) {
            Bundle bundle = getIntent().getExtras();
            int startIndex = bundle != null ? bundle.getInt("index_position", -1) : -1;
            if (startIndex != -1) {
                photoPager.setCurrentItem(startIndex, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

    }

    @Override
    public void reloadAds() {
        super.reloadAds();
        // Loads the content ad into the same container that onCreate used.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // The captions and wallpaper items come from the inflated menu and are removed when their
        // feature is off. The share item is added here in code instead.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
        }
        if (menu != null) {
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Context items are told apart by group id: group 1 is wallpaper and group 3 is share, and
        // every item id is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = photoPager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // Dispatches on getGroupId rather than getItemId, because every context item is added with
        // id 0.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Wallpaper setting begins with the permission check. The wallpaper itself is
                    // set either right away, when the permission is already granted, or later in
                    // onRequestPermissionsResult.
                    ensureStoragePermission();
                }
                return true;

            case 2:
                return true;

            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(index);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.captions) {
            this.captionsShown = !captionsShown;
            int currentPage = photoPager.getCurrentItem();
            // The current page is updated with animate set to true and is then skipped in the
            // loop below; every other live page is updated with animate set to false.
            updateFragmentCaptions(currentPage, captionsShown, true);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // Only update fragments that are already alive; don't create new ones
                Fragment cachedFragment = null;
                // fragmentRefs holds only fragments that were instantiated and not yet destroyed.
                // Destroyed positions keep a cleared reference that reads as null, and such pages
                // are skipped here.
                WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                if (reference != null)
                    cachedFragment = reference.get();
                PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                if (i == currentPage)
                    continue;
                if (fragment != null) {
                    fragment.setCaptionVisible(captionsShown, false);
                }
            }
            return true;
        } else if (itemId == R.id.set_as_wallpaper) {
            // The same permission-first path as the wallpaper context item, acting on the current
            // page.
            ensureStoragePermission();
            return true;
        } else if (itemId == R.id.share) {
            int currentPage = photoPager.getCurrentItem();
            Intent shareChooser = createShareChooser(currentPage);
            if (shareChooser != null)
                startActivity(shareChooser);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores the caption state under the same key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            this.captionsShown = savedInstanceState
                    .getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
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
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Updates the page at position and the one after it; position + 1 past the last page is
        // ignored by updateFragmentCaptions.
        int leftFragmentNdx = position;
        int rightFragmentNdx = position + 1;
        updateFragmentCaptions(leftFragmentNdx, this.captionsShown, false);
        updateFragmentCaptions(rightFragmentNdx, this.captionsShown, false);

    }

    @Override
    public void onPageSelected(int position) {

        photoPager.currentPhotoView = null;
        // The newly selected page gets the current caption state without animation.
        updateFragmentCaptions(position, this.captionsShown, false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * FragmentStatePagerAdapter saves and destroys fragments that move out of range. fragmentRefs
     * maps each position to a weak reference to its live fragment, so the caption toggle can
     * update existing pages without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            // Reads the resource array again on every call. The page count equals the number of
            // file entries, and getItem reads titles and captions at the same position, so those
            // arrays need at least as many entries.
            String[] photoFiles = resources.getStringArray(R.array.Gallery67093_photo_files);
            int count = photoFiles.length;
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            Fragment fragment = null;
            String filename;
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery67093_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery67093_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery67093_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset folder prefix as getPhotoPath, so the viewer, share and
                    // wallpaper paths all point to the same file.
                    filename = "Gallery67093/gallery_17/" + photoFiles[position];
                    // Each new fragment receives the current captionsShown value, so pages created
                    // after a toggle start in the right state.
                    fragment = PhotoViewerFragment.newInstance(filename, photoTitles[position],
                            photoCaptions[position], captionsShown, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map, but its cleared reference reads as null, so the caption
            // toggle loop skips this page.
            WeakReference<Fragment> zombieReference = fragmentRefs.get(position);
            if (zombieReference != null)
                zombieReference.clear();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the saved or existing fragment for this position, or creates one
            // through getItem. Any older reference for the position is cleared before the new one
            // is recorded.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment newFragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> zombieReference = fragmentRefs.get(position);
                if (zombieReference != null)
                    zombieReference.clear();
                fragmentRefs.put(position, new WeakReference(newFragment));
            }
            return object;
        }
    }

    @Override
    public String[] getActivityClasses() {
        Resources resources = this.getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so every instance of this activity shares one pin helper. It is queried with the key
     * "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery67093_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityType() {
        return "Photo";
    }

    @Override
    protected boolean isActivityPinned() {
        return activityHelper.isPinned(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getThemeStyle() {
        int result = super.getThemeStyle();
        // Maps each unpinned detail style to its pinned version, so this screen always uses a
        // pinned style whatever the base class picks. Any other style is returned unchanged.
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;
        return result;
    }

    /**
     * Returns "" for a position out of range or an empty file entry, so position 5 with three
     * files gives "". Every caller checks for "" before opening the asset.
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery67093_photo_files);
        int photoFileIndex = position;
        if (photoFileIndex < 0 || photoFileIndex >= photoFiles.length) return "";
        if (photoFiles[photoFileIndex].equals("")) return "";
        return "Gallery67093/gallery_17/" + photoFiles[photoFileIndex];
    }

    private void setAsImage(int position) {
        if (!wallpaperEnabled)
            return;
        String filePath = getPhotoPath(position);
        if (filePath == "") return;
        // wallpaperEnabled must be true to get here, so the copy is always saved under the base
        // name "wallpaper".
        Uri savedUri = saveToPictures(position, wallpaperEnabled);
        // Turns the saved file into a MediaStore content URI, so the chooser receives a content
        // URI that the grant flags below apply to.
        Uri fileUri = getMediaStoreUri(this, new File(savedUri.getPath()));

        if (fileUri != null) {
            Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setIntent.setDataAndType(fileUri, "image/*");
            setIntent.putExtra("mimeType", "image/*");
            setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chosen activity start in its own task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String activityTitle = getString(R.string.Gallery67093_activity_title);
            try {
                // When no activity can handle the chooser, startActivity throws
                // ActivityNotFoundException. WallpaperSupport's fallback is used if it has one;
                // otherwise the code goes on to write the asset straight to WallpaperManager.
                startActivity(chooserIntent);
                return;
            } catch (ActivityNotFoundException ex) {
                if (WallpaperSupport.hasFallback()) {
                    WallpaperSupport.handleFallback(this);
                    return;
                }
            }
            // No app handles the chooser: set the wallpaper directly
            try {
                String photoPath = getPhotoPath(position);
                if (photoPath == "") return;
                try {
                    // Set before the write so that the ACTION_WALLPAPER_CHANGED broadcast the
                    // write triggers is matched by the receiver and shown as a success.
                    this.wallpaperPending = true;
                    InputStream iStream = getResources().getAssets().open(photoPath);

                    WallpaperManager.getInstance(this).setStream(iStream);
                    iStream.close();
                    String wallpaperSet = getString(R.string.Gallery67093_activity_title);
                } catch (IOException ex) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }

            } catch (NullPointerException npe) {
            }
        }

    }

    /**
     * From API 9, or when WallpaperSupport reports set-as as available, it takes the chooser path
     * through setAsImage. Otherwise it writes the asset stream straight to WallpaperManager,
     * showing a failure toast on IOException.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                setAsImage(position);
                return;
            }
            String filePath = getPhotoPath(position);
            if (filePath == "") return;
            try {
                this.wallpaperPending = true;
                InputStream iStream = getResources().getAssets().open(filePath);
                WallpaperManager.getInstance(this).setStream(iStream);
                iStream.close();
                String wallpaperSet = getString(R.string.Gallery67093_activity_title);
            } catch (IOException ex) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * setAsImage saves a copy to public external storage, so write permission is checked first. If
     * it is granted, the current page is set at once. If a rationale should be shown, a dialog
     * asks first and only its OK button sends the request. Otherwise the request is made directly
     * with code 2, and its result arrives in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        storageRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery67093.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array means the request was interrupted, and that case is
                // treated as a denial. The page used is the one current when the result arrives.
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

    /**
     * Shows the success toast only while a direct write is pending, so wallpaper changes made
     * elsewhere are ignored. Changes made through the chooser leave the flag false and produce no
     * toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
