/*
 * Runs the same cases against the launcher portal activity and CopyOfMainActivity, each loading
 * its own portal URL in the webmenu WebView. The tests check the network toast at start, the
 * WebView settings and the "jwzt" script interface, and the loading dialog driven by WebViewClient
 * callbacks. They also cover the back controls and exit dialog, and stream links being handed to
 * PlayerActivity instead of the WebView. The rest covers pull-to-refresh returning to the portal,
 * full-screen custom video from WebChromeClient, and sharing through postshare with its result
 * toasts. Each test builds a fresh activity through start, which first sets the Wi-Fi state the
 * activity reads.
 */
package com.example.zibo.quan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The launcher portal and CopyOfMainActivity, run through the same cases. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PortalTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each row is the screen class and the portal URL it must load first.
		return Arrays.asList(new Object[][] {
				{ NoJSBrightMainActivity.class, "http://m.site.example/" },
				{ CopyOfMainActivity.class, "http://m.media-portal.example/" } });
	}

	private final Class<? extends BaseActivity> screen;
	private final String portal;
	private ActivityController<? extends BaseActivity> controller;
	private BaseActivity activity;
	private WebView webView;

	public PortalTest(Class<? extends BaseActivity> screen, String portal) {
		this.screen = screen;
		this.portal = portal;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Starts the screen; wifi null is a device with no Wi-Fi radio. */
	private void start(Boolean wifi) {
		Context app = RuntimeEnvironment.getApplication();
		// null removes the Wi-Fi entry entirely; otherwise Wi-Fi is reported as available and
		// either connected or disconnected.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi == null ? null
				: ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		// The first screen is reached through the package's launch intent, which also checks that
		// it is the launcher activity.
		Intent intent = screen == NoJSBrightMainActivity.class
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent(app, screen);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(screen, intent).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.webmenu);
	}

	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	@Test
	public void startsPortalAndTellsNetwork() {
		start(true);
		// Connected Wi-Fi gives the Wi-Fi toast, and the portal URL is the first page loaded.
		assertEquals("WIFI网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(portal, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertTrue(webView.getSettings().getUserAgentString().endsWith(" Rong/2.0"));
		// The activity object itself is registered under the name "jwzt", so page scripts call
		// methods on it.
		assertSame(activity, shadowOf(webView).getJavascriptInterface("jwzt"));
		System.out.println(screen.getSimpleName() + " loaded " + shadowOf(webView).getLastLoadedUrl()
				+ " and shows the toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		start(false);
		// Disconnected Wi-Fi gives the mobile-data toast warning about data use.
		assertEquals("3G网络连接,请注意网络流量", ShadowToast.getTextOfLatestToast());

		// With the mobile entry also removed, a connected Wi-Fi still gives the Wi-Fi toast.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
		start(true);
		assertEquals("WIFI网络连接", ShadowToast.getTextOfLatestToast());
		// With no Wi-Fi or mobile entry, the screen must still start and load the portal.
		start(null); // and a box with neither radio
		assertEquals(portal, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void loadingDialogBackControlsAndExit() {
		start(true);
		View ivBack = activity.findViewById(R.id.iv_back);
		View fanhui = activity.findViewById(R.id.fanhui);
		// The loading dialog shows when a page starts, hides when it finishes, and shows again on
		// an error; -2 is WebViewClient.ERROR_HOST_LOOKUP.
		client().onPageStarted(webView, portal, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client().onPageFinished(webView, portal);
		assertFalse(loading.isShowing());
		// With no history the back arrow stays invisible, because its visibility follows whether
		// the WebView can go back.
		assertEquals(View.INVISIBLE, ivBack.getVisibility());
		client().onReceivedError(webView, -2, "", portal);
		assertTrue(loading.isShowing());

		shadowOf(webView).pushEntryToHistory(portal);
		shadowOf(webView).pushEntryToHistory(portal + "news/1");
		// Two history entries make canGoBack true, so finishing a page shows both back controls,
		// and clicking fanhui calls goBack once.
		client().onPageFinished(webView, portal + "news/1");
		assertEquals(View.VISIBLE, ivBack.getVisibility());
		assertEquals(View.VISIBLE, fanhui.getVisibility());
		fanhui.performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(webView.canGoBack());

		// Back with no history asks for confirmation: the negative button keeps the screen open,
		// and the positive one, reached here through the iv_back arrow, finishes it.
		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认退出", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		ivBack.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void streamLinksOpenThePlayer() {
		start(true);
		// A udp multicast address, an .m3u8 link and a link with an IPv6 host and port are each
		// intercepted and sent to PlayerActivity in the "path" extra, while the WebView stays on
		// the portal.
		for (String link : new String[] { "udp://@239.0.0.1:1234", "http://tv.example/live/1.m3u8",
				"http://[fe80::1]:8080/live" }) {
			assertTrue(client().shouldOverrideUrlLoading(webView, link));
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(link, opened.getStringExtra("path"));
			assertEquals(portal, shadowOf(webView).getLastLoadedUrl());
		}
		// An ordinary page link is also intercepted but loaded in the same WebView, with no
		// activity started.
		assertTrue(client().shouldOverrideUrlLoading(webView, portal + "news/2.html"));
		assertEquals(portal + "news/2.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pullToRefreshReloadsPortal() {
		start(true);
		// Moves off the portal first, so a refresh that returns to the portal can be told apart
		// from a reload of the current page.
		webView.loadUrl(portal + "news/3");
		ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_container);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 600, then release, is a 590 px pull, past both the touch slop and
		// the 64 dp refresh distance, while the page cannot scroll further up.
		float[] ys = { 10, 200, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
		// The spinner is the last child because setRefreshing brings it to the front.
		View spinner = swipe.getChildAt(swipe.getChildCount() - 1);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(portal, shadowOf(webView).getLastLoadedUrl());
		// Advancing the looper 2 s runs the delayed end of the refresh, which shows the "refresh
		// done" toast and hides the spinner.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void fullScreenVideoFillsTheFrame() {
		start(true);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		View video = new View(activity);
		final boolean[] hidden = { false };
		chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		// The custom view is placed in the line container, the WebView is hidden and the screen
		// turns to landscape.
		assertSame(activity.findViewById(R.id.line), video.getParent());
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity object survives the rotation, and after it the WebView is out of the
		// container while the video stays in it.
		assertSame("the turn keeps the screen", activity, controller.configurationChange(landscape).get());
		assertSame(activity.findViewById(R.id.line), video.getParent());
		assertNull(webView.getParent());
		// Hiding restores the WebView to the container, detaches and hides the video, returns to
		// portrait and calls the page's callback.
		chrome.onHideCustomView();
		assertSame(activity.findViewById(R.id.line), webView.getParent());
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(hidden[0]);
	}

	@Test
	public void pageSharesThroughJwzt() throws Exception {
		start(true);
		Object jwzt = shadowOf(webView).getJavascriptInterface("jwzt");
		// Found by reflection on the registered object; the @JavascriptInterface annotation is
		// needed for page scripts to reach the method on current WebViews.
		java.lang.reflect.Method postshare = jwzt.getClass().getMethod("postshare", String.class,
				String.class, String.class, String.class);
		assertTrue(postshare.isAnnotationPresent(JavascriptInterface.class));

		// With the required app missing, a "weixin" share only toasts that it is not installed,
		// and no share is logged.
		postshare.invoke(jwzt, "T", "http://a.example/1", "img/1.jpg", "weixin");
		assertEquals("您没有安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").isEmpty());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		// Columns are the platform argument, the platform name logged, the image argument and the
		// expected imageUrl. A relative image path is prefixed with the portal URL, while an
		// absolute one is kept as it is.
		String[][] cases = { { "sinaWeibo", "SinaWeibo", "http://i.example/1.jpg", "http://i.example/1.jpg" },
				{ "weixin", "Wechat", "img/1.jpg", portal + "img/1.jpg" },
				{ "weixinFriend", "WechatMoments", "img/2.jpg", portal + "img/2.jpg" },
				{ "QQ", "QQ", "img/3.jpg", portal + "img/3.jpg" } };
		for (int i = 0; i < cases.length; i++) {
			ShadowToast.reset();
			postshare.invoke(jwzt, "T", "http://a.example/1", cases[i][2], cases[i][0]);
			// Log entries build up across the loop, so index i is this share's entry. Params print
			// as a key-sorted map, so the comma after the imageUrl value marks where that value
			// ends.
			String logged = ShadowLog.getLogsForTag("ShareSDK").get(i).msg;
			assertTrue(logged, logged.startsWith(cases[i][1] + " "));
			// The shared text is the title, then the fixed prompt to view the original, then the
			// link.
			assertTrue(logged, logged.contains("text=T查看原文，请点击http://a.example/1"));
			assertTrue(logged, logged.contains("imageUrl=" + cases[i][3] + ","));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		((cn.sharesdk.framework.PlatformActionListener) activity).onError(null, 0, new Exception());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		((cn.sharesdk.framework.PlatformActionListener) activity).onCancel(null, 0);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}
}
