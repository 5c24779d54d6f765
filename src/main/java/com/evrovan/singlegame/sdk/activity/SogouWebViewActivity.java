/*
 * Hosts a WebView that shows the SDK's web pages and lets their scripts drive game downloads.
 * onCreate builds the start URL from the "surl" extra, writes identity cookies for it, and then
 * loads it. Link clicks pass through isSdkUrl, so only matching hosts stay in this view. The inner
 * H5 object is exposed to page scripts. A DownloadManager listener, registered in onCreate and
 * removed in onDestroy, pushes download status back to the page by calling its updateDlStatus
 * function. The static actionActivity overloads pack the extras that onCreate reads.
 */
package com.evrovan.singlegame.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.SoHandler;
import com.evrovan.singlegame.sdk.util.StringURL;
import com.evrovan.wan.common.GameVolley;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 搜狗webview容器
 *
 */
public class SogouWebViewActivity extends BaseActivity {

	
	private WebView webView;
	/**
	 * When true, titles reported by the WebChromeClient never replace the header text; it is read
	 * from the "fixedTitle" extra, which defaults to false.
	 */
	private boolean fixedTitle;
	/**
	 * Kept in a field so onDestroy can unregister this same instance from the DownloadManager
	 * singleton.
	 */
	private DownloadManager.DownloadProgressListener listener;
	/**
	 * Created in onCreate, so it is bound to that thread's Looper; the listener callbacks post
	 * through it so webView.loadUrl runs on that thread.
	 */
	private Handler mHandler;

