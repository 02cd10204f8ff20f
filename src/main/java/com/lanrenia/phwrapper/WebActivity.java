/*
 * Hosts one full-screen WebView that loads the configured start URL, or a pending deep link, and
 * keeps navigation to that host and a fixed list of other hosts inside the view, handing every
 * other URL to an external app through an intent. The WebViewClient shows a progress dialog while
 * a page loads, sends one Google Analytics hit per tracker when it finishes, shows an error dialog
 * on lookup or connection failure, and reads a "userid" cookie on each resource request to switch
 * the Appboy user when it changes. onPause and onSaveInstanceState record mBackgroundTime, and
 * onResume uses it so that after 60 minutes away the cookies are cleared and the page reloaded, if
 * the flavour allows it. A posted runnable reloads every five seconds while the page sits on
 * ERROR_URL, and onDestroy removes it.
 */
package com.lanrenia.phwrapper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanrenia.phwrapper.app.PizzaApplication;
import com.appboy.Appboy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.vallaro.BuildConfig;
import nz.co.vallaro.R;

public class WebActivity extends FragmentActivity implements PushDialogFragment.OnDialogEventListener {

	private static final String TAG = "WebActivity";
	/**
	 * A non-empty BuildConfig.TEMPORARY_URL takes precedence over the flavour URL. The value is
	 * computed once, when the class loads.
	 */
	public static final String URL = TextUtils.isEmpty(BuildConfig.TEMPORARY_URL) ? PizzaApplication.getPizzaType().url : BuildConfig.TEMPORARY_URL;
	public static final String ERROR_URL = "";

	/**
	 * Delay in milliseconds between retries of mReloadRunnable.
	 */
	private static final long RELOAD_PERIOD = 5000;
	/**
	 * Because this is true, shouldOverrideUrlLoading always consults the whitelist before sending
	 * a URL out of the app.
	 */
	private static final boolean SHOULD_VALIDATE_WHITELISTED_URLS = true;

	public static final String KEY_BACKGROUND_TIME = "WebActivity.key_BACKGROUND_TIME";
	/**
	 * 60 minutes is 3,600,000 ms, compared in onResume against the time spent away.
	 */
	public static final long TIME_TO_REFRESH = TimeUnit.MINUTES.toMillis(60);

	/**
	 * Request code that onRequestPermissionsResult matches on.
	 */
	private static final int APP_PERMISSIONS_LOCATION = 915;

	private static final String[] mWhiteListUrls = {
			"sandbox.paypal.com",
			"paypal.com",
			"pay.samsung.com",
			"account.sandbox.zipmoney.com.au",
			"account.zipmoney.com.au",
			"zip.co",
			"accounts.google.com",
			"facebook.com",
			"appleid.apple.com"
	};



	private WebView mWebView;

