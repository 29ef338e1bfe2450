/*
 * Wraps android-query's AjaxCallback so each request carries the stored cookies and each reply
 * feeds its cookies back into the store. The reply is then re-dispatched to a second overload that
 * takes the project's AjaxStatus, carrying this request's sequence. The builder overrides only
 * narrow the return type, so call chains stay BeeCallback.
 */
package com.braneza.BeeFramework.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.callback.MyCookieManager;
import com.cyveto.yjs.config.Config;

import java.util.Date;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * An android-query callback that carries its request's sequence and shares MyCookieManager's one
 * cookie store: its cookies go with the request, and the cookies the reply sets go back into it.
 * Models override callback(String, T, AjaxStatus) with the project's AjaxStatus.
 */
public class BeeCallback<T> extends AjaxCallback<T> {

	/**
	 * Zero unless sequence is called before async. It is handed on in every reply's AjaxStatus so
	 * a listener can match a reply to its request.
	 */
	private int sequence;

	/** A path (ProtocolConst) is taken under the configured service URL. */
	@Override
	public BeeCallback<T> url(String url) {
		// A path such as "/x" becomes Config.serviceUrl() + "/x"; any other URL is kept as it is.
		super.url(url.startsWith("/") ? Config.serviceUrl() + url : url);
		return this;
	}

	@Override
	public BeeCallback<T> type(Class<T> type) {
		super.type(type);
		return this;
	}

	@Override
	public BeeCallback<T> params(Map<String, ?> params) {
		super.params(params);
		return this;
	}

	public BeeCallback<T> sequence(int sequence) {
		this.sequence = sequence;
		return this;
	}

	@Override
	public void async(Context context) {
		CookieStore store = MyCookieManager.getInstance().getCookieStore();
		// Expired cookies are dropped from the shared store first, so they are never sent.
		store.clearExpired(new Date());
		for (Cookie cookie : store.getCookies()) {
			cookie(cookie.getName(), cookie.getValue());
		}
		super.async(context);
	}

	@Override
	public void callback(String url, T object, com.androidquery.callback.AjaxStatus status) {
		CookieStore store = MyCookieManager.getInstance().getCookieStore();
		for (Cookie cookie : status.getCookies()) {
			store.addCookie(cookie);
		}
		// Wraps the library's status together with the sequence; subclasses override the
		// three-argument overload below, whose default does nothing.
		callback(url, object, new AjaxStatus(status, sequence));
	}

	public void callback(String url, T object, AjaxStatus status) {
	}
}
