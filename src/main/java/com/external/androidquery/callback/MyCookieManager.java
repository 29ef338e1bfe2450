/*
 * Holds one shared Apache CookieStore for HTTP requests and mirrors it to SharedPreferences and to
 * the WebView cookie jar. saveToSP keeps only cookies on Config.serviceDomain(), written as a
 * single "name=value;" string plus one set of version, comment, domain and path values.
 * loadCookieFromSP splits that string back into cookies that all get those saved attributes.
 * checkLogin looks for a non-blank "login" cookie, synCookies pushes every cookie and the session
 * id into WebView, and clear wipes all three stores.
 */
package com.external.androidquery.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.util.Util;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 
 * 实现cookie管理
 * 包含创建持久化cookie文件，读取cookie文件并写入cookieStore。
 *
 */
public class MyCookieManager {

	/**
	 * The singleton is created lazily on the first getInstance call.
	 */
	private static MyCookieManager instance = null;
	
	/**
	 * Name of the preference file, followed by the keys used inside it.
	 */
	private final String SharedPreferencesId = "cookie";
	private final String SharedPreferencesKey_cookies = "cookie_cookies";
	private final String SharedPreferencesKey_Version = "cookie_Version";
	private final String SharedPreferencesKey_Comment = "cookie_Comment";
	private final String SharedPreferencesKey_Domain = "cookie_Domain";
	private final String SharedPreferencesKey_Path = "cookie_Path";
	
	//CookieStore共享 所有的请求都用这个CookieStore
	private CookieStore cookieStore;
	
	
	private MyCookieManager(){
		//实例化cookiestore对象
		cookieStore = new BasicCookieStore();
	}
	
	public static MyCookieManager getInstance(){
		if(instance==null){
			instance = new MyCookieManager();
		}
		return instance;
	}
	
	
	/**
	 * 清除cookie
	 */
	public void clear(Context context){
		
		//清除cookie
		cookieStore.clear();
		
		//清除file
		SharedPreferences shared = context.getSharedPreferences(SharedPreferencesId, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Removes every key in the "cookie" preference file, not only the cookie string.
		ed.clear();
		ed.commit();

		//清除webview cookie
		CookieSyncManager.createInstance(context);  
		CookieManager cookieManager = CookieManager.getInstance(); 
		// Removes every WebView cookie, not just those for the service domain.
		cookieManager.removeAllCookie();
	}
	
	/**
	 * 持久化保存cookie
	 */
	public void saveToSP(Context context){

		//domain 和跟 Domain 无关的cookie不保存
		SharedPreferences shared = context.getSharedPreferences(SharedPreferencesId, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Clearing first means cookies no longer in the store also disappear from storage.
		ed.clear();

		StringBuffer cookieBufferString = new StringBuffer();
		String domain = null;
		for(int i=0;i<this.cookieStore.getCookies().size();i++){
			Cookie cookie = this.cookieStore.getCookies().get(i);
			// The first cookie whose trimmed domain equals the service domain fixes the domain,
			// and its metadata is saved for every cookie.
			if(domain == null && Config.serviceDomain().trim().equals(cookie.getDomain().trim())){
				domain = cookie.getDomain();
				ed.putInt(SharedPreferencesKey_Version, cookie.getVersion());
				ed.putString(SharedPreferencesKey_Comment, cookie.getComment());
				ed.putString(SharedPreferencesKey_Domain, cookie.getDomain());
				ed.putString(SharedPreferencesKey_Path, cookie.getPath());
			}
			// Cookies on other domains are dropped. For example, a=1 and b=2 on the service domain
			// give "a=1;b=2;". If no cookie matches, an empty string is saved and no metadata keys
			// are written.
			if(domain!=null && domain.equals(cookie.getDomain())){
				cookieBufferString.append(cookie.getName()+"="+cookie.getValue()+";");
			}
		}
		
		ed.putString(SharedPreferencesKey_cookies, cookieBufferString.toString());
		ed.commit();

	}
	
	/**
	 * 从sp中读取cookie
	 */
	public void loadCookieFromSP(Context context){
		SharedPreferences shared = context.getSharedPreferences(SharedPreferencesId, Context.MODE_PRIVATE);
		String cookieString = shared.getString(SharedPreferencesKey_cookies, "");
		// An empty saved string splits to one empty entry, whose empty key is skipped, so nothing
		// is added.
		String[] cookieStrs = cookieString.split(";");
		for(int i=0;i<cookieStrs.length;i++){
			String key = "";
			String value = "";
			// A limit of 2 keeps any "=" in the value, so "t=a=b" gives key "t" and value "a=b".
			String[] cookieStrss = cookieStrs[i].split("=", 2);
			if(cookieStrss.length>0){
				key = cookieStrss[0].trim();
			}
			if(cookieStrss.length>1){
				value = cookieStrss[1].trim();
			}
			if(key.length()>0){
				// Missing attributes default to "" and version 0, and BasicCookieStore.addCookie
				// replaces an existing cookie with the same name, domain and path.
				BasicClientCookie cookie = new BasicClientCookie(key, value);
				cookie.setComment(shared.getString(SharedPreferencesKey_Comment, ""));
				cookie.setDomain(shared.getString(SharedPreferencesKey_Domain, ""));
				cookie.setPath(shared.getString(SharedPreferencesKey_Path, ""));
				cookie.setVersion(shared.getInt(SharedPreferencesKey_Version, 0));
				this.cookieStore.addCookie(cookie);
			}
		}
	}
	
	/**
	 * 检测是否登录
	 */
	public boolean checkLogin(){
		for(Cookie cookie:this.cookieStore.getCookies()){
			// Matches on name and value only; domain and expiry are not checked.
			if("login".equals(cookie.getName().trim()) && cookie.getValue().trim().length()>0){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 同步CookieStore到WebKit Cookie
	 */
	public void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		for(int i=0;i<this.cookieStore.getCookies().size();i++){
			Cookie cookie = this.cookieStore.getCookies().get(i);
			// Each cookie's domain is passed as the URL argument to setCookie.
			cookieManager.setCookie(cookie.getDomain(), 
					cookie.getName()+"="+cookie.getValue());
		}
		//同步 &sid=xxx
		String sid = SESSION.getInstance().sid;
		// The session id is written as an ECS_ID cookie on the service domain only when it is
		// non-empty.
		if(!Util.isNullOrEmptyString(sid)){
			cookieManager.setCookie(Config.serviceDomain(), "ECS_ID="+sid);
		}
		
		// Flushes the cookies set above into WebView storage.
		CookieSyncManager.getInstance().sync();
	}
	
	
	public CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * Replaces the shared store for all later calls on the singleton.
	 */
	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}
	
	
}
