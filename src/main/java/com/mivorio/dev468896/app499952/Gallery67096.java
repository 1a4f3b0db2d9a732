/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from three parallel string-array resources holding file names, titles and captions. The
 * pager adapter creates the pages and keeps weak references to them by position, so the activity
 * can push the shared caption setting to live pages when the captions item toggles or the user
 * swipes. Share copies the current asset into app-private storage and sends it as a FileProvider
 * content Uri. Set-as-wallpaper first checks the external-storage write permission, then either
 * streams the asset into WallpaperManager or saves a public copy and offers an ACTION_ATTACH_DATA
 * chooser, while a registered receiver confirms wallpaper changes this screen started.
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
import android.content.res.AssetManager;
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

public class Gallery67096 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * When true, onCreate opens the pager at the page given by the index_position intent extra;
     * the constructor sets it false.
     */
    private boolean openAtIndex;
    /**
     * Gates both wallpaper menu entries and the bodies of setAsWallpaper and launchSetAs; the
     * constructor sets it false, which removes the options item in onCreateOptionsMenu.
     */
    private boolean wallpaperEnabled;
    /**
     * Gates the share action in both menus and in createShareChooser and createShareIntent.
     */
    private boolean shareEnabled;
    /**
     * Only decides whether the captions toggle appears in the options menu; the visibility itself
     * lives in captionState.
     */
    private boolean captionsEnabled;
    int currentPosition;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before this screen writes a wallpaper stream, and reset either when the
     * receiver shows its toast or when the write fails.
     */
    private boolean wallpaperPending;
    /**
     * Caption visibility applied to every page; survives recreation through the CaptionState key
     * of the saved-instance bundle.
     */
    private boolean captionState;
    private ImageLoader imageLoader;
    /**
     * Static, so all instances of this screen share one helper for the pinned check.
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
    /**
     * Request code the rationale dialog passes to requestPermissions; onRequestPermissionsResult
     * only handles code 2, which is the value stored here.
     */
    private int permissionRequestCode;

    public Gallery67096() {
        this.currentPosition = -1;
        this.openAtIndex = false;
        this.wallpaperEnabled = false;
        this.shareEnabled = true;
        this.captionsEnabled = false;
        this.wallpaperPending = false;
        // Starts from captionsEnabled; onCreate and onRestoreInstanceState replace it when a saved
        // bundle exists.
        this.captionState = this.captionsEnabled;
        this.imageLoader = null;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isActivityPinned() {
        return activityHelper.isPinned(this, "none");
    }

    @Override
    protected String getActivityTitle() {
        return this.getString(R.string.Gallery67096_activity_title);
    }

    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityType() {
        return "Photo";
    }

    @Override
    public String[] getActivityClasses() {
        Resources resources = this.getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, e.g.
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style is
     * returned unchanged.
     */
    @Override
    protected int getThemeStyle() {
        int n = super.getThemeStyle();
        if (n == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            n = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (n == R.style.DetailOverrides_UnpinnedNoImage) {
            n = R.style.DetailOverrides_PinnedNoImage;
        }
        return n;
    }

    @Override
    public void reloadAds() {
        super.reloadAds();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActivityTitle(R.string.Gallery67096_activity_title);
        // A saved bundle wins, and if it lacks the key the captions show (default true); on a
        // first launch the value is captionsEnabled, which is false as constructed.
        this.captionState = ((savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled);
        this.imageLoader = ImageLoader.getInstance(this);
        final IntentFilter wallpaperChangeFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Must stay paired with the unregisterReceiver call in onDestroy, since unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        this.registerReceiver(this.wallpaperReceiver, wallpaperChangeFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        (this.pager = (PhotoViewPager) this.findViewById(R.id.pager)).setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // A missing extra or a value of -1 leaves the pager on page 0; the jump is made without a
        // smooth scroll.
        if (this.openAtIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int intExtra;
            if (extras != null) {
                intExtra = extras.getInt("index_position", -1);
            } else {
                intExtra = -1;
            }
            if (intExtra != -1) {
                this.pager.setCurrentItem(intExtra, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * All items share item id 0, so onContextItemSelected tells them apart only by group id: 1 for
     * wallpaper and 3 for share.
     */
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items defined in the menu resource are removed here when their feature is switched off.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than taken from the menu resource, and it always
        // shows as an action with the share icon.
        if (this.shareEnabled) {
            final MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The visible page is updated with jumpToLink true, while other live pages are
                // updated quietly through their weak references. Pages created later read
                // captionState in getItem.
                this.captionState = !this.captionState;
                final int currentItem = this.pager.getCurrentItem();
                this.updateFragment(currentItem, this.captionState, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Positions never instantiated have no entry, and destroyed or collected pages
                    // yield null; both are skipped by the null test below.
                    final WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    final PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != currentItem && f != null) {
                        f.setCaptionVisible(this.captionState, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                this.checkPermissionAndSetWallpaper();
                break;
            case R.id.share:
                final Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
                if (chooser != null) {
                    this.startActivity(chooser);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onPause() {
        super.onPause();
    }

    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // Uses the pager's current page, not the view the menu was opened on, as the target of the
        // action.
        final int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.checkPermissionAndSetWallpaper();
                    }
                    return true;
                // Group 2 is consumed without doing anything.
                case 2:
                    return true;
                case 3:
                    if (this.shareEnabled) {
                        final Intent chooser = this.createShareChooser(currentItem);
                        if (chooser != null) {
                            this.startActivity(chooser);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Updates both the page being left and the next one, so a page sliding into view already
        // shows the current caption state; updateFragment ignores position + 1 past the last page.
        this.updateFragment(position, this.captionState, false);
        this.updateFragment(position + 1, this.captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageSelected(final int pos) {
        this.pager.currentPhotoView = null;
        this.updateFragment(pos, this.captionState, false);
    }

    /**
     * instantiateItem returns the adapter's fragment for the position, creating it if needed, and
     * also refreshes the weak reference in fragmentRefs; out-of-range positions do nothing.
     */
    private void updateFragment(int position, boolean state, boolean jumpToLink) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment f = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (f != null) {
                f.setCaptionVisible(state, jumpToLink);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Any IOException is logged and rethrown to the
     * caller, and both streams are closed in the finally block, input first.
     */
    private static void copyAssetFile(final AssetFileDescriptor src, final File dst) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(src.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dst));
            int length;
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    private Uri saveImage(final int position, final boolean isWallpaper) {
        final Resources resources = this.getResources();
        final String photoPath = this.getPhotoPath(position);
        File dst = null;
        Uri uri = null;
        String baseName;
        String extension;
        if (photoPath != "") {
            final Uri sourceUri = uri = Uri.parse(photoPath);
            if (sourceUri != null) {
                final String lastPathSegment = sourceUri.getLastPathSegment();
                final String originalExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (isWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        final String wallpaperExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                        extension = wallpaperExtension;
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    baseName = "image";
                    extension = ".jpg";
                } else {
                    extension = originalExtension;
                    baseName = lastPathSegment;
                }
                File dir;
                // Uses the public Pictures directory API where the SDK level offers it, and
                // otherwise builds the same Pictures path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }
                // Creates the album directory on first save.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String uniqueFileName = dir.getAbsolutePath();
                if (uniqueFileName != null) {
                    uniqueFileName = uniqueFileName(uniqueFileName, baseName, extension);
                }
                if (uniqueFileName != null) {
                    uri = Uri.parse(uniqueFileName);
                    if (uri != null) {
                        dst = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (dst != null) {
                    try {
                        final AssetManager assets = resources.getAssets();
                        // AssetManager.openFd only opens assets stored uncompressed in the
                        // package; otherwise it throws IOException, which is caught below.
                        copyAssetFile(assets.openFd(photoPath), dst);
                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps; getMediaUri also inserts a row itself if the scan has not
                        // finished.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                        return uri;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    private static Uri getMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id );
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileName(final String dirPath, final String baseName, final String extension) {
        int n = 0;
        String fileName = baseName + extension;
        File file = new File(dirPath, fileName);
        while (file.exists()) {
            ++n;
            fileName = baseName + n + extension;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Returns "" for an index out of range or a blank entry, and callers test for that value to
     * skip the action. Otherwise it returns the asset path under the same folder prefix that
     * getItem uses.
     */
    private String getPhotoPath(int index) {
        final Resources resources = this.getResources();
        final String[] stringArray = resources.getStringArray(R.array.Gallery67096_photo_files);
        if (index < 0 || index >= stringArray.length || "".equals(stringArray[index])) {
            return "";
        }
        return "Gallery67096/gallery_20/" + stringArray[index];
    }

    private Intent createShareChooser(final int n) {
        if (this.shareEnabled) {
            final Intent shareIntent = this.createShareIntent(n);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the asset's extension, so repeated shares do not overwrite each
     * other. The copy is exposed through a content Uri with the authority package name plus
     * ".provider". Any exception during copying or Uri creation yields null, and the callers then
     * start nothing.
     */
    private Intent createShareIntent(final int n) {
        if (this.shareEnabled) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            final String photoPath = this.getPhotoPath(n);
            if (photoPath != "") {
                final String extension = photoPath.substring(photoPath.lastIndexOf("."));
                final String fileName = System.currentTimeMillis() + extension;
                final File file = new File(this.getFilesDir(), fileName);
                try {
                    final InputStream input = this.getAssets().open(photoPath);
                    final byte[] buffer = new byte[1024];
                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                    int read;
                    // Stops when read returns 0 or -1.
                    while ((read = input.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    input.close();
                    final Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    // Lets the receiving app read the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", contentUri);
                    return intent;
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * Resets the pending flag after the toast, so each set request produces at most one toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only a wallpaper change started by this screen gets a toast.
            if (Gallery67096.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery67096.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Writes the asset straight to WallpaperManager only below Gingerbread when WallpaperSupport
     * reports no set-as option; otherwise it hands off to launchSetAs. The pending flag is raised
     * before setStream so the receiver recognises the resulting broadcast, and it is lowered again
     * on failure alongside an error toast.
     */
    private void setAsWallpaper(final int n) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {
                final String photoPath = this.getPhotoPath(n);
                if (photoPath != "") {
                    try {
                        this.wallpaperPending = true;
                        final Resources resources = this.getResources();
                        final AssetManager assets = resources.getAssets();
                        final InputStream input = assets.open(photoPath);
                        WallpaperManager.getInstance(this).setStream(input);
                        input.close();
                        this.getString(R.string.Gallery67096_activity_title);
                    }
                    catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAs(n);
            }
        }
    }

    /**
     * Saves a public copy of the photo, resolves its MediaStore content Uri and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants, so another app can use the image, for
     * example as a wallpaper. If no activity can take the chooser, WallpaperSupport's fallback
     * runs when available; if not, the asset is streamed directly into WallpaperManager as in
     * setAsWallpaper.
     */
    private void launchSetAs(final int n) {
        if (this.wallpaperEnabled) {
            final String photoPath = this.getPhotoPath(n);
            if (photoPath != "") {
                final Uri savedUri = this.saveImage(n, this.wallpaperEnabled);
                final Uri mediaUri = getMediaUri(this, new File(savedUri.getPath()));
                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser as a separate task rather than as part of this
                    // activity's stack.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getString(R.string.Gallery67096_activity_title);
                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        final Resources resources = this.getResources();
                                        final AssetManager assets = resources.getAssets();
                                        final InputStream input = assets.open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(input);
                                        input.close();
                                        this.getString(R.string.Gallery67096_activity_title);
                                    }
                                    catch (IOException ex2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex3) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the code both request paths in checkPermissionAndSetWallpaper use; a denial or
        // an empty result does nothing, and other codes go to the superclass.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Acts on whichever page is current when the result arrives, which may differ from
                // the page shown when the request began.
                setAsWallpaper(this.pager.getCurrentItem());
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With the permission already granted it sets the wallpaper at once. When the system says a
     * rationale should be shown, a dialog explains it and asks again only on OK; otherwise it
     * requests the permission straight away. Either request ends in onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showMessageDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Any other button dismisses without requesting the permission.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery67096.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Gallery67096.this.permissionRequestCode);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener defaultButtonClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, defaultButtonClickListener)
                .setNegativeButton(android.R.string.cancel, defaultButtonClickListener)
                .create().show();
    }

    /**
     * FragmentStatePagerAdapter saves the state of pages that leave the window and destroys their
     * fragments, so the weak references here are the only way the activity reaches live pages.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; entries are cleared on destroy but never removed, so a stale
         * entry returns null from get.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
            super.destroyItem(viewGroup, n, o);
            final WeakReference<Fragment> oldFragment = this.fragmentRefs.get(n);
            if (oldFragment != null) {
                oldFragment.clear();
            }
        }

        @Override
        public int getCount() {
            final Resources resources = Gallery67096.this.getResources();
            return resources.getStringArray(R.array.Gallery67096_photo_files).length;
        }

        @Override
        public Fragment getItem(final int n) {
            Fragment fragment = null;
            final Resources resources = Gallery67096.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery67096_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery67096_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery67096_photo_captions);
                fragment = null;
                if (photoFiles != null) {
                    fragment = null;
                    if (photoTitles != null) {
                        fragment = null;
                        if (photoCaptions != null) {
                            // The current captionState is passed in so a newly created page starts
                            // with the shared caption setting.
                            fragment = PhotoViewerFragment.newInstance("Gallery67096/gallery_20/" + photoFiles[n], photoTitles[n], photoCaptions[n], Gallery67096.this.captionState, Gallery67096.this.imageLoader);
                        }
                    }
                }
            }
            return fragment;
        }

		@Override
		public Object instantiateItem(ViewGroup container, final int n) {
			// Whether super returns a restored fragment or a new one from getItem, any older
			// reference at this position is cleared and replaced.
			final Object instantiateItem = super.instantiateItem(container, n);
            if (instantiateItem != null) {
                final PhotoViewerFragment f = (PhotoViewerFragment)instantiateItem;
                final WeakReference<Fragment> oldFragment = this.fragmentRefs.get(n);
                if (oldFragment != null) {
                    oldFragment.clear();
                }
                this.fragmentRefs.put(n, new WeakReference<Fragment>(f));
                return f;
            }
            return instantiateItem;
		}
    }
}
