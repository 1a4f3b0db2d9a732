/*
 * Shows a swipeable full-screen gallery of images stored as app assets, with the file list, titles
 * and captions coming from parallel string-array resources. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry and keeps weak references to live pages by position, so caption
 * visibility can be pushed to them when pages scroll or the captions option is toggled. The
 * options and context menus lead to sharing, which copies the asset into internal storage and
 * hands out a FileProvider URI, and to setting a wallpaper. The wallpaper path first checks the
 * storage permission, then exports the asset to public Pictures storage, registers it with
 * MediaStore and offers an ATTACH_DATA chooser, writing straight to WallpaperManager when no
 * chooser is available. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only while wallpaperPending is set.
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

public class Gallery67091 extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; isActivityPinned asks it about
     * the key "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent
     * instead of page 0.
     */
    private boolean indexFromIntent = false;
    /**
     * Feature switches read by the menus and by the share and wallpaper methods; each of those
     * returns early or hides its item when its switch is off.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    /**
     * Set to 2 by checkStoragePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the literal 2.
     */
    private int permissionRequestCode;
    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so it
     * only lives as long as the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or by the
     * receiver, so the success toast appears only for a change this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * The field initializer takes captionsEnabled, but onCreate overwrites it, and with a saved
     * bundle that lacks "CaptionState" it becomes true.
     */
    private boolean captionsVisible = captionsEnabled;  // Start with captions on if that is enabled
    /**
     * Filled in onCreate and handed to every fragment the adapter creates.
     */
    private ImageLoader imageLoader = null;

    private Uri exportPhoto(int position, boolean asWallpaper) {
        Uri imageUri = null;

        String file = getPhotoPath(position);
        if (file != "") {
            imageUri = Uri.parse(file);
            if (imageUri != null) {
                String fileName;
                String extension;
                String path = imageUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".jpg", because uniqueFileName appends
                // it directly after the base name.
                extension = path.substring(path.lastIndexOf("."));
                // With asWallpaper the copy is always named "wallpaper" plus the asset's
                // extension; otherwise the asset's own last path segment is the base name.
                if (asWallpaper) {
                    // Example: asset "gallery_16/cat.png" with asWallpaper gives base "wallpaper"
                    // and extension ".png", so the copy becomes wallpaper.png, or wallpaper1.png
                    // if that already exists.
                    fileName = "wallpaper";
                    if ((path == null) || "".equals(path)) {
                        extension = ".jpg";
                    } else {
                        extension = path.substring(path.lastIndexOf("."));
                    }
                } else {
                    fileName = path;
                    if ((path == null) || "".equals(path)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File exportDir;
                // From FROYO on, the public Pictures directory comes from the platform API; older
                // versions build the same location from the external storage root plus "Pictures".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }
                // Parent folders are created as needed so the FileOutputStream in copyAssetToFile
                // has a directory to write into.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }

                // Generate a unique file name
                path = exportDir.getAbsolutePath();
                String destinationFile = null;
                if (path != null) {
                    destinationFile = uniqueFileName(path, fileName, extension);
                }

                // Reset here so the method returns null unless a destination Uri is actually built
                // below.
                imageUri = null;
                File dest = null;
                if (destinationFile != null) {
                    imageUri = Uri.parse(destinationFile);
                    if (imageUri != null) {
                        dest = new File(imageUri.getPath());
                    }
                }

                // Copy data to file
                if (dest != null) {
                    try {
                        // The asset is opened through an AssetFileDescriptor; an IOException from
                        // opening or copying is only logged, so no scan broadcast is sent for a
                        // failed copy.
                        copyAssetToFile(getResources().getAssets().openFd(file), dest);
                        // Will update the content provider so the new file can
                        // be added to the media store
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * Looks up the MediaStore images row whose DATA column equals the file's absolute path and
     * returns its content URI built from _ID. If there is no row but the file exists, it inserts a
     * row holding only the path; if neither applies, it returns null.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        ContentResolver cr = context.getContentResolver();
        Uri outputUri = null;
        String path = imageFile.getAbsolutePath();

        String[] fields = {MediaStore.Images.Media._ID};
        String clause = MediaStore.Images.Media.DATA + "=? ";
        String[] args = {path};
        // Does the image exist?
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields, clause, args, null);

        // moveToFirst is false for an empty result, which sends control to the insert branch.
        if (cursor != null && cursor.moveToFirst()) {
            // Get the image URI
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            outputUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
            // If the image doesn't exist, add it to the media DB.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            outputUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed after both branches, since the insert does not use the cursor.
        if (cursor != null) cursor.close();
        return outputUri;
    }

    private static String uniqueFileName(String path, String prefix, String postfix) {
        String fileName;
        fileName = prefix + postfix;
        File outputFile = new File(path, fileName);
        int i = 0;
        while (outputFile.exists()) {
            i++;
            fileName = prefix + i + postfix;
            outputFile = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    private void updateFragment(int index, boolean showCaptions, boolean animate) {
        // The range check lets onPageScrolled pass position + 1 on the last page without a failed
        // lookup.
        if ((index < 0) || (index >= pagerAdapter.getCount())) {
            return;
        }
        // instantiateItem returns the existing fragment for that page or creates one, and the
        // adapter's override also records it in registeredFragments.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
        if (fragment != null) {
            fragment.setCaptionVisible(showCaptions, animate);
        }
    }

    /**
     * Streams the asset into dest through an 8 KB buffer. Any IOException is logged and rethrown
     * to the caller, and the finally block closes the input before the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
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

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, so the listener must check which to tell OK from
        // Cancel.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name made from the current
     * time in milliseconds plus the asset's extension, then wraps that file in a FileProvider URI
     * with authority packageName + ".provider" and grants read access. Any exception during copy
     * or URI creation yields null, as do sharing being off and an empty path.
     */
    private Intent createShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String file = getPhotoPath(position);
        Uri shareUri = null;
        if (file != "") {
            String extension = file.substring(file.lastIndexOf("."));
            String name = System.currentTimeMillis() + extension;
            File shareFile = new File(getFilesDir(), name);
            try {
                InputStream is = getAssets().open(file);
                byte[] buffer = new byte[1024];
                int len;
                FileOutputStream fos = new FileOutputStream(shareFile);
                // The loop stops at the first read that returns 0 or less, which is -1 at end of
                // stream.
                while ((len = is.read(buffer, 0, 1024)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();

                shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            } catch (Exception e) {
                intent = null;
            }
            return intent;
        }

        return null;
    }

    private Intent createShareChooser(int position) {
        if (!shareEnabled) {
            return null;
        }

        Intent intent = createShareIntent(position);
        if (intent != null) {
            // Wrapping in a chooser titled share_using lets the user pick a target; a null intent
            // from createShareIntent passes through unchanged.
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    private String getPhotoPath(int index) {
        Resources res = getResources();
        String[] photos = res.getStringArray(R.array.Gallery67091_photo_files);
        String file = "";
        // Out-of-range indexes and blank array entries both yield "", which callers test before
        // using the path. Example: entry "a.jpg" at index 0 becomes
        // "Gallery67091/gallery_16/a.jpg".
        if ((index >= 0) && (index < photos.length) && !"".equals(photos[index])) {
            file = "Gallery67091/gallery_16/" + photos[index];
        }
        return file;
    }

    /**
     * Does nothing unless wallpaper is enabled. On API 9 and up, or when WallpaperSupport prefers
     * it, the chooser path is taken; otherwise the asset is streamed straight into
     * WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isSetAsAvailable()) {
            setWallpaperViaChooser(position);
            return;
        }

        // Only reached below GINGERBREAD when WallpaperSupport offers no set-as option; the asset
        // stream is written straight to the system wallpaper.
        String file = getPhotoPath(position);
        if (file != "") {
            try {
                // Raised before the write so the ACTION_WALLPAPER_CHANGED broadcast it triggers
                // finds the flag and shows the success toast.
                wallpaperPending = true;
                InputStream inputStream = getResources().getAssets().open(file);
                WallpaperManager.getInstance(Gallery67091.this).setStream(inputStream);
                inputStream.close();
                String wpTitle = getString(R.string.Gallery67091_activity_title);
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exports the photo, finds or creates its MediaStore entry and offers it through an
     * ACTION_ATTACH_DATA chooser. If no activity handles it, WallpaperSupport's fallback runs if
     * present; otherwise the asset is set directly.
     */
    private void setWallpaperViaChooser(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        String file = getPhotoPath(position);
        if (file != "") {
            // wallpaperEnabled is necessarily true here because of the early return, so the export
            // is named "wallpaper" plus the asset's extension.
            Uri exportUri = exportPhoto(position, wallpaperEnabled);
            Uri mediaUri = findMediaUri(this, new File(exportUri.getPath()));
            if (mediaUri != null) {
                // This uri is in the media DB, so start the chooser
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                // The MIME type is set both on the intent and as a "mimeType" extra; receivers may
                // read either.
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK goes on the chooser intent itself, after wrapping, so the flag applies
                // to the chooser activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String wpTitle = getString(R.string.Gallery67091_activity_title);

                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Try another option
                    if (WallpaperSupport.hasFallback()) {
                        WallpaperSupport.handleFallback(this);
                        return;
                    }
                    try {
                        if (file != "") {
                            wallpaperPending = true;
                            InputStream inputStream = getResources().getAssets().open(file);
                            WallpaperManager.getInstance(Gallery67091.this).setStream(inputStream);
                            inputStream.close();
                            getString(R.string.Gallery67091_activity_title);
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e1) {
                    }
                }
            }
        }
    }

    private void checkStoragePermission()
    {
        // Check and (if needed) request the file write permission
        // Call setWallpaper when permission is obtained.
        permissionRequestCode = 2;
        // Granted: the wallpaper is set at once for the current page. Not granted: either a
        // rationale dialog whose OK button requests the permission, or a direct request; both end
        // in onRequestPermissionsResult with request code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button requests the
                        // permission; the other one just dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery67091.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every wallpaper change is broadcast here, including changes made by other apps; the
            // flag restricts the toast to this activity's own attempt and is cleared so it shows
            // once per attempt.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // Both the page being left and the one sliding in get the current caption state without
        // animation, so the neighbour matches before it settles.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's currentPhotoView is reset whenever a new page is selected, before that
        // page's caption state is applied.
        viewPager.currentPhotoView = null;
        updateFragment(position, captionsVisible, false);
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
        return getString(R.string.Gallery67091_activity_title);
    }

    @Override
    protected final boolean isActivityPinned() {
        return activityHelper.isPinned(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        int theme = super.getThemeStyle();
        // Only the two unpinned detail styles are swapped for their pinned counterparts; any other
        // theme from the parent is returned unchanged.
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }
        return theme;
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        // Make sure our ads are loaded as well
        LinearLayout contentTopLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The content ad is reloaded here as well as in onCreate, into the same contentAdLayout
        // container.
        AdLoader.loadAd(this, contentTopLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        // getCurrentItem normally returns a page index, so -1 is treated as having no photo and
        // handed to the parent.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share; group 2 is consumed
        // without any action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermission();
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

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67091_activity_title);

        // The saved bundle takes priority; without one the feature default applies, and
        // onRestoreInstanceState repeats the restore later.
        captionsVisible = (savedInstanceState != null)
                ? savedInstanceState.getBoolean("CaptionState", true)
                : captionsEnabled;

        // Get the default ImageLoader
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the pager is built so a wallpaper change broadcast can't be missed
        // during setup; onDestroy must unregister it.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap is converted to pixels for the current screen, e.g. 32 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (indexFromIntent) {
            Bundle args = getIntent().getExtras();
            int index = -1;
            if (args != null) {
                index = args.getInt("index_position", -1);
            }
            // -1 means the extra was missing, and the pager then stays on its first page.
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Load the content ad
        LinearLayout contentTopLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentTopLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The group ids 1 and 3 are what onContextItemSelected dispatches on; item ids are all
            // 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items from the menu resource are removed when their feature is off, while the share
            // item is added in code only when sharing is on.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the Share option
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share visible in the action bar instead of the
                // overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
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
        // Unregistering here balances the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;

            case R.id.share:
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;

            case R.id.captions:
                // The current page is animated at once; other live pages are found through
                // registeredFragments and switched without animation.
                captionsVisible = !captionsVisible;
                int index = viewPager.getCurrentItem();
                // Update the active page quickly, the adjacent may not get updated yet
                updateFragment(index, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Positions whose reference was cleared by destroyItem or whose fragment was
                    // garbage-collected give null and are skipped.
                    WeakReference<Fragment> reference = pagerAdapter.registeredFragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if ((i != index) && (photoFragment != null)) {
                        photoFragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] strings, int[] results) {
        // Only code 2, used by checkStoragePermission, is handled here; everything else goes to
        // the parent.
        if (requestCode != 2) {
            // Not the permission request we made, call the parent
            super.onRequestPermissionsResult(requestCode, strings, results);
            return;
        }

        // An empty results array, as for an interrupted request, is treated the same as a denial.
        if (results.length > 0 && (results[0] == PackageManager.PERMISSION_GRANTED)) {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default as in onCreate, so a missing key turns captions on.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ((outState != null)) {
            // Written after the parent saves so the caption state sits beside the pager and
            // fragment state.
            outState.putBoolean("CaptionState", captionsVisible);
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

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references to live pages by position, so the captions toggle can reach them without
         * keeping destroyed fragments in memory; entries are cleared but never removed.
         */
        Map<Integer, WeakReference<Fragment>> registeredFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            WeakReference<Fragment> weakReference = this.registeredFragments.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            Resources res = getResources();
            // The resource array is read again on each call, so the page count always equals the
            // number of file entries.
            return res.getStringArray(R.array.Gallery67091_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery67091_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery67091_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery67091_photo_captions);
                if ((files != null) && (titles != null) && (captions != null)) {
                    // The three arrays are indexed in parallel, so titles and captions need at
                    // least as many entries as files; the fragment starts with the current caption
                    // state.
                    return PhotoViewerFragment.newInstance("Gallery67091/gallery_16/" + files[i], titles[i], captions[i], captionsVisible, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            Object instantiateItem = super.instantiateItem(viewGroup, i);
            if (instantiateItem != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) instantiateItem;
                // Any older reference for this position is cleared before the new one replaces it,
                // so the map holds only the fragment the pager returned last.
                WeakReference<Fragment> weakReference = this.registeredFragments.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.registeredFragments.put(i, new WeakReference<Fragment>(photoViewerFragment));
            }
            return instantiateItem;
        }
    }
}
