/*
 * Shows a swipeable gallery of photos bundled as assets, built from three index-aligned string
 * arrays of file names, titles and captions, with one page fragment per photo. The pager adapter
 * builds each page from those arrays and keeps weak references to live pages, so the caption
 * toggle can reach them. Page-change callbacks push the shared captionsVisible flag into visible
 * pages. The options and context menus lead to sharing, which copies the asset into app-private
 * storage and hands it out through a content URI. They also lead to setting a wallpaper, which
 * checks the storage-write permission, copies the asset into public Pictures storage, and offers
 * it to a "set as" chooser or writes it straight to WallpaperManager. A receiver registered in
 * onCreate and removed in onDestroy shows a toast when a wallpaper change arrives while
 * wallpaperPending is set.
 */
package com.mivorio.dev468896.app499952;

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

public class Gallery67090 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Pin helper shared by every instance; it is created in the static initializer at the end of
     * the class and read only by isActivityPinned.
     */
    private static MivorioActivity.ActivityPinHelper activityHelper;

    /**
     * Toasts only for wallpaper changes this activity started. wallpaperPending is set just before
     * setStream and cleared here, so later WALLPAPER_CHANGED broadcasts while the activity lives
     * do not toast again.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery67090.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery67090.this.wallpaperPending = false;
            }
        }
    }
    /**
     * Supplies one PhotoViewerFragment per entry of the photo files array. fragmentRefs maps page
     * position to a weak reference, so the map never keeps a destroyed page alive, and the caption
     * toggle can still reach pages that exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class either returns the fragment it already holds for this position or
            // calls getItem. The cast relies on getItem only ever creating PhotoViewerFragment
            // pages.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
                if (fragmentRef != null) {
                    // Clears the old reference before replacing it, so a stale fragment for the
                    // same position cannot be reached through the map.
                    fragmentRef.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return result;
        }
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map with a cleared reference, so later lookups get a
            // WeakReference whose get() returns null. The caption loop in onOptionsItemSelected
            // checks for that.
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
        @Override
        public final Fragment getItem(int position) {
            Resources r = Gallery67090.this.getResources();
            if (r != null) {
                // position ranges over the files array (see getCount), so titles and captions must
                // have at least as many entries and must be aligned by index with it.
                String[] filenames = r.getStringArray(R.array.Gallery67090_photo_files);
                String[] titles = r.getStringArray(R.array.Gallery67090_photo_titles);
                String[] captions = r.getStringArray(R.array.Gallery67090_photo_captions);
                if (!(filenames == null || titles == null || captions == null)) {
                    // The asset path is the fixed folder plus the file name, for example "a.jpg"
                    // becomes "Gallery67090/gallery_15/a.jpg". The current captionsVisible is
                    // passed in, so a newly built page starts in the caption state the user chose.
                    return PhotoViewerFragment.newInstance("Gallery67090/gallery_15/" + filenames[position], titles[position], captions[position], Gallery67090.this.captionsVisible, Gallery67090.this.imageLoader);
                }
            }
            // Returns null only when resources or one of the arrays are unavailable.
            return null;
        }
        @Override
        public final int getCount() {
            // The count is read again from resources on each call, and it is the only array that
            // bounds page positions.
            return Gallery67090.this.getResources().getStringArray(R.array.Gallery67090_photo_files).length;
        }
    }

    /**
     * Maps a page index to its asset path. It returns "" for an index outside the array or an
     * empty entry, and callers treat "" as no photo. With three entries, index 3 or -1 gives "".
     */
    private String getPhotoPath(int photoIdx) {
        String filepath = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery67090_photo_files);
        if (!(photoIdx < 0 || photoIdx >= filenames.length || filenames[photoIdx].equals(""))) {
            filepath = "Gallery67090/gallery_15/" + filenames[photoIdx];
        }
        return filepath;
    }

    /**
     * If write access is already granted, this sets the wallpaper for the current page at once.
     * Otherwise it asks for permission, first through a rationale dialog when the system advises
     * one, and the wallpaper is set later in onRequestPermissionsResult. The request code 2 must
     * match the check there.
     */
    private void requestWritePermission() {
        int permReqCode = 2;
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Requests the permission only when the positive button is pressed; any other
                // button drops the action.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery67090.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery67090.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permReqCode);
                return;
            }
        }
        setWallpaper(this.pager.getCurrentItem());
    }

    private static String uniqueFileName(String dir, String filename, String ext) {
        String filepath = filename + ext;
        File file = new File(dir, filepath);
        int i = 0;
        while (file.exists()) {
            i++;
            filepath = filename + i + ext;
            file = new File(dir, filepath);
        }
        return "file://" + dir + File.separator + filepath;
    }
    /**
     * Resolves a MediaStore content URI for a file. It reuses the row whose _data column equals
     * the absolute path, so id 42 gives EXTERNAL_CONTENT_URI plus "/42". With no row and an
     * existing file, it inserts a row holding only _data. Otherwise it returns null. The cursor is
     * closed on each of the three paths.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();
        return null;
    }
    private Uri copyImageToStorage(int photoIdx, boolean setAsWallpaper) {
        String imagePath = getPhotoPath(photoIdx);
        File dstFile = null;
        if (imagePath != "") {
            Uri uri = Uri.parse(imagePath);
            if (uri != null) {
                String baseName = uri.getLastPathSegment();
                // The extension keeps its leading dot, so "a.jpg" gives ".jpg", which
                // uniqueFileName appends directly.
                int lastPeriod = baseName.lastIndexOf(".");
                String extension = baseName.substring(lastPeriod);
                if (setAsWallpaper) {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = baseName.substring(lastPeriod);
                        baseName = "wallpaper";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File dstDir;
                // From Froyo on, the public Pictures directory comes from the platform API. Older
                // releases build the same location from the storage root, and both end in the same
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                } else {
                    dstDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }
                if (!dstDir.exists()) {
                    // mkdirs also creates missing parents. Its result is not checked, and a
                    // failure would surface as an IOException in the copy below.
                    dstDir.mkdirs();
                }
                String dstFilename = dstDir.getAbsolutePath();
                if (dstFilename != null) {
                    dstFilename = uniqueFileName(dstFilename, baseName, extension);
                }
                Uri dstUri;
                if (dstFilename != null) {
                    dstUri = Uri.parse(dstFilename);
                    if (dstUri != null) {
                        dstFile = new File(dstUri.getPath());
                    }
                } else {
                    dstUri = null;
                }
                if (dstFile != null) {
                    try {
                        // An IOException from the copy is printed, no scan is requested, and the
                        // destination URI is still returned.
                        copyStream(getResources().getAssets().openFd(imagePath), dstFile);
                        // Asks the media scanner to index the new file, so it shows up in gallery
                        // apps.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", dstUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return dstUri;
            }
        }
        return null;
    }

    /**
     * Offers the copied photo to an ATTACH_DATA ("set as") chooser through its MediaStore content
     * URI, granting read and write access on it. If no activity can handle the chooser, it uses
     * WallpaperSupport's fallback when one exists, and otherwise writes the asset straight to the
     * wallpaper.
     */
    private void setAsImage(int photoIdx) {
        if (this.wallpaperEnabled) {
            String imagePath = getPhotoPath(photoIdx);
            if (imagePath != "") {
                Uri srcUri = copyImageToStorage(photoIdx, this.wallpaperEnabled);
                Uri dstUri = findOrInsertMediaUri(this, new File(srcUri.getPath()));
                if (dstUri != null) {
                    Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                    attachIntent.setDataAndType(dstUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent setAsIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getString(R.string.Gallery67090_activity_title);
                    try {
                        startActivity(setAsIntent);
                    } catch (ActivityNotFoundException e2) {
                        // The WallpaperSupport fallback, when present, replaces the direct write
                        // below completely.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                            return;
                        }
                        // No app handles the chooser: set the wallpaper directly
                        try {
                            if (imagePath != "") {
                                try {
                                    // Set before setStream so the WALLPAPER_CHANGED broadcast it
                                    // causes produces the success toast. It is reset on failure so
                                    // no toast follows an error.
                                    this.wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(imagePath);
                                    WallpaperManager.getInstance(this).setStream(is);
                                    is.close();
                                    getString(R.string.Gallery67090_activity_title);
                                } catch (IOException ioe) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless wallpaperEnabled. On Gingerbread and later, or when WallpaperSupport
     * reports a set-as path, it goes through the chooser in setAsImage. Otherwise it writes the
     * asset directly with WallpaperManager, using the same pending-flag and toast handling as the
     * fallback in setAsImage.
     */
    private void setWallpaper(int photoIdx) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
                setAsImage(photoIdx);
            } else {
                String imagePath = getPhotoPath(photoIdx);
                if (imagePath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(imagePath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getString(R.string.Gallery67090_activity_title);
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds a SEND intent for the page's photo. The asset is copied in 1024-byte chunks into the
     * app's files directory under a name made from the current time in milliseconds plus the
     * original extension, for example "<millis>.jpg". It is then exposed through
     * FileProviderWrapper with the authority package name plus ".provider". Any exception, or a
     * disabled share feature or empty path, yields null.
     */
    private Intent createShareIntent(int photoIdx) {
        if (this.shareEnabled) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("image/*");
            String imagePath = getPhotoPath(photoIdx);
            if (imagePath != "") {
                int lastPeriod = imagePath.lastIndexOf(".");
                String extension = imagePath.substring(lastPeriod);
                File imageFile = new File(getFilesDir(), System.currentTimeMillis() + extension);
                try {
                    InputStream inputStream = getAssets().open(imagePath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    while (true) {
                        int byteCount = inputStream.read(buffer, 0, 1024);
                        // read returns -1 at end of stream, and this loop also stops on 0.
                        if (byteCount <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    Uri attachment = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
                    // Read access must be granted, because the receiving app opens the content URI
                    // rather than the private file.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra("android.intent.extra.STREAM", attachment);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * OK and Cancel share one listener, which tells them apart by the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset through buffered streams with an 8192-byte buffer until read returns -1.
     * Both streams are closed in finally. Any IOException from the copy or from closing is printed
     * and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor srcFile, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(srcFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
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

    /**
     * Gates reading the "index_position" extra in onCreate.
     */
    private boolean hasIndexExtra;
    /**
     * Gates the wallpaper menu item, the context entry in group 1, and both wallpaper paths.
     */
    private boolean wallpaperEnabled;
    /**
     * Gates the share action bar item, the context entry in group 3, and intent creation.
     */
    private boolean shareEnabled;
    /**
     * Decides whether the captions menu item is kept, and gives the caption state on a fresh
     * start.
     */
    private boolean captionsEnabled;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * True only between starting a wallpaper write and its change broadcast or failure.
     */
    private boolean wallpaperPending;
    /**
     * Caption state shared by every page. New pages read it in getItem, and scroll and selection
     * callbacks apply it to visible pages.
     */
    private boolean captionsVisible;
    private ImageLoader imageLoader;
    /**
     * Set to 2 in requestWritePermission and used when the rationale dialog asks for the
     * permission.
     */
    private int permissionRequestCode;

    /**
     * The receiver is created once here, so the same object is registered in onCreate and
     * unregistered in onDestroy. Captions start in the captionsEnabled state.
     */
    public Gallery67090() {
        this.hasIndexExtra = false;
        this.wallpaperEnabled = false;
        this.shareEnabled = true;
        this.captionsEnabled = false;
        this.currentPosition = -1;
        this.wallpaperReceiver = new WallpaperSetReceiver();
        this.wallpaperPending = false;
        this.captionsVisible = this.captionsEnabled;
        this.imageLoader = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 is the code used by requestWritePermission.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Applies a caption state to the page fragment at position. instantiateItem returns the
     * fragment the adapter already holds for that page or builds one. The range check skips
     * positions such as position + 1 on the last page.
     */
    private void updateFragment(int position, boolean show, boolean force) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (f != null) {
                f.setCaptionVisible(show, force);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe both the page on the left and the next one are on screen, so both get the
        // current caption state.
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's currentPhotoView is reset before the newly selected page is updated.
        this.pager.currentPhotoView = null;
        updateFragment(position, this.captionsVisible, false);
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState". onCreate and onRestoreInstanceState both read this key
            // and default to true when it is missing.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int startPosition = -1;
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67090_activity_title);
        // A restored bundle wins over the captionsEnabled default.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered before any wallpaper action can run, so the change broadcast from setStream
        // is seen.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp margin becomes 32px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // The start page comes from the "index_position" extra only when hasIndexExtra is set. -1,
        // or a missing extra, keeps page 0, and the jump is not animated.
        if (this.hasIndexExtra) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startPosition = extras.getInt("index_position", -1);
            }
            if (startPosition != -1) {
                this.pager.setCurrentItem(startPosition, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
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
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(this.wallpaperReceiver);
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
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery67090_activity_title);
    }

    @Override
    protected final boolean isActivityPinned() {
        // activityHelper is static, so every instance of this activity shares it.
        return activityHelper.isPinned(this, "none");
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final int getThemeStyle() {
        // The two unpinned detail themes are swapped for their pinned counterparts, and any other
        // theme passes through unchanged.
        int theme = super.getThemeStyle();
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return theme;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed after inflation. Share is added in code under
        // the R.id.share id that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Menu items for disabled features are removed. Share is added here, always shown in
            // the action bar.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentItem;
        Intent chooserIntent;
        switch (item.getItemId()) {
            case R.id.captions:
                // XOR with true flips the flag.
                this.captionsVisible = this.captionsVisible ^ true;
                currentItem = this.pager.getCurrentItem();
                // The current page is updated with force set, and other live pages are updated
                // without it through the adapter's weak references. With five pages and page 2
                // current, page 2 is forced, and pages whose references are cleared or were never
                // made are skipped.
                updateFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment f = null;
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        f = (PhotoViewerFragment) fragmentRef.get();
                    }
                    if (i == currentItem) {
                    } else if (f != null) {
                        f.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                currentItem = this.pager.getCurrentItem();
                chooserIntent = null;
                if (this.shareEnabled) {
                    // A null share intent, from an error or an empty path, means no chooser
                    // starts, but the item still counts as handled.
                    Intent shareIntent = createShareIntent(currentItem);
                    if (shareIntent != null) {
                        chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                }
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }
                return true;
            case R.id.set_as_wallpaper:
                // The wallpaper is set for the current page, immediately or after the permission
                // result.
                requestWritePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wraps createShareIntent in a chooser titled from share_using. It returns null when sharing
     * is disabled or the intent could not be built.
     */
    private Intent createShareChooser(int photoIdx) {
        Intent shareIntent = null;
        if (this.shareEnabled) {
            shareIntent = createShareIntent(photoIdx);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context actions always apply to the page currently shown.
        int photoIdx = this.pager.getCurrentItem();
        if (photoIdx == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match the entries added in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Group 2 is consumed without any action.
        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    requestWritePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent chooserIntent = createShareChooser(photoIdx);
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // All entries use item id 0, so only the group id tells onContextItemSelected which
            // action was chosen.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    static {
        // Created once when the class loads, before any instance can call isActivityPinned.
        activityHelper = new MivorioActivity.ActivityPinHelper();
    }
}
