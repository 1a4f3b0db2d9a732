/*
 * Hosts a WebView that shows bundled HTML pages from the app's assets, or a start URL from a
 * string resource, and hands links with other schemes to outside apps. onCreate configures the
 * view (JavaScript, storage, cookies, zoom and downloads) and then picks the first page. A
 * non-empty navigation-page extra wins, then saved state, then the default resource.
 * UrlWebViewClient keeps currentUrl and lastUrl, drives the loading flag and the refresh item, and
 * swaps failed pages for about:blank with a retry dialog. ArchiveChromeClient parks geolocation
 * prompts in geoCallback and geoOrigin until onRequestPermissionsResult settles them under request
 * code 1.
 */
package com.mivorio.dev468896.app499952;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("all")
public class Htmlarchive_1592624731_e8a8f0b7fb extends MivorioActivity {
	WebView webView;

	/**
	 * Both location permissions are requested together under request code 1, and location is
	 * allowed only if both are granted.
	 */
	private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

	/**
	 * Static, so every instance of this activity shares one helper; isActivityPinned asks it with
	 * the key "none".
	 */
	private static MivorioActivity.ActivityPinHelper activityHelper = new MivorioActivity.ActivityPinHelper();

	/**
	 * True between onResume and onPause; showRetryDialog checks it so no dialog opens while the
	 * activity is in the background.
	 */
	private boolean resumed;

	/**
	 * The value -1 means no theme has been resolved yet, so onCreate resolves it at most once per
	 * instance.
	 */
	int themeId = -1;
	/**
	 * Holds the last non-blank URL whose load started. Refresh and Retry reload it, and error
	 * pages at about:blank never overwrite it.
	 */
	private String currentUrl;

