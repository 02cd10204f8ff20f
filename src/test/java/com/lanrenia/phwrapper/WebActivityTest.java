/*
 * Exercises `WebActivity`, which hosts the ordering site in a `WebView`, mostly by calling its
 * `WebViewClient` and `WebChromeClient` callbacks directly instead of loading pages. `start()`
 * runs the lifecycle with an optional saved state and then caches the `WebView` and its client for
 * the test. `dialog()` idles the main looper first, because fragment transactions run
 * asynchronously. Opt-in answers and the Braze user id live in the `INFO_PREFERENCES` shared
 * preferences, which persist across several `start()` calls in one test. Tests cover settings and
 * the location request, which links stay in the app, analytics hits, the spinner, error dialogs,
 * user changes from a cookie, push opt-in, the session refresh, back navigation and geolocation
 * prompts.
 */
package com.lanrenia.phwrapper;

import static com.lanrenia.phwrapper.app.PizzaApplicationTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.lanrenia.phwrapper.app.PizzaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest
{
    /**
     * Same value as the url that `PizzaApplicationTest` reads from the app's settings.
     */
    private static final String BASE = "https://order.example/";

    private WebActivity activity;
    private WebView webView;
    private WebViewClient client;

    /** The WebView that WebActivity shows as its content. */
    static WebView webViewOf(Activity site)
    {
        // Assumes the `WebView` is the first child of the content frame; wrapping it in a layout
        // would make this cast fail.
        return (WebView) ((ViewGroup) site.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void start(Bundle savedState)
    {
        // The bundle is passed to `create` and `postCreate` so the activity treats it as restored
        // state, which the session-refresh tests rely on.
        activity = Robolectric.buildActivity(WebActivity.class)
                .create(savedState).start().postCreate(savedState).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = webViewOf(activity);
        // The client the activity installed; tests call its callbacks directly to simulate page
        // events.
        client = shadowOf(webView).getWebViewClient();
    }

    private AlertDialog dialog(String tag)
    {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has this tag; the cast expects each tagged fragment to build an
        // `AlertDialog`.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private SharedPreferences info()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PizzaPusher.INFO_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void siteLoadsBaseUrlWithSettingsAndAsksForLocation()
    {
        start(null);
        assertEquals(BASE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("OrderApp/2.0 (Android)", webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // `WebSettings` has no geolocation getter, so Robolectric's own settings class is read.
        assertTrue(((org.robolectric.fakes.RoboWebSettings) webView.getSettings()).getGeolocationEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
        assertEquals(activity.getColor(nz.co.vallaro.R.color.bg_app), shadowOf(webView).getBackgroundColor());
        // Without a grant, the first start asks for fine location.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(null);
        // The permission is granted now, so the new activity makes no request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void linksStayInAppOnlyForOwnAndWhitelistedHosts()
    {
        start(null);
        // `false` keeps the load in the `WebView`: the own host, plus paypal.com and its
        // subdomains in any letter case.
        for (String url : new String[] {BASE + "menu", "https://paypal.com/pay", "https://www.paypal.com/",
                "https://checkout.PayPal.com/"})
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));

        // `tel:` links go to the dialer with `ACTION_DIAL`, not `ACTION_VIEW`.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0800123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800123", dial.getDataString());

        // `notpaypal.com` leaves the app, so the PayPal match is on whole domain labels, not a
        // plain suffix.
        for (String url : new String[] {"https://maps.example/x", "https://notpaypal.com/"})
        {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // From here, starting an activity with no handler throws; the `geo:` link has no handler,
        // yet the client must still return true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "geo:0,0?q=pizza"));
    }

    @Test
    public void finishedPagesSendScreenViewsOrEventsToEveryTracker()
    {
        start(null);
        // `select_menu.cmd` gives a "Menu Screen" screenview, and `add_to_cart.cmd` gives an "Add
        // To Cart" event still under that screen.
        client.onPageFinished(webView, BASE + "menu/select_menu.cmd");
        client.onPageFinished(webView, BASE + "order/add_to_cart.cmd?id=1");
        // Any other page is reported as a screenview named by its full URL.
        client.onPageFinished(webView, BASE + "about");
        // Both ids come from the `googleAnalyticsKey` array, and each hit must reach every
        // tracker.
        for (String id : new String[] {"UA-0000000-1", "UA-0000000-2"})
        {
            assertTrue(logs("GoogleAnalytics").containsAll(Arrays.asList(
                    "Hit {type=screenview, tid=" + id + ", screen=Menu Screen}",
                    "Hit {type=event, category=ui_action, action=request, label=Add To Cart, tid=" + id + ", screen=Menu Screen}",
                    "Hit {type=screenview, tid=" + id + ", screen=" + BASE + "about}")));
        }
    }

    @Test
    public void spinnerShowsOnceOnPageStartAndGoesOnPageEnd()
    {
        start(null);
        client.onPageStarted(webView, BASE, null);
        // A second start without a finish must not add a second spinner.
        client.onPageStarted(webView, BASE, null);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProgressDialogFragment).count());
        ProgressDialogFragment progress = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress");
        assertTrue(progress.getDialog().isShowing());
        assertFalse(progress.isCancelable());
        assertEquals(nz.co.vallaro.R.style.EmptyDialog, ((android.view.ContextThemeWrapper) progress.getDialog().getContext()).getThemeResId());

        // One finish removes the spinner fragment even after two starts.
        client.onPageFinished(webView, BASE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void connectionErrorsShowDialogOtherErrorsNothing()
    {
        start(null);
        // A timeout shows no dialog; only host-lookup and connect errors show the connection
        // message.
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", BASE);
        assertNull(dialog("error"));
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", BASE);
        assertEquals("Please check your internet connection.", shadowOf(dialog("error")).getMessage());
        dialog("error").dismiss();
        // After dismissal, a new connect error shows the dialog again.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "connect", BASE);
        assertTrue(dialog("error").isShowing());
    }

    @Test
    public void siteUserIdCookieChangesBrazeUserOncePerValue()
    {
        start(null);
        // The request is null; the client is expected to read cookies without it. Neither "no
        // cookie" nor "undefined" may change the Braze user.
        client.shouldInterceptRequest(webView, (WebResourceRequest) null);
        CookieManager.getInstance().setCookie(BASE, "userid=undefined");
        client.shouldInterceptRequest(webView, (WebResourceRequest) null);
        assertFalse(logs("Appboy").stream().anyMatch(m -> m.startsWith("Current user")));

        CookieManager.getInstance().setCookie(BASE, "userid=42");
        client.shouldInterceptRequest(webView, (WebResourceRequest) null);
        // Repeating the same value must not log a second change.
        client.shouldInterceptRequest(webView, (WebResourceRequest) null);
        // This adds a cookie whose name starts with `userid`; the user must still be 42, with no
        // extra change.
        CookieManager.getInstance().setCookie(BASE, "useridhash=abc");
        client.shouldInterceptRequest(webView, (WebResourceRequest) null);
        assertEquals(1, Collections.frequency(logs("Appboy"), "Current user: 42"));
        assertEquals("42", info().getString(PizzaPusher.BRAZE_USER_ID, null));
    }

    @Test
    public void pushOptInAskedOnceAndYesStored()
    {
        start(null);
        new PizzaPusher(activity).register();
        shadowOf(Looper.getMainLooper()).idle();
        // The explicit `register()` after `start()` must not add a second prompt.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        AlertDialog prompt = dialog("send_great_offers_dialog");
        assertEquals("Order App would like to send you great offers from time to time.", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes stores `SHOW_INFO` true.
        assertTrue(info().getBoolean(PizzaPusher.SHOW_INFO, false));

        start(null);
        // The stored answer keeps the prompt from showing on the next start.
        assertNull(dialog("send_great_offers_dialog"));
    }

    @Test
    public void pushOptInNoStoresFalseDismissStoresTrue()
    {
        start(null);
        dialog("send_great_offers_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No stores both `SHOW_INFO` and `SHOW_DIALOG` as false.
        assertFalse(info().getBoolean(PizzaPusher.SHOW_INFO, true));
        assertFalse(info().getBoolean(PizzaPusher.SHOW_DIALOG, true));

        // Clearing the preferences makes the prompt appear again on the next start.
        info().edit().clear().commit();
        start(null);
        // Cancelling counts as yes for `SHOW_INFO` and still marks the prompt as shown.
        dialog("send_great_offers_dialog").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info().getBoolean(PizzaPusher.SHOW_INFO, false));
        assertFalse(info().getBoolean(PizzaPusher.SHOW_DIALOG, true));
    }

    @Test
    public void messageShowsTitleInOneButtonDialogMalformedShowsNothing()
    {
        // Presetting `SHOW_DIALOG` false keeps the opt-in prompt away, so only message dialogs
        // appear.
        info().edit().putBoolean(PizzaPusher.SHOW_DIALOG, false).commit();
        start(null);
        PizzaPusher pusher = new PizzaPusher(activity);
        // Malformed JSON and null must show nothing and must not throw.
        pusher.showMessage("{oops");
        pusher.showMessage(null);
        assertNull(dialog("ignore"));

        pusher.showMessage("{\"title\": \"Half price today\"}");
        AlertDialog message = dialog("ignore");
        assertEquals("Half price today", shadowOf(message).getMessage());
        assertTrue(message.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // A message dialog has only a positive button.
        assertFalse(message.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void sessionRefreshesAfterAnHourInBackground()
    {
        Bundle saved = new Bundle();
        // Background time is 1 s past the refresh limit, so one reload and cleared cookies are
        // expected.
        saved.putLong(WebActivity.KEY_BACKGROUND_TIME, System.currentTimeMillis() - WebActivity.TIME_TO_REFRESH - 1000);
        CookieManager.getInstance().setCookie(BASE, "userid=42");
        start(saved);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertNull(CookieManager.getInstance().getCookie(BASE));
    }

    @Test
    public void sessionKeptUnderAnHourOrWithoutClearCache() throws Exception
    {
        CookieManager.getInstance().setCookie(BASE, "userid=42");
        start(null);
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        Bundle saved = new Bundle();
        // Still 60 s inside the limit, so neither a reload nor cookie loss is expected.
        saved.putLong(WebActivity.KEY_BACKGROUND_TIME, System.currentTimeMillis() - WebActivity.TIME_TO_REFRESH + 60000);
        start(saved);
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        // Flips the public `clearCache` field on the shared `PizzaType`; with it false, even a
        // background time of 1 ms after the epoch keeps the session.
        Field clearCache = PizzaApplication.PizzaType.class.getField("clearCache");
        clearCache.setAccessible(true);
        clearCache.setBoolean(PizzaApplication.getPizzaType(), false);
        saved.putLong(WebActivity.KEY_BACKGROUND_TIME, 1);
        CookieManager.getInstance().setCookie(BASE, "userid=42");
        start(saved);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertEquals("userid=42", CookieManager.getInstance().getCookie(BASE));
    }

    @Test
    public void backGoesThroughHistoryThenLeaves()
    {
        start(null);
        // With history available, back navigates inside the `WebView` and keeps the activity open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageGeolocationRequestIsGranted()
    {
        start(null);
        boolean[] granted = new boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(BASE,
                (origin, allow, retain) -> granted[0] = allow && BASE.equals(origin));
        assertTrue(granted[0]);
    }
}
