/*
 * Pages through the images listed in a string-array resource, loading each from a fixed assets
 * folder into its own fragment, and lets the user toggle captions, share the current image or set
 * it as wallpaper. PhotoPagerAdapter builds the fragments and keeps weak references to them, so a
 * caption toggle can reach pages that already exist. Sharing copies the asset into app-private
 * storage and exposes it through a file provider. The wallpaper flow first checks storage
 * permission. It then either copies the asset into public Pictures and offers a set-as chooser
 * through the media store, or streams the asset straight to WallpaperManager. A receiver
 * registered in onCreate and unregistered in onDestroy toasts a directly set wallpaper, keyed on
 * wallpaperPending.
 */
package com.mivorio.dev468896.app499952;

import android.Manifest;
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

/**
 * Photo viewer activity that pages through the gallery images stored in the assets.
 */
public class Gallery67088 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one helper serves every instance of this activity; only isActivityPinned consults
	 * it.
	 */
	private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" extra; as set here the
	 * pager starts at its first page.
	 */
	private boolean useIntentIndex = false;
	/**
	 * Gates the wallpaper feature: the menus omit their wallpaper items, and applyWallpaper and
	 * launchSetAsWallpaper return at once, when it is false.
	 */
	private boolean wallpaperEnabled = false;
	/**
	 * Gates sharing: the share chooser and intent builders return null, and neither menu adds a
	 * share item, when false.
	 */
	private boolean shareEnabled = true;
	/**
	 * Set to 2 just before a request; the rationale dialog's handler reads it, while
	 * onRequestPermissionsResult matches the literal 2.
	 */
	private int permissionRequestCode;

	/**
	 * Caption visibility for a fresh launch; when false, onCreateOptionsMenu also removes the
	 * captions toggle.
	 */
	private boolean captionsEnabled = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * Raised just before a direct WallpaperManager write and cleared on failure or once the
	 * receiver has shown its toast, so wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Current caption visibility, saved under "CaptionState"; new fragments are created with it
	 * and page scrolling reapplies it.
	 */
	private boolean captionState = captionsEnabled;

	/**
	 * Obtained in onCreate and handed to every fragment getItem creates.
	 */
	private ImageLoader imageLoader = null;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	/**
	 * To save image in gallery which is taken from assets folder
	 *
	 * @param selected
	 *            index position of image
	 * @param forWallpaper
	 *            true to name the saved file "wallpaper"
	 * @return uri of the saved image file
	 */
	private Uri saveImageToPictures(int selected, boolean forWallpaper) {
		// An empty result means the position is out of range or the array entry is blank.
		String assetFileName = getPhotoPath(selected);
		Uri uri;

		if (assetFileName != "") {
			uri = Uri.parse(assetFileName);
			if (uri != null) {
				String toFilename = uri.getLastPathSegment();
				int idx = toFilename.lastIndexOf(".");
				String extension = toFilename.substring(idx);
				if (toFilename == null || "".equals(toFilename)) {
					toFilename = (forWallpaper) ? "wallpaper" : "image";
					extension = ".jpg";
				} else {
					// Example: for asset "Gallery67088/gallery_13/a.jpg" the extension is ".jpg",
					// and with forWallpaper the base name becomes "wallpaper", giving
					// wallpaper.jpg.
					extension = toFilename.substring(toFilename.lastIndexOf("."));
					toFilename = (forWallpaper) ? "wallpaper" : toFilename;
				}

				File targetDirectory;

				// FROYO and later use the public Pictures directory API, while older releases
				// build the same Pictures path under the external storage root; both end in the
				// same fixed subfolder.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDirectory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
				} else {
					targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Fiqih Nikah Lengkap");
				}

				// mkdirs also creates missing parents; its result is not checked, so a failure
				// only shows up when the copy opens the destination file.
				if (!targetDirectory.exists()) {
					targetDirectory.mkdirs();
				}

				String directoryPath = targetDirectory.getAbsolutePath();
				String targetFilenameUri = null;
				Uri targetUri = null;
				File destinationFile = null;

				if (directoryPath != null) {
					// Picks a name that does not exist yet, so an earlier saved copy is never
					// overwritten.
					targetFilenameUri = uniqueFileUri(directoryPath, toFilename, extension);
				}

				if (targetFilenameUri != null) {
					targetUri = Uri.parse(targetFilenameUri);
					if (targetUri != null) {
						// The file URI is parsed back into a path so the copy writes to exactly
						// the name uniqueFileUri chose.
						destinationFile = new File(targetUri.getPath());
					}
				}

				if (destinationFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the package; an
						// IOException is printed and targetUri is still returned.
						AssetFileDescriptor sourceFd = getResources().getAssets().openFd(assetFileName);
						copyAssetToFile(sourceFd, destinationFile);
						// Asks the media scanner to index the new file so the media store and
						// gallery apps can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return targetUri;
			}
		}
		return null;
	}

	/**
	 * To get media providers uri of an image come from mediaStore which
	 * accessible from other applications
	 *
	 * @param context
	 *            activity context
	 * @param imageFile
	 *            image file for taking uri from mediastore
	 * @return uri of image file in media store
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {
		Uri mediaStoreUri;
		// Looks the image up by its absolute path in the DATA column; the first row's _ID is
		// appended to EXTERNAL_CONTENT_URI, so id 42 gives that URI plus "/42".
		String filePath = imageFile.getAbsolutePath();

		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			cursor.close();
		} else {
			mediaStoreUri = null;
			if (cursor != null) cursor.close();
		}

		// If the scanner has not indexed the file yet, a row holding only its path is inserted so
		// a content URI is available at once; a missing file yields null.
		if (mediaStoreUri == null && imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			mediaStoreUri = context.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		return mediaStoreUri;
	}

	/**
	 *
	 * @param baseDir
	 *            store base directory path
	 * @param baseTitle
	 *            store base title of file
	 * @param ext
	 *            extension with dot
	 * @return uri even if same name is exist eg. wallpaper.jpg, wallpaper1.jpg
	 */
	private static String uniqueFileUri(String baseDir, String baseTitle, String ext) {
		// Probes baseTitle+ext, then baseTitle1+ext, baseTitle2+ext and so on: with wallpaper.jpg
		// and wallpaper1.jpg present it returns wallpaper2.jpg.
		int i = 0;
		String name = baseTitle + ext;

		File candidateFile = new File(baseDir, name);
		while (candidateFile.exists()) {
			i++;
			name = baseTitle + i + ext;
			candidateFile = new File(baseDir, name);
		}
		return "file://" + baseDir + File.separator + name;
	}

	private void applyCaptionState(int position, boolean state, boolean fade) {
		// Rejects negative indexes and the position+1 that onPageScrolled passes on the last page.
		if (position < 0 || position >= pagerAdapter.getCount())
			return;

		// Going through instantiateItem returns the adapter's current fragment for that page,
		// creating one if needed, rather than relying on the weak-reference map.
		PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
		if (fragment != null) {
			fragment.setCaptionVisible(state, fade);
		}
	}

	private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// Copies in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8 * 1024];
			int len;

			inputStream = new BufferedInputStream(src.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(dest));

			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Printed and rethrown so the caller's catch in saveImageToPictures still sees the
			// failure.
			throw e;
		} finally {
			// Closing runs whether or not the copy succeeded; an IOException thrown here replaces
			// any exception already propagating.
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

	private void showConfirmDialog(String message, DialogInterface.OnClickListener handler) {
		// One handler receives both buttons, so it must test which button was pressed.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).create().show();
	}

	private Intent createShareIntent(int position) {
		if (!shareEnabled)
			return null;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");

		String assetFileName = getPhotoPath(position);

		if (assetFileName != "") {
			// The copy is named by the current time in milliseconds plus the asset's extension,
			// such as 123456789.png, so each share writes a new file.
			String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
			String sharedFileName = System.currentTimeMillis() + extension;
			// getFilesDir is app-private storage, so this path needs no storage permission; these
			// copies are not deleted here.
			File outFile = new File(getFilesDir(), sharedFileName);
			try {
				InputStream inputStream = getAssets().open(assetFileName);
				byte[] buffer = new byte[1024];
				OutputStream fos = new FileOutputStream(outFile);

				int read;
				while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
					fos.write(buffer, 0, read);
				}
				fos.close();
				inputStream.close();

				// The authority is the package name plus ".provider" and must match a provider
				// registered under that name; the read-grant flag lets the receiving app open the
				// content URI.
				Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} catch (Exception e) {
				// Any failure, such as a missing asset or provider error, yields null so callers
				// start nothing.
				intent = null;
			}
		} else {
			intent = null;
		}

		return intent;
	}

	private Intent createShareChooser(int position) {
		if (!shareEnabled)
			return null;

		Intent intent = createShareIntent(position);
		// Wraps the intent in a chooser titled share_using; a null intent passes through as null.
		return (intent != null) ? Intent.createChooser(intent, getString(R.string.share_using)) : null;
	}

	/**
	 * Receives ACTION_WALLPAPER_CHANGED and shows the success toast only while wallpaperPending is
	 * set, clearing it so one direct set gives one toast.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private String getPhotoPath(int position) {
		// The resource array is read again on every call; out-of-range positions and blank entries
		// both give "".
		String[] _files = getResources().getStringArray(R.array.Gallery67088_photo_files);

		String file = "";

		if (position >= 0 && position < _files.length) {
			file = _files[position];
			if (!file.equals("")) {
				// Same folder prefix getItem uses, so share and wallpaper read the asset the page
				// displays.
				file = "Gallery67088/gallery_13/" + file;
			}
		}

		return file;
	}

	private void applyWallpaper(int position) {
		if (!wallpaperEnabled)
			return;

		// Below API 9 the wallpaper is set directly, unless the helper asks for the chooser
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsAvailable()) {
			launchSetAsWallpaper(position);
		} else {
			String assetFileName = getPhotoPath(position);

			if (assetFileName != "") {
				try {
					// Raised before setStream so the WALLPAPER_CHANGED broadcast that follows is
					// toasted by the receiver.
					wallpaperPending = true;
					InputStream fis = getResources().getAssets().open(assetFileName);
					android.app.WallpaperManager.getInstance(this).setStream(fis);
					fis.close();
					String currentTitleString = this.getString(R.string.Gallery67088_activity_title);
				} catch (IOException e) {
					// Dropped on failure so a later unrelated wallpaper change shows no toast.
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void launchSetAsWallpaper(int position) {
		if (!wallpaperEnabled)
			return;

		String assetFileName = getPhotoPath(position);

		if (assetFileName != "") {
			// wallpaperEnabled is true here, so the copy is named wallpaper, wallpaper1 and so on,
			// then resolved to a media-store content URI other apps can open.
			Uri uri = saveImageToPictures(position, wallpaperEnabled);

			Uri mediaStoreUri = getMediaStoreUri(Gallery67088.this, new File(uri.getPath()));

			if (mediaStoreUri != null) {
				// ACTION_ATTACH_DATA with an image type lists apps that accept an image to "set
				// as", such as a wallpaper picker; read and write grants go to the chosen app.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(mediaStoreUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String currentTitleString = this.getString(R.string.Gallery67088_activity_title);
				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					// No activity handles the chooser: fall back to the helper or set the wallpaper directly
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.handleFallback(this);
					} else {
						try {
							if (assetFileName != "") {
								try {
									// Same direct WallpaperManager path as applyWallpaper, with
									// the same flag handling for the receiver's toast.
									wallpaperPending = true;
									InputStream fis = getResources().getAssets().open(assetFileName);
									android.app.WallpaperManager.getInstance(this).setStream(fis);
									fis.close();
									String currentTitleString1 = this.getString(R.string.Gallery67088_activity_title);
								} catch (IOException e1) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
						}
					}
				}
			}
		}
	}

	/**
	 * To request the runtime permission for saving pictures to the phone
	 * storage
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// After an earlier denial the rationale dialog is shown first, and only OK proceeds to
			// the system request; Cancel does nothing.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(Gallery67088.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
					}
				};
				String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, handler);
			} else {
				// The system reports the answer to onRequestPermissionsResult, which starts the
				// wallpaper flow when it is granted.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		} else {
			// Permission already held: start the wallpaper flow for the page on screen.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	protected final boolean isDetailActivity() {
		return true;
	}


	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe both the page leaving and the page entering are updated without fading,
		// so a page created after the last toggle still matches captionState.
		applyCaptionState(position, captionState, false);
		applyCaptionState(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.currentPhotoView = null;

		applyCaptionState(position, captionState, false);
	}


	/**
	 * One PhotoViewerFragment per entry of the photo files array; FragmentStatePagerAdapter
	 * destroys and restores off-screen pages, while fragmentReferences maps each position to a
	 * weak reference so onOptionsItemSelected can reach live pages without keeping destroyed ones
	 * alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<android.support.v4.app.Fragment>> fragmentReferences = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry is cleared, not removed, so later lookups for this position find a
			// reference whose get() returns null.
			WeakReference<android.support.v4.app.Fragment> ref = fragmentReferences.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// Page count comes from the files array; getItem indexes the titles and captions
			// arrays at the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Gallery67088_photo_files).length;
		}

		@Override
		public final android.support.v4.app.Fragment getItem(int position) {
			Fragment fragment = null;
			Resources res = getResources();
			if (res == null)
				return null;

			String[] files = res.getStringArray(R.array.Gallery67088_photo_files);
			String[] titles = res.getStringArray(R.array.Gallery67088_photo_titles);
			String[] captions = res.getStringArray(R.array.Gallery67088_photo_captions);
			if (files != null && titles != null && captions != null) {
				// New pages start with the current captionState, so pages rebuilt after a toggle
				// match it.
				fragment = PhotoViewerFragment.newInstance("Gallery67088/gallery_13/" + files[position],
						titles[position], captions[position], captionState, imageLoader);
			}

			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
				// Any older reference for this position is cleared before the new fragment
				// replaces it.
				WeakReference<android.support.v4.app.Fragment> ref = fragmentReferences.get(position);
				if (ref != null)
					ref.clear();
				fragmentReferences.put(position, new WeakReference<android.support.v4.app.Fragment>(
						photoViewerFragment));
			}
			return fragment;
		}
	}

	@Override
	protected final String getActivityType() {
		return "Photo";
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Gallery67088_activity_title);
	}

	@Override
	protected final boolean isActivityPinned() {
		return activityHelper.isPinned(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		super.setContentView(R.layout.photo_main);
	}

	@Override
	protected final int getThemeStyle() {
		// Unpinned detail styles, with or without a background image, are swapped for their pinned
		// counterparts; any other style passes through unchanged.
		int styleId = super.getThemeStyle();
		if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (styleId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return styleId;

	}

	@Override
	public final void reloadAds() {
		super.reloadAds();
		// Loads the content ad into the same container onCreate fills.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

	}




	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int selectedPosition = pager.getCurrentItem();
		if (selectedPosition == -1)
			return super.onContextItemSelected(item);
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
		// 2 is consumed with no action.
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled)
				requestStoragePermission();
			return true;
		case 2:
			return true;
		case 3:
			if (shareEnabled) {
				Intent intent = createShareChooser(selectedPosition);
				if (intent != null) {
					startActivity(intent);
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Gallery67088_activity_title);

		// A saved state wins and defaults to visible when the key is missing; a fresh launch uses
		// captionsEnabled.
		captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true)
				: captionsEnabled;

		imageLoader = ImageLoader.getInstance(this);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy so registration lasts exactly the activity's
		// lifetime.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16 dp page gap converted to pixels for the screen density, e.g. 32 px at density 2.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);



		if (useIntentIndex) {
			int position = -1;
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Missing extras or key leave position at -1, which keeps the first page.
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}


		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

	}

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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// Items for disabled features are removed from the inflated menu rather than hidden.
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled) {
			// Share is added in code rather than inflated, always shown in the action bar with a
			// share icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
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


		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The visible page fades; every other live page reached through the weak references
			// switches instantly. Destroyed pages pick up captionState when getItem recreates
			// them.
			captionState = !captionState;
			int position = pager.getCurrentItem();
			applyCaptionState(position, captionState, true);
			for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
				Fragment cachedFragment = null;
				WeakReference<android.support.v4.app.Fragment> ref = pagerAdapter.fragmentReferences.get(i);
				if (ref != null)
					cachedFragment = ref.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
				if (i != position && fragment != null)
					fragment.setCaptionVisible(captionState, false);
			}
			return true;
		case R.id.set_as_wallpaper:
			// Both wallpaper entry points go through the permission check before any file is
			// written.
			requestStoragePermission();
			return true;
		case R.id.share:
			Intent intent = createShareChooser(pager.getCurrentItem());
			if (intent != null)
				startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Matches the code requestStoragePermission uses; an empty grantResults from a cancelled
		// request counts as a denial.
		if (requestCode == 2) {// WALLPAPER
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Re-reads the saved caption state, as onCreate does, before the superclass restores
		// views.
		if (savedInstanceState != null)
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null)
			outState.putBoolean("CaptionState", captionState);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

}