	@Override
	protected final boolean isDetailActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Htmlarchive_1592624731_e8a8f0b7fb_activity_title);
	}

	@Override
	protected final boolean isActivityPinned() {
		return activityHelper.isPinned(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void reloadAds() {
		super.reloadAds();
		// Loads the content ad again into contentAdLayout after the superclass has reloaded its
		// own ads.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Expands the refresh item's action view while a page loads, and onPageFinished collapses it.
	 * Before the options menu exists this does nothing.
	 */
	protected final void updateRefreshIcon() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	public void onBackPressed() {
		// Let MivorioActivity handle back press
		super.onBackPressed();
	}

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method, access failure or exception thrown inside the call is swallowed, so the
     * lifecycle call becomes a no-op. A null webView, as left after the renderer is gone, is
     * skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Not all versions have the onPause()/onResume() methods
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolveTheme(this);
		}
		setActivityTitle(R.string.Htmlarchive_1592624731_e8a8f0b7fb_activity_title);
		// The sync manager must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		// The field defaults to false, so geolocation stays off in the WebView settings unless the
		// flag is set.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept under the app's own data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// The mixed-content mode and the third-party cookie setting need Lollipop or later.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled drives all five zoom and viewport settings together. Display controls stay
		// hidden, so pinch zoom works without on-screen buttons.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Custom file download
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.mivorio.dev468896.app499952.NAVIGATION_PAGE");
		}

		if (navigationPage != null && !navigationPage.equals("")) {
			String url = "file:///android_asset/Htmlarchive_1592624731_e8a8f0b7fb" + navigationPage;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			// Saved state is restored only when no explicit page was requested, so a navigation
			// extra always takes priority over the restored history.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Htmlarchive_1592624731_e8a8f0b7fb_webview_content));
		}
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept so page callbacks can expand and collapse it. If a load is already
		// running when the menu is built, it is expanded at once.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshIcon();
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and only when there is no history does the
		// activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Refresh reloads currentUrl rather than calling reload(), because after an error the
		// WebView shows about:blank and currentUrl still holds the failed page.
		if (itemId == R.id.refresh) {
			if (webView != null) {
                // Refresh currentUrl if available
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Pauses the WebView, then stops cookie syncing; resetting resumed suppresses retry
        // dialogs until the next onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 1 matches the requests made in ArchiveChromeClient and is handled only while a
		// prompt is pending. An empty result array, as from an interrupted request, counts as
		// denied. The callback is answered without retaining the choice, and both fields are then
		// cleared so a later result cannot reuse them.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean geolocationAllowed = false;
			if (grantResults.length > 0) {
				geolocationAllowed = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						geolocationAllowed = false;
						break;
					}
				}
			}
			geoCallback.invoke(geoOrigin, geolocationAllowed, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Pairs with restoreState in onCreate; a WebView destroyed after a renderer crash is
		// skipped.
		super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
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
	 * Answers WebView requests for more database quota and for geolocation access.
	 */
	final class ArchiveChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; for example, an estimate of 5 MB grants 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation disabled, every origin is denied immediately.
			if(geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Htmlarchive_1592624731_e8a8f0b7fb.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Htmlarchive_1592624731_e8a8f0b7fb.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					// Both permissions are already held, so access is allowed at once and the
					// third argument, false, keeps the WebView from remembering it.
					callback.invoke(origin, true, false);
				} else {
					// Parks the prompt so the rationale dialog or onRequestPermissionsResult can
					// answer it later.
					geoCallback = callback;
					geoOrigin = origin;
					// When the system asks for a rationale, a dialog explains the request. OK then
					// requests the permissions, while Cancel or dismissing the dialog denies the
					// origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1592624731_e8a8f0b7fb.this, "android.permission.ACCESS_FINE_LOCATION") ||
						ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1592624731_e8a8f0b7fb.this, "android.permission.ACCESS_COARSE_LOCATION")) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Htmlarchive_1592624731_e8a8f0b7fb.this,
											locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1592624731_e8a8f0b7fb.this);
						builder.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									geoCallback.invoke(geoOrigin, false, false);
								}
							})
							.create()
							.show();
					} else {
						// With no rationale needed, the permissions are requested directly under
						// code 1.
						ActivityCompat.requestPermissions(Htmlarchive_1592624731_e8a8f0b7fb.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Tracks page loads and errors, and decides which navigations the WebView loads and which go
	 * to outside apps.
	 */
	final class UrlWebViewClient extends WebViewClient {
		/**
		 * Records the last URL passed through the override logic or handed to another app; an
		 * about:blank navigation uses it to recover.
		 */
		String lastUrl = "";

		/**
		 * Reacts only to errors on the page being loaded (failingUrl equals currentUrl), so failed
		 * subresources are ignored. The blank page is loaded either way, but the dialog opens only
		 * while the activity is resumed and not finishing.
		 */
		private void showRetryDialog(final WebView webView, String url) {
			// Show dialog only if an error occured in the page we were trying to load
			if (currentUrl != null && currentUrl.equals(url)) {
				// Display an error page
				webView.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					// Show an option to retry the current page
					AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1592624731_e8a8f0b7fb.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								webView.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		/**
		 * Records lastUrl before trying, so a later about:blank can dispatch the link again. Any
		 * exception shows a toast and returns false.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Starts a plain intent with the given action. An errorTextId of 0 suppresses the toast on
		 * failure.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int errorTextId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorTextId != 0) {
					Toast.makeText(getApplicationContext(), errorTextId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		@Override
		public final void onLoadResource(WebView view, String url) {}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the loading state, collapses the refresh item and pushes cookies to storage.
			loading = false;
			if (refreshMenuItem != null) {
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clear history on errors
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps the failed URL for Retry and refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshIcon();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// The newer overload reports the request URL; both overloads share showRetryDialog's
			// match against currentUrl.
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Once the renderer is gone, the WebView is destroyed and the field nulled, and the
			// null checks elsewhere skip it. Returning true tells the system the app handled the
			// crash, so the process is not killed.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		};

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Delegates to the shared override logic, the same path as the String overload.
			return handleUrlOverride(view, request.getUrl());
		}

		/**
		 * Returns true when the link is handled here and the WebView must not load it. Checks run
		 * in order: app links, fixed schemes, the customSchemeHandling catch-all, then the asset
		 * path, about:blank and ordinary URLs. sms and smsto reach launchExternalIntent only when
		 * customSchemeHandling is false; otherwise the catch-all takes them.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			boolean handled = false;
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.tryOpen(Htmlarchive_1592624731_e8a8f0b7fb.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				handled = true;
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepare(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				handled = true;
			} else if (!customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchExternalIntent(IntentFactory.prepare(uri, 5432), scheme);
				handled = true;
			} else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5418), R.string.no_email_clients_configured);
				handled = true;
			} else if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
				handled = true;
			} else if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
				handled = true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepare(uri, 5383), R.string.no_app_found_to_open_url);
				handled = true;
			} else if (customSchemeHandling) {
				Uri intentUri = null;
				try {
					if (UriUtils.isWebUrl(uri)) {
						lastUrl = url;
						return false;
					} else {
						intentUri = IntentFactory.toIntentUri(uri);
						url = intentUri.toString();
					}
					try {
						IntentHelper.openUrl(view.getContext(), url);
						handled = true;
						lastUrl = url;
					} catch (ActivityNotFoundException ex) {
						handled = true;
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
				} catch (Exception e) {
				}
				if (handled) {
				} else if (UriUtils.isWebUrl(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					handled = true;
				} else if (intentUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					handled = true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					handled = true;
					lastUrl = url;
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				handled = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// Error page used.
				handled = true;
				// Recovers from the blank page using lastUrl. If its scheme is one handled
				// outside, such as a tel: link, the override runs again on it; otherwise lastUrl
				// is loaded back into the WebView.
				Uri lastUri = Uri.parse(lastUrl);
				boolean shouldDoOverride = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						shouldDoOverride = true;
					}
				}
				if (shouldDoOverride) {
					this.handleUrlOverride(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
			} else {
				// Ordinary URLs are recorded and left to the WebView.
				lastUrl = url;
			}
			return handled;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL loads nothing, because returning true blocks it.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrlOverride(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}
	}
	 /**
	  * Stays null until onCreateOptionsMenu runs, so every use checks it first.
	  */
	 MenuItem refreshMenuItem;

	private int pendingRequestCode = -1;

	/**
	 * Defaults to false, so sms links go to launchExternalIntent and the catch-all branch is
	 * skipped.
	 */
	private boolean customSchemeHandling = false;

	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to expand
	 * the refresh item for a load already running.
	 */
	private boolean loading = false;

	private boolean geolocationEnabled = false;

	private boolean zoomEnabled = true;

	/**
	 * Holds a pending geolocation prompt between the permission request and its result, together
	 * with geoOrigin.
	 */
	private GeolocationPermissions.Callback geoCallback = null;

	private String geoOrigin = null;

}