	/**
	 * Cookie names written by setCookie; the token cookie holds a signature computed over the
	 * other three values.
	 */
	public static final String COOKIE_KEY_DEVICE_ID = "SGSY_DEVICE_ID";
	public static final String COOKIE_KEY_UID = "SGSY_DJSDK_UID";
	public static final String COOKIE_KEY_GID = "SGSY_DJSDK_GID";
	public static final String COOKIE_KEY_TOKEN = "SGSY_DJSDK_TOKEN";
	private static final String SDK_DOMAIN = ".example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before the content view is set, so the window resizes for
		// the keyboard and opens with the keyboard hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		if (isLandscape()) {
			// Both layouts must contain the logo text, back button and webview ids that are looked
			// up below.
			setContentViewByName("sogou_game_sdk_webview_land");
		} else {
			setContentViewByName("sogou_game_sdk_webview");
		}
		// 处理设置标题
		Intent intent = this.getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("title");
			String surl = intent.getStringExtra("surl");
			String from = intent.getStringExtra("from");

			// The query values are added only for a non-empty surl, in this order: source, gid,
			// sdk_version "2", and then from when it is present.
			if(!TextUtils.isEmpty(surl)) {
				surl = StringURL.addUrlValue(surl, "source",
						GameUtil.getSourceId(this));
				surl = StringURL.addUrlValue(surl, "gid", String
						.valueOf(SogouGamePlatform.getInstance().getGameConfig()
								.getGid()));
				surl = StringURL.addUrlValue(surl, "sdk_version", "2");

				if(!TextUtils.isEmpty(from)) {
					surl = StringURL.addUrlValue(surl, "from", from);
				}
				
			}

			fixedTitle = intent.getBooleanExtra("fixedTitle", false);
			final TextView headText = (TextView) findViewById(getResIdByName(this,
					"sogou_game_sdk_logo_text"));
			if (!TextUtils.isEmpty(title)) {
				headText.setText(title);
			}
			// backButton is inherited from BaseActivity and gets the shared back handler.
			backButton = findViewById(getResIdByName(this,
					"sogou_game_sdk_back_img_button"));
			backButton.setOnClickListener(backImgOnClickListener);

			// 处理webview
			webView = (WebView) findViewById(getResIdByName(this,
					"sogou_game_sdk_agree_webview"));
			WebSettings setting = webView.getSettings();
			setting.setSupportZoom(false);
			setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			setting.setSaveFormData(true);
			setting.setJavaScriptEnabled(true);
			// Page scripts reach this H5 instance under the name "android"; only methods marked
			// @JavascriptInterface are callable from them.
			webView.addJavascriptInterface(new H5(), "android");

			setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			setting.setSavePassword(true);
			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(true);
			// A download started by the page is handed to another app through ACTION_VIEW instead
			// of being fetched here; game packages go through H5.download instead.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				// Always returns true, so the WebView never navigates on its own. SDK hosts are
				// reloaded here with loadUrl, and other hosts open outside. If no app handles the
				// intent, the click is dropped after the stack trace is printed.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (isSdkUrl(url)) {
						view.loadUrl(url);
					} else {
						// 站外链接交给系统浏览器，不在带 android 接口的页面里打开
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Any certificate error cancels the load.
					handler.cancel();
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view,final String title) {
					super.onReceivedTitle(view, title);
					if(!fixedTitle) {
						SoHandler.getInstance().post(new Runnable() {
							
							@Override
							public void run() {
								
								if(title != null) {
									// Landscape shows the full title. Portrait shows titles of up
									// to 10 characters as they are, and longer ones as their first
									// 9 characters plus "..."; for example, a 12-character title
									// becomes 9 characters and "...". An empty title gets the
									// default header text.
									if(isLandscape()) {
										headText.setText(title);
									} else {

										if(title.length() <= 10 && !"".equals(title)) {
											headText.setText(title);
										} else if(title.length() > 10) {
											headText.setText(title.substring(0, 9) + "...");
										} else {
											headText.setText("搜狗游戏");
										}
										
									} 
								}
								
							}
						});
						
					}
						
					
				}
			});

			// 设置Cookie
			setCookie(this, surl);

			// setCookie runs before this call so the first request already carries the cookies.
			webView.loadUrl(surl);

			
			mHandler = new Handler();
			//注册回调
			listener = new DownloadManager.DownloadProgressListener() {

				@Override
				public void statusChanged(final DownloadTask task,
						final int status) {
					
					// Each status change reaches the page as updateDlStatus('status','appId').
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							webView.loadUrl("javascript:updateDlStatus('" + status + "','" + task.mGameBean.appId + "')");
						}
					});
				}

				@Override
				public void progress(List<DownloadTask> tasks) {
					// Only the first task whose status is STATUS_DOWNLOADING is reported per
					// callback. Nothing is posted when no task is downloading.
					DownloadTask dTask = null;
					for(DownloadTask task : tasks) {
						if(task.status == DownloadTask.STATUS_DOWNLOADING) {
							dTask = task;
							break;
						}
					}
					if(dTask != null) {
						final DownloadTask finalDTask = dTask;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl("javascript:updateDlStatus('" + finalDTask.status + "','" + finalDTask.mGameBean.appId + "')");
								
							}
						});
					}
					
				}
				
			};
			DownloadManager.getInstance().addDownloadProgressListener(listener);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so the singleton stops posting loadUrl calls to this destroyed
		// activity's webView.
		DownloadManager.getInstance().removeDownloadProgressListener(listener);
	}

	/**
	 * Methods called from page scripts; they map page requests onto DownloadManager tasks keyed by
	 * appId.
	 */
	public class H5 {
		
		
		@JavascriptInterface
		public void download(String appid, String name, String icon, String category, String size, String packageName, String url) {
			// 只下载 SDK 自己主机上的安装包
			if (!isSdkUrl(url)) {
				return;
			}
			// The bean is filled entirely from page-supplied fields and queued with addTask(bean,
			// false).
			GameBean bean = new GameBean();
			bean.appId = appid;
			bean.downloadUrl = url;
			bean.packageName = packageName;
			bean.name = name;
			bean.icon = icon;
			bean.category = category;
			bean.size = size;
			DownloadManager.getInstance().addTask(bean, false);
			
		}
		
		@JavascriptInterface
		public String getDownloadProgress(String appid) {
			// Returns "0.0" when no task exists for appid, and otherwise the task's float progress
			// as text.
			float progress = 0;
			DownloadTask task = DownloadManager.getInstance().getTaskByAppId(appid);
			if(task != null) {
				progress = task.progress;
			}
			return progress +"";
		}
		
		@JavascriptInterface
		public void showToast(String content) {
			Toast.makeText(SogouWebViewActivity.this, content, Toast.LENGTH_SHORT).show();
		}
		

		
		// 返回格式: appid:状态:进度;appid:状态:进度
		@JavascriptInterface
		public String initDlStatus(String appids) {
			
			// Builds one appid:status:progress entry per comma-separated id. An unknown id gives
			// 0:0. A downloaded task gives 7 if its package is installed, 6 if appId.apk still
			// exists under Constants.SAVE_APK, and 0:0 otherwise. Any other task reports its own
			// status and progress. Empty input returns null.
			if(!TextUtils.isEmpty(appids)) {
				String[] array = appids.split(",");

				StringBuilder sb = new StringBuilder();
				for(String appid : array) {
					DownloadTask task = DownloadManager.getInstance().getTaskByAppId(appid);
					
					if(task == null) {
						sb.append(appid).append(":").append("0").append(":").append("0").append(";");
					} else {
						if(task.status == DownloadTask.STATUS_DOWNLOADED) {
							if(GameUtil.isInstalled(SogouWebViewActivity.this, task.mGameBean.packageName)) {
								sb.append(appid).append(":").append(7).append(":").append(task.progress).append(";");
							} else {
								String path = Constants.SAVE_APK
										+ task.mGameBean.appId + ".apk";
								boolean isExists = GameUtil.isFileExists(path);
								if (isExists) {
									sb.append(appid).append(":").append(6).append(":").append(task.progress).append(";");
								} else {
									sb.append(appid).append(":").append("0").append(":").append("0").append(";");
								}
							}
						} else {
							sb.append(appid).append(":").append(task.status).append(":").append(task.progress).append(";");
						}
					}
				}
				
				String result = sb.toString();
				// Removes the trailing ';'; for example, input "a" with no task gives "a:0:0;",
				// which becomes "a:0:0".
				if (!TextUtils.isEmpty(result)) {
					result = result.substring(0,
							result.length() - 1);
				}
				Logger.d("initDlStatus", result);

				return result;
			}
			return null;
				
		}
		
		@JavascriptInterface
		public void openApp(String appId) {
			// Does nothing when no task exists for appId; installApk below behaves the same way.
			DownloadTask task = DownloadManager.getInstance()
					.getTaskByAppId(appId);
			if(task != null) {
				GameUtil.openApp(SogouWebViewActivity.this, task.mGameBean.packageName);
			}
		}
		
		@JavascriptInterface
		public void installApk(String appId) {
			DownloadTask task = DownloadManager.getInstance()
					.getTaskByAppId(appId);
			if(task != null) {
				GameUtil.installApk(SogouWebViewActivity.this, task.mGameBean);
			}
		}
		
		
		
		@JavascriptInterface
		public void pauseDl(String appId) {
			// Only appId is set on the bean passed to pause; its other fields keep their defaults.
			GameBean bean = new GameBean();
			bean.appId = appId;
			DownloadManager.getInstance().pause(bean);
		}
		
		@JavascriptInterface
		public void log(String str){
			Logger.d("initDlStatusLog", str);
		}
		
		
		@JavascriptInterface
		public String getDeviceId() {
			
			// Returns the same device id that setCookie writes into the SGSY_DEVICE_ID cookie;
			// getUid below matches the uid cookie in the same way.
			return GameUtil.getSingleGameDeviceInfo(SogouWebViewActivity.this).getDeviceid();
		}
		
		
		@JavascriptInterface
		public String getUid() {
			return GameUtil.getSingleGameDeviceInfo(SogouWebViewActivity.this).getUid();
		}
		
	}

	/**
	 * SDK 自己的页面和安装包：http(s) 地址，主机在 SDK 的域名下（代码里的主机都在 .example 下），
	 * 或是服务器设置 sdk.server.root 指向的主机
	 */
	private static boolean isSdkUrl(String url) {
		try {
			URL u = new URL(url);
			String host = u.getHost().toLowerCase(Locale.US);
			String root = System.getProperty(GameVolley.SERVER_ROOT);
			if (!"http".equals(u.getProtocol()) && !"https".equals(u.getProtocol())) {
				return false;
			}
			return host.endsWith(SDK_DOMAIN)
					|| (!TextUtils.isEmpty(root) && host.equalsIgnoreCase(new URL(root).getHost()));
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static void setCookie(Context context, String url) {
		// createInstance must run before the CookieSyncManager.getInstance().sync() call at the
		// end. Session cookies are removed before the new ones are written.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();


		// The expiry date is set one year ahead. The string also carries max-age=36000000 seconds,
		// which is about 416 days.
		Date date = new Date();
		date.setYear(date.getYear() + 1);
		String commonString = ";max-age=36000000;domain=.evrovan.com;path=/;expires=" + date.toGMTString();

		String deviceId = GameUtil.getSingleGameDeviceInfo(context)
				.getDeviceid();
		int gid = SogouGamePlatform.getInstance().getGameConfig().getGid();

		String uid = GameUtil.getSingleGameDeviceInfo(context).getUid();
		String cookieStr = COOKIE_KEY_DEVICE_ID + "=" + deviceId + commonString;
		cookieManager.setCookie(url, cookieStr);

		cookieStr = COOKIE_KEY_GID + "=" + gid + commonString;
		cookieManager.setCookie(url, cookieStr);

		cookieStr = COOKIE_KEY_UID + "=" + uid + commonString;
		cookieManager.setCookie(url, cookieStr);

		
		// The token is derived from the same three values that were just written as cookies.
		Map<String, String> params = new HashMap<String, String>();
		params.put(COOKIE_KEY_DEVICE_ID, deviceId);
		params.put(COOKIE_KEY_GID, gid + "");
		params.put(COOKIE_KEY_UID, uid);

		String sortStr = getSortParam(params);
		cookieStr = COOKIE_KEY_TOKEN + "=" + sortStr + commonString;
		cookieManager.setCookie(url, cookieStr);

		CookieSyncManager.getInstance().sync();
	}
	
	private static String getSortParam(Map<String, String> params) {
		// The TreeSet sorts the "key=value" strings, so the signature input has a fixed order no
		// matter how the HashMap iterates. Here that order is SGSY_DEVICE_ID, SGSY_DJSDK_GID,
		// SGSY_DJSDK_UID. A pair whose encoding throws is left out.
		SortedSet<String> paras = new TreeSet<String>();

		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();

			try {
				paras.add(key + "="
						+ URLEncoder.encode(value, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return GameUtil.getSig(paras);

	}

	/**
	 * Only this overload sets fixedTitle, and only the last overload sets from; onCreate falls
	 * back to false and to no from parameter when these extras are absent.
	 */
	public static void actionActivity(Context ctx, String surl, String title,
			boolean fixedTitle) {
		Intent intent = new Intent(ctx, SogouWebViewActivity.class);
		intent.putExtra("surl", surl);
		intent.putExtra("title", title);
		intent.putExtra("fixedTitle", fixedTitle);
		ctx.startActivity(intent);
	}

	public static void actionActivity(Context ctx, String surl, String title) {
		Intent intent = new Intent(ctx, SogouWebViewActivity.class);
		intent.putExtra("surl", surl);
		intent.putExtra("title", title);
		ctx.startActivity(intent);
	}
	
	public static void actionActivity(Context ctx, String surl) {
		Intent intent = new Intent(ctx, SogouWebViewActivity.class);
		intent.putExtra("surl", surl);
		ctx.startActivity(intent);
	}

	public static void actionActivity(Context ctx, String surl, String title,
			String from) {
		Intent intent = new Intent(ctx, SogouWebViewActivity.class);
		intent.putExtra("surl", surl);
		intent.putExtra("title", title);
		intent.putExtra("from", from);
		ctx.startActivity(intent);
	}

}
