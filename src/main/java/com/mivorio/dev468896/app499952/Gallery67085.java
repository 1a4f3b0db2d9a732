/*
 * Shows a swipeable pager of photos bundled as assets and listed by a string-array resource, and
 * lets the user share the current photo or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per index and keeps weak references to them, so the caption toggle can reach
 * pages that are still alive. A wallpaper request first passes a storage permission check. It then
 * either hands a MediaStore copy to a system "set as" chooser or streams the asset straight into
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy reports
 * success for a pending direct set, and caption visibility is carried across recreation in the
 * saved-instance bundle.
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

public class Gallery67085 extends MivorioActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Assigned in onCreate; the menu, permission and page-change handlers all read the current
	 * item from it, so they depend on onCreate having run.
	 */
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Set to 2 before every permission request, and onRequestPermissionsResult only acts on case
	 * 2, so the two values must stay in step.
	 */
	private int requestCode;
	int selectedIndex = -1;

	/**
	 * When true, onCreate opens the pager at the "index_position" extra; it starts false and no
	 * shown code changes it.
	 */
	private boolean openAtIndex = false;
	/**
	 * Gates the wallpaper context-menu entry, the options item and both wallpaper methods.
	 */
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Serves two purposes: the caption state used when there is no saved state, and whether the
	 * captions toggle stays in the options menu.
	 */
	private boolean captionsEnabledByDefault = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
	/**
	 * Raised just before a direct WallpaperManager write and lowered on failure or after the
	 * receiver shows its success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption toggle; new fragments take it in getItem and it is saved under
	 * "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	/**
	 * Static, so every instance of this activity shares one helper; only isActivityPinned uses it
	 * here.
	 */
	private static ActivityPinHelper activityHelper = new ActivityPinHelper();
	/**
	 * Obtained in onCreate and handed to every fragment that getItem creates.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Copies the photo asset into the public pictures folder and returns the file URI of the copy.
	 */
	private Uri saveToPictures(int index, boolean isforWallpaper) {
		// An empty path means the index was out of range or its resource entry was blank.
		String photofile = getPhotoPath(index);

		if (photofile != ("")) {
			Uri uri 		= Uri.parse(photofile);
			if(uri != null) {
				// For example "Gallery67085/gallery_10/sunset.png" gives "sunset.png", and the
				// next line takes ".png", keeping the dot.
				String fileName = uri.getLastPathSegment();
				String fileExt = "";
				fileExt = fileName.substring(fileName.lastIndexOf("."));
				// For a wallpaper the base name is replaced and only the extension is kept, so
				// "sunset.png" is saved as "wallpaper.png" or a numbered variant.
				if(isforWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
					else {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}
				File dir = null;
				String filePath = null;
				Uri pathUri = null;
				File destinationFile = null;
				// Froyo and later ask the platform for the public pictures folder; older builds
				// build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator
									+ "Fiqih Nikah Lengkap");
				}
				else {
					dir = new File(Environment.getExternalStorageDirectory()
							+ File.separator
							+ "Pictures"
							+ File.separator
							+ "Fiqih Nikah Lengkap");
				}

				// mkdirs creates any missing parent folders as well, so the copy has somewhere to
				// land.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				filePath = dir.getAbsolutePath();
				if(filePath != null) {
					filePath = uniqueFileUrl(filePath, fileName, fileExt);
				}
				if(filePath != null) {
					pathUri = Uri.parse(filePath);
					if(pathUri != null) {
						destinationFile = new File(pathUri.getPath());
					}
				}

				try {
					if (destinationFile != null) {
						AssetFileDescriptor afd = getResources().getAssets().openFd(photofile);
						copyAssetToFile(afd,destinationFile);
						// The scanner broadcast makes the new file show up in media apps.
						Intent intent = new Intent(
								"android.intent.action.MEDIA_SCANNER_SCAN_FILE",pathUri);
						this.sendBroadcast(intent);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The IOException from the copy is only printed, so the URI is returned whether or
				// not the copy succeeded.
				return pathUri;
			}
		}
		return null;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI with the _ID appended. If there is no row but the file exists, it
	 * inserts a row holding only DATA and returns the inserted URI; otherwise it returns null. The
	 * cursor is closed on each branch.
	 */
	private static Uri findOrInsertMediaUri(Context context, File targetFile) {
		String filePath = targetFile.getAbsolutePath();
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		String selection = MediaStore.Images.Media.DATA + "=? ";
		String[] selectionArgs = new String[] { filePath };

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, null /*sort order*/);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		} else if (targetFile.exists()) {
			if (cursor != null) cursor.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	private static String uniqueFileUrl(String directory, String baseFileName,
										 String extension) {
		String finalName = baseFileName + extension;
		File checkFile = new File(directory, finalName);
		int count = 0;
		while (checkFile.exists()) {
			count++;
			finalName = baseFileName + count + extension;
			checkFile = new File(directory, finalName);
		}
		return "file://" + directory + File.separator + finalName;
	}

	/**
	 * The bounds check lets onPageScrolled pass position + 1 on the last page. instantiateItem
	 * returns the fragment the manager already holds, or creates one, and also refreshes
	 * fragmentCache.
	 */
	private void applyCaptionState(int position, boolean enabled,
								   boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(enabled, animate);
			}
		}
	}

	/**
	 * Streams the asset through an 8 KB buffer. Both streams are closed in finally, and any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd,File des) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(des));

			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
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

	/**
	 * OK and Cancel share one listener, so the listener has to check which button was pressed.
	 */
	private void showMessageDialog(String message,DialogInterface.OnClickListener listner) {
		new AlertDialog.Builder(this).setMessage(message)
		.setPositiveButton(android.R.string.ok, listner)
		.setNegativeButton(android.R.string.cancel, listner).create()
		.show();
	}

	/**
	 * Copies the asset into the app's private files folder under a name made of the current
	 * milliseconds plus the asset's extension, such as "12345.png". It exposes the copy through
	 * FileProvider with the authority package name + ".provider". Any exception during the copy or
	 * lookup yields null.
	 */
	private Intent createShareIntent(int position) {
		// implementation of share using the intent
		if (shareEnabled) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String photofile = getPhotoPath(position);

			if (photofile != ("")) {
				String fileExt = photofile.substring(photofile
						.lastIndexOf("."));
				String fname = System.currentTimeMillis() + fileExt;
				File shareFile = new File(this.getFilesDir(), fname);

				try {
					InputStream in = getAssets().open(photofile);
					byte[] buff = new byte[1024];
					int read = 0;
					FileOutputStream fos = new FileOutputStream(shareFile);
					while ((read = in.read(buff, 0, buff.length)) > 0) {
						fos.write(buff, 0, read);
					}
					fos.close();
					in.close();
					// The read grant on the intent lets the receiving app open the content URI
					// without any storage permission.
					Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName()+".provider",shareFile);
					// put image data
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when sharing is off or the share copy failed; both callers check for null
	 * before starting it.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent sendIntent = createShareIntent(position);
			if (sendIntent != null) {
				Intent chooserIntent = Intent.createChooser(sendIntent,
						getString(R.string.share_using));
				return chooserIntent;
			}
		}
		return null;
	}

	/**
	 * For index 0 with entry "a.jpg" this returns "Gallery67085/gallery_10/a.jpg"; a negative or
	 * too-large index, or a blank entry, gives "".
	 */
	private String getPhotoPath(int position) {
		String[] photofiles = getResources().getStringArray(R.array.Gallery67085_photo_files);
		if (position >= 0 && position < photofiles.length && !photofiles[position].equals("")) {
			return "Gallery67085/gallery_10/" + photofiles[position];
		}
		return "";
	}

	/**
	 * On Gingerbread and later, or when WallpaperSupport reports set-as support, it delegates to
	 * launchSetAsWallpaper. Otherwise it writes the asset bytes directly into WallpaperManager.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
 || WallpaperSupport.isSetAsAvailable()) {
				launchSetAsWallpaper(position);
				return;
			}
			String photofile = getPhotoPath(position);

			if (photofile != ("")) {
				try {
					// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
					// follows produces the success toast.
					wallpaperPending = true;
					InputStream in = getResources().getAssets().open(photofile);
					WallpaperManager wm = WallpaperManager
							.getInstance(this);
					wm.setStream(in);
					in.close();
					getString(R.string.Gallery67085_activity_title);
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(
							this,
							R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves a copy named after "wallpaper", resolves its MediaStore content URI and offers it
	 * through an ACTION_ATTACH_DATA chooser with read and write grants.
	 */
	private void launchSetAsWallpaper(int position) {
		if(wallpaperEnabled) {
			String photofile = getPhotoPath(position);
			if (photofile != ("")) {
				Uri uri = saveToPictures(position, wallpaperEnabled);
				File savedFile = null;

				// The saved URI uses the file scheme, so getPath yields the absolute path that
				// findOrInsertMediaUri matches against the DATA column.
				savedFile = new File(uri.getPath());
				uri = findOrInsertMediaUri(this, savedFile);

				if (uri != null) {
					final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start as its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getString(R.string.Gallery67085_activity_title);
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// When no activity handles the chooser, a WallpaperSupport fallback takes
						// priority; if there is none, the asset is streamed directly, as
						// setWallpaper does.
						if(WallpaperSupport.hasFallback()) {
							WallpaperSupport.handleFallback(this);
							return;
						}
						try {
							if (photofile != ("")) {
								try {
									wallpaperPending = true;
									InputStream in = getResources().getAssets().open(photofile);
									WallpaperManager wm = WallpaperManager
											.getInstance(this);
									wm.setStream(in);
									in.close();
									getString(R.string.Gallery67085_activity_title);
								} catch (IOException e2) {
									wallpaperPending = false;
									Toast.makeText(
											this,
											R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG).show();
								}
							}
						}

						catch (NullPointerException e2) {
							// ignored
						}
					}
				}
			}
		}
	}

	/**
	 * Write access is needed because the set-as path saves a copy into the public pictures folder.
	 * If the permission is already held, the current page is set at once. Otherwise the work
	 * resumes in onRequestPermissionsResult after the user answers, optionally after a rationale
	 * dialog.
	 */
	private void requestStoragePermissionAndSet() {
		requestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed, then request it when the user agrees.
                showMessageDialog(getString(R.string.file_save_permission_request),new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery67085.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }
                });
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission has already been granted
			setWallpaper(pager.getCurrentItem());
        }
	}

	@Override
	protected boolean isActivityPinned() {
		// The "none" key is passed through to the shared helper as is.
		return activityHelper.isPinned(this, "none");
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentLayout(){
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Gallery67085_activity_title);
	}

	@Override
	protected String getActivityType() {
		return "Photo";
	}

    @Override
    protected int getThemeStyle() {
        int defaultThemeId = super.getThemeStyle();
		// Maps the two unpinned detail styles to their pinned counterparts; any other style passes
		// through unchanged.
		if (defaultThemeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			defaultThemeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (defaultThemeId == R.style.DetailOverrides_UnpinnedNoImage)
            defaultThemeId = R.style.DetailOverrides_PinnedNoImage;
        return defaultThemeId;
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null)
		{
			// When the key is absent, captions default to visible here, not to
			// captionsEnabledByDefault.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
            // group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:

                    if (wallpaperEnabled) { //task to set wallpaper here
                        requestStoragePermissionAndSet();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        final Intent chooserIntent = createShareChooser(position);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    return true;
            }

            return super.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
    }

	@Override
	public void reloadAds() {
		super.reloadAds();
		// Requests the content ad again into the same layout that onCreate filled.
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(outState != null) {
			outState.putBoolean("CaptionState",captionsVisible);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery67085_activity_title);
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState",
                    true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        // Registered before the pager is built and unregistered in onDestroy; any wallpaper
        // change, not only one made here, reaches the receiver.
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current display; at density 2.0 the margin is 32 px.
        int margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        // The adapter must exist before setAdapter, and the listener is attached afterwards so
        // caption syncing runs against a pager that is already populated.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (openAtIndex) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            // A missing extra leaves -1, which keeps the pager on its first page.
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this,layout,AdConfig.AdPlacement.CONTENT);
    }
	
	@Override
	public void onPageSelected(int position) {
		// Clears the pager's current photo view reference before the newly selected page is
		// brought in line with the caption toggle.
		pager.currentPhotoView = null;
		applyCaptionState(position, captionsVisible, false);
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // is being called when user swiping the page

        applyCaptionState(position, captionsVisible, false);
        // During a swipe both the page being left and its right neighbour are visible, so both get
        // the current caption state.
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on; both items use item id
			// 0.
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle is offered only when captions start enabled by default.
			if(!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added in code with the R.id.share id, which onOptionsItemSelected handles, and
			// always shown as an action with the share icon.
			MenuItem menuItem = menu.add(Menu.NONE,R.id.share,Menu.NONE,R.string.options_menu_share);
			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver must not outlive the activity.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                Intent chooserIntent = createShareChooser(pager.getCurrentItem());
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermissionAndSet();
                break;

            case R.id.captions:
                // The current page toggles with animation. Other fragments still held through weak
                // references switch without animation, and pages not yet created pick up the new
                // state from getItem.
                captionsVisible = !captionsVisible;
                final int position = pager.getCurrentItem();
                applyCaptionState(position, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // only fragments that are still alive are updated
                    Fragment cached = null;
                    WeakReference<Fragment> wr = pagerAdapter.fragmentCache.get(i);
                    if (wr != null) {
                        cached = wr.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != position && (fragment != null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// Matches the requestCode field set in requestStoragePermissionAndSet; on a grant, the
			// page that is current when the result arrives gets the wallpaper.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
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

    /**
     * Fires on every wallpaper change but toasts only while a direct set is pending, then clears
     * the flag, so each direct set shows at most one toast.
     */
    final class WallpaperResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

	/**
	 * Builds a PhotoViewerFragment per photo index and records each instantiated fragment in
	 * fragmentCache, keyed by position and held weakly so caching does not keep destroyed pages in
	 * memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Clears the weak reference but keeps the map entry, so later lookups for that position
		 * find a reference whose get returns null.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);
			WeakReference<Fragment> wr = fragmentCache.get(position);
			if (wr != null) {
				wr.clear();
			}
		}

		@Override
		public final int getCount() {
			// Re-reads the resource array on each call, so the page count always equals the number
			// of photo entries.
			return Gallery67085.this.getResources().getStringArray(R.array.Gallery67085_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = Gallery67085.this.getResources();
			if(res != null) {
				// The titles and captions arrays are read at the same index as the photo files, so
				// each needs at least as many entries or indexing throws.
				String[] photofiles = res.getStringArray(R.array.Gallery67085_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery67085_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery67085_photo_captions);
				if(photofiles != null && titles != null && captions != null)
				{
					PhotoViewerFragment fragment = PhotoViewerFragment.newInstance("Gallery67085/gallery_10/" + photofiles[position],
					titles[position],
					captions[position],
					captionsVisible,
					imageLoader);
					return fragment;
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class either returns the fragment it already holds for this position or
			// calls getItem; the cast assumes getItem always produced a PhotoViewerFragment.
			Object instanceObject = super.instantiateItem(container, position);
			if(instanceObject != null)
			{
				PhotoViewerFragment instance = (PhotoViewerFragment) instanceObject;
				WeakReference<Fragment> wr = fragmentCache.get(position);
				if (wr != null) {
					wr.clear();
				}
				// Replaces any earlier reference for this position so the captions toggle reaches
				// the fragment that is live now.
				fragmentCache.put(position, new WeakReference<Fragment>(instance));
				return instance;
			}
			return null;
		}
	}
}
