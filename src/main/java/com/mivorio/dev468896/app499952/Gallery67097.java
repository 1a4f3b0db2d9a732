/*
 * A full-screen photo viewer that pages through images stored as app assets and listed in the
 * Gallery67097_photo_files string array, with optional captions, sharing and set-as-wallpaper.
 * PhotoPagerAdapter builds one PhotoViewerFragment per array entry and keeps weak references to
 * the fragments it hands out, so a caption toggle can reach pages that are not on screen. Sharing
 * copies the asset into the app's private files folder and exposes it through a FileProvider
 * content URI. Setting a wallpaper first checks write-storage permission, then exports the asset
 * to the public Pictures folder, resolves a MediaStore URI and offers an attach-data chooser, with
 * a direct WallpaperManager path as fallback. The captionsShown flag is saved across recreation
 * and pushed to fragments on every page change.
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
 * The activity is its own page-change listener, so scrolling and selection can refresh caption
 * visibility on the pages involved.
 */
public class Gallery67097 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this activity; it is only queried here,
     * with the key "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int selectedIndex = -1;

    //Extras
    private boolean useIndexExtra = false;

    //Config strings
    private boolean wallpaperEnabled = false;
    /**
     * These flags are fixed in code and decide which menu entries exist; with wallpaperEnabled
     * false, setWallpaper and launchSetAsWallpaper return without doing anything even if they are
     * reached.
     */
    private boolean shareEnabled = true; 
    /**
     * Also controls whether the captions item survives in the options menu, and is the caption
     * state used on a fresh start.
     */
    private boolean captionsDefault = false;

    //Internal fields
    private final BroadcastReceiver wallpaperReceiver  = new WallpaperReceiver();
    /**
     * Set true just before WallpaperManager.setStream and cleared on IOException or by the
     * receiver. The success toast therefore appears only for a change made through appWallaper,
     * not for wallpaper changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * Assigned 2 in ensureStoragePermission before the rationale dialog can read it;
     * onRequestPermissionsResult handles the same value.
     */
    private int permissionRequestCode;
    /**
     * Overwritten in onCreate from saved state or captionsDefault, so this initial value only
     * matters before onCreate runs.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Obtained in onCreate and handed to every fragment built by getItem, so getItem must not run
     * before onCreate sets it.
     */
    private ImageLoader imageLoader = null;

    private Uri exportImage(int photoId, boolean wallpaper) {

        String fullAssetPath = getPhotoAssetPath(photoId);

        Uri outputUri = null;

        if (fullAssetPath != "") {

            Uri sourceUri = Uri.parse(fullAssetPath);
            if (sourceUri != null) {
                String filename = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png" from "sunset.png", because
                // makeUniqueFileUri appends it directly.
                String extension  = filename.substring(filename.lastIndexOf("."));

                String fileRoot = "image";
                String fileExtension = ".jpg";

                if (wallpaper) {

                    fileRoot = "wallpaper";

                    if (filename != null && !("".equals(filename))) {
                        fileExtension = extension;
                    }

                } else {
                    if (filename != null && !("".equals(filename))) {
                        fileRoot = filename;
                        fileExtension = extension;
                    }
                }

                File exportFolder;

                //Create the export folder in the public pictures directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // API 8 and later expose the public Pictures directory; older releases get the
                    // same location built by hand from the external storage root.
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  File.separator + "Fiqih Nikah Lengkap");

                } else {
                    exportFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }

                // mkdirs also creates missing parents. If the folder still cannot be made, the
                // FileOutputStream opened during the copy throws an IOException, which the catch
                // below absorbs.
                if (!exportFolder.exists()) {
                    exportFolder.mkdirs();
                }

                //Create the destination URI
                String folderPath = exportFolder.getAbsolutePath();

                if (folderPath != null) {
                    folderPath = makeUniqueFileUri(folderPath, fileRoot, fileExtension);
                }

                if (folderPath != null) {
                    outputUri = Uri.parse(folderPath);
                }

                //Export the file as a copy of the asset file
                File exportFile = null;
                if (outputUri != null) {
                    exportFile = new File(outputUri.getPath());
                }

                if (exportFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package. On any
                        // IOException here the stack trace is printed and outputUri is still
                        // returned.
                        copyAssetToFile(getResources().getAssets().openFd(fullAssetPath), exportFile);
                        // The scan broadcast lets the gallery and MediaStore pick up the new file,
                        // which getMediaStoreUri then looks up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return outputUri;

    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and builds its
     * content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. With no match, inserts a row for the
     * path when the file exists. Returns null when neither lookup nor insert applies.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {

        final String pathToFind = imageFile.getAbsolutePath();

        ContentResolver resolver = context.getContentResolver();

        // Perform the query
        Cursor cursor = resolver.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { pathToFind },
                null );

        // The cursor is closed on both the match and the no-match path before moving on.
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) cursor.close();

        // If the file doesn't exist in mediastore yet, we should update the media store
        if (imageFile.exists()) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, pathToFind);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String makeUniqueFileUri(final String folderPath, final String filePrefix, final String fileSuffix) {

        String currentFilename = filePrefix + fileSuffix;
        File currentFile = new File(folderPath, currentFilename);
        int prefixIndex = 0;

        while (currentFile.exists()) {

            prefixIndex++;
            currentFilename = filePrefix + prefixIndex + fileSuffix;
            currentFile = new File(folderPath, currentFilename);

        }

        return "file://" + folderPath + File.separator + currentFilename;
    }

    /**
     * Out-of-range positions are ignored, so callers may pass position + 1 on the last page.
     * instantiateItem returns the fragment the adapter already holds for that position, or builds
     * one through getItem, and refreshes its weak cache entry.
     */
    private void refreshFragment(final int position, final boolean showCaption, final boolean isSelected) {

        if (position >= 0 && position < pagerAdapter.getCount()) {

            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);


            if (fragment != null) {
                fragment.setCaptionVisible(showCaption, isSelected);
            }

        }

    }

    /**
     * Streams the asset into the target file in 8 KB chunks. Both streams are closed in finally
     * whether or not the copy succeeds, and any IOException is printed and rethrown so the caller
     * decides what to do.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFD, final File targetFile) throws IOException {

        InputStream source = null;
        OutputStream output = null;

        try {

            byte data[] = new byte[8192];

            source = new BufferedInputStream(assetFD.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(targetFile));

            //Transfer data from asset file to output
            int count = 0;
            while ((count = source.read(data)) != -1) {
                output.write(data, 0, count);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            try {
                if (source != null) {
                    source.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * The same listener serves both OK and Cancel, so it must check which button was pressed.
     */
    private void showMessageDialog(final String messageText, final DialogInterface.OnClickListener okClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(messageText)
                .setPositiveButton(android.R.string.ok, okClickListener)
                .setNegativeButton(android.R.string.cancel, okClickListener)
                .create()
                .show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo, or returns null when sharing is off, the index
     * has no asset, or any step of the copy throws. The asset is copied into getFilesDir() because
     * assets have no file path to grant access to.
     */
    private Intent createShareIntent(int selected_photo) {

        if (shareEnabled) {
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            String fullAssetPath = getPhotoAssetPath(selected_photo);


            if (fullAssetPath != "") {

                // Despite the name, this holds only the extension with its dot. Prefixing the
                // current time in milliseconds, e.g. 123456789 with ".png" giving "123456789.png",
                // gives each share its own temporary file.
                String filename   = fullAssetPath.substring(fullAssetPath.lastIndexOf("."));
                filename = System.currentTimeMillis() + filename;

                //Asset path - copy into a temp directory, then create a stream from the temp file instead.
                final File outputFile = new File(getFilesDir(), filename);

                try {
                    final InputStream data = getAssets().open(fullAssetPath);
                    final byte[] buffer = new byte[1024];

                    final FileOutputStream tmpOutput = new FileOutputStream(outputFile);
                    int size;

                    while ((size = data.read(buffer, 0, 1024)) > 0) {
                        tmpOutput.write(buffer, 0, size);
                    }

                    tmpOutput.close();
                    data.close();

                    // The authority is the package name plus ".provider". The read-grant flag lets
                    // the receiving app open the content URI without holding storage permission
                    // itself.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);

                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                } catch (final Exception e) {
                    return null;
                }

                return share;

            }

        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null from createShareIntent passes
     * through, so callers test before startActivity.
     */
    private Intent createShareChooser(int selected_photo) {
        if (shareEnabled) {
            Intent share = createShareIntent(selected_photo);
            if (share != null) {
                return Intent.createChooser(share, getString(R.string.share_using));
            }
        }

        return null;

    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED for the activity's lifetime, so it sees every
     * wallpaper change but only reports one that appWallaper started.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {

        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }
    }

    /**
     * Maps a page index to its asset path, e.g. entry "a.jpg" gives
     * "Gallery67097/gallery_21/a.jpg". Returns "" for an out-of-range index or an empty entry, and
     * callers compare against "" to skip their work.
     */
    private String getPhotoAssetPath(int photo_index) {

        Resources r = getResources();
        final String[] photoFiles = r.getStringArray(R.array.Gallery67097_photo_files);

        if (photo_index >= 0 && photo_index < photoFiles.length) {

            if (!photoFiles[photo_index].equals("")) {
                return "Gallery67097/gallery_21/" + photoFiles[photo_index];
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * Below Gingerbread, when WallpaperSupport reports no set-as support, the asset is applied
     * directly; every other case goes through the system chooser.
     */
    private void setWallpaper(int selected_photo) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {
                appWallaper(selected_photo);
            } else {
                launchSetAsWallpaper(selected_photo);
            }
        }
    }


    private void launchSetAsWallpaper(int selected_photo) {
        if (wallpaperEnabled) {
            String fullAssetPath = getPhotoAssetPath(selected_photo);

            if (fullAssetPath != "") {

                //If this fails, default to using the app wallpaper method
                Uri exportedImageData = exportImage(selected_photo, wallpaperEnabled);
                File exportedFile = new File(exportedImageData.getPath());
                Uri mediaStoreUri = getMediaStoreUri(Gallery67097.this, exportedFile);

                if (mediaStoreUri != null) {

                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType( mediaStoreUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so the picked app opens
                    // in a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getString(R.string.Gallery67097_activity_title);

                    try {
                        startActivity(chooser);
                    } catch (final ActivityNotFoundException e) {

                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            try {
                                appWallaper(selected_photo);
                            } catch (final NullPointerException npe) {
                                // Ignored, the wallpaper simply stays unchanged
                            }
                        }

                    }

                }

            }
        }

    }

    /**
     * Streams the asset straight into WallpaperManager. wallpaperPending is raised before the call
     * so the receiver can show the success toast; an IOException lowers it again and shows a
     * failure toast instead.
     */
    private void appWallaper(int selected_photo) {

        //Set the wallpaper directly from the asset file
        String fullAssetPath = getPhotoAssetPath(selected_photo);

        try {
            if (fullAssetPath != "") {
                wallpaperPending = true;

                InputStream imageStream = getResources().getAssets().open(fullAssetPath);
                WallpaperManager wm = WallpaperManager.getInstance(this);
                wm.setStream(imageStream);
                imageStream.close();

                getString(R.string.Gallery67097_activity_title);
            }
        } catch (final IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * When write-storage permission is already granted, sets the current page as wallpaper at
     * once. Otherwise it asks for the permission, first through an explanatory dialog when Android
     * asks for a rationale. The answer arrives in onRequestPermissionsResult under request code 2.
     */
    private void ensureStoragePermission() {

        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showMessageDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery67097.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }


        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isActivityPinned() {
        boolean activityPinned = activityHelper.isPinned(this, "none");

        if (activityPinned) {
            return true;
        }

        return false;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityType() {
        return "Photo";
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery67097_activity_title);
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
     * from the superclass is returned unchanged.
     */
    @Override
    protected int getThemeStyle() {
        int themeResId = super.getThemeStyle();

        //Use the pinned variants of the detail styles
        if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return themeResId;
    }

    /**
     * The superclass reload runs first, then the content ad is loaded into contentAdLayout, as
     * onCreate does on start.
     */
    @Override
    public void reloadAds() {
        super.reloadAds();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

	/**
	 * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
	 * without action, and any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

        int currentImage = pager.getCurrentItem();
        if (currentImage != -1) {
    		switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(currentImage);
                        if (shareIntent!= null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }

        } else {
            return super.onContextItemSelected(item);
        }

	}


	/**
	 * The caption state is settled before the adapter is built, because getItem passes
	 * captionsShown to each new fragment. A saved bundle without the key restores captions as
	 * shown, while a fresh start uses captionsDefault.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67097_activity_title);

        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        //Register the wallpaper receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap between pages is converted to pixels for this screen, e.g. 32 px at
        // density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Only when useIndexExtra is on: the "index_position" extra picks the starting page
        // without animation, and a missing extra or -1 leaves the first page.
        if (useIndexExtra) {
            Intent launchIntent = getIntent();

            int selectedIndex = -1;
            Bundle intentData = launchIntent.getExtras();
            if (intentData != null) {
                selectedIndex = intentData.getInt("index_position", -1);
            }
            if (selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }

        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

    }

	/**
	 * Items are told apart by group id (1 for wallpaper, 3 for share) rather than item id, which
	 * is 0 for both.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

	}


	/**
	 * Inflates the menu, then removes the captions and wallpaper items when those features are
	 * off. The share item is added in code with an icon and is always shown in the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
            }
        }


        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//Do nothing
	}

	/**
	 * While dragging, the page at position and the one to its right can both be visible, so both
	 * get the current caption state.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshFragment( position, captionsShown, false );
        refreshFragment( position + 1, captionsShown, false );
	}

	/**
	 * Only the newly selected page is refreshed, with isSelected false.
	 */
	@Override
	public void onPageSelected(int position) {
        pager.currentPhotoView = null;

        refreshFragment(position, captionsShown, false);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;

            // Flips the caption state and refreshes the current page with isSelected true. It then
            // walks the weak cache so every other live fragment follows, skipping entries whose
            // fragment has been cleared or collected.
            case R.id.captions:

                captionsShown = !captionsShown;

                final int selected = pager.getCurrentItem();

                refreshFragment(selected, captionsShown, true);

                for (int i=0; i<pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> cachedFragment = pagerAdapter.fragmentCache.get(i);
                    if (cachedFragment != null) {
                        cached = cachedFragment.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;

                    if (i != selected && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

	}


	@Override
	public void onPause() {
		super.onPause();

	}

    /**
     * Code 2 is the wallpaper permission request. A cancelled request delivers empty arrays, so
     * the length is checked before the first result is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

        switch (requestCode) {
            case 2:  {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaper(pager.getCurrentItem());

                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

        }

    }

    /**
     * Reads the same key as onCreate with the same default of true, before the superclass restores
     * view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption flag under "CaptionState", the key onCreate and onRestoreInstanceState
     * read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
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
     * Uses FragmentStatePagerAdapter, which destroys off-screen fragments and keeps only their
     * saved state. The page count is re-read from the photo file array on each call.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		/**
		 * Position to fragment, held weakly so this map never keeps a destroyed fragment alive.
		 * destroyItem clears the reference but keeps the key, so lookups may find an empty
		 * reference.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();


        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> cachedFragment = fragmentCache.get(position);

            if (cachedFragment != null) {
                cachedFragment.clear();
            }

        }


		@Override
	    public final int getCount() {
            Resources r = getResources();
	        return r.getStringArray(R.array.Gallery67097_photo_files).length;
		}

		/**
		 * Indexes the file, title and caption arrays in parallel, so the title and caption arrays
		 * must be at least as long as the file array. Each fragment is given the caption state
		 * current at its creation.
		 */
		@Override
	    public final Fragment getItem(int pageId) {

            Resources r = getResources();
            if (r != null) {

                final String[] photoFiles = r.getStringArray(R.array.Gallery67097_photo_files);
                final String[] photoTitles = r.getStringArray(R.array.Gallery67097_photo_titles);
                final String[] photoCaptions = r.getStringArray(R.array.Gallery67097_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery67097/gallery_21/" + photoFiles[pageId], photoTitles[pageId], photoCaptions[pageId],captionsShown, imageLoader);
                }

            }

	        return null;
	    }

        /**
         * The superclass returns the existing fragment for the position or a new one from getItem.
         * Any old cache entry is cleared and replaced, so the cache tracks the live instance.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            Object fragmentObject = super.instantiateItem(container, position);
            if (fragmentObject != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentObject;

                WeakReference<Fragment> cachedFragment = fragmentCache.get(position);
                if (cachedFragment != null)
                    cachedFragment.clear();

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragmentObject;

        }

	}

}
