/*
 * Static Android helpers: formatting an amount in an EditText, sizing a ListView to its rows,
 * screen size and dp math, WebView settings, reading raw and asset text, the wifi IP, query
 * parsing, a login check on saved preferences, and one app-wide progress dialog. The only shared
 * state is mProgressDialog, which showProgressDialog and dismissDialog keep to one open dialog.
 */
package com.cyveto.yjs.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utility {
	/**
	 * Static so dismissDialog can reach the dialog from any screen; it keeps the dialog, and
	 * through it the showing context, until dismissDialog clears it.
	 */
	private static Dialog mProgressDialog;
		
	/**
	 * 统一格式化价格
	 * @param et
	 */
	public static void formatMoney(EditText et) {
		double money = 0;
		try {
			// Empty or non-numeric text falls back to 0, so the field then shows 0.00; 3.5 becomes
			// 3.50.
			money = Double.valueOf(et.getText().toString());
		} catch (Exception e) {
		}
		et.setText(String.format("%.2f", money));
	}
	
	/**
	 * 动态设置ListView的高度
	 * */
	public static void setListViewHeightBasedOnChildren(ListView listView) 
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
  
        int totalHeight = 0;
        for (int i = 0,len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a new row view for each item, none
            // reused.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height, not
            // one bound by the list's size.
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1: three rows of 50 px with 2 px dividers
        // give 150 + 2 * 2 = 154; the list must already have layout params, as from a layout file.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
}
	
	/**
	 * Only a running process named exactly like the package and marked IMPORTANCE_FOREGROUND
	 * counts; a null process list means not in the foreground.
	 */
	public static boolean isAppOnForeground(Activity act) {
	    ActivityManager activityManager = (ActivityManager) act.getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = act.getApplicationContext().getPackageName();
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName) 
	                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Gives the manifest versionName, or "" when it is null or empty or the lookup throws, the
	 * last case also logged.
	 */
	public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---  
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        	Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

	/**
	 * Reads a raw resource whole, 1024 bytes at a time, then decodes it as GBK; any failure is
	 * logged under the caller's class name and gives "".
	 */
	public static String readRawText(Context context, int rawId){
		String ret = "";
		
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int length = 1024 ;
		byte[] buffer = new byte[length];
		
		try (InputStream is = context.getResources().openRawResource(rawId)) {
			int count;
			while((count = is.read(buffer)) > -1){
				bytestream.write(buffer, 0, count);
			}
			// Decoding once after all bytes are read keeps a multi-byte char that spans two buffer
			// reads intact.
			ret = new String(bytestream.toByteArray(),"gbk");
		} catch (Exception e) {
			Log.e(context.getClass().getName(), "readRawText", e);
		}
		
		return ret;
	}
	
	/**
	 * Base setup for pages fitted to the screen: SINGLE_COLUMN lays text out to the view width,
	 * and unlike webViewSetZoom it turns on no zoom or wide viewport.
	 */
	public static void webViewSet(WebView webView){
		WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        ws.setPluginState(PluginState.ON);
	}
	
	/**
	 * Same base as webViewSet plus zoom: wide viewport with overview mode opens a page zoomed out
	 * to its full width, and built-in controls allow pinch zoom; no layout algorithm or plugin
	 * state is set.
	 */
	public static void webViewSetZoom(WebView webView){
		WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
	}
	
	/**
	 * 旋转View  view为需要旋转的控件
	 * */
	public static void rotateView(View view){
		// Spins the view around its centre, one turn per 800 ms at a constant rate, restarting
		// forever until its animation is cleared or replaced.
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800L);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		animationSet.addAnimation(rotateAnimation);
		LinearInterpolator lir = new LinearInterpolator();
		animationSet.setInterpolator(lir);
		view.startAnimation(animationSet);
	}
	
	/**
	 * 获取页面根节点View 
	 * */
	public static View getRootView(Activity act) {
		// The first child of android.R.id.content is the view given to setContentView; with no
		// content set it is null.
		return ((ViewGroup) act.findViewById(android.R.id.content))
				.getChildAt(0);
	}


	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
	 * 0.5 gives 5.
	 */
	public static int dip2px(Context context, float dpValue){
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Inverse of dip2px with the same rounding: 5 px at density 1.5 is 3.33, plus 0.5 casts to 3.
	 */
	public static int px2dip(Context context, float pxValue){
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Returns the shorter screen side in either orientation, so a 1080x1920 display gives 1080
	 * both ways; getDisplayMetricsHeight returns the longer one.
	 */
	public static int getDisplayMetricsWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return Math.min(width, height);
	}
	
	public static int getDisplayMetricsHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return Math.max(width, height);
	}

	/**
	 * 获取本机IP
	 */
	public static String getIp(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// getIpAddress packs IPv4 with the first octet in the low byte; any exception in this
			// block, such as from a null service, gives null.
			int ipAddress = wifiInfo.getIpAddress();
			String ip = intToIp(ipAddress);
			return ip;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads octets from the low byte up, masking each with 0xFF so an arithmetic shift's sign bits
	 * drop out: 0x0101A8C0 gives 192.168.1.1.
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	
	/**
	 * Same reading as readRawText but for an asset decoded as UTF-8; a missing file or read error
	 * gives "" with nothing logged.
	 */
	public static String readAssets(Context context, String fileName){
		String ret = "";
		
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int length = 1024 ;
		byte[] buffer = new byte[length];
		
		try (InputStream is = context.getAssets().open(fileName)) {
			int count;
			while((count = is.read(buffer)) > -1){
				bytestream.write(buffer, 0, count);
			}
			ret = new String(bytestream.toByteArray(),"utf-8");
		} catch (Exception e) {}
		return ret;
	}
	
	/**
	 * 关闭键盘
	 * @param currentFocusView 键盘对应的控件
	 */
	public static void closeKeyBoard(View currentFocusView) {
		if (currentFocusView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) currentFocusView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// RESULT_UNCHANGED_SHOWN has the value 0, so the flags argument sets no hide flags.
		imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	
	/**
	 * 按返回键
	 */
	public static void keyBack(){
		// sendKeyDownUpSync waits for the event to be handled and throws if called on the main
		// thread, so the Back press is sent from a new thread.
		new Thread() {
		    @Override
		    public void run() {
		        Instrumentation inst = new Instrumentation();
		        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
		    }
		}.start();
	}
	
	/**
	 * Splits each pair at its first '=', so a=b=c maps a to b=c; keys keep their case, empty keys
	 * are dropped and both parts are URL-decoded, so with UTF-8 name=a+b&x=%41 gives name "a b"
	 * and x "A". If decoding throws, the trace is printed and the pair is stored as far as it got:
	 * a bad value stays raw while its key is already decoded. With no '?' the map is empty.
	 */
	public static Map<String, String> urlParserParameter(String url, String encoding){
		Map<String, String> map = new HashMap<String, String>();
		if(url != null){
			int indexA = url.indexOf("?");
			if(indexA >= 0){
				String[] params = url.substring(indexA + 1).split("&");
				for(String param : params){
					int in = param.indexOf("=");
					String k = param.trim();
					String v = "";
					if(in >= 0){
						k = param.substring(0, in).trim();
						v = param.substring(in + 1).trim();
					}
					if(k.length() > 0){
						try {
							k = URLDecoder.decode(k, encoding);
							v = URLDecoder.decode(v, encoding);
						} catch (Exception e) {
							e.printStackTrace();
						}
						map.put(k, v);
					}
				}
			}
		}
		return map;
	}    
	
    /**
     * 是否登陆
     * @param context 调用相应的context
     * @return true已登录 false未登陆
     * */
    public static boolean isLogin(Context context){
    	return isLogin(context, false);
    }
    
    public static boolean isLogin(Context context, boolean toLogin){
    	return isLogin(context, toLogin, 0);
    }
    
    /**
     * Logged in means the userInfo preferences hold a non-empty uid. Otherwise, with toLogin set,
     * LoginActivity opens with the code as extra requestCode2 through plain startActivity, so no
     * result comes back here, slides up when context is an Activity, and false is still returned.
     */
    public static boolean isLogin(Context context, boolean toLogin, int toLoginRequestCode){
    	SharedPreferences pref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	String uid = pref.getString("uid", "");
    	if(uid.equals("")){
    		if(toLogin){//去登陆
    			Intent intent = new Intent(context, LoginActivity.class);
    			intent.putExtra("requestCode2", toLoginRequestCode);
    			context.startActivity(intent);
    			if(context instanceof Activity){
    				((Activity) context).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
    			}
    		}
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Dismissing first leaves the field pointing only at the newest dialog; empty title or message
     * fall back to default wait and loading texts, and the context must be an Activity whose
     * window can show a dialog.
     */
    public static final void showProgressDialog(Context context, String title, String message){
		dismissDialog();
		mProgressDialog = ProgressDialog.show(context, TextUtils.isEmpty(title) ? "请稍候" : title , TextUtils.isEmpty(message) ? "正在加载..." : message);
	}
    
    /**
     * Does nothing when no dialog is open; nulling the field drops the reference to the dialog and
     * its context.
     */
    public static final void dismissDialog(){
    	if(mProgressDialog != null){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    	
    }
}
