/*
 * Full-screen photo viewer that pages through images bundled as app assets, with optional
 * captions, sharing and a set-as-wallpaper action. PhotoPagerAdapter builds one
 * PhotoViewerFragment per page from three parallel string arrays (files, titles, captions). Each
 * file name gets a fixed asset folder prefix. The adapter keeps weak references to live fragments
 * so caption toggles can reach them without creating pages. Sharing copies the asset to a
 * timestamped file in app storage and exposes it through a file provider. Wallpaper actions pass
 * through the storage permission request, then either write the asset stream to WallpaperManager
 * or save a copy to public Pictures and offer an ACTION_ATTACH_DATA chooser.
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
 * Registers itself as the pager's page-change listener so that pages scrolling into view take on
 * the current caption state.
 */
public class Gallery67082 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate, so any method that reads it must run after onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;
    /**
     * Decides whether onCreate reads the "index_position" extra to choose the starting page.
     */
    private boolean openAtIndex = false;
    /**
     * Decides whether the wallpaper context item and options item appear, and guards both
     * setWallpaper and setImageAs, which do nothing while it is false.
     */
    private boolean wallpaperEnabled = false;
    /**
     * When false, the share menu items are not added and both share intent builders return null.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the captions toggle from the inflated menu.
     */
    private boolean captionsAvailable = false;
    /**
     * A single instance is registered in onCreate and unregistered in onDestroy, so both calls see
     * the same object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    PhotoViewPager pager ;
    /**
     * Set to true just before a direct WallpaperManager write and cleared on IOException or on the
     * next WALLPAPER_CHANGED broadcast. This way the success toast only follows wallpaper changes
     * this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts equal to captionsAvailable (false here) and is replaced by the saved "CaptionState"
     * value after recreation. New fragments receive its current value in getItem.
     */
    private boolean captionsShown = captionsAvailable;
    /**
     * Obtained in onCreate before the adapter is set, then handed to every fragment the adapter
     * creates.
     */
    private ImageLoader imageLoader = null;
    /**
     * Set to 2 before each permission request; it must equal the case handled in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    
    /**
     * Static, so every instance of this activity shares one helper for the pinned check.
     */
    private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
    
    private Uri saveToPictures(int position, boolean wallpaper) {
        String srcPhotoPath;
        Uri dstPhotoUri = null;
        File photoFile = null;
        
        srcPhotoPath = getPhotoAssetPath(position);
        
        // An empty path means the position is out of range or its array entry is blank.
        if(srcPhotoPath != "") {
            Uri srcPhotoUri = Uri.parse(srcPhotoPath);
            
            if(srcPhotoUri != null) {
                // The last segment is the bare file name. For example,
                // "Gallery67082/gallery_8/p1.png" gives "p1.png", and the extension taken from the
                // last dot is ".png", dot included.
                String photoName = srcPhotoUri.getLastPathSegment();
                String fileExt = photoName.substring(photoName.lastIndexOf("."));
                
                // In wallpaper mode the base name becomes "wallpaper" and the original extension
                // is kept. Repeated saves then become wallpaper.png, wallpaper1.png and so on
                // through uniqueFilePath.
                if(wallpaper) {
                    if(photoName != null && !"".equals(photoName))
                        fileExt = photoName.substring(photoName.lastIndexOf("."));
                    else 
                        fileExt = ".jpg";
                    
                    photoName = "wallpaper";
                } else {
                    if(photoName == null || "".equals(photoName)) {
                        photoName = "image";
                        fileExt = ".jpg";
                    }
                }
                    
                    
                File targetFolder;
                String filePath;
                
                // getExternalStoragePublicDirectory exists from API 8; older devices get the same
                // Pictures subfolder built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
                } else {
                    targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
                }
                
                // Creates the folder and any missing parents before a free name is probed inside
                // it.
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }
                
                filePath = targetFolder.getAbsolutePath();
                
                if(filePath != null) {    
                    filePath = uniqueFilePath(filePath, photoName, fileExt);
                }
                
                if(filePath != null) {
                    dstPhotoUri = Uri.parse(filePath);
                    
                    if(dstPhotoUri != null) {
                        photoFile = new File(dstPhotoUri.getPath());
                    }
                }
                
                
                if(photoFile != null) {
                    try {
                        AssetManager am = getResources().getAssets();
                        
                        // openFd works only on assets stored uncompressed in the package; for
                        // others it throws an IOException, which the catch below logs.
                        AssetFileDescriptor afd = am.openFd(srcPhotoPath);
                        
                        copyAssetToFile(afd, photoFile);
                        
                        // The scan broadcast lets MediaStore and gallery apps index the new file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstPhotoUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
            
        return dstPhotoUri;
    }
    
    /**
     * Looks up the image row whose DATA column equals the file's absolute path and returns its
     * content Uri. For example, row id 42 gives EXTERNAL_CONTENT_URI plus "/42". When no row
     * matches but the file exists, it inserts a row with that path and returns the inserted Uri.
     * Otherwise it returns null.
     */
    private static Uri getMediaStoreUri(Context context, File photoFile) {
        Uri photoMediaUri = null;
        
        String photoFilePath = photoFile.getAbsolutePath();
    
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { photoFilePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int imgId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            photoMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imgId));
        } else if(photoFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, photoFilePath);
            photoMediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed after either branch has read what it needs.
        if (cursor != null) cursor.close();
        
        return photoMediaUri;        
    }
    
    private static String uniqueFilePath(String folder, String newFileName, String newFileExt) {
        String filePath, fileName = newFileName + newFileExt;
        
        File newFile = new File(folder, fileName);
        int duplicateIndex = 0;
        
        while(newFile.exists()) {
            ++duplicateIndex;
            fileName = newFileName + duplicateIndex + newFileExt;
            newFile = new File(folder, fileName);
        }
        
        filePath = "file://" + folder + File.separator + fileName;
        
        return filePath;
    }
    
    /**
     * The bounds check lets callers pass position + 1 past the last page. instantiateItem returns
     * the live fragment or creates one, and through the adapter override it also refreshes the
     * weak cache entry.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(pvf != null)
                pvf.setCaptionVisible(visible, animate);
        }
    }
    
    /**
     * Streams the asset into the destination in 8 KB chunks until read returns -1. Any IOException
     * is logged and rethrown to the caller. Both streams are closed in finally even after a
     * failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException {
        InputStream imageIn = null;
        OutputStream imageOut = null;
        
        try { 
            byte[] buffer = new byte[8192];
            int read; 
            
            imageIn = new BufferedInputStream(afd.createInputStream()); 
            imageOut = new BufferedOutputStream(new FileOutputStream(dstFile)); 
            
            while ((read = imageIn.read(buffer)) != -1) { 
                 imageOut.write(buffer, 0, read); 
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally { 
            try {
                if(imageIn != null) imageIn.close(); 
                if(imageOut != null) imageOut.close(); 
            } catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        } 
    }
    
    /**
     * One listener serves both buttons, so it must check which button was pressed to tell OK from
     * Cancel.
     */
    private void showPermissionDialog( String message, 
                                       DialogInterface.OnClickListener okListener ){
        new AlertDialog.Builder( this )
            .setMessage( message )
            .setPositiveButton( android.R.string.ok, okListener )
            .setNegativeButton( android.R.string.cancel, okListener )
            .create()
            .show();
    }    
    
    /**
     * Builds an ACTION_SEND intent for the page's image, or returns null when sharing is off, the
     * path is empty or any step throws. The asset is copied into internal files storage because
     * other apps cannot read assets directly.
     */
    private Intent buildShareIntent( int currentPosition ){
        if( !shareEnabled )
            return null;

        Intent share = new Intent( android.content.Intent.ACTION_SEND );
        share.setType( "image/*" );

        String assetPath = getPhotoAssetPath( currentPosition );
        if( assetPath != "" ) {
            String ext = assetPath.substring( assetPath.lastIndexOf( "." ) );
            // The file name is the current time in milliseconds plus the asset's extension, such
            // as "<millis>.jpg", so repeated shares write distinct files.
            String temp = System.currentTimeMillis() + ext;
            File filesDir = getFilesDir();
            File tempfile = new File( filesDir,  temp);

            try {
                InputStream is = getAssets().open( assetPath );

                byte[] buf = new byte[ 1024 ];
                FileOutputStream os = new FileOutputStream( tempfile );

                while( true ) {
                    int length = is.read( buf, 0, buf.length );
                    // read returns -1 at end of stream; the <= 0 test also stops on a zero-length
                    // read.
                    if( length <= 0 ) {
                        break;
                    }
                    os.write( buf, 0, length );
                }

                os.close();
                is.close();

                // The authority is the package name plus ".provider" and must match the file
                // provider declared for this app, or the call throws and the method returns null.
                Uri uri = FileProviderWrapper.getUriForFile( getApplicationContext(), getPackageName() + ".provider", tempfile );

                // The read grant lets the receiving app open the content Uri without needing its
                // own storage permission.
                share.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                share.putExtra( Intent.EXTRA_STREAM, uri );
                return share;
            } catch( Exception ex ) {
                return null;
            }
        }

        return null;
    }    
    
    /**
     * Wraps the share intent in a chooser titled by share_using. A null from buildShareIntent is
     * passed on, so callers skip startActivity.
     */
    private Intent createShareChooser( int currentPosition ){
        if( !shareEnabled )
            return null;

        Intent share = buildShareIntent( currentPosition );
        if( share != null ){
            return Intent.createChooser(
                    share, getString( R.string.share_using ) );
        } else
            return null;
    }    

    /**
     * Shows the success toast only while a direct wallpaper write is pending, then clears the flag
     * so later wallpaper changes made elsewhere stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * During a swipe, both the page at position and the page after it are visible, so both get the
     * current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        applyCaptionState( position, captionsShown, false );
        applyCaptionState( position + 1, captionsShown, false );
    }

    /**
     * Resets the pager's currentPhotoView on every page change before the caption state is
     * reapplied to the new page.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.currentPhotoView = null;
        applyCaptionState( position, captionsShown, false );
    }

    @Override
    protected final boolean isDetailActivity() {
            return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: 1 starts the wallpaper permission
     * flow and 3 opens the share chooser. Group 2 is consumed with no action, and any other group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
        case 1: 
            if (this.wallpaperEnabled) {
                requestStoragePermission();
            }
            break;
        case 2: 
            break;
        case 3: 
            if (this.shareEnabled) {
                Intent chooser = createShareChooser(currentItem);
                if (chooser != null) {
                    startActivity(chooser);
                }
            }
            break;
        default: 
            return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Restores the caption flag and gets the image loader before the adapter exists, so the first
     * fragments receive both. It then registers the wallpaper receiver and wires the pager to the
     * adapter and to this listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67082_activity_title);

        if (savedInstanceState != null) {
            // Defaults to true when the bundle lacks the key.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        this.imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, filter);
        
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = ((PhotoViewPager)findViewById(R.id.pager));
        // The margin is 16 dp, which is 32 px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        
        if (this.openAtIndex) {
            Bundle extras = getIntent().getExtras();
            // -1 stands for a missing extra; in that case the pager keeps its default first page.
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        
        // Loads a content-placement ad into contentAdLayout; reloadAds repeats the same call.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Group ids 1 and 3 are the values onContextItemSelected switches on, and each item is added
     * only when its feature is enabled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes inflated items for disabled features, then adds the share item in code under
     * R.id.share so onOptionsItemSelected handles it, always shown as an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if( shareItem != null ) {
                shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                if( shareItem != null ) {
                    shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The captions item flips the flag, animates the change on the current page and updates every
     * other live fragment without animation. Wallpaper goes through the permission flow, and share
     * opens the chooser.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case R.id.set_as_wallpaper: 
            requestStoragePermission();
            return true;
        case R.id.captions: 
            this.captionsShown = (!this.captionsShown);
            int currentItem = this.pager.getCurrentItem();
            applyCaptionState(currentItem, this.captionsShown, true);
            for (int j = 0; j < this.pagerAdapter.getCount(); ++j) {
                // Only touch fragments that are still alive; don't create new ones
                Fragment fragment = null;
                // An entry may be missing or cleared after destroyItem or garbage collection;
                // those positions are skipped instead of being instantiated.
                WeakReference<Fragment> ref = this.pagerAdapter.fragmentCache.get(j);
                if (ref != null) {
                    fragment = ref.get();
                }
                PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
                if ((j != currentItem) && (pvf != null)) {
                    pvf.setCaptionVisible(this.captionsShown, false);
                }
            }
            return true;
        case R.id.share: 
            Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
            if (shareChooser != null)
                startActivity(shareChooser);
            return true;
        default: 
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Request code 2 is the one requestStoragePermission uses. If the first permission was
     * granted, the current page becomes the wallpaper; a denial does nothing. Other codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case  2 : {
                if( grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED ) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            } default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key that onSaveInstanceState writes, defaulting to
            // true.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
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
        if (outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionsShown);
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

    @Override
    public final String[] getActivityClasses() {
        // Supplies the superclass with the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery67082_activity_title);
    }

    @Override
    protected final boolean isActivityPinned() {
        // Asks the shared static helper with the key "none".
        return activityHelper.isPinned(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        // Maps each unpinned detail theme to its pinned counterpart and returns any other style
        // unchanged.
        int style = super.getThemeStyle();
        // The photo viewer always uses the pinned variant of the detail theme
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
            style = R.style.DetailOverrides_PinnedNoImage;
        }
        return style;
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        // Reloads the content ad into the same layout that onCreate uses.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }


    /**
     * FragmentStatePagerAdapter destroys fragments of distant pages and keeps only their saved
     * state. The weak cache maps positions to whatever fragments are still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        //To optimize memory usage, don't keep hard references to all the fragments instantiated by the pageviewer
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the weak reference for the page the parent just destroyed, so the caption
            // loop skips it; the map entry itself stays.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if(ref != null)
                ref.clear();
        }

        @Override
        public final int getCount()
        {
            // Re-read from resources on each call. The titles and captions arrays must be at least
            // this long, because getItem indexes all three arrays with the same position.
            return getResources().getStringArray(R.array.Gallery67082_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Builds a fragment from the prefixed asset path, title, caption, current caption flag
            // and shared image loader. It returns null only when resources or an array are
            // unavailable.
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery67082_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery67082_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery67082_photo_captions); 
                if(photoFiles != null && photoTitles != null && photoCaptions != null)
                    return PhotoViewerFragment.newInstance("Gallery67082/gallery_8/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsShown, imageLoader); 
            }
            return null;
        }



        /**
         * super returns the fragment already held for this position or a new one from getItem. Any
         * older cached reference is cleared and replaced by one pointing at the current fragment.
         */
        @Override
        public final Object instantiateItem ( ViewGroup container, int position ) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment pvf = (PhotoViewerFragment) item;
                
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if(ref != null)
                    ref.clear();
                fragmentCache.put(position, new WeakReference<Fragment>(pvf));
            }
            return item;
        }
    }
    
    /**
     * Prefixes the array entry with the asset folder, the same prefix getItem uses. For example,
     * position 0 with entry "p1.jpg" gives "Gallery67082/gallery_8/p1.jpg". An out-of-range
     * position or blank entry gives "".
     */
    private String getPhotoAssetPath(int position) {
        String srcPhotoPath = "Gallery67082/gallery_8/", srcPhotoFile = "";
        
        String[] photoFiles = getResources().getStringArray(R.array.Gallery67082_photo_files);
        
        if(position >= 0 && position < photoFiles.length && !photoFiles[position].equals("")) {
            srcPhotoFile = srcPhotoPath + photoFiles[position];
            srcPhotoPath = srcPhotoFile;
        } else {
            srcPhotoPath = "";
        }
        
        return srcPhotoPath;
    }
    
    /**
     * Does nothing unless wallpaperEnabled is set. Below API 9, when WallpaperSupport reports no
     * set-as support, it streams the asset straight into WallpaperManager. Otherwise it hands off
     * to setImageAs.
     */
    private void setWallpaper(int position) {
        String assetPath;
        
        if( wallpaperEnabled ) {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable() ) {
                assetPath = getPhotoAssetPath(position);
                    
                if(assetPath != "") {
                    
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it true and shows the success toast.
                        wallpaperPending = true;
                        
                        InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream( wallpaperStream );
                        wallpaperStream.close();

                        String title = getString( R.string.Gallery67082_activity_title );
                    } catch (IOException e) {
                        wallpaperPending = false;
                        // Resets the pending flag first so a later unrelated broadcast does not
                        // show the success toast.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setImageAs(position);
            }
        }
    }
    
    /**
     * Saves a copy to Pictures, resolves its MediaStore content Uri and opens an
     * ACTION_ATTACH_DATA chooser with read and write grants so the chosen app can use the image.
     * If no activity handles the chooser, it uses the WallpaperSupport fallback when one exists,
     * and otherwise sets the wallpaper directly from the asset.
     */
    private void setImageAs(int position) {
        if(wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);
            if(assetPath != "") {
                Uri imageUri = saveToPictures(position, wallpaperEnabled);
                // The Uri from saveToPictures carries the absolute file path that MediaStore's
                // DATA column is matched against.
                Uri photoUri = getMediaStoreUri(this, new File(imageUri.getPath()));

                if (photoUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(photoUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent attachChooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    attachChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    String title = getString(R.string.Gallery67082_activity_title);
                    
                    try {
                        startActivity(attachChooserIntent);
                        
                        return;
                    } catch(ActivityNotFoundException e) {
                        // A fallback, when present, takes over fully and the direct write below is
                        // skipped.
                        if( WallpaperSupport.hasFallback() ) {
                            WallpaperSupport.handleFallback(this);
                            return;
                        }
                        // No app handles "set as": set the wallpaper directly
                        try {
                            if(assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream( wallpaperStream );
                                    wallpaperStream.close();
                                    getString( R.string.Gallery67082_activity_title );
                                } catch (IOException ioException) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch(NullPointerException nullPointerException) {
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Asks for WRITE_EXTERNAL_STORAGE, which saving to public Pictures needs. If the permission is
     * already held, the current page goes straight to setWallpaper. If the system advises a
     * rationale, a dialog explains first and only OK triggers the request. Otherwise the request
     * is made at once. The answer arrives in onRequestPermissionsResult under code 2.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;
        if( android.support.v4.content.ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != android.content.pm.PackageManager.PERMISSION_GRANTED ) {
            if( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                showPermissionDialog( getString( R.string.file_save_permission_request ),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick( DialogInterface dialog, int which ){
                                if ( which == DialogInterface.BUTTON_POSITIVE ) {
                                    ActivityCompat.requestPermissions( Gallery67082.this,
                                            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode );
                                }
                            }
                        }
                        );
            } else {
                ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
            }
        } else {
            setWallpaper( pager.getCurrentItem() );
        }
    }
}
