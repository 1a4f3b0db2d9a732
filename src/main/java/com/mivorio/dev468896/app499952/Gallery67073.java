/*
 * Shows a swipeable pager of photos stored in the app's assets and listed by resource string
 * arrays, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * pager adapter builds one viewer fragment per array entry and keeps weak references to them, so
 * caption changes can be pushed to live fragments. Page-change callbacks keep the visible and
 * incoming pages in step with the shared captionVisible flag, which survives recreation through
 * the saved-instance bundle. Both wallpaper menu paths pass through a storage-permission check
 * first; the wallpaper is then either written straight to WallpaperManager or copied to public
 * Pictures storage, registered with MediaStore and offered through an ATTACH_DATA chooser. Sharing
 * copies the asset into private storage and hands a provider URI to an ACTION_SEND chooser, while
 * a receiver registered in onCreate and unregistered in onDestroy confirms direct wallpaper
 * changes.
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

public class Gallery67073 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * A static helper shared by every instance; isActivityPinned asks it about this activity,
	 * passing the fixed string "none".
	 */
	private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();
	
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page named by the "index_position" extra; it starts false
	 * here.
	 */
	private boolean useIndexExtra=false;
	/**
	 * Gates the wallpaper entries in both menus and returns early from setWallpaper and
	 * launchSetAsIntent when false.
	 */
	private boolean wallpaperEnabled = false;
	/**
	 * Gates the share entries in both menus and makes buildShareIntent and createShareChooser
	 * return null when false.
	 */
	private boolean shareEnabled = true;
	/**
	 * Decides whether the captions option stays in the options menu, and gives the caption state
	 * on a fresh start.
	 */
	private boolean captionsEnabled = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set true just before a direct WallpaperManager write. It is cleared on an IOException or
	 * when the receiver sees the wallpaper-changed broadcast, so the success toast appears only
	 * for changes this activity started.
	 */
	private boolean wallpaperPending= false;
	/**
	 * Caption state shared by all pages: read by getItem when fragments are built, and flipped by
	 * the captions menu item.
	 */
	private boolean captionVisible = captionsEnabled;
	private ImageLoader imageLoader = null;
	/**
	 * Kept in a field so the rationale dialog's listener, which runs later, passes the same code
	 * (2) that onRequestPermissionsResult switches on.
	 */
	private int permissionRequestCode;

	@Override
	protected String getActivityType() {
		return "Photo";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Gallery67073_activity_title);
	}

	@Override
	protected boolean isActivityPinned() {
		return activityHelper.isPinned(this, "none");
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

    /**
     * Maps the two unpinned detail themes to their pinned counterparts, so this screen gets a
     * pinned style in those two cases; any other theme from the base class is returned unchanged.
     */
    @Override
    protected int getThemeStyle() {
        int theme = super.getThemeStyle();

        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }

        return theme;
    }

    @Override
	protected void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActivityTitle(R.string.Gallery67073_activity_title);

		//Preserve the caption visibility setting
		if (savedInstanceState != null) {
			// On recreation the saved flag wins, and its default of true applies only if the
			// bundle lacks the key; a first launch uses captionsEnabled.
			captionVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionVisible = captionsEnabled;
		}

		// Fetched before the adapter exists, because getItem passes this loader into every
		// fragment it builds.
		imageLoader = ImageLoader.getInstance(this);

		// Registered for the whole lifetime of the activity and paired with unregisterReceiver in
		// onDestroy.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, wallpaperFilter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Convert 16dp to pixels
        Resources resources = getResources();
        // Converts 16dp into pixels for the current display; for example, at a density of 2.0 the
        // gap between pages is 32 pixels.
        int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
        viewPager.setPageMargin(sidePadding);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (this.useIndexExtra) {
            Bundle extra = getIntent().getExtras();
            int index = -1;
            if (extra != null) {
                index = extra.getInt("index_position", -1);
            }

            // -1 is both the default of getInt and the marker for no extra, so a missing or absent
            // value leaves the pager on page 0; passing false jumps to the page without animating.
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void reloadAds() {
		super.reloadAds();

		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	private Uri exportPhoto(int photoIndex, boolean overwrite) {
		String photoPath = getPhotoPath(photoIndex);
		Uri imageUri = null;
		File targetFile = null;

		if (photoPath != "") {
			Uri photoUri = Uri.parse(photoPath);
			if (photoUri != null) {
				String baseFileName = photoUri.getLastPathSegment();
				// The extension keeps its leading dot and is taken from the last dot of the final
				// path segment.
				String extension = baseFileName.substring(baseFileName.lastIndexOf("."));
				String filePrefix;

                if (overwrite) {
					if (baseFileName != null && !"".equals(baseFileName)) {
						filePrefix = "wallpaper";
						extension = baseFileName.substring(baseFileName.lastIndexOf("."));
					} else {
						filePrefix = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (baseFileName != null && !"".equals(baseFileName)) {
						filePrefix = baseFileName;
					} else {
						filePrefix = "image";
						extension = ".jpg";
					}
				}

				File storageDir;
				// FROYO and later ask the platform for the public Pictures directory; older levels
				// build the same folder path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fiqih Nikah Lengkap");
				} else {
					storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fiqih Nikah Lengkap");
				}

				// The folder is created on demand so the copy below has somewhere to write.
				if (!storageDir.exists()) {
					storageDir.mkdirs();
				}

				String storageFolder = storageDir.getAbsolutePath();

				if (storageFolder != null) {
					storageFolder = uniqueFileName(storageFolder, filePrefix, extension);
				}

				if (storageFolder != null) {
					imageUri = Uri.parse(storageFolder);
					if (imageUri != null) {
						targetFile = new File(imageUri.getPath());
					}
				}

                if (targetFile != null) {
                    try {
                        // An IOException from opening or copying the asset is printed, and the URI
                        // built above is still returned to the caller.
                        copyAsset(this.getResources().getAssets().openFd(photoPath), targetFile);
                        // notify the gallery there is a new image on the SDCard
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
			}
		}

		return imageUri;
	}

	private static Uri getMediaUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};

		//Check if image is already saved in the system gallery
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			// The row id appended to EXTERNAL_CONTENT_URI forms the URI of that single image.
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else if (file.exists()) {
			if (cursor != null) cursor.close();
			//Add image to system gallery
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		if (cursor != null) cursor.close();
		return null;
	}

	private static String uniqueFileName(String targetDir, String fileName, String extension) {
		String name = fileName + extension;
		File file = new File(targetDir, name);
		int counter = 0;
		String uniqueName = name;
		while (file.exists()) {
			counter = counter + 1;
			uniqueName = fileName + counter + extension;
			file = new File(targetDir, uniqueName);
		}
		return "file://" + targetDir + File.separator + uniqueName;
	}

	/**
	 * Updates the caption state of the specified ViewPager fragment
	 * @param index Zero based index of ViewPager's fragment to be updated
	 * @param captionEnabled True to make caption visible
	 * @param animate True to animate the update
	 */
	private void updateFragment(int index, boolean captionEnabled, boolean animate) {
		// Out-of-range indexes are ignored, which lets onPageScrolled pass position + 1 on the
		// last page. instantiateItem returns the fragment the adapter already holds, or builds one
		// through getItem, and also refreshes fragmentRefs.
		if (index >= 0 && index < this.pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
			if (frag != null) {
				frag.setCaptionVisible(captionEnabled, animate);
			}
		}
	}

	/**
	 * Streams the asset into dstFile, replacing any existing contents. Failures are printed and
	 * rethrown so exportPhoto's catch sees them, and both streams are closed in the finally block,
	 * input first.
	 */
	private static void copyAsset(AssetFileDescriptor assetFile, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			// An 8 KB buffer; read returns -1 at the end of the asset, which ends the loop.
			byte[] buffer = new byte[8192];
			int length;
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));

			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The group id carries the action (1 for wallpaper, 3 for share) because
		// onContextItemSelected switches on getGroupId, so these numbers must match its cases.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (this.wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int curIndex = viewPager.getCurrentItem();

		if (curIndex != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						// This only starts the permission check; the wallpaper itself is set in
						// requestStoragePermission or later in the permission callback.
						this.requestStoragePermission();
					}
					return true;

				case 2:
					// Group 2 is consumed without any action.
					return true;

				case 3:
					if (shareEnabled) {
						Intent chooser = createShareChooser(curIndex);
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		// Items for disabled features are removed from the inflated menu. Share is added in code
		// under R.id.share so that the matching case in onOptionsItemSelected handles it.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (this.shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.captions:
				// The current page is updated with animation. The other pages are reached only
				// through the weak references, so no fragments are created here; pages built later
				// read captionVisible in getItem.
				this.captionVisible = !this.captionVisible;

				int currentIndex = this.viewPager.getCurrentItem();
				this.updateFragment(currentIndex, this.captionVisible, true);

				// update the other fragments without reacquiring the view's
				// background image
				for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					// A position that was never shown has no entry, and a destroyed page has a
					// cleared reference; both give null and are skipped.
					WeakReference<Fragment> fragRef = this.pagerAdapter.fragmentRefs.get(i);
					if (fragRef != null) {
						fragment = fragRef.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;

					if (i != currentIndex && frag != null) {
						frag.setCaptionVisible(this.captionVisible, false);
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				this.requestStoragePermission();
				return true;
			case R.id.share:
				Intent chooser = this.createShareChooser(this.viewPager.getCurrentItem());
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore caption visibility
		if (savedInstanceState != null) {
			// Reads the same "CaptionState" key that onSaveInstanceState writes.
			this.captionVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Preserve the caption visibility setting
			outState.putBoolean("CaptionState", this.captionVisible);
		}
	}

	/**
	 * Copies the asset into the private files directory, then wraps the copy in a content URI
	 * whose authority is the package name plus ".provider". The read-grant flag lets the receiving
	 * app open that URI. Any exception, including a missing asset, returns null, and callers then
	 * start no chooser.
	 */
	private Intent buildShareIntent(int photoIndex) {
		if (this.shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			String photoPath = getPhotoPath(photoIndex);
			if(photoPath == "") {
				return null;
			}

			// Use a unique name for the shared file.
			String extension = photoPath.substring(photoPath.lastIndexOf("."));
			// The current time in milliseconds plus the asset's extension (for example
			// <millis>.jpg) gives each share a new file name.
			String targetName = System.currentTimeMillis() + extension;
			File tempSharePhoto = new File(this.getFilesDir(), targetName);

			int numRead;
			try {
				InputStream in = this.getAssets().open(photoPath);
				byte[] buffer = new byte[1024];
				FileOutputStream fos = new FileOutputStream(tempSharePhoto);
				while ((numRead = in.read(buffer, 0, 1024)) > 0) {
					fos.write(buffer, 0, numRead);
				}
				fos.close();
				in.close();

				Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempSharePhoto);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);

				return intent;
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Returns null when sharing is off or the share intent could not be built, so both menu
	 * handlers start an activity only for a non-null chooser.
	 */
	private Intent createShareChooser(int photoIndex) {
		if (this.shareEnabled) {
			Intent intent = buildShareIntent(photoIndex);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Runs for each ACTION_WALLPAPER_CHANGED broadcast while registered. It shows a toast only
	 * when wallpaperPending shows that this activity started a direct change, then clears the flag
	 * so changes made elsewhere pass silently.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Gallery67073.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery67073.this.wallpaperPending= false;
			}
		}
	}

	/**
	 * Maps an index to its asset path under "Gallery67073/gallery_2/". It returns "" for an
	 * out-of-range index or an empty array entry; for example, index 3 in a three-entry array
	 * gives "". Callers treat "" as nothing to do.
	 */
	private String getPhotoPath(int photoIndex) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery67073_photo_files);

		//If no photoIndex in range or photo path is empty forget it
		if (photoIndex < 0 || photoIndex >= photoFiles.length || photoFiles[photoIndex].equals(""))
			return "";

		return "Gallery67073/gallery_2/" + photoFiles[photoIndex];
	}

	/**
	 * On API levels below GINGERBREAD, when WallpaperSupport.isSetAsAvailable() is false, it
	 * writes the asset straight to WallpaperManager, raising wallpaperPending first so the
	 * receiver can confirm. An IOException clears the flag and shows a failure toast. In every
	 * other case it hands off to launchSetAsIntent.
	 */
	private void setWallpaper(int photoIndex) {
        if (!this.wallpaperEnabled) {
            return;
        }

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {
			String photoPath = this.getPhotoPath(photoIndex);
			if(photoPath == "") {
				return;
			}

			try {
				this.wallpaperPending = true;

				InputStream istream = this.getResources().getAssets().open(photoPath);
				WallpaperManager.getInstance(this).setStream(istream);
				istream.close();

				String title = this.getString(R.string.Gallery67073_activity_title);
			} catch (IOException e) {
				this.wallpaperPending = false;

				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		} else {
			this.launchSetAsIntent(photoIndex);
		}
	}

	/**
	 * Exports a public copy, registers it in MediaStore and offers an ACTION_ATTACH_DATA chooser
	 * with read and write grants. If no activity can handle the chooser, it uses the
	 * WallpaperSupport fallback when one exists, and otherwise writes the asset directly to
	 * WallpaperManager in the same way as setWallpaper.
	 */
	private void launchSetAsIntent(int photoIndex) {
        if (!this.wallpaperEnabled) {
            return;
        }

		String photoPath = this.getPhotoPath(photoIndex);
		if(photoPath == "") {
			return;
		}

		// Make a public copy of the image for Set As.
		Uri imageUri = this.exportPhoto(photoIndex, this.wallpaperEnabled);
		Uri mediaUri = getMediaUri(this, new File(imageUri.getPath()));

		// A null result means no gallery row could be found or inserted, and nothing is launched.
		if (mediaUri != null) {
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(mediaUri, "image/*");
			intent.putExtra("mimeType", "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String title = this.getString(R.string.Gallery67073_activity_title);
			try {
				this.startActivity(chooser);
			} catch (ActivityNotFoundException ex) {
				if (WallpaperSupport.hasFallback()) {
					WallpaperSupport.handleFallback(this);
					return;
				}

				// Attempt to fall back to setting wallpaper directly
				try {
					if(photoPath == "") {
						return;
					}

					// Raised before setStream so the wallpaper-changed broadcast that follows is
					// recognised as this activity's change.
					this.wallpaperPending = true;

					// Pull the image from the assets folder.
					InputStream istream = this.getResources().getAssets().open(photoPath);
					WallpaperManager.getInstance(this).setStream(istream);
					istream.close();

					this.getString(R.string.Gallery67073_activity_title);
				} catch (IOException ioex) {
					this.wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				} catch(NullPointerException npe){
					return;
				}
			}
		}
	}

	/**
	 * If WRITE_EXTERNAL_STORAGE is already granted, it sets the wallpaper for the current page at
	 * once. Otherwise it asks for the permission, first showing a rationale dialog when the system
	 * says to. The answer arrives in onRequestPermissionsResult under code 2, which sets the
	 * wallpaper for whichever page is current at that time.
	 */
	private void requestStoragePermission() {
		final int REQUEST_CODE = 2;
		this.permissionRequestCode = REQUEST_CODE;

		// Request permission to write to external storage
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Provide an additional rationale to the user. This would happen if the user denied the
				// request previously, but didn't check the "Don't ask again" checkbox.

				String title = this.getString(R.string.file_save_permission_request);

				this.showPermissionDialog(title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener; only the positive button issues
						// the request, and cancel does nothing.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery67073.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									Gallery67073.this.permissionRequestCode);
						}
					}
				});
			} else {
				// Request the permission, callback will occur asynchronously in onRequestPermissionResult
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_CODE);
			}
		} else {
			// permission has already been granted. Continue with the original request
			this.setWallpaper(this.viewPager.getCurrentItem());
		}
	}

	private void showPermissionDialog(String title, DialogInterface.OnClickListener callback) {
		new AlertDialog.Builder(this)
				.setMessage(title)
				.setPositiveButton(android.R.string.ok, callback)
				.setNegativeButton(android.R.string.cancel, callback)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Must match REQUEST_CODE in requestStoragePermission. An empty grantResults array
			// means the request was cancelled, and a denial simply returns.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, so set the wallpaper
					this.setWallpaper(this.viewPager.getCurrentItem());
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * The state adapter destroys off-screen fragments and keeps their saved state. fragmentRefs
	 * holds one weak reference per position, so the activity can reach live fragments without
	 * keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
            // Builds the fragment from the entries at the same position in three arrays, so the
            // titles and captions arrays must be at least as long as the files array, which sets
            // the count. It returns null only when resources are unavailable.
            Fragment photoFragment = null;

            Resources resources = Gallery67073.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery67073_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery67073_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery67073_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    photoFragment = PhotoViewerFragment.newInstance("Gallery67073/gallery_2/" + photoFiles[position], photoTitles[position],
                            photoCaptions[position], Gallery67073.this.captionVisible, Gallery67073.this.imageLoader);
                }
            }

            return photoFragment;
		}

		@Override
		public int getCount() {
			// The array is read again on every call, so the page count always follows the files
			// array.
			String[] photoFiles = Gallery67073.this.getResources().getStringArray(R.array.Gallery67073_photo_files);

			return photoFiles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragObject = super.instantiateItem(container, position);

			if (fragObject != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) fragObject;
				// Clears any older reference for the position before storing the new one, so each
				// position maps to the fragment most recently returned.
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) {
					oldRef.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}

			return fragObject;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the reference but keeps the map entry, so later lookups get null from get()
			// until the page is instantiated again.
			super.destroyItem(container, position, object);

			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.updateFragment(position, this.captionVisible, false);
		this.updateFragment(position + 1, this.captionVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
        this.viewPager.currentPhotoView = null;

        this.updateFragment(position, this.captionVisible, false);
    }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
