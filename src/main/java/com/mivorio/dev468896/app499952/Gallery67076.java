/*
 * Shows a fixed set of photos stored as app assets in a swipeable pager, with one
 * PhotoViewerFragment for each entry of the Gallery67076_photo_files array. It lets the user share
 * the current photo and, when enabled, set it as wallpaper. The pager adapter builds fragments
 * from parallel file, title and caption arrays. It keeps weak references to live fragments so the
 * shared caption state can be pushed to them. Sharing copies the asset into private storage and
 * exposes it through a file provider. Wallpaper requests pass a storage permission check, then go
 * through a system chooser or WallpaperManager, and a broadcast receiver confirms success.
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

public class Gallery67076 extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean useIndexExtra = false;
	/**
	 * Gates the wallpaper menu entries and is checked again inside setWallpaper and
	 * setWallpaperViaChooser, so with false no wallpaper path runs.
	 */
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * Decides whether the captions menu item is kept and the caption state used on a fresh start.
	 */
	private boolean captionsEnabled = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set true just before WallpaperManager.setStream and cleared on IOException or by
	 * WallpaperReceiver, so the success toast appears only for a change this activity started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Caption state shared by every page; onCreate overwrites this initial copy, either from the
	 * saved bundle or from captionsEnabled.
	 */
	private boolean captionVisible = captionsEnabled;

	private ImageLoader imageLoader = null;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag the current page and the next one are both partly visible, so both get the
		// current caption state without animation; setFragmentCaptions ignores position + 1 when
		// it is past the last page.
		setFragmentCaptions(position, captionVisible, false);
		setFragmentCaptions(position + 1, captionVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentPhotoView = null;
		setFragmentCaptions(position, captionVisible, false);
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
		return getString(R.string.Gallery67076_activity_title);
	}

	@Override
	protected final boolean isDetailActivity()
	{
		return true;
	}

	private final static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
	@Override
	protected final boolean isActivityPinned()
	{
		return activityHelper.isPinned(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected final int getThemeStyle()
	{
		// Maps each unpinned detail style to its pinned counterpart, keeping the base class's
		// background-image choice; any other style passes through unchanged.
		int themeId = super.getThemeStyle();

		if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (themeId == R.style.DetailOverrides_UnpinnedNoImage)
			themeId = R.style.DetailOverrides_PinnedNoImage;

		return themeId;
	}

	@Override
	public final void reloadAds()
	{
		super.reloadAds();

		AdLoader.loadAd (this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share, while
		// group 2 is consumed with no action.
		int currentItem = pager.getCurrentItem();

		if (currentItem != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled)
					checkStoragePermission();
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent chooser = createShareChooser(currentItem);

					if (chooser != null)
						startActivity(chooser);
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Gallery67076_activity_title);

		if (savedInstanceState != null) {
			// A saved bundle without the key defaults to showing captions.
			captionVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionVisible = captionsEnabled;
		}

		// Obtained before the adapter is created, because getItem hands this loader to every new
		// fragment.
		imageLoader = ImageLoader.getInstance (this);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver covers the whole activity
		// lifetime, including while the wallpaper chooser is in front.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16dp to pixels for the screen density; at density 2.0 this gives a 32 px gap
		// between pages.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(this.pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIndexExtra) {
			Bundle extras = getIntent().getExtras();

			// If the extras or the key are missing, the value stays -1 and the pager remains on
			// its first page.
			int selectedIndex = -1;

			if (extras != null)
			{
				selectedIndex = extras.getInt("index_position", -1);
			}

			if (selectedIndex != -1) {
				pager.setCurrentItem(selectedIndex, false);
			}
		}

		AdLoader.loadAd (this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Only the group id matters when a choice is dispatched; item id and order are both 0.
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// Removes inflated items for features that are turned off, so onOptionsItemSelected
			// never sees them.
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);

			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled) {
			// Added in code with the R.id.share id so onOptionsItemSelected handles it like an
			// inflated item.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);

			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null)
				startActivity(shareChooser);
			break;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			break;
		case R.id.captions:
			// Flips the shared state, animates the change on the visible page, then updates every
			// other live cached fragment without animation. Pages created later read
			// captionVisible in getItem.
			captionVisible = !captionVisible;

			int currentIndex = pager.getCurrentItem();
			setFragmentCaptions(currentIndex, captionVisible, true);

			// update captions for non-visible pages
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;
				// Entries are written by instantiateItem and cleared by destroyItem; a cleared or
				// collected reference yields null and that page is skipped.
				WeakReference<Fragment> fRef = pagerAdapter.fragmentCache.get(i);
				if (fRef != null) {
					fragment = fRef.get();
				}

				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				if (i != currentIndex && photoFragment != null) {
					photoFragment.setCaptionVisible(captionVisible, false);
				}
			}

			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void onPause()
	{
		super.onPause();
	}

	private static final int WRITE_PERMISSION_REQUEST_CODE = 2;
	private int permissionRequestCode;
	private void checkStoragePermission() {
		// Kept in a field so the dialog listener below can pass the same code that
		// onRequestPermissionsResult checks.
		permissionRequestCode = WRITE_PERMISSION_REQUEST_CODE;

		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		// With permission already granted, the wallpaper is set at once; otherwise the answer
		// arrives later in onRequestPermissionsResult.
		if (result != PackageManager.PERMISSION_GRANTED)
		{
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		    	// When the user has denied before, an explanation dialog comes first; both of its
		    	// buttons share this listener, and only OK triggers the request.
		    	showConfirmDialog(
		    			getString(R.string.file_save_permission_request),
		    			new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE)
								{
									ActivityCompat.requestPermissions(
											Gallery67076.this,
						                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						                    permissionRequestCode);
								}
							}
		    			});
		    } else {
		    	ActivityCompat.requestPermissions(
		    			this,
	                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
	                    WRITE_PERMISSION_REQUEST_CODE);
		    }
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults) {

		switch (requestCode) {
			case WRITE_PERMISSION_REQUEST_CODE: {
				// An empty result array is treated like a denial, and nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setWallpaper(pager.getCurrentItem());
				}

				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Runs after onStart and repeats the restore done in onCreate, reading the same key
			// with the same default.
			captionVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
			outState.putBoolean("CaptionState", captionVisible);
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	private Uri saveToPictures(int index, boolean forWallpaper) {
		String sourceName = getPhotoPath(index);
		Uri sourceUri = null;

		if (sourceName != "") {
			sourceUri = Uri.parse(sourceName);
		}
		
		if (sourceUri != null) {
			String filename = sourceUri.getLastPathSegment();
			// Takes the extension from the last dot, so an asset path ending in "a.png" gives the
			// segment "a.png" and the extension ".png".
			String ext = filename.substring(filename.lastIndexOf("."));

			// For wallpaper the base name becomes "wallpaper" and the original extension is kept,
			// so "a.png" is saved as "wallpaper.png" or a numbered variant.
			if (forWallpaper) {
				if (filename != null && !"".equals(filename)) {
					ext = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				} else {
					filename = "wallpaper";
					ext = ".jpg";
				}
			} else {
				if (filename != null && !"".equals(filename)) {
					// do nothing -> same filename if possible
				} else {
					filename = "image";
					ext = ".jpg";
				}
			}
			
			File saveTo = null;

			// From API 8 the platform's public Pictures directory is used; older versions build
			// the same layout under the external storage root by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				saveTo = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Fiqih Nikah Lengkap");
			} else {
				saveTo = new File (
						Environment.getExternalStorageDirectory()
						+ File.separator
						+ "Pictures"
						+ File.separator
						+ "Fiqih Nikah Lengkap"
					);
			}

			if (!saveTo.exists())
			{
				// mkdirs also creates any missing parent directories.
				saveTo.mkdirs();
			}

			String path = saveTo.getAbsolutePath();

			String photoFilePath = null;

			if (path != null) {
				photoFilePath = uniqueFileUri(saveTo.getAbsolutePath(), filename, ext);
			}

			Uri photoUri = null;
			File photoTo = null;
			
			if (photoFilePath != null) {
				photoUri = Uri.parse(photoFilePath);
				
				if (photoUri != null)
					photoTo = new File (photoUri.getPath());
			}

			// Copy file
			if (photoTo != null) {
				try {
					// openFd needs the asset to be stored uncompressed in the package, otherwise
					// it throws and nothing is copied.
					copyAssetToFile(getResources().getAssets().openFd(sourceName), photoTo);
					// Scanning lets the copy enter the MediaStore, where findMediaUri looks it up
					// by path.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return photoUri;
		}
		
		return null;
	}
	
	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content Uri. If no row exists but the file does, a new row is inserted, and a missing
	 * file gives null.
	 */
	private static Uri findMediaUri(Context context, File imageFile) {
	    String filePath = imageFile.getAbsolutePath();

	    Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);

	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        // An id of 42 gives the images content Uri with "/42" appended.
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

	private static String uniqueFileUri(String path, String filename, final String extension) {
		File file = new File(path, filename + extension);
		String saveAs = filename + extension;
		int version = 0;

		while (file.exists()) {
			saveAs = filename + ++version + extension;
			file = new File(path, saveAs);
		}

		return "file://" + path + File.separator + saveAs;
	}

	/**
	 * instantiateItem returns the existing fragment for the page or creates one, which also
	 * refreshes fragmentCache; indexes outside the adapter's range are ignored.
	 */
	private void setFragmentCaptions(int pageIndex, boolean show, boolean animate) {
		if (pageIndex >= 0 && pageIndex < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pageIndex);
			
			if (fragment != null)
				fragment.setCaptionVisible(show, animate);
		}
	}

	/**
	 * Copies the asset in 8 KB chunks; a read or write failure is printed and rethrown to the
	 * caller after both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File dest) throws IOException {
		InputStream streamIn = null;
		OutputStream streamOut = null;

		try {
			byte[] buffer = new byte[8192];
			int bytesRead = 0;

			streamIn = new BufferedInputStream(asset.createInputStream());
			streamOut = new BufferedOutputStream(new FileOutputStream(dest));

			while ( (bytesRead = streamIn.read(buffer)) != -1) {
				streamOut.write(buffer, 0, bytesRead);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (streamIn != null)
				streamIn.close();

				if (streamOut != null)
				streamOut.close();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				throw ioEx;
			}
		}
	}

	/**
	 * Both buttons report to the same listener, which tells them apart by the which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.create()
			.show();
	}

	/**
	 * Copies the asset into the app's private files directory under the current time in
	 * milliseconds plus the original extension, such as 123456789.png. It then returns an
	 * ACTION_SEND intent carrying a content Uri for that copy.
	 */
	private Intent createShareIntent(int index) {
		if (!shareEnabled)
			return null;

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		// copy content to data dir for sharing
		String inName = getPhotoPath(index);
		if (inName != "") {
			String ext = inName.substring(inName.lastIndexOf("."));
			String filename = System.currentTimeMillis() + ext;
			File shareFile = new File(getFilesDir(), filename);

			try {
				AssetManager assets = getAssets();
				InputStream in = assets.open(inName);
				byte[] buffer = new byte[1024]; //size of a buffer
				int readBytes = 0;

				FileOutputStream out = new FileOutputStream(shareFile);
				// Copies in 1 KB chunks until read reports no more bytes.
				while((readBytes = in.read(buffer,0, buffer.length)) > 0) {
					out.write(buffer,0,readBytes);
				}

				out.close();
				in.close();

				// The authority is the package name plus ".provider" and must match a provider the
				// app declares; the read-grant flag lets the receiving app open this content Uri.
				Uri shareUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", shareFile);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM, shareUri);
			} catch (Exception e) {
				return null;
			}

			return share;
		}

		return null;
	}

	/**
	 * Wraps the share intent in a system chooser titled with share_using; a null intent passes
	 * through as null.
	 */
	private Intent createShareChooser(int index) {
		if (!shareEnabled)
			return null;

		Intent chooser = createShareIntent(index);

		if (chooser != null)
			chooser = Intent.createChooser(
					chooser,
					getString(R.string.share_using));

		return chooser;
	}

	/**
	 * Maps a page index to its asset path under "Gallery67076/gallery_3/", or returns an empty
	 * string for an index out of range or an empty array entry.
	 */
	private String getPhotoPath(final int index) {
		String sourceName = "";
		String[] filenames = getResources().getStringArray(R.array.Gallery67076_photo_files);

		if (index >= 0 && index < filenames.length && !filenames[index].equals(""))
			sourceName = "Gallery67076/gallery_3/" + filenames[index];

		return sourceName;
	}

	private void setWallpaper(int index) {
		if (!wallpaperEnabled)
			return;

		// prior to API-level 9, supply the image directly into the system wallpaper
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
			setWallpaperViaChooser(index);
		} else {
			String sourceName = getPhotoPath(index);
			
			if (sourceName != "") {
				try {
					// Set before setStream so the wallpaper-changed broadcast finds it true and
					// shows the success toast.
					wallpaperPending = true;

					// Extract the file from the assets
					AssetManager assets = getResources().getAssets();
					InputStream in = assets.open(sourceName);

					WallpaperManager wm = WallpaperManager.getInstance(this);
					wm.setStream(in);
					in.close();

					getString(R.string.Gallery67076_activity_title);
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves a public copy of the photo, resolves its MediaStore Uri and offers it through an
	 * ATTACH_DATA chooser. If no activity can handle that, it uses WallpaperSupport's fallback
	 * when there is one, else it streams the asset straight into WallpaperManager.
	 */
	private void setWallpaperViaChooser(int index) {
		if (!wallpaperEnabled)
			return;

		String sourceName = getPhotoPath(index);
		
		if (sourceName != "") {
			// wallpaperEnabled is always true by this point, so the copy is saved under a
			// "wallpaper" name.
			Uri savedUri = saveToPictures(index, wallpaperEnabled);
			Uri mediaUri = findMediaUri(this, new File(savedUri.getPath()));
			
			if (mediaUri != null) {
				Intent attachData = new Intent("android.intent.action.ATTACH_DATA");
				attachData.setDataAndType(mediaUri, "image/*");
				attachData.putExtra("mimeType", "image/*");
				// Grants the chosen app read and write access to the media Uri.
				attachData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooser = Intent.createChooser(attachData, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getString(R.string.Gallery67076_activity_title);
				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException ex) {
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.handleFallback(this);
					} else {
						try {
							if (sourceName != "") {
								try {
									wallpaperPending = true;
		
									// Extract the file from the assets
									AssetManager assets = getResources().getAssets();
									InputStream in = assets.open(sourceName);
		
									WallpaperManager wm = WallpaperManager.getInstance(this);
									wm.setStream(in);
									in.close();
		
									getString(R.string.Gallery67076_activity_title);
								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
							// abort
						}
					}
				}
			}
		}
	}

	/**
	 * Pager adapter whose page count is the length of the files array. Titles and captions are
	 * read at the same position, so those arrays must be at least as long as the files array.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
		/**
		 * Maps each position to its most recently instantiated fragment. The references are weak,
		 * so this map does not keep fragments alive after the state adapter lets them go.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        @Override
        public int getCount() {
        	Resources r = getResources();
            return r.getStringArray(R.array.Gallery67076_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
        	Resources resources = getResources();
        	if (resources == null) return null;

        	String[] files = resources.getStringArray(R.array.Gallery67076_photo_files);
        	String[] titles = resources.getStringArray(R.array.Gallery67076_photo_titles);
        	String[] captions = resources.getStringArray(R.array.Gallery67076_photo_captions);

        	if (files == null || titles == null || captions == null)
        		return null;

        	// captionVisible is read when the page is created, so a new page starts in the current
        	// caption state.
        	return PhotoViewerFragment.newInstance("Gallery67076/gallery_3/" + files[position], titles[position], captions[position], captionVisible, imageLoader);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Object item = super.instantiateItem(container, position);

        	if (item != null) {
	        	PhotoViewerFragment fragment = (PhotoViewerFragment) item;

	        	if (fragment != null) {
	        		WeakReference<Fragment> fr = fragmentCache.get(position);
	        		if (fr != null) {
	        			// Any older reference for this position is cleared before it is replaced.
	        			fr.clear();
	        		}

	        		fragmentCache.put(position, new WeakReference<Fragment>(fragment));
	        	}
        	}

        	return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	super.destroyItem(container, position, object);
        	WeakReference<Fragment> fr = fragmentCache.get(position);

        	if (fr != null) {
        		// Clears the referent but keeps the map entry, so later lookups get null from get
        		// and skip the page.
        		fr.clear();
        	}
        }
    }

	/**
	 * Shows the success toast only when wallpaperPending shows this activity started the change,
	 * then resets the flag; wallpaper changes made elsewhere are ignored.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context,
				R.string.wallpaper_set_successfully,
				Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
        }
	}
}
