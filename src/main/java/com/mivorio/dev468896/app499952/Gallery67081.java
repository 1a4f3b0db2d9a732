/*
 * Shows a swipeable gallery of photo assets listed in a string-array resource, with one
 * PhotoViewerFragment per page, and offers caption toggling, sharing and "set as wallpaper". The
 * pager adapter builds each fragment from parallel arrays of asset names, titles and captions, and
 * keeps weak references by position so the activity can push caption visibility to live pages when
 * the menu toggles it or pages scroll. Sharing copies the asset into app-private storage and sends
 * it through a FileProvider Uri. Setting a wallpaper first checks WRITE_EXTERNAL_STORAGE, then
 * either streams the asset to WallpaperManager or saves a copy under Pictures and offers an
 * ACTION_ATTACH_DATA chooser, while a receiver registered in onCreate and unregistered in
 * onDestroy reports the change. Caption visibility survives recreation through the "CaptionState"
 * bundle key.
 */
package com.mivorio.dev468896.app499952;

import android.Manifest;
import android.app.WallpaperManager;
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

public class Gallery67081 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentIndex = -1;

    /**
     * Gates whether onCreate reads the "index_position" intent extra to choose the starting page.
     */
    private boolean hasIndexExtra = false;
    /**
     * Gates the wallpaper menu item, the wallpaper context entry and both wallpaper methods; while
     * false, setWallpaperFromAsset and launchSetAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share menu item and the share context entry; createShareIntent and
     * createShareChooser return null while it is false.
     */
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the captions item; it is also the starting caption
     * visibility when there is no saved state.
     */
    private boolean captionsAvailable = false;
    /**
     * Set to 2 before each storage permission request; onRequestPermissionsResult matches the
     * literal case 2, so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * One receiver per activity instance, registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Receives ACTION_WALLPAPER_CHANGED and shows the success toast only while wallpaperPending is
     * set, then clears the flag so later wallpaper changes made elsewhere produce no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Used to indicate when we check for a wallpaper being changed, after we attempt to set it
    private boolean wallpaperPending = false;

    // Whether captions are currently shown; toggled from the captions menu item
    private boolean captionsVisible = captionsAvailable;

    private Uri saveToPictures(int index, boolean prefix) {
        String assetPath = getPhotoAssetPath(index);
        File destinationFile = null;
        Uri destinationUri = null;
        if (assetPath != "") {
            Uri image = Uri.parse(assetPath);
            if (image != null) {
                // For "Gallery67081/gallery_7/a.png" the last segment is "a.png" and the extension
                // taken from the last dot is ".png".
                String filename = image.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                String prefixString = "image";

                // With prefix set, the base name becomes "wallpaper" and keeps the asset's
                // extension, so "a.png" is saved as wallpaper.png, or wallpaper1.png if that name
                // is taken.
                if (prefix) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = prefixString;
                        extension = ".jpg";
                    }
                }

                File myDir;
                // FROYO and later use the public Pictures directory; older releases build the same
                // Pictures path under the external storage root. Both add the same fixed
                // subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator + "Fiqih Nikah Lengkap");                } else {
                    myDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" +
                            File.separator + "Fiqih Nikah Lengkap");                }

                // If the folder cannot be created, opening the FileOutputStream in copyAssetToFile
                // throws and the IOException below is caught.
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                String destinationFileName = myDir.getAbsolutePath();
                if (destinationFileName != null) {
                    destinationFileName = buildUniqueFileUri(destinationFileName, filename, extension);
                }

                if (destinationFileName != null) {
                    destinationUri = Uri.parse(destinationFileName);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; for a compressed one it throws and the copy is skipped.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), destinationFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup in getMediaStoreUri can find it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",destinationUri));
                    } catch (IOException e) {
                        // Unable to copy the asset
                        e.printStackTrace();
                    }
                }
            }
        }
        return destinationUri;
    }

    /**
     * Queries MediaStore images for a row whose DATA column equals the file's absolute path and
     * returns its content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". When no row exists
     * and the file is present, it inserts a row holding only DATA and returns that Uri; otherwise
     * it returns null. The cursor is closed on both branches.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        // Look up the image in the MediaStore, inserting it if it is not there yet
        final String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // The scan broadcast is handled asynchronously, so the row may not exist yet when this
            // runs; inserting it directly still yields a content Uri.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String buildUniqueFileUri(String folder, String prefix, String extension) {
        // Appends an increasing number to the name until no such file exists
        final String BASE_FILENAME_STR = prefix;
        final String SUFFIX_STRING = extension;
        int nextSuffixInt = 0;
        String baseFilenameStr = BASE_FILENAME_STR;
        String suffixStr = SUFFIX_STRING;

        File file = new File(folder, baseFilenameStr + suffixStr);
        while (file.exists()) {
            nextSuffixInt++;
            // The name is rebuilt from the base on each pass so the numbers replace each other
            // rather than pile up as in "wallpaper12".
            baseFilenameStr = BASE_FILENAME_STR;
            suffixStr = SUFFIX_STRING;
            String nextSuffixStr = String.valueOf(nextSuffixInt);
            baseFilenameStr += nextSuffixStr;
            file = new File(folder, baseFilenameStr + suffixStr);
        }
        return "file://" + folder + File.separator + baseFilenameStr + suffixStr;
    }

    /**
     * Ignores indices outside the adapter's range, which lets onPageScrolled pass position + 1 on
     * the last page. instantiateItem returns the fragment the adapter already holds for that
     * position or builds one through getItem, and re-records its weak reference.
     */
    private void updateFragmentCaptions(int index, boolean visible, boolean captionChange) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, captionChange);
            }
        }
    }

    /**
     * Copies in 8 KB chunks through buffered streams, closing both in finally. Any IOException,
     * including one from close, is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            int bytesRead;

            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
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

    /**
     * Both pagerAdapter and viewPager are assigned in onCreate; the menu, page and wallpaper
     * callbacks rely on that having run.
     */
    private PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    /**
     * Swaps the two unpinned detail themes for their pinned counterparts; any other theme from the
     * base class passes through unchanged.
     */
    @Override
    protected final int getThemeStyle() {
        // This activity overrides the theme
        int themeId = super.getThemeStyle();
        if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeId;
    }

    /**
     * After the base class reloads its ads, reloads the content ad into contentAdLayout, the same
     * call made at the end of onCreate.
     */
    @Override
    public final void reloadAds() {
        super.reloadAds();

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Gallery67081_activity_title);

        // A saved state lacking the key yields true; a fresh start uses captionsAvailable.
        // onRestoreInstanceState reads the same key again later.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

        // Must be set before setAdapter, because getItem hands this loader to every fragment it
        // creates.
        imageLoader = ImageLoader.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here so the toast can appear while this activity exists; onDestroy undoes it.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // There should always be a margin in the pager
        final int defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) 16.0, getResources().getDisplayMetrics());
        viewPager.setPageMargin(defaultMargin);
        // The adapter is set before setCurrentItem below, which needs it to know the page count.
        viewPager.setAdapter(pagerAdapter);

        // Watch for page changes
        viewPager.setOnPageChangeListener(this);

        // Scroll to the chosen index if present
        if (hasIndexExtra) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 is the "not supplied" value, so a missing extra leaves the pager on its first
                // page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * The same listener receives both OK and Cancel; it tells them apart by the which argument.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Gallery67081.this);
        builder.setMessage(msg)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Copies the asset into getFilesDir under "<current millis><extension>", e.g. "<millis>.png",
     * and returns an ACTION_SEND intent carrying a FileProvider content Uri with a read grant.
     * Returns null when sharing is disabled, the asset path is empty or any exception occurs
     * during copying or Uri creation.
     */
    private Intent createShareIntent(int index) {
    if (shareEnabled) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        String assetPath = getPhotoAssetPath(index);

        if (assetPath != "") {
            // Extract extension from asset path
            String ext = assetPath.substring(assetPath.lastIndexOf("."));
            String fileName = "" + System.currentTimeMillis() + ext;
            File imageFileToShare = new File(getFilesDir(), fileName);
            try {
                // Copy the asset into app-private storage
                InputStream in = getAssets().open(assetPath);
                byte[] buffer = new byte[1024];
                int bytesRead;
                FileOutputStream out = new FileOutputStream(imageFileToShare);
                while ((bytesRead = in.read(buffer, 0, 1024)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                out.close();
                in.close();

                // The authority is the package name plus ".provider"; FileProvider resolves the
                // Uri only when it matches the authority the provider is registered under.
                Uri photoURI = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFileToShare);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(Intent.EXTRA_STREAM, photoURI);

                return intent;
            } catch (Exception e) {
                return null;
            }
        }
    }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null intent is passed through
     * unchanged so callers can skip startActivity.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            return shareIntent;
        }
        return null;
    }

    /**
     * Request code 2 comes from checkStoragePermissionThenSetWallpaper. On a grant it continues
     * with the page showing now; a denial or a cancelled request with empty arrays does nothing.
     * Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAsset(viewPager.getCurrentItem());
                }
                return;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Returns "Gallery67081/gallery_7/" plus the array entry, e.g. "Gallery67081/gallery_7/p1.jpg"
     * for an entry "p1.jpg". An index out of range or a blank entry yields "". The array is
     * reloaded from resources on each call.
     */
    private String getPhotoAssetPath(int positionSelected) {
        final String[] photoAssets = getResources()
                .getStringArray(R.array.Gallery67081_photo_files);
        if (positionSelected >= 0 &&
                positionSelected < photoAssets.length &&
                !photoAssets[positionSelected].equals("")) {
            return "Gallery67081/gallery_7/" + photoAssets[positionSelected];
        } else {
            return "";
        }
    }

    /**
     * Only acts while wallpaperEnabled is true. Below GINGERBREAD with no set-as support it
     * streams the asset straight to WallpaperManager; in every other case it goes through
     * launchSetAsWallpaper.
     */
    private void setWallpaperFromAsset(int positionSelected) {

if (wallpaperEnabled) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {
            String assetPath = getPhotoAssetPath(positionSelected);
            if (assetPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED receiver shows the success
                    // toast; cleared again if the stream cannot be opened or set.
                    wallpaperPending = true;
                    InputStream asset = getResources().getAssets().open(assetPath);
                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                    wpm.setStream(asset);
                    asset.close();

                    // Wallpaper was successfully set
                    String successfullySetMsg = Gallery67081.this.getString(R.string.Gallery67081_activity_title);

                } catch (IOException e) {
                    // Failed to set wallpaper from image asset
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            launchSetAsWallpaper(positionSelected);
        }
    }
    }

    /**
     * Saves a copy to Pictures, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA
     * chooser. The fallbacks run in order: chooser, then WallpaperSupport's fallback handler, then
     * setting the stream directly. A null MediaStore Uri means nothing happens.
     */
    private void launchSetAsWallpaper(int positionSelected) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(positionSelected);
            if (assetPath != "") {
                // The prefix argument is wallpaperEnabled, true here, so the saved copy is named
                // "wallpaper" plus a number when needed.
                final Uri destinationUri = saveToPictures(positionSelected, wallpaperEnabled);
                final Uri uri = getMediaStoreUri(this, new File(destinationUri.getPath()));
                if (uri != null) {
                    final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(uri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    wallpaperIntent
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    wallpaperIntent
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooserIntent = Intent.createChooser(
                            wallpaperIntent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String successfullySetMsg = Gallery67081.this.getString(R.string.Gallery67081_activity_title);

                    try {
                        startActivity(chooserIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.handleFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        // This direct path repeats the streaming branch of
                                        // setWallpaperFromAsset, using the same wallpaperPending
                                        // handshake with the receiver.
                                        InputStream asset = getResources().getAssets().open(assetPath);
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        wpm.setStream(asset);
                                        asset.close();

                                        // Wallpaper was successfully set
                                        String successfullySetMsgA = Gallery67081.this.getString(R.string.Gallery67081_activity_title);

                                    } catch (IOException ioEx) {
                                        // Failed to set wallpaper from image asset
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // Set as wallpaper failed, both chooser and direct setting failed
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixes the request code at 2, then proceeds at once with the current page if storage
     * permission is already granted. Otherwise it either shows an explanation dialog whose OK
     * button starts the request, or requests directly; the answer arrives in
     * onRequestPermissionsResult. Cancel ends the flow with no request.
     */
    private void checkStoragePermissionThenSetWallpaper(){
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(Gallery67081.this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission once the explanation has been accepted
                                ActivityCompat.requestPermissions(Gallery67081.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel button clicked
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {

            setWallpaperFromAsset(viewPager.getCurrentItem());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSetWallpaper();
                return true;
            case R.id.captions:
                // The page on screen gets captionChange set to true; the other live pages below
                // get false.
                captionsVisible = !captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
                updateFragmentCaptions(currentIndex, captionsVisible, true);
                // Iterate through every other fragment and set captions as currently shown
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // The map is keyed by position; positions never instantiated give null, and
                    // destroyed pages give a cleared reference whose get returns null. Both are
                    // skipped, and such pages pick up captionsVisible when getItem builds them
                    // again.
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentIndex && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // The chooser is null when sharing is disabled or the copy failed; in that case
                // nothing is started.
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates the shared menu, removes the items this gallery has turned off and, while sharing
     * is enabled, adds a share item shown in the action bar with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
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

    /**
     * Context entries are told apart by group id, 1 for wallpaper and 3 for share, because both
     * use item id 0; onContextItemSelected switches on the same groups.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); // set_as_wallpaper
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share); // share
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get properties of the clicked item so we know which one it was
        int pos = viewPager.getCurrentItem();

        if (pos != -1) {
            switch (item.getGroupId()) {
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(pos);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;

                case 1:
                    if (wallpaperEnabled) {
                        // first check for permission to write
                        checkStoragePermissionThenSetWallpaper();
                    }
                    return true;

                // Group 2 is consumed and does nothing.
                case 2:

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Restores caption visibility, defaulting to true, before the base class restores the rest of
     * the state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Clears the pager's currentPhotoView reference, then applies the current caption state to the
     * newly selected page without marking it as a caption change.
     */
    @Override
    public final void onPageSelected(int position) {
        // page selected
        viewPager.currentPhotoView = null;

        // Update the fragment's captions
        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * While dragging, pages position and position + 1 can both be on screen, so both get the
     * current caption state; on the last page the second index is out of range and ignored.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // page scrolled / scrolling

        // Set the captions for the visible pages appropriately
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
        // scroll state changed
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * onCreate looks up R.id.pager and R.id.contentAdLayout, so this layout is where those views
     * are expected.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Writes the flag that onCreate and onRestoreInstanceState read back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Save the current caption visibility state so it can be restored on Activity recreation
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }


    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery67081_activity_title);
    }

    /**
     * Static, so a single helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
    @Override
    protected final boolean isActivityPinned() {
        return activityHelper.isPinned(this, "none");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Null until onCreate assigns it; getItem passes it to each new fragment.
     */
    private ImageLoader imageLoader = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Must stay paired with the registration in onCreate; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state, so
     * the activity reaches the live ones through this map of weak references by position, without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragments;
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for the same position is cleared before the new one replaces it.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> prevFragment = fragments.get(position);
                if (prevFragment != null) {
                    prevFragment.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays but its reference is cleared, so the caption loop in
            // onOptionsItemSelected skips this position.
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // getItem indexes the titles and captions arrays by the same positions, so both must
            // be at least as long as the files array counted here.
            return getResources().getStringArray(R.array.Gallery67081_photo_files).length;
        }

        /**
         * Builds the page from the asset path, its title and caption, the current caption
         * visibility and the shared image loader. Returns null if resources are unavailable or any
         * array is null.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment photoFragment = null;
            Resources res = getResources();
            if (res != null) {
                final String[] photoAssets = res.getStringArray(R.array.Gallery67081_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery67081_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery67081_photo_captions);

                if (photoAssets != null && photoTitles != null && photoCaptions != null) {
                    photoFragment = PhotoViewerFragment.newInstance(
                            "Gallery67081/gallery_7/" + photoAssets[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageLoader
                    );
                }
            }
            return photoFragment;
        }
    }
}
