/*
 * Shows a swipeable gallery of photos bundled as assets, with each page a PhotoViewerFragment
 * built from three parallel string arrays of file names, titles and captions. PhotoPagerAdapter
 * creates the pages and keeps weak references to live ones, so the captions toggle can reach every
 * attached page. Scroll and selection callbacks re-apply the shared captionState to visible pages.
 * Sharing copies the current asset into private storage and offers a FileProvider URI through a
 * chooser. Set-as-wallpaper first passes the storage permission check, then either copies the
 * asset to public Pictures storage and offers a set-as chooser, or streams the asset to
 * WallpaperManager, and a wallpaper-changed receiver reports success while wallpaperPending is
 * set.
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

public class Gallery67095 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Assigned in onCreate; its current item selects the photo for the menu, permission and
	 * wallpaper actions.
	 */
	PhotoViewPager pager;
	
	
	/**
	 * Request code used on the rationale path; it is set to 2 on each call, matching the literal 2
	 * on the direct path and the case handled in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	/**
	 * Wallpaper actions need WRITE_EXTERNAL_STORAGE because saveImage writes into shared Pictures
	 * storage. If the permission is held, the wallpaper is applied at once; otherwise it is
	 * requested, optionally after an explanation dialog, and a grant resumes in
	 * onRequestPermissionsResult.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// OK and Cancel share this listener; only the positive button triggers the
				// request, so Cancel leaves the permission unrequested and nothing else happens.
				showDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat
											.requestPermissions(
													Gallery67095.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode);
								}
							}
						});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}

		} else {
			// Permission has already been granted
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int offsetPixels) {
		// During a drag both the page being left and the next one are partly visible, so both get
		// the current caption state; on the last page index+1 is out of range and refreshFragment
		// ignores it.
		refreshFragment(index, captionState, false);
		refreshFragment(index+1, captionState, false);
	}

	@Override
	public void onPageSelected(int index) {	
		// Clears the pager's current photo view before refreshing the current page.
		pager.currentPhotoView = null;
		// Only the newly selected page is refreshed here; other pages are updated when scrolled
		// into view, from the captions toggle loop, or when recreated in getItem.
		refreshFragment(index, captionState, false);		
	}

	/**
	 * Streams the asset descriptor into the target file in 8 KB chunks until read returns -1.
	 * Errors are printed and rethrown so the caller sees them; both streams are closed in finally,
	 * and a failure while closing is also rethrown, replacing any earlier exception.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File target) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));

			while (true) {
				int readBytes = in.read(buffer);

				if (readBytes == -1) {
					break;
				}
				out.write(buffer, 0, readBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
                throw e;
			}
		}
	}

	private Uri saveImage(int index, boolean isWallpaper) {
		String asset = getPhotoPath(index);
		
		File destFile = null;

		if (asset != "") {
			Uri assetUri = Uri.parse(asset);

			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));
				
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				}
				else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					extension = ".jpg";
				}
				
				// Directory where we save the asset
				File destDir;
				// getExternalStoragePublicDirectory exists only from Froyo on, so older devices
				// build the same Pictures subfolder path by hand from the storage root.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Fiqih Nikah Lengkap");
				}
				else {
					destDir = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Fiqih Nikah Lengkap");
				}
								
				// mkdirs also creates missing parents; its result is ignored, so a failure shows
				// up only as the copy's IOException below.
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				String destPath = destDir.getAbsolutePath();

				if (destPath != null)
					destPath = makeUniquePath(destPath, fileName, extension);
				
				Uri retPath;
				if (destPath != null) {
					retPath = Uri.parse(destPath);
					if (retPath != null) {
						destFile = new File(retPath.getPath());
					}
				}else {
					retPath = null;
				}

				if (destFile != null) {
					try {
						AssetFileDescriptor afd;
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws an IOException, which is caught below.
						afd = getResources().getAssets().openFd(asset);
						copyAssetToFile(afd, destFile);
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retPath));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return retPath;
			}

		}
		
		return null;
	} 

	private static String makeUniquePath(String dir, String name, String extension) {
		String fileName = name + extension;
		File file = new File(dir, fileName);
		int suffix = 0;
		// Append a counter until the name is not taken
		while (file.exists()) {
			suffix++;
			fileName = name + suffix + extension;
			file = new File(dir, fileName);
		}
		return "file://" + dir + File.separator + fileName;
	}
		
	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI. If there is no row but the file exists, it inserts a row with only DATA set
	 * and returns the new URI; if the file is missing, it returns null. launchSetAsIntent needs
	 * this content URI rather than a file path.
	 */
	private static Uri getMediaUri(Context context, File imageFile) { 
	    String filePath = imageFile.getAbsolutePath(); 
	    Cursor cursor = context.getContentResolver().query( 
	        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, 
	        MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null); 
	    if (cursor != null && cursor.moveToFirst()) { 
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)); 
	        cursor.close(); 
	        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id); 
	    } else { 
	        if (cursor != null) cursor.close(); 
	        if (imageFile.exists()) { 
	            ContentValues values = new ContentValues(); 
	            values.put(MediaStore.Images.Media.DATA, filePath); 
	            return context.getContentResolver().insert( 
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
	        } else { 
	            return null; 
	        } 
	    } 
	} 
	
	/**
	 * instantiateItem returns the fragment the adapter already holds for that position or creates
	 * one, so the caption state is always applied to the page the pager shows. Out-of-range
	 * positions are ignored, and estimateMatrix is passed through to the fragment unchanged.
	 */
	private void refreshFragment(int position, boolean captionState, boolean estimateMatrix) {
		if ((position < 0) || (position >= this.pagerAdapter.getCount())) {
			return;
		}
		
		PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
		
		if (fragment != null) { 			
			fragment.setCaptionVisible(captionState, estimateMatrix);
		}
	}
	
	/**
	 * Does nothing while wallpaper is disabled. On Gingerbread and later, or when WallpaperSupport
	 * reports set-as as available, it delegates to the chooser path; otherwise the asset is
	 * streamed straight to WallpaperManager. wallpaperPending is raised before setStream so the
	 * WALLPAPER_CHANGED receiver shows the success toast, and it is lowered again on failure.
	 */
	private void applyWallpaper(int index) {
		if (!wallpaperEnabled) {
			return;
		}
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
			launchSetAsIntent(index);
			return;
		}
		
		String asset = getPhotoPath(index);
		
		if (asset != "") {
			try {
				wallpaperPending=true;
				InputStream ims = getResources().getAssets().open(asset);
				final WallpaperManager wpm = WallpaperManager.getInstance(this);
				wpm.setStream(ims);
				ims.close();
				getString(R.string.Gallery67095_activity_title);
			}
			catch (IOException e) {
				wallpaperPending=false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Saves the photo to public storage, resolves a MediaStore URI for it and offers a set-as
	 * chooser with read and write grants. If no activity can handle the chooser,
	 * WallpaperSupport's fallback runs when one exists; otherwise the asset is streamed directly
	 * to WallpaperManager, as in applyWallpaper. Nothing happens when no media URI can be
	 * obtained.
	 */
	private void launchSetAsIntent(int position) {
		if (!wallpaperEnabled)
			return;
		
		String asset = getPhotoPath(position);
		
		if (asset != "") {
			Uri image = saveImage(position,wallpaperEnabled);
			File savedFile = new File(image.getPath());
			Uri contentUri = getMediaUri(this,savedFile);

			if (contentUri != null) {
				Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				setAsIntent.setDataAndType(contentUri, "image/*");
				setAsIntent.putExtra("mimeType", "image/*");
				setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
				Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				getString(R.string.Gallery67095_activity_title);
				
				try {
					this.startActivity(chooserIntent);
				} catch (ActivityNotFoundException ex) {
		    		if (WallpaperSupport.hasFallback()) {
		    			WallpaperSupport.handleFallback(this);
		    		}
		    		else {
		    			try {
							if (asset != "") {
								try {
									wallpaperPending=true;
									InputStream ims = getResources().getAssets().open(asset);
									final WallpaperManager wpm = WallpaperManager.getInstance(this);
									wpm.setStream(ims);
									ims.close();
									getString(R.string.Gallery67095_activity_title);
								}
								catch (IOException e) {
									wallpaperPending=false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
		    			}
		    			catch (NullPointerException e) {
		    			}
		    		}
		    	}

			}
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent for the photo by copying the asset into the private files dir
	 * under a name made of the current milliseconds plus the asset's extension, such as
	 * <millis>.jpg. The copy is exposed through FileProviderWrapper with the "<package>.provider"
	 * authority and a read grant. Returns null when sharing is off, the index has no photo, or any
	 * step throws, and each share leaves a new copy behind.
	 */
	private Intent createShareIntent(int index) {
		
		if (!shareEnabled)
			return null;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("image/*");
		
		String asset = getPhotoPath(index);
		
	    if (asset != "") {
	        String extension = asset.substring(asset.lastIndexOf("."));
	        String fileShortName = System.currentTimeMillis() + extension;

		    try 
		    {
		        InputStream is = getAssets().open(asset);
		        byte[] buffer = new byte[1024];
		        FileOutputStream os = new FileOutputStream(new File(getFilesDir(), fileShortName));
		        int read;
		        // The loop ends on a read of 0 or -1, so the copy stops at end of stream.
		        while ((read = is.read(buffer, 0, buffer.length)) > 0)
		        {
		            os.write(buffer, 0, read);
		        }
		        os.close();
		        is.close();
		        
		        File newFile = new File(getFilesDir(), fileShortName);
		        Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider",
                        newFile);
		        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
			    
			}
		    catch (Exception e) 
		    {
		    	return null;
		    }
	    } else {
	    	return null;
	    }
		
	    return shareIntent;
	}
	
	/**
	 * Wraps the share intent in a chooser titled share_using, and a null from createShareIntent
	 * passes through as null.
	 */
	private Intent createShareChooser(int index) {

		if (!shareEnabled)
			return null;

		Intent share = createShareIntent(index);
		if(share != null){
			return Intent.createChooser(share, getString(R.string.share_using));
		}
		return null; 
	}
	
	/**
	 * Maps a page index to its asset path under Gallery67095/gallery_19/. It returns "" for an
	 * index outside photo_files or for an empty entry, and callers treat "" as having no photo.
	 */
	private String getPhotoPath(int index) {
		Resources r = this.getResources();
		String asset = "";
		
		String[] photoFiles = r.getStringArray(R.array.Gallery67095_photo_files);
		
		boolean validIndex = (index >= 0) && (index < photoFiles.length);
		
		if (validIndex) {
			if (!photoFiles[index].equals(""))
				asset = "Gallery67095/gallery_19/"+photoFiles[index];
		}
		
		return asset;
	}
	int pendingIndex = -1;
	/**
	 * Fixed feature switches: useStartIndex gates the index_position extra in onCreate,
	 * wallpaperEnabled and shareEnabled gate the menu items and their actions, and captionsEnabled
	 * sets the first caption state and decides whether the captions item is kept.
	 */
	private boolean useStartIndex = false;
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false; 
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver(); 
	/**
	 * Receives ACTION_WALLPAPER_CHANGED from registration in onCreate until onDestroy. It shows a
	 * toast only when wallpaperPending was raised by this activity, then clears the flag so one
	 * change produces one toast.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Gallery67095.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
 	/**
 	 * Raised just before a direct WallpaperManager.setStream, and cleared by the receiver or when
 	 * setting fails.
 	 */
 	private boolean wallpaperPending = false;
	
	/**
	 * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved state.
	 * fragmentRefs maps each position to a weak reference to its live fragment, so the captions
	 * toggle can reach attached pages without keeping them alive.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	 
		/**
		 * Clears the stored reference when a page is torn down, so the captions loop sees null
		 * instead of a detached fragment.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakRef = this.fragmentRefs.get(position);
			if (weakRef != null)
				weakRef.clear();
		}
		
		/**
		 * The page count is the length of photo_files; getItem reads titles and captions at the
		 * same position, so those arrays need at least as many entries.
		 */
		@Override
	    public int getCount() {
	        return getResources().getStringArray(R.array.Gallery67095_photo_files).length;
	    }
	 
	    /**
	     * Builds a new fragment from the three arrays using the current captionState, so a page
	     * recreated after being destroyed shows the latest caption setting.
	     */
	    @Override
	    public Fragment getItem(int position) {
			Resources r = getResources();
			Fragment fragment = null;
			if (r != null) {
				String[] photoFiles = r.getStringArray(R.array.Gallery67095_photo_files);
				String[] photoTitles = r.getStringArray(R.array.Gallery67095_photo_titles);
				String[] photoCaptions = r.getStringArray(R.array.Gallery67095_photo_captions);
				
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					String photoFile = "Gallery67095/gallery_19/"+photoFiles[position];
					String photoTitle = photoTitles[position];
					String photoCaption = photoCaptions[position];
					fragment = PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionState, imageLoader);
				} 
			}
	        return fragment;
	    }
	    
	    /**
	     * Records the fragment returned by super for this position, first clearing any earlier
	     * reference.
	     */
	    @Override
	    public Object instantiateItem (ViewGroup container, int position) {
	    	Object fragmentObject = super.instantiateItem(container, position);
	    	if (fragmentObject != null) {
		    	PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentObject; 
		    	WeakReference<Fragment> weakRef = this.fragmentRefs.get(position);
		    	if (weakRef != null)
		    		weakRef.clear();
		    	
		    	this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
	    	}
	    	return fragmentObject;
	    }
	}

	/**
	 * Caption visibility shared by all pages: it starts from captionsEnabled, is restored from
	 * "CaptionState" on recreation, and is flipped by the captions menu item.
	 */
	private boolean captionState = captionsEnabled;
	
	PhotoPagerAdapter pagerAdapter;
	
	private ImageLoader imageLoader = null;

	/**
	 * Static, so one pin helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Photo";
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {		
		super.onSaveInstanceState(state);
		
		if (state != null) {
			state.putBoolean("CaptionState", captionState);			
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// Defaults to true when the key is absent, matching onCreate.
			captionState = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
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
	protected String getActivityTitle() {
    	return getString(R.string.Gallery67095_activity_title);
	}
	
	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts; any other style is
	 * returned unchanged.
	 */
	@Override
	protected int getThemeStyle() {
		int colorOverrideStyle = super.getThemeStyle();
		
		if (colorOverrideStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			colorOverrideStyle = R.style.DetailOverrides_PinnedWithBackgroundImage; 
		} else if (colorOverrideStyle == R.style.DetailOverrides_UnpinnedNoImage) {
			colorOverrideStyle = R.style.DetailOverrides_PinnedNoImage; 
		}
		
		return colorOverrideStyle;
	}

	@Override
	public void reloadAds() {
		// After the base reload, a content ad is requested again into contentAdLayout.
		super.reloadAds();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setActivityTitle(R.string.Gallery67095_activity_title);

    	// Persist display state (caption visibility)
    	if (savedInstanceState != null) {
    		captionState = savedInstanceState.getBoolean("CaptionState", true);		
    	} else {
    		captionState = captionsEnabled;
    	}
		
    	imageLoader = ImageLoader.getInstance(this);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the pair stays balanced over the
        // activity's life.
        this.registerReceiver(wallpaperReceiver, filter);
        
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the current density; at density 2.0 this gives a 32 px gap
        // between pages.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        // The start page is taken from the index_position extra only when useStartIndex is set and
        // the extra is present; -1 means none.
        if (useStartIndex) {
			Bundle args = getIntent().getExtras();
			int index = (args == null) ? -1 : args.getInt("index_position", -1);
			if (index != -1)
				pager.setCurrentItem(index, false);
        }
        
        
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * Wallpaper is added in group 1 and share in group 3, and onContextItemSelected dispatches on
	 * these group ids, not on item ids.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Groups 1 to 3 consume the event even when their feature is off; wallpaper goes through
		// the permission check, and share opens a chooser for the current page.
		int index = pager.getCurrentItem();
		if (index == -1) 
			return super.onContextItemSelected(item);
		
		switch (item.getGroupId()) {
		case 1: // Set as wallpaper
			if(wallpaperEnabled)
				ensureStoragePermission();
			return true;
		case 2:
			return true;
		case 3: // Share
			if(shareEnabled){
				Intent chooserIntent = createShareChooser(index);
				if (chooserIntent != null) {
					startActivity(chooserIntent);
				}
			}
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
    @Override
    public void onBackPressed() {
		super.onBackPressed();
    }
    
	/**
	 * Drops the captions and wallpaper items when those features are off, and adds a share item
	 * that is always shown in the action bar with its icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
	    if (menu != null) {
	    	if (!captionsEnabled)
	    		menu.removeItem(R.id.captions);
	    	if (!wallpaperEnabled)
	    		menu.removeItem(R.id.set_as_wallpaper);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case R.id.captions:
			// The current page is refreshed with estimateMatrix true, then every other page still
			// alive in fragmentRefs gets the new state without estimation; destroyed pages pick it
			// up in getItem when recreated.
			captionState = !captionState;
			int index = pager.getCurrentItem();

			refreshFragment(index, captionState, true);
			
			// Update only the fragments that are already alive
			for (int i=0; i < this.pagerAdapter.getCount(); i++) {
				Fragment cached = null;
				WeakReference<Fragment> weakRef = this.pagerAdapter.fragmentRefs.get(i);
				if (weakRef != null)
					cached = weakRef.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i == index)
					continue;
				
				if (fragment != null) { 			
					fragment.setCaptionVisible(captionState, false);
				}
			}

			return true;
		case R.id.set_as_wallpaper:
			ensureStoragePermission();
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null)
				startActivity(shareChooser);
			return true;

		default:
			return super.onOptionsItemSelected(item);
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
    public void onPause() {
    	super.onPause();
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 2 matches ensureStoragePermission, and an empty grant array means the request was
		// cancelled. On a grant, the wallpaper is applied to the page that is current now, which
		// may differ from the page shown when the request was made.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				// permission was granted
				applyWallpaper(pager.getCurrentItem());
			}
			return;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	 
	
	/**
	 * OK and Cancel call the same listener, which tells them apart by its which argument.
	 */
	private void showDialog(String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}
}
