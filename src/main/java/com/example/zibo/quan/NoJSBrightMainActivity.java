/*
 * Hosts one WebView that loads a fixed mobile site, sends stream-like links to PlayerActivity, and
 * lets page scripts start social sharing through a bridge object. onCreate shows a toast for the
 * connection type, then calls findView before setValues, because setValues configures the webView
 * that findView looks up. Back navigation is shared state: onPageFinished shows or hides the back
 * controls from webView.canGoBack(), and the back image, the fanhui text and the hardware back key
 * all go through goBackOrConfirmExit. Fullscreen video swaps webView out of the lines container
 * for the page's custom view, tracked in myView and myCallBack. Share results come back through
 * the PlatformActionListener callbacks as toasts.
 */
package com.example.zibo.quan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.tengzhouplay.test.untils.UserToast;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi") public class NoJSBrightMainActivity extends BaseActivity implements
		PlatformActionListener {
	/**
	 * Start page, loaded once in setValues and again on every pull-to-refresh, so a refresh always
	 * returns to this page rather than reloading the current one.
	 */
	private String url = "http://m.site.example/";

	private WebView webView;
	private ImageView iv_back;
	private TextView fanhui;
	private ConnectivityManager manager;
	private SwipeRefreshLayout swiperefreh;
	private FrameLayout lines;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history in the bundle; onCreate still always loads url and does not
		// read this state back.
		webView.saveState(outState);
	}

	/**
	 * Fullscreen view currently shown in place of webView, or null when webView is in lines; a
	 * non-null value also makes onShowCustomView decline a second request.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;

	/**
	 * Exposes obj to page scripts under objName, the same mechanism setValues uses to register
	 * this activity as "jwzt".
	 */
	public void addJavaScriptMap(Object obj, String objName) {
		webView.addJavascriptInterface(obj, objName);
	}

	public static final int SUCESS_GET_UPDATEINOF = 9;

	// 主线去
	@SuppressLint("HandlerLeak")
	Handler handerer = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.rectmenu);
		String ver = Build.VERSION.SDK;

		// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing with
		// FROYO (8); API 9 and above get the StrictMode policies.
		if (new Integer(ver.trim()) > Build.VERSION_CODES.FROYO) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			// penaltyDeath means a leaked SQLite object kills the process, whereas the
			// thread-policy violations above are only logged.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}

		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 没有该网络的设备上为null
		// A device with no wifi interface gives null here, which matches neither state and so gets
		// the mobile-data toast; both CONNECTED and CONNECTING count as wifi.
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (wifi != NetworkInfo.State.CONNECTED
				&& wifi != NetworkInfo.State.CONNECTING) {
			UserToast.toSetToast(this, "3G网络连接,请注意网络流量");
		} else {
			UserToast.toSetToast(this, "WIFI网络连接");
		}

		// findView must run first: setValues and every listener dereference the views it assigns.
		findView();
		setValues();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setValues() {
		webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showLoadingDialog(NoJSBrightMainActivity.this, "", "");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start shows the loading dialog and onPageFinished dismisses it, so
				// each navigation is covered by the dialog until the page finishes.
				showLoadingDialog(NoJSBrightMainActivity.this, "", "");

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismisLoadingDialog();
				// Rechecked after every page load, so the back controls appear only while the
				// WebView has history to go back to.
				if (webView.canGoBack()) {
					iv_back.setVisibility(View.VISIBLE);
					fanhui.setVisibility(View.VISIBLE);
				} else {
					iv_back.setVisibility(View.INVISIBLE);
					fanhui.setVisibility(View.INVISIBLE);
				}

			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("udp")||url.endsWith(".m3u8")||url.startsWith("http://[")){
					 Intent intent = new Intent();
				    intent.putExtra("path",url);
				    intent.setClass(NoJSBrightMainActivity.this,PlayerActivity.class);
				    startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				  return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Cancelling the handler stops loading any page whose certificate fails
				// validation.
				handler.cancel();
			}
			
			

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				// Entering fullscreen forces landscape; onHideCustomView restores portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// 第一步请webview隐藏
				webView.setVisibility(View.GONE);
				// 设置当前view的背景
				view.setBackgroundColor(Color.BLACK);

				// When a custom view is already showing, the new one is declined at once through
				// its own callback, so at most one is ever shown.
				if (myView != null) {
					callback.onCustomViewHidden();
				} else {
					
					// webView is detached from lines and the video view takes its place;
					// onHideCustomView reverses exactly this and then notifies the saved callback.
					lines.removeView(webView);
					lines.addView(view);
					myView = view;
					myCallBack = callback;

				}
			}

			public void onHideCustomView() {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Guards against a hide with no preceding show; myCallBack is assigned together
				// with myView, so it is set whenever this branch runs.
				if (myView != null) {
					lines.removeView(myView);
					lines.addView(webView);
					myView.setVisibility(View.GONE);
					myView = null;
					webView.setVisibility(View.VISIBLE);
					myCallBack.onCustomViewHidden();
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Forwards page console output to logcat under tag "ZR" with source file and line,
				// for debugging page scripts.
				Log.d("ZR", consoleMessage.message() + " at "
						+ consoleMessage.sourceId() + ":"
						+ consoleMessage.lineNumber());
				return super.onConsoleMessage(consoleMessage);
			}

		});

		// Every request from this WebView carries the default agent with " Rong/2.0" appended.
		String USER_AGENT_STRING = webView.getSettings().getUserAgentString()
				+ " Rong/2.0";
		webView.getSettings().setUserAgentString(USER_AGENT_STRING);
		// Overrides the setSupportZoom(true) made at the start of this method, since the last
		// setting wins, so zoom ends up off.
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		// Registered before loadUrl so the first page can already call jwzt.postshare.
		webView.addJavascriptInterface(this, "jwzt");
		webView.loadUrl(url);
	}



	@JavascriptInterface
	public void postshare(String title, String url, String imgpath, String pingtai) {
		System.out.println("title" + title);
		System.out.println("title" + url);
		System.out.println("title" + imgpath);
		System.out.println("title" + pingtai);
		if (pingtai.equals("sinaWeibo")) {
			ShareSDK.initSDK(this);
			Platform sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
			// 设置分享事件回调
			sinaWeibo.setPlatformActionListener(this);

			ShareParams sp = new ShareParams();
			if (imgpath.startsWith("http")) {
				sp.setImageUrl(imgpath);
			} else {
				sp.setImageUrl("http://m.site.example/" + imgpath);
			}
			sp.setText(title + "查看原文，请点击" + url);
			sp.setTitle(title);
			sp.setUrl(url);
			sp.setSiteUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sinaWeibo.share(sp);

		} else if (pingtai.equals("weixin")) {
			// Only the two weixin branches check that the client package is installed first and
			// show a toast otherwise.
			if (isWeixinAvilible(this)) {
				ShareSDK.initSDK(this);
				Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
				// 设置分享事件回调
				wechat.setPlatformActionListener(this);
				ShareParams sp = new ShareParams();
				if (imgpath.startsWith("http")) {
					sp.setImageUrl(imgpath);
				} else {
					sp.setImageUrl("http://m.site.example/" + imgpath);
				}
				sp.setText(title + "查看原文，请点击" + url);
				sp.setTitle(title);
				sp.setUrl(url);
				sp.setSiteUrl(url);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				wechat.share(sp);
			} else {
				Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
			}

		} else if (pingtai.equals("weixinFriend")) {
			if (isWeixinAvilible(this)) {
				ShareSDK.initSDK(this);
				Platform wechatmoments = ShareSDK.getPlatform(this,
						WechatMoments.NAME);
				// 设置分享事件回调
				wechatmoments.setPlatformActionListener(this);
				ShareParams sp = new ShareParams();
				if (imgpath.startsWith("http")) {
					sp.setImageUrl(imgpath);
				} else {
					sp.setImageUrl("http://m.site.example/" + imgpath);
				}
				sp.setText(title + "查看原文，请点击" + url);
				sp.setTitle(title);
				sp.setUrl(url);
				sp.setSiteUrl(url);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				wechatmoments.share(sp);
			} else {
				Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
			}
		} else if (pingtai.equals("QQ")) {
			ShareSDK.initSDK(this);
			Platform qq = ShareSDK.getPlatform(this, "QQ");
			// 设置分享事件回调
			qq.setPlatformActionListener(this);
			ShareParams sp = new ShareParams();
			if (imgpath.startsWith("http")) {
				sp.setImageUrl(imgpath);
			} else {
				sp.setImageUrl("http://m.site.example/" + imgpath);
			}
			sp.setText(title + "查看原文，请点击" + url);
			sp.setTitle(title);
			sp.setUrl(url);
			// The QQ branch additionally sets the site text and title URL, using the same text as
			// setText.
			sp.setSite(title + "查看原文，请点击" + url);
			sp.setSiteUrl(url);
			sp.setTitleUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// 执行图文分享
			qq.share(sp);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void findView() {

		webView = (WebView) findViewById(R.id.webmenu);
		lines = (FrameLayout) findViewById(R.id.line);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		fanhui = (TextView) findViewById(R.id.fanhui);
		swiperefreh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swiperefreh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads the start page, not the current one; the spinner stops after a fixed
				// 2000 ms whether or not the load has finished.
				webView.loadUrl(url);
				swiperefreh.setRefreshing(true);
				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						dismisLoadingDialog();
						Toast.makeText(NoJSBrightMainActivity.this, "刷新完成",
								Toast.LENGTH_LONG).show();
						/**
						 * 设置setRefreshing(false) 标志着刷新事件结束
						 */
						swiperefreh.setRefreshing(false);
					}
				}, 2000);

			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBackOrConfirmExit();
			}
		});

		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBackOrConfirmExit();

			}
		});
	}

	public void onBackPressed() {
		goBackOrConfirmExit();
	}

	/**
	 * 返回上一页，无法后退时确认退出
	 */
	public void goBackOrConfirmExit() {
		// Steps back within the WebView history and asks to confirm exit only at the first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			showExitDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, after the activity's own teardown in
		// super.onDestroy.
		webView.removeAllViews();
		webView.destroy();
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("请确认退出")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button finishes the activity; the negative one just
						// closes the dialog.
						NoJSBrightMainActivity.this.finish();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Toast.makeText(NoJSBrightMainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		Toast.makeText(NoJSBrightMainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(NoJSBrightMainActivity.this, "分享取消", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 判断是否已安装微信客户端
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Flags 0 lists every installed package with no extra details; the loop returns true on
		// the first exact package-name match, and false on a null list or no match.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断是否已安装qq客户端
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Same linear scan as isWeixinAvilible, for a different package name.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

}
