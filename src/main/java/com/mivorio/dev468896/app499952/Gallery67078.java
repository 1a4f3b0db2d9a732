/*
 * Shows a swipeable gallery of photos bundled as app assets, with each page's file, title and
 * caption taken from parallel string arrays. PhotoPagerAdapter builds a PhotoViewerFragment per
 * page and keeps weak references to live pages, so that a caption toggle can reach every page on
 * screen. Menu actions lead either to sharing or to setting a wallpaper. Sharing copies the asset
 * into private storage and exposes it through a file provider. Setting a wallpaper first checks
 * storage permission, then copies the photo into the public pictures folder and offers a "set as"
 * chooser, or streams the asset into WallpaperManager directly. Caption visibility is one
 * activity-wide flag that is saved across recreation and pushed to pages on selection and
 * scrolling.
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

public class Gallery67078 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of this activity shares it; it is read only by isActivityPinned,
	 * with the key "none".
	 */
	private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedIndex = -1;

	//options
	private boolean useIntentIndex = false;
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set true just before a direct WallpaperManager stream and cleared by the receiver or on
	 * IOException, so only wallpaper changes made by this activity produce the success toast.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Shared caption state: overwritten in onCreate and onRestoreInstanceState, read by getItem so
	 * that newly built pages start in the current state.
	 */
	private boolean captionsVisible = captionsEnabled;

	private ImageLoader imageLoader = null;

	/**
	 * Always set to 2 in ensureStoragePermission; onRequestPermissionsResult matches the literal
	 * 2.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Reacts to the system wallpaper-changed broadcast, but only while a direct set is pending,
	 * and it resets the flag so one set gives one toast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * A FragmentStatePagerAdapter destroys off-screen fragments and rebuilds them through getItem
	 * when they are needed again.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Maps page position to its live fragment; weak references keep this map from holding
		 * destroyed pages in memory.
		 */
		Map<Integer, WeakReference<Fragment>> pageRefs = new HashMap<Integer, WeakReference<Fragment>>();

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object){
			super.destroyItem(container, position, object);
			// The reference is cleared rather than removed, so a later get() returns null and the
			// caption loop in onOptionsItemSelected skips that position.
			WeakReference<Fragment> fragRef = pageRefs.get(position);
			if(fragRef != null)
				fragRef.clear();
		}
		
		@Override
		public final int getCount() {
			// The page count comes from the files array alone, and getItem indexes titles and
			// captions with the same position, so those two arrays must be at least as long.
			return getResources().getStringArray(R.array.Gallery67078_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			
			PhotoViewerFragment fragment = null;

			Resources r = getResources();
			if(r != null)
			{
				String[] photo_files = r.getStringArray(R.array.Gallery67078_photo_files);
				String[] photo_titles = r.getStringArray(R.array.Gallery67078_photo_titles);
				String[] photo_captions = r.getStringArray(R.array.Gallery67078_photo_captions);

				if(photo_files != null && photo_titles != null && photo_captions != null)
				{
					// Same asset folder prefix as getPhotoPath, so sharing and wallpaper read the
					// file that is displayed here.
					String file = "Gallery67078/gallery_5/" + photo_files[position];
					// Passing captionsVisible at creation means a page rebuilt after a toggle
					// already matches the others.
					fragment = PhotoViewerFragment.newInstance(file, photo_titles[position], photo_captions[position], captionsVisible, imageLoader);
				}
			}
			return fragment;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {

		    // super returns the fragment the manager already holds for this position, or calls
		    // getItem to make one; setFragmentCaptions relies on this to fetch pages without
		    // duplicating them.
		    Object item = super.instantiateItem(container, position);

		    if(item != null){
		    	PhotoViewerFragment pf = (PhotoViewerFragment)item;
		    	WeakReference<Fragment> fragRef = pageRefs.get(position);
		    	if(fragRef != null)
		    		fragRef.clear();
		    	// Any older reference for this position is cleared first, then replaced by one to
		    	// the current fragment.
		    	pageRefs.put(position, new WeakReference<>(pf));
		    }

		    return item;
		}
	}

	@Override
	protected final boolean isDetailActivity() {
		return true;
	}
	
	private Uri saveToPictures(int position,boolean wallpaper)
	{
		File wallpaperFile = null;
		Uri photoUri = null;
		String photoPath = getPhotoPath(position);
		if("" != photoPath){
			photoUri = Uri.parse(photoPath);
			if(photoUri != null){
				String filename = photoUri.getLastPathSegment();
				// The extension keeps its leading dot, so "sunset.jpg" gives ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));

				if(wallpaper){
					if (filename != null && !"".equals(filename)){
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else{
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else{
					if(filename == null || "".equals(filename))
					{
						filename = "image";
						extension = ".jpg";
					}
				}

				File picturesFolder;
				// From Froyo onward the platform supplies the public pictures directory; earlier
				// versions build the same path by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					picturesFolder = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
				} else {
					picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
				}

				if (!picturesFolder.exists()) {
					// mkdirs also creates any missing parent folders.
					picturesFolder.mkdirs();
				}
				
				String path = picturesFolder.getAbsolutePath();
				if(path != null){
					path = uniqueFileUri(path, filename, extension);
				}

				Uri imagePath = null;
				if(path != null){
					imagePath = Uri.parse(path);
					if(imagePath != null){
						wallpaperFile = new File(imagePath.getPath());
					}
				}

				if(wallpaperFile != null){
					try {
						// save image to SD card
						copyAssetToFile(getResources().getAssets().openFd(photoPath), wallpaperFile);
						
						// update image gallery
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imagePath));
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return imagePath;
			}
		}
		return null;
	}

	/**
	 * Finds the media store row whose DATA column equals the file's absolute path and builds its
	 * content URI from the _ID. If there is no row but the file exists, it inserts a row holding
	 * only DATA and returns that URI; otherwise it returns null.
	 */
	private static Uri getMediaStoreUri(Context context, File f)
	{
		Uri uri = null;
		String filepath = f.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[] {filepath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else {
			if (f.exists()) {
				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.DATA, filepath);

				uri = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}

		// The cursor is closed on both the found and the not-found branch.
		if (cursor != null) cursor.close();
		return uri;
	}
	
	private static String uniqueFileUri(String path, String fileNameBase, String fileNameExt){
		int n = 0;
		String fileName = fileNameBase + fileNameExt;
		File f = new File(path, fileName); 
		while(f.exists()){
			n++;
			fileName = fileNameBase + n + fileNameExt;
			f = new File(path, fileName); 
		}
		
		return "file://" + path + File.separator + fileName;
	}

	private void setFragmentCaptions(int index, boolean show, boolean animate)
	{
		// The bounds check absorbs position+1 from onPageScrolled on the last page;
		// instantiateItem may build the fragment if it is not held yet.
		if(index >= 0 && index < pagerAdapter.getCount())
		{
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if(frag != null)
				frag.setCaptionVisible(show, animate);
		}
	}
	
	/**
	 * Streams the asset into file in 8 KB chunks; both streams are closed in finally, and any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException
	{
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];  // 8k buffer

            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 at end of stream; only b bytes are written, so a partly filled final
            // chunk is copied exactly.
            for (int b = 0; (b = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, b);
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
	 * One listener serves both OK and Cancel, so it must check which button was pressed.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);

		bld.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener);
		bld.create().show();
	}	
	
	/**
	 * Copies the asset into the app's private files directory as "<current millis><extension>" and
	 * wraps it in a file-provider content URI with a read grant. Returns null when sharing is off,
	 * the path is empty, or the copy or the provider lookup throws.
	 */
	private Intent createShareIntent(int index){
		if(shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String shareFile = getPhotoPath(index);
			if("" != shareFile){
				String extension = shareFile.substring(shareFile.lastIndexOf("."));

				String filename = System.currentTimeMillis() + extension;

				File shareTarget = new File(Gallery67078.this.getFilesDir(), filename);

				try {
					InputStream in = getAssets().open(shareFile);

					byte[] buffer = new byte[1024];

					OutputStream output = new FileOutputStream(shareTarget);
					int count = 0;
					while((count = in.read(buffer, 0, 1024)) > 0) {
						output.write(buffer, 0, count);
					}
					output.close();
					in.close();
					// The authority is the package name plus ".provider" and must match the
					// provider declared for the app.
					Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareTarget);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

					return shareIntent;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a titled chooser; a null from createShareIntent passes through as
	 * null.
	 */
	private Intent createShareChooser(int index){
		if(shareEnabled) {
			Intent intent = createShareIntent(index);
			if(intent != null){
				intent = Intent.createChooser(intent, getString(R.string.share_using));
				return intent;
			}
		}
		return null;
	}
	
	/**
	 * Returns "" for an out-of-range index or an empty array entry, otherwise the prefixed asset
	 * path; callers test the result against "".
	 */
	private String getPhotoPath(int index){
        String[] photo_files = getResources().getStringArray(R.array.Gallery67078_photo_files);
        String photoPath = "";
        if(index >= 0 && index < photo_files.length && !photo_files[index].equals("")){
			photoPath = "Gallery67078/gallery_5/" + photo_files[index];
        }
		return photoPath;
	}
	
	/**
	 * On Gingerbread and later, or when WallpaperSupport.isSetAsAvailable() is true, the "set as"
	 * chooser is used. Otherwise the asset is streamed to WallpaperManager directly.
	 */
	private void setWallpaper(int index){
		if(wallpaperEnabled){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
				setAsImage(index);
			}
			else {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Set before setStream, so the wallpaper-changed broadcast caused by this
                        // call finds it pending.
                        wallpaperPending = true;
						InputStream in = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(Gallery67078.this).setStream(in);
                        in.close();
                        getString(R.string.Gallery67078_activity_title);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery67078.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
		}
	}

	/**
	 * Saves a copy named "wallpaper" through saveToPictures, resolves it to a media store content
	 * URI, and launches an ACTION_ATTACH_DATA chooser with read and write grants. Nothing is
	 * launched when no content URI is found.
	 */
	private void setAsImage(int index){
		if(wallpaperEnabled) {
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {
				Uri savedUri = saveToPictures(index, wallpaperEnabled);
				Uri contentUri = getMediaStoreUri(this, new File(savedUri.getPath()));

				if (contentUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(contentUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
					// The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it runs in its own
					// task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getString(R.string.Gallery67078_activity_title);
					try {
						startActivity(chooser);
					}
					catch (ActivityNotFoundException e){
						// When no activity handles the chooser, WallpaperSupport's fallback is
						// tried first; without one, the asset is streamed directly, as in
						// setWallpaper.
						if(WallpaperSupport.hasFallback())
							WallpaperSupport.handleFallback(this);
						else {
							try {
								// no activity handles "set as": set the wallpaper directly
								if (photoPath != "") {
									try {
										wallpaperPending = true;
										InputStream in = getResources().getAssets().open(photoPath);
										WallpaperManager.getInstance(Gallery67078.this).setStream(in);
										in.close();
										getString(R.string.Gallery67078_activity_title);
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast.makeText(Gallery67078.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * If write permission is already granted, setWallpaper runs at once for the current page;
	 * otherwise permission is requested, after a rationale dialog when the system suggests one,
	 * and the flow continues in onRequestPermissionsResult.
	 */
	private void ensureStoragePermission(){

		storagePermissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(Gallery67078.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery67078.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Cancel makes no request, so the wallpaper action simply ends.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery67078.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									storagePermissionRequestCode);
						}
					}
				});

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(Gallery67078.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
		else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// A grant resumes the wallpaper action for the page shown now; a denial or an empty
			// result array does nothing.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setWallpaper(pager.getCurrentItem());
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Group ids carry the action: 1 for wallpaper and 3 for sharing, matching the switch in
		// onContextItemSelected.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if(shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){

		int index = pager.getCurrentItem();

		if(index != -1){
			// Group 2 has no item added in onCreateContextMenu and its case does nothing; unknown
			// groups go to the superclass.
			switch(item.getGroupId()){
				case 1:
					if(wallpaperEnabled){
						ensureStoragePermission();
					}
					break;
				case 2:

					break;
				case 3:
					if(shareEnabled){
						Intent intent = createShareChooser(index);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if(menu != null){
			// The inflated menu is trimmed by the feature switches, and Share is added in code
			// under R.id.share, so onOptionsItemSelected handles it.
			if(!captionsEnabled)
				menu.removeItem(R.id.captions);
			if(!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if(shareEnabled){
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(shareItem != null){
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if(itemId == R.id.captions){
			// Toggles the shared flag; the current page animates and the other live pages change
			// instantly, while pages not alive pick up the flag from getItem.
			captionsVisible ^= true;

			int current = pager.getCurrentItem();
			setFragmentCaptions(current, captionsVisible, true);

			// update the other live pages without animating them
			for(int i = 0; i < pagerAdapter.getCount(); i++){
				Fragment fragment = null;
				WeakReference<Fragment> fragRef = pagerAdapter.pageRefs.get(i);
				if(fragRef != null)
					fragment = fragRef.get();
				PhotoViewerFragment pf = (PhotoViewerFragment) fragment;
				if(i != current && pf != null)
					pf.setCaptionVisible(captionsVisible, false);
			}
			return true;
		}
		else if(itemId == R.id.set_as_wallpaper){
			ensureStoragePermission();
			return true;
		}
		else if(itemId == R.id.share){
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null)
				startActivity(shareChooser);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Gallery67078_activity_title);

		// After recreation the saved flag wins, defaulting to true; a fresh start uses
		// captionsEnabled.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		
		imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // create pager and adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 16 dp to pixels for the page gap; for example, a density of 2.0 gives 32 px.
		int dp16 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			16, getResources().getDisplayMetrics());
			
		pager.setPageMargin(dp16);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Only when useIntentIndex is true is the "index_position" extra honoured; -1 means the
		// extra is absent and the pager stays on page 0.
		if(useIntentIndex){
			Bundle extras = this.getIntent().getExtras();
			int index = extras != null ? extras.getInt("index_position", -1) : -1;
			if(index != -1){
				pager.setCurrentItem(index, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public final void onPageSelected(int position) {
		// Clears pager.currentPhotoView, then reapplies the current caption state to the page at
		// position without animation.
		pager.currentPhotoView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// While dragging, the page at position and the next one are both on screen, so both get
		// the current caption state without animation.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position+1, captionsVisible, false);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
        	// Mirrors the restore in onCreate, with the same key and default.
        	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    	}
    	
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
	{
	    super.onBackPressed();
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);

    	if (savedInstanceState != null) {
        	// Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read.
        	savedInstanceState.putBoolean("CaptionState", captionsVisible);
    	}
    }

	@Override 
	protected final String getActivityType() {
		return "Photo";
	}

	@Override 
	protected final String getActivityTitle() {
		return getString(R.string.Gallery67078_activity_title);
	}

	@Override 
	protected final boolean isActivityPinned() {
		return activityHelper.isPinned(this, "none");
	}

	@Override protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * The classname (including namespace) of each activity of the app.
	 */	
	@Override public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final int getThemeStyle() {
		// Maps the two unpinned detail styles to their pinned versions; any other style is
		// returned unchanged.
		int detailTheme = super.getThemeStyle();

		if(detailTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) 
			detailTheme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		if(detailTheme == R.style.DetailOverrides_UnpinnedNoImage) 
			detailTheme = R.style.DetailOverrides_PinnedNoImage;
			
		return detailTheme;
	}

	@Override
	public final void reloadAds(){
		super.reloadAds();

		// Reloads the content ad into the same layout that onCreate used.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
}
