/*
 * Shows either a URL or a raw HTML string in a WebView whose zoom, layout algorithm and cache
 * clearing come from intent extras, and syncs cookies before the first load. The top title is
 * either fixed by the title extra or, when that is absent, follows each page's title through a
 * per-URL cache that the web client, the chrome client and the back key keep in step. Links can
 * open in a fresh instance of this activity, LoginActivity events reload or close it, and page
 * file inputs launch a chooser whose result comes back through onActivityResult.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.base.BaseWebViewClient;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.ProgressDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.MyCookieManager;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.io.File;
import java.util.HashMap;

public class WebViewActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate; a link opened in a new instance passes on only the
	 * title, the URL and the new-window flag.
	 */
	public final static String StringExtra_TITLE = "webtitle"; // String
	public final static String StringExtra_URL = "weburl"; // String
	public final static String StringExtra_HTMLDATA = "htmldata"; // String
	public final static String BooleanExtra_NEWWIN = "new_win"; // Boolean
	public final static String BooleanExtra_CLEARCACHE = "cache"; // Boolean
	public final static String BooleanExtra_ZOOM = "zoom"; // Boolean
	public final static String IntExtra_LayoutAlgorithm = "LayoutAlgorithm"; // Integer

	/**
	 * A request code or a result code equal to this value makes onActivityResult reload the page.
	 */
	public static final int REQUEST_CODE_REFRESH = 101;

	private WebView webView;
	private ImageView back;
	private String webTitle;
	/**
	 * Maps page URL to title, used only when no fixed title was given, so going back can show the
	 * earlier page's title.
	 */
	private HashMap<String,String> titleMap=new HashMap<String, String>();
	
	/**
	 * The page's pending upload callback; non-null while a chooser is open, and cleared once
	 * onActivityResult answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private static final int REQUEST_CODE_FILECHOOSER = 102;
	/**
	 * The file the camera option writes to; set anew each time the chooser intent is built, and
	 * read back when the result has no data.
	 */
	private String mCameraFilePath;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.web_activity);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(StringExtra_URL);
		webTitle = intent.getStringExtra(StringExtra_TITLE);
		String htmlData = intent.getStringExtra(StringExtra_HTMLDATA);
		final boolean isNewWin = intent.getBooleanExtra(BooleanExtra_NEWWIN, false);
		final boolean zoom = intent.getBooleanExtra(BooleanExtra_ZOOM, false);
		int layoutAlgorithm = intent.getIntExtra(IntExtra_LayoutAlgorithm, -1);
		boolean cache = intent.getBooleanExtra(BooleanExtra_CLEARCACHE, false);

		back = (ImageView) findViewById(R.id.top_view_back);
		setTopTitle(webTitle);
		back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		if (zoom) {
			Utility.webViewSetZoom(webView);
		} else {
			Utility.webViewSet(webView);
		}
		if (layoutAlgorithm ==1) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}else if (layoutAlgorithm == 0) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		
		if (cache) {
			webView.clearCache(true);
		}
		
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.hold_on));
		webView.setWebViewClient(new BaseWebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The base client decides first, and only links it declines reach the new-window
				// check. With isNewWin the link opens in another WebViewActivity carrying the same
				// flag, so later links there open anew too; returning false lets the WebView load
				// the link in place.
				if (super.shouldOverrideUrlLoading(view, url)) {
					return true;
				} else {
					if (isNewWin) {
						Intent intent = new Intent(WebViewActivity.this,WebViewActivity.class);
						intent.putExtra(StringExtra_TITLE, webTitle);
						intent.putExtra(StringExtra_URL, url);
						intent.putExtra(BooleanExtra_NEWWIN,true);
						startActivity(intent);
						overridePendingTransition(R.anim.push_buttom_in,
								 R.anim.push_buttom_out);
						return true;
					} else {
						return false;
					}
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// With no fixed title, a URL seen for the first time stores the bar's current text
				// under it until onReceivedTitle replaces it. A known URL restores its cached
				// title, so going back from page B to page A shows A's title before A's title
				// arrives again.
				if (webTitle == null) {
					String s = titleMap.get(url);
					if (s == null) {
						titleMap.put(url,titleView.getText().toString());
					}else{
						setTopTitle(s);
					}
				}
			}
		}.setProgressDialog(pd));
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (webTitle == null) {
					setTopTitle(title);
					titleMap.put(view.getUrl(),title);
				}
			}

			// All three chooser forms end here, with acceptType and capture unused; a request made
			// while another is pending returns without opening a chooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (WebViewActivity.this.mUploadMessage != null) {
					return;
				}

				WebViewActivity.this.mUploadMessage = uploadMsg;

				Intent i = WebViewActivity.this.createDefaultOpenableIntent();
				WebViewActivity.this.startActivityForResult(i, REQUEST_CODE_FILECHOOSER);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				openFileChooser(uploadFile);
			}
		});

		// Cookies are synced before the first load so the request carries them; onEvent repeats
		// the sync before reloading.
		sysLogin();
		if (url != null) {
			webView.loadUrl(url);
		} else if (htmlData != null) {
			webView.loadDataWithBaseURL(Config.serviceUrl(), htmlData,"text/html", "utf-8", null);
		}

		EventBus.getDefault().register(this);
	}

	public void onEvent(Event event){
		try {
			// Handles only events from LoginActivity whose data2 equals BaseWebViewClient's class
			// hash code: what 1 resyncs cookies and reloads, any other value closes the activity.
			// A data2 that is not an Integer throws, and the catch below takes it.
			if (event.fromClass == LoginActivity.class &&
					BaseWebViewClient.class.hashCode() == ((Integer)event.data2).intValue()) {
				if (event.what == 1) {
					sysLogin();
					webView.reload();
				}else{
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy(){
		webView.destroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	// sync cookie
	protected void sysLogin() {
		 MyCookieManager.getInstance().synCookies(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check comes first, so a request code of 101 never reaches the chooser branch.
		if (REQUEST_CODE_REFRESH == requestCode || REQUEST_CODE_REFRESH == resultCode) {
			webView.reload();
		}else if (REQUEST_CODE_FILECHOOSER == requestCode) {
			if (mUploadMessage == null)
				return;
			Uri result = null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			// 调用相机照相上传
			if (result == null && data == null && resultCode == RESULT_OK) {
				// A successful result with no data is taken to come from the camera option, which
				// wrote to mCameraFilePath; if that file exists, its URI becomes the result and a
				// media scan broadcast adds it to the media store.
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(result);
					sendBroadcast(mediaScanIntent);
				}
			}

			// Null on cancel still answers the page, and clearing the field lets openFileChooser
			// accept the next request.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 覆盖默认的后退键功能
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, dropping the cached title of the page being left
		// so it is read afresh if that page is visited again; with no history the key is handled
		// as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && webView.getUrl()!=null) {
			titleMap.remove(webView.getUrl());
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			Utility.keyBack();
			break;
		default:
			break;
		}
	}



	private Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// actions including the camera, camcorder and sound
		// recorder where available.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");

		// The main target is any openable file of any type, and the camera, video and sound
		// recording intents are offered alongside it through EXTRA_INITIAL_INTENTS.
		Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		return chooser;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		// Each call creates the DCIM browser-photos folder if needed and names the file after the
		// current time in milliseconds, so photos do not overwrite one another.
		mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	private Intent createCamcorderIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	private Intent createSoundRecorderIntent() {
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}
}
