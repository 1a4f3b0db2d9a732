/*
 * Shows a swipeable pager of photos bundled as assets, and offers caption toggling, sharing and
 * set-as-wallpaper actions. PhotoPagerAdapter builds one PhotoViewerFragment per entry of three
 * parallel string arrays (file, title, caption) and keeps weak references to live pages, which the
 * activity uses to push the shared captionsVisible flag to them. Sharing copies the current asset
 * into internal storage and hands a provider URI to a chooser. The wallpaper action checks storage
 * write permission first, then either streams the asset to WallpaperManager or copies it into the
 * public Pictures folder, registers it with the media store and offers an ATTACH_DATA chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast after a direct
 * setStream call.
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
 * Acts as its own page-change listener, so that scrolling and page selection can reapply the
 * caption state to the pages involved.
 */
public class Gallery67094 extends MivorioActivity
    implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so all instances share it; isActivityPinned queries it with the key "none".
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

    /**
     * Handles WALLPAPER_CHANGED broadcasts. The awaiting flag limits the success toast to changes
     * that follow this activity's own WallpaperManager.setStream calls, and clearing it keeps
     * later changes made elsewhere silent.
     */
    final class WallpaperReceiver extends BroadcastReceiver
    {
        private WallpaperReceiver() {}

        public final void onReceive(Context context, Intent intent)
        {
            if(awaitingWallpaperResult)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }

        /**
         * The outer class constructs the receiver through this overload, and the byte argument is
         * ignored.
         */
        WallpaperReceiver(byte unused)
        {
            this();
        }
    }

    /**
     * A state pager adapter whose page count and contents come from the photo file array.
     * fragmentRefs maps each position to a weak reference to the fragment shown there, so the
     * activity can reach live pages without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected read null for
            // a destroyed page and skip it. The map entry itself stays in place.
            WeakReference<Fragment> reference = fragmentRefs.get(Integer.valueOf(position));
            if(reference != null)
                reference.clear();
        }

        public final int getCount()
        {
            // The count is the length of the file array. Titles and captions are read at the same
            // positions, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery67094_photo_files).length;
        }

        public final Fragment getItem(int position)
        {
            Resources resources = getResources();
            if(resources != null)
            {
                // Reads the three arrays at the same index and prefixes the asset folder exactly
                // as getPhotoAssetPath does. It passes the current caption flag and the shared
                // image loader, so a newly built page matches what is already shown.
                String files[] = resources.getStringArray(R.array.Gallery67094_photo_files);
                String titles[] = resources.getStringArray(R.array.Gallery67094_photo_titles);
                String captions[] = resources.getStringArray(R.array.Gallery67094_photo_captions);
                if(files != null && titles != null && captions != null)
                    return PhotoViewerFragment.newInstance((new StringBuilder()).append("Gallery67094/gallery_18/").append(files[position]).toString(), titles[position], captions[position], captionsVisible, imageLoader);
            }
            return null;
        }

        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the existing fragment for a position when there is one, so
            // this call also acts as a lookup. setFragmentCaptions relies on that. The old
            // reference is cleared and replaced so that the map points at the instance just
            // returned.
            Object item = super.instantiateItem(container, position);
            if(item != null)
            {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = fragmentRefs.get(Integer.valueOf(position));
                if(reference != null)
                    reference.clear();
                fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(photoFragment));
            }
            return item;
        }

        /**
         * Keyed by page position. Entries are only added or overwritten, never removed, so a value
         * may be a reference whose target is gone.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
    }


    /**
     * The feature switches start with sharing on and with wallpaper and captions off.
     * captionsVisible copies captionsAllowed here, and onCreate can later override it from saved
     * state.
     */
    public Gallery67094()
    {
        pagerAdapter = null;
        pager = null;
        selectedIndex = -1;
        hasIndexExtra = false;
        wallpaperEnabled = false;
        shareEnabled = true;
        captionsAllowed = false;
        // Created once per activity, so onCreate and onDestroy register and unregister the same
        // instance.
        wallpaperReceiver = new WallpaperReceiver((byte)0);
        awaitingWallpaperResult = false;
        captionsVisible = captionsAllowed;
        imageLoader = null;
    }

    private Uri saveImageToGallery(int position, boolean forWallpaper)
    {
        String assetPath = getPhotoAssetPath(position);
        File targetFile = null;
        if(assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null)
            {
                String lastSegment = assetUri.getLastPathSegment();
                String extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                String baseName;
                // In the wallpaper case the base name is fixed to "wallpaper" and the asset's
                // extension is kept. A file photo.png therefore becomes wallpaper.png, or
                // wallpaper1.png if wallpaper.png already exists.
                if(forWallpaper)
                    if(lastSegment != null && !"".equals(lastSegment))
                    {
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else
                    {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                else
                if(lastSegment != null && !"".equals(lastSegment))
                {
                    baseName = lastSegment;
                } else
                {
                    baseName = "image";
                    extension = ".jpg";
                }
                File directory;
                // From API 8 the platform supplies the public Pictures directory. Older versions
                // build the same Pictures path under the external storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (new StringBuilder()).append(File.separator).append("Fiqih Nikah Lengkap").toString());
                } else
                {
                    directory = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append(File.separator).append("Pictures").append(File.separator).append("Fiqih Nikah Lengkap").toString());
                }
                // mkdirs creates the subfolder and any missing parents, so buildUniqueFileUrl
                // probes names in a directory that exists.
                if(!directory.exists())
                    directory.mkdirs();
                String fileUrl = directory.getAbsolutePath();
                if(fileUrl != null)
                    fileUrl = buildUniqueFileUrl(fileUrl, baseName, extension);
                Uri savedUri;
                if(fileUrl != null)
                {
                    savedUri = Uri.parse(fileUrl);
                    if(savedUri != null)
                        targetFile = new File(savedUri.getPath());
                } else
                {
                    savedUri = null;
                }
                if(targetFile != null)
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws and the catch below handles it. The scan broadcast
                        // that follows lets the media store query in getMediaStoreUri find the new
                        // file.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetFileDescriptor, targetFile);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedUri));
                    }
                    catch(IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                return savedUri;
            }
        }
        return null;
    }

    /**
     * Looks up the image row whose _data column equals the file's absolute path and returns its
     * content URI. For example, row id 42 gives EXTERNAL_CONTENT_URI/42. With no match, it inserts
     * a row for the file if the file exists and returns the inserted URI; for a missing file it
     * returns null.
     */
    private static Uri getMediaStoreUri(Context context, File file)
    {
        String path = file.getAbsolutePath();
        Uri result = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
            "_id"
        }, "_data=? ", new String[] {
            path
        }, null);
        if(cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            // The cursor is closed before the early return. The not-found path closes it
            // separately below.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if(cursor != null)
            cursor.close();
        if(file.exists())
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return result;
    }

    private static String buildUniqueFileUrl(String directory, String baseName, String extension)
    {
        File file = new File(directory, (new StringBuilder()).append(baseName).append(extension).toString());
        for(int counter = 0; file.exists(); file = new File(directory, (new StringBuilder()).append(baseName).append(counter).append(extension).toString()))
            counter++;

        return (new StringBuilder()).append("file://").append(directory).append(File.separator).append(file.getName()).toString();
    }

    /**
     * Ignores positions outside 0..count-1, which lets onPageScrolled pass position + 1 on the
     * last page. instantiateItem returns the existing fragment or creates one, and it refreshes
     * fragmentRefs as a side effect.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate)
    {
        if(position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(photoFragment != null)
                photoFragment.setCaptionVisible(visible, animate);
        }
    }

    /**
     * Streams the descriptor's bytes into the file in 8 KB chunks until read returns -1. I/O
     * errors are printed and rethrown, and saveImageToGallery catches them. The streams are closed
     * in finally whether the copy succeeded or not.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
        throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            byte buffer[] = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            for(int read; (read = inputStream.read(buffer)) != -1;)
                outputStream.write(buffer, 0, read);
        }
        catch(IOException ioException)
        {
            ioException.printStackTrace();
            throw ioException;
        }
        finally
        {
            try
            {
                if(inputStream != null)
                    inputStream.close();
                if(outputStream != null)
                    outputStream.close();
            }
            catch(IOException closeException)
            {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    /**
     * OK and Cancel share one listener, so the listener has to check which button was pressed. The
     * permission rationale listener does this with BUTTON_POSITIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies the asset into internal storage under a name made of the current milliseconds plus
     * the asset's extension, for example 1234567.jpg. It then attaches a URI from
     * FileProviderWrapper, for the authority packageName + ".provider", as the SEND stream. It
     * returns null when sharing is off, when the position has no asset, or when any step throws.
     */
    private Intent createShareIntent(int position)
    {
        if(shareEnabled)
        {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            if(assetPath != "")
            {
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = (new StringBuilder()).append(System.currentTimeMillis()).append(extension).toString();
                File file = new File(getFilesDir(), fileName);
                try
                {
                    InputStream inputStream = getAssets().open(assetPath);
                    byte buffer[] = new byte[1024];
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    do
                    {
                        int read = inputStream.read(buffer, 0, buffer.length);
                        if(read <= 0)
                            break;
                        fileOutputStream.write(buffer, 0, read);
                    } while(true);
                    fileOutputStream.close();
                    inputStream.close();
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), (new StringBuilder()).append(getPackageName()).append(".provider").toString(), file);
                    // The read grant lets the receiving app read the stream URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    return intent;
                }
                catch(Exception exception)
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the send intent in a chooser titled with share_using. A null intent is passed on as
     * null, so callers skip startActivity.
     */
    private Intent createShareChooser(int position)
    {
        if(shareEnabled)
        {
            Intent intent = createShareIntent(position);
            if(intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns "Gallery67094/gallery_18/" plus the file entry. With three entries, positions 0 to 2
     * give paths, while position 3, position -1 or a blank entry give the empty string.
     */
    private String getPhotoAssetPath(int position)
    {
        String files[] = getResources().getStringArray(R.array.Gallery67094_photo_files);
        if(position >= 0 && position < files.length && !files[position].equals(""))
            return (new StringBuilder()).append("Gallery67094/gallery_18/").append(files[position]).toString();
        else
            return "";
    }

    /**
     * Below API 9, when WallpaperSupport.isSetAsAvailable reports false, the asset is streamed
     * straight into WallpaperManager and the receiver's toast confirms it. Every other case uses
     * the set-as chooser. Nothing happens when wallpaper support is switched off.
     */
    private void setWallpaperFromAsset(int position)
    {
        if(wallpaperEnabled)
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable())
            {
                String assetPath = getPhotoAssetPath(position);
                if(assetPath != "")
                    try
                    {
                        // Raised before setStream so that the WALLPAPER_CHANGED broadcast it
                        // triggers finds the flag set.
                        awaitingWallpaperResult = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();
                        getString(R.string.Gallery67094_activity_title);
                        return;
                    }
                    catch(IOException ioException)
                    {
                        // Reset on failure so that a later, unrelated wallpaper change does not
                        // produce the success toast.
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                return;
            } else
            {
                setWallpaperViaChooser(position);
                return;
            }
        } else
        {
            return;
        }
    }

    /**
     * Saves the asset to the Pictures folder, resolves its media store content URI and offers
     * ATTACH_DATA through a chooser, so the user picks a set-as handler. If no activity can handle
     * the chooser, WallpaperSupport's fallback runs when it has one. Otherwise the asset is
     * streamed directly into WallpaperManager, as on the older path.
     */
    private void setWallpaperViaChooser(int position)
    {
        if(wallpaperEnabled)
        {
            String assetPath = getPhotoAssetPath(position);
            if(assetPath != "")
            {
                // wallpaperEnabled is true at this point, so the copy is named "wallpaper" with
                // the asset's extension.
                Uri savedUri = saveImageToGallery(position, wallpaperEnabled);
                Uri mediaUri = getMediaStoreUri(this, new File(savedUri.getPath()));
                if(mediaUri != null)
                {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write URI permission grants apply to the content URI passed as data.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getString(R.string.Gallery67094_activity_title);
                    try
                    {
                        startActivity(chooser);
                    }
                    catch(ActivityNotFoundException activityNotFoundException)
                    {
                        if(WallpaperSupport.hasFallback())
                            WallpaperSupport.handleFallback(this);
                        else
                        {
                            try
                            {
                                if(assetPath != "")
                                {
                                    // Set before setStream for the same reason as in
                                    // setWallpaperFromAsset: the receiver checks the flag when the
                                    // change broadcast arrives.
                                    awaitingWallpaperResult = true;
                                    InputStream inputStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    inputStream.close();
                                    getString(R.string.Gallery67094_activity_title);
                                }
                            }
                            catch(NullPointerException nullPointerException) { }
                            catch(IOException ioException)
                            {
                                awaitingWallpaperResult = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When write access is already granted, goes straight to setWallpaperFromAsset for the current
     * page. Otherwise it requests access under code 2, first showing a rationale dialog when the
     * platform recommends one. onRequestPermissionsResult handles the grant and repeats the
     * wallpaper step.
     */
    private void requestWallpaperPermission()
    {
        // Kept in a field so that the dialog listener sends the same code that
        // onRequestPermissionsResult checks.
        permissionRequestCode = 2;
        // A result other than PERMISSION_GRANTED means write access to external storage is
        // still missing.
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Only OK starts the request; Cancel just closes the dialog.
                        if(which == DialogInterface.BUTTON_POSITIVE)
                            ActivityCompat.requestPermissions(Gallery67094.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, permissionRequestCode);
                    }
                };
                showConfirmDialog(message, onClickListener);
            } else
            {
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 2);
            }
        } else
        {
            int current = pager.getCurrentItem();
            setWallpaperFromAsset(current);
        }
    }

    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Applies the caption state without animation to the page being left and to the next one. A
     * page that slides into view then already matches.
     */
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    protected final boolean isDetailActivity()
    {
        return true;
    }

    /**
     * Drops the pager's reference to the previous page's photo view, then reapplies captions to
     * the newly selected page without animation.
     */
    public final void onPageSelected(int position)
    {
        pager.currentPhotoView = null;
        setFragmentCaptions(position, captionsVisible, false);
    }

    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected final String getActivityType()
    {
        return "Photo";
    }

    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery67094_activity_title);
    }

    /**
     * Looked up through the shared static helper with the key "none".
     */
    protected final boolean isActivityPinned()
    {
        return activityHelper.isPinned(this, "none");
    }

    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Maps the base class's two unpinned detail styles to their pinned counterparts. Any other
     * style passes through unchanged.
     */
    protected final int getThemeStyle()
    {
        int style = super.getThemeStyle();
        if(style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else
        if(style == R.style.DetailOverrides_UnpinnedNoImage)
            style = R.style.DetailOverrides_PinnedNoImage;
        return style;
    }

    /**
     * Refreshes the base class's ads, then loads the content ad into contentAdLayout, the same
     * placement that onCreate loads.
     */
    public final void reloadAds()
    {
        super.reloadAds();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The group ids match those added in onCreateContextMenu: 1 is set as wallpaper and 3 is
     * share. Group 2, a disabled action, and a share with no intent all reach the final return
     * true, so they are consumed without effect. Unknown groups go to the base class.
     */
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int current = pager.getCurrentItem();
        if(current != -1)
        {
            switch(menuItem.getGroupId())
            {
            default:
                return super.onContextItemSelected(menuItem);

            case 1:
                if(wallpaperEnabled)
                {
                    requestWallpaperPermission();
                    return true;
                }
                break;

            case 3:
                if(shareEnabled)
                {
                    Intent intent = createShareChooser(current);
                    if(intent != null)
                    {
                        startActivity(intent);
                        return true;
                    }
                }
                break;

            case 2:
                break;
            }
            return true;
        } else
        {
            return super.onContextItemSelected(menuItem);
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setActivityTitle(R.string.Gallery67094_activity_title);
        boolean showCaptions;
        // Saved state wins over captionsAllowed, and captions default to visible when the key is
        // missing from the bundle.
        if(bundle != null)
            showCaptions = bundle.getBoolean("CaptionState", true);
        else
            showCaptions = captionsAllowed;
        captionsVisible = showCaptions;
        // Obtained before setAdapter because getItem passes it to every page it builds.
        imageLoader = ImageLoader.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy, so the receiver lasts for the activity's
        // lifetime.
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // 16dp becomes pixels; at density 2.0 that is 32px between pages.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Opens without animation at the index_position extra when hasIndexExtra is set. A missing
        // bundle or a missing key both give -1, which leaves the first page.
        if(hasIndexExtra)
        {
            Bundle extras = getIntent().getExtras();
            int index;
            if(extras != null)
                index = extras.getInt("index_position", -1);
            else
                index = -1;
            if(index != -1)
                pager.setCurrentItem(index, false);
        }
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Group ids 1 and 3 are the values onContextItemSelected switches on. Items are added only for
     * enabled features.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled)
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items inflated for disabled features are removed again, so each menu entry that remains
        // has a handler in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null)
        {
            if(!captionsAllowed)
                menu.removeItem(R.id.captions);
            if(!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if(shareEnabled)
        {
            // The share item is added in code rather than from the menu resource.
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(menuItem != null)
                {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Skipping this would leak the receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if(itemId != R.id.captions)
        {
            switch(itemId)
            {
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                return true;

            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if(chooser != null)
                    startActivity(chooser);
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
            }
        }
        // Flips the shared flag and animates the change on the current page. The loop then applies
        // it without animation to every other page still held in fragmentRefs; references cleared
        // in destroyItem give null and are skipped.
        captionsVisible = !captionsVisible;
        int current = pager.getCurrentItem();
        setFragmentCaptions(current, captionsVisible, true);
        for(int index = 0; index < pagerAdapter.getCount(); index++)
        {
            Fragment fragment = null;
            WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(Integer.valueOf(index));
            if(reference != null)
                fragment = reference.get();
            PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
            if(index != current && photoFragment != null)
                photoFragment.setCaptionVisible(captionsVisible, false);
        }

        return true;
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        // Only request code 2, the storage request, is handled here. An empty result array counts
        // as not granted, so nothing happens.
        if(requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setWallpaperFromAsset(pager.getCurrentItem());
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        // Reads the same CaptionState key that onSaveInstanceState writes, and uses the same
        // default as onCreate.
        if(bundle != null)
            captionsVisible = bundle.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(bundle);
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Stores captionsVisible so that onCreate and onRestoreInstanceState can reapply it after
        // the activity is recreated.
        if(bundle != null)
            bundle.putBoolean("CaptionState", captionsVisible);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * The request code for the storage permission, set to 2 before each request.
     */
    private int permissionRequestCode;
    int selectedIndex;
    /**
     * When true, onCreate opens the page named by the index_position extra.
     */
    private boolean hasIndexExtra;
    /**
     * Gates the wallpaper menu entries and both wallpaper paths.
     */
    private boolean wallpaperEnabled;
    /**
     * Gates the share menu entries and the building of share intents.
     */
    private boolean shareEnabled;
    /**
     * Decides whether the caption toggle stays in the options menu and sets the initial caption
     * state when there is no saved state.
     */
    private boolean captionsAllowed;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set just before a direct WallpaperManager.setStream call, and cleared by the receiver or on
     * failure.
     */
    private boolean awaitingWallpaperResult;
    /**
     * The caption state shared by all pages, saved under CaptionState.
     */
    private boolean captionsVisible;
    /**
     * Set in onCreate and handed to every page the adapter builds.
     */
    private ImageLoader imageLoader;


}