	/**
	 * Reloads and reschedules itself only while the current URL equals ERROR_URL. Once the page
	 * has moved on, it stops rescheduling and the chain ends.
	 */
	private Runnable mReloadRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWebView != null) {
				if (mWebView.getUrl().equals(ERROR_URL)) {
					mWebView.reload();
					mReloadHandler.postDelayed(this, RELOAD_PERIOD);
				}
			}

		}
	};

	/**
	 * Created on the thread running onCreate, so posted runnables run on the UI thread, where
	 * WebView calls must be made.
	 */
	private Handler mReloadHandler = new Handler();

	/**
	 * Holds one tracker per flavour analytics key, and onPageFinished reports each page to all of
	 * them.
	 */
	private List<Tracker> mTrackers = new ArrayList<>();


	private PizzaPusher mPizzaPusher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, URL);

		// Restores the background timestamp so that onResume's refresh check still works after the
		// activity is recreated.
		if (savedInstanceState != null) {
			mBackgroundTime = savedInstanceState.getLong(KEY_BACKGROUND_TIME, 0);
		}

		// Asks for fine location at startup when it is not yet granted. Both branches make the
		// same request, and the result is only logged.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						APP_PERMISSIONS_LOCATION);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						APP_PERMISSIONS_LOCATION);
			}
		}

		mWebView = new WebView(this);


		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
		googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		String[] googleAnalyticsKeys = PizzaApplication.getPizzaType().googleAnalyticsKey;

		// A null key array leaves mTrackers empty, so no analytics hits are sent.
		if(googleAnalyticsKeys != null) {
			for (String analyticsKey : googleAnalyticsKeys) {
				Tracker tracker = googleAnalytics.newTracker(analyticsKey);
				tracker.enableAdvertisingIdCollection(true);
				tracker.enableAutoActivityTracking(true);
				mTrackers.add(tracker);
			}
		}


		setContentView(mWebView);

		// The custom user agent is applied only for a non-empty flavour value. Otherwise the
		// WebView default stays.
		if(!TextUtils.isEmpty(PizzaApplication.getPizzaType().userAgent))
		{
			mWebView.getSettings().setUserAgentString(PizzaApplication.getPizzaType().userAgent);
		}

		mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_app));
        mWebView.setWebViewClient(new WebViewClient() {

			// Splits the cookie string on ";" and each pair on its first "=", trimming only the
			// name. The last matching pair wins and null means no match, so "a=1; userid=42" gives
			// "42".
			public String getCookie(String siteName,String cookieName){
				String cookieValue = null;

				CookieManager cookieManager = CookieManager.getInstance();
				String cookies = cookieManager.getCookie(siteName);
				if (cookies != null) {
					String[] cookiePairs = cookies.split(";");
					for (String cookiePair : cookiePairs ){
						String[] nameAndValue = cookiePair.split("=", 2);
						if(nameAndValue.length == 2 && nameAndValue[0].trim().equals(cookieName)){
							cookieValue = nameAndValue[1];

						}
					}
				}
				return cookieValue;

			}
			// WebView calls this for each resource request, off the UI thread. mPizzaPusher is
			// assigned before loadUrl, so it is set by the first call. The Appboy user changes
			// only when the cookie differs from the stored id, and returning null lets the request
			// load normally.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String brazeUserId = getCookie(URL, "userid");
				if (brazeUserId != null && !brazeUserId.equals("undefined")) {
					if (!brazeUserId.equals(mPizzaPusher.getBrazeUserId())) {
						Appboy.getInstance(WebActivity.this.mWebView.getContext()).changeUser(brazeUserId);
						mPizzaPusher.setBrazeUserId(brazeUserId);
					}
				}
				return null;
			}

			// Returning false keeps the load in the WebView, and true means the app handled it.
			// The checks run in order: own host, then whitelist, then an external app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (checkIfUrlIsPartOfApp(url)) {
					return false;
				}

				if (SHOULD_VALIDATE_WHITELISTED_URLS) {
					if (checkIfUrlIsWhitelisted(url)) {
						return false;
					}
				}

				try {
					// "tel:" links open the dialer with the number filled in; they do not place
					// the call.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}

					// Any other URL goes to whichever app handles ACTION_VIEW. If none exists, the
					// exception is swallowed and the load is still cancelled by returning true.
					Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(mapsIntent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
			}

            @Override
            public void onPageFinished(WebView view, String url) {
            	// Analytics are sent first, then the progress dialog is hidden, then the retry
            	// loop starts if the page is ERROR_URL.
            	for (Tracker tracker : mTrackers) {
					sendAnalytics(url, tracker);
				}
				hideProgress();
				if (ERROR_URL.equals(url)) {
					mReloadHandler.post(mReloadRunnable);
				}
            }

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only host-lookup and connection failures show the dialog. Other error codes are
				// ignored.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
					ErrorDialog.showError(getSupportFragmentManager(),getString(R.string.alert_check_your_internet_connection));

				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Forwards main-frame errors only to the older overload, so a failing sub-resource
				// such as an image shows no dialog.
				if (request.isForMainFrame()) {
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			}
		});

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		// With the app cache off and LOAD_NO_CACHE set, pages are fetched from the network rather
		// than the cache.
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to every origin and asks WebView to retain that choice. This
				// relies on the app-level permission requested above.
				callback.invoke(origin, true, true);
			}
		});

		// Created after the WebViewClient is set but before loadUrl, which shouldInterceptRequest
		// depends on.
		mPizzaPusher = new PizzaPusher(this);

		// The pending deep link is read and then cleared, so it is used once. Later launches fall
		// back to URL.
		String deeplink = mPizzaPusher.getDeeplinkUrl();

		mPizzaPusher.clearDeeplinkUrl();
		mWebView.loadUrl(deeplink == null ? URL : deeplink);

		mPizzaPusher.register();

	}

	/**
	 * Does nothing unless the flavour's clearCache flag is set. Otherwise it removes all cookies
	 * and reloads the page.
	 */
	public void clearCache() {
		Log.d(TAG, "clearCache");
		if (!PizzaApplication.getPizzaType().clearCache) {
			return;
		}


		if (mWebView != null) {

			// Since API 22
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				// removeAllCookies works asynchronously, and flush writes the cookie store to
				// disk.
				CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
					@Override
					public void onReceiveValue(Boolean value) {
						//callback will be invoked with boolean true or false
					}
				});
				CookieManager.getInstance().flush();
			} else { // pre 5.1

				// Older platforms need CookieSyncManager to push the cookie removal to storage.
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
				cookieSyncMngr.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();

			}
			mWebView.reload();
		}
	}

	/**
	 * The first matching substring wins, so the order matters; "profile/login.jsp" is tested
	 * before "profile/login.cmd". setScreenName stays on the tracker, so later event hits carry
	 * the last screen name. An unmatched URL is reported as a screen view named by the full URL.
	 */
	private void sendAnalytics(String url, Tracker tracker){
		if(url.contains("menu/select_menu.cmd")){
            tracker.setScreenName("Menu Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("order/add_to_cart.cmd")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "request")
                        .setLabel("Add To Cart")
                        .build());
        } else if(url.contains("locations/searchLocations.jsp?LAST_ACTION=SELECT_STORE_FIRST")){
            tracker.setScreenName("Start Your Order Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("locations/searchLocations.jsp?P_ORDER_TYPE=pickup")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "order type")
                    .setLabel("Pick Up")
                    .build());
        } else if(url.contains("locations/searchLocations.jsp?P_ORDER_TYPE=delivery")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "order type")
                    .setLabel("Delivery")
                    .build());
        } else if(url.contains("locations/select_store.cmd")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "order type")
                    .setLabel("Selected Store")
                    .build());
        } else if(url.contains("profile/login.jsp")) {
            tracker.setScreenName("Login Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("profile/login.cmd")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "request")
                    .setLabel("Login")
                    .build());
        } else if(url.contains("profile/createAccount.jsp")){
            tracker.setScreenName("Register Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("profile/create_account.cmd")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "request")
                    .setLabel("Register")
                    .build());
        } else if(url.contains("order/myOrder.jsp")){
            tracker.setScreenName("Cart");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("order/checkout.cmd")){
            tracker.setScreenName("Checkout");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("order/place_order.cmd")){
            tracker.send(new HitBuilders.EventBuilder("ui_action", "request")
                    .setLabel("Place order")
                    .build());
        } else if(url.contains("order/orderConfirmation.jsp?LAST_ACTION=PLACE_ORDER_SUCCESS")){
            tracker.setScreenName("Success Order Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if(url.contains("order/start_byo_configuration.cmd")){
            tracker.setScreenName("Build Your Own Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
           tracker.setScreenName(url);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

	private static boolean checkIfUrlIsPartOfApp(String url) {
		try {
			Uri uri = Uri.parse(URL);
			Uri foundUri = Uri.parse(url);

			String host = uri.getHost();
			String hostFound = foundUri.getHost();

			if (host != null) {
				return host.equalsIgnoreCase(hostFound);
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	private static boolean checkIfUrlIsWhitelisted(String url) {
		try {
			Uri uri = Uri.parse(url);

			for (String whitelistedHost : mWhiteListUrls) {
				whitelistedHost = whitelistedHost.toLowerCase();

				String urlAlternative = "www." + whitelistedHost;

				String hostFound = uri.getHost();

				if (hostFound == null) {
					continue;
				}

				hostFound = hostFound.toLowerCase();

				if (whitelistedHost.equalsIgnoreCase(hostFound)) {
					return true;
				} else if (urlAlternative.equalsIgnoreCase(hostFound)) {
					return true;
				}


				if (hostFound.endsWith("." + whitelistedHost))
				{
					return true;
				}

			}

		} catch(Exception e) {
		}
		return false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case APP_PERMISSIONS_LOCATION: {

				// Only logs the outcome. Nothing else depends on the answer here.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "onRequestPermissionsResult(): Permissions were granted...");
				} else {
					Log.d(TAG, "onRequestPermissionsResult(): Permissions were denied...");
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through WebView history first and leaves the activity only when there is
		// none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();

		// If paused at time T, resuming at T+61 minutes clears cookies, but resuming at T+30
		// minutes does not. Resetting to 0 prevents a second clear before the next pause.
		if (mBackgroundTime != 0 && System.currentTimeMillis() - mBackgroundTime >= TIME_TO_REFRESH) {
			mBackgroundTime = 0;
			clearCache();
		}
	}


	/**
	 * 0 means no background time has been recorded.
	 */
	private long mBackgroundTime;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the pause time already recorded, stamping the current time only when none exists,
		// so the saved value marks when the user left.
		if (mBackgroundTime == 0) {
			mBackgroundTime = System.currentTimeMillis();
		}
		outState.putLong(KEY_BACKGROUND_TIME, mBackgroundTime);
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
		// Each pause overwrites the previous timestamp, so the refresh interval is measured from
		// the latest pause.
		mBackgroundTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		// Drops pending retries so the runnable cannot run after the activity is destroyed.
		mReloadHandler.removeCallbacks(mReloadRunnable);
		super.onDestroy();
	}

	/**
	 * Does not load new intents. The deep link is only read in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	public void onDialogEvent(int eventType, String data) {
		// Dialog callbacks are passed on to mPizzaPusher unchanged.
		mPizzaPusher.onDialogEvent(eventType, data);
	}

	/**
	 * Called from onPageStarted, while hideProgress is called from onPageFinished.
	 */
	public void showProgress()
	{
		ProgressDialogFragment.show(getSupportFragmentManager());
	}

	public void hideProgress()
	{
		ProgressDialogFragment.hide(getSupportFragmentManager());
	}
}
