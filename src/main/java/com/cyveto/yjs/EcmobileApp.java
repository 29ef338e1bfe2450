/*
 * Process-wide setup and teardown of the login state. onCreate copies uid, sid and euid from the
 * userInfo preferences into the SESSION singleton, reloads the cookie store, then starts the cart
 * timer and NoticeService. logout blanks the same three keys, fields and cookies, and announces an
 * empty cart.
 */
package com.cyveto.yjs;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.service.NoticeService;
import com.external.androidquery.callback.MyCookieManager;

import de.greenrobot.event.EventBus;

/**
 * The application: restores the saved session and cookies at start, runs the cart timer and the
 * notice service, and logs the user out.
 */
public class EcmobileApp extends Application {

	/** One cart timer per process; a new application instance stops the previous one. */
	private static ShopCarTask shopCarTask;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Empty strings when nothing was saved, the same values logout writes, so a fresh install
		// and a logged-out user look alike.
		SESSION.getInstance().uid = shared.getString("uid", "");
		SESSION.getInstance().sid = shared.getString("sid", "");
		SESSION.getInstance().euid = shared.getString("euid", "");
		// Loaded at process start, so the shared cookie store that BeeCallback reads already holds
		// the saved cookies.
		MyCookieManager.getInstance().loadCookieFromSP(this);

		if (shopCarTask != null) {
			shopCarTask.stop();
		}
		shopCarTask = new ShopCarTask();
		shopCarTask.start();

		startService(new Intent(this, NoticeService.class));
	}

	/**
	 * Forgets the session (preferences, SESSION, cookies) and empties the cart badge.
	 */
	public void logout() {
		// commit writes synchronously, so the cleared session is on disk before logout returns.
		getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("uid", "").putString("sid", "")
				.putString("euid", "").commit();
		SESSION.getInstance().uid = "";
		SESSION.getInstance().sid = "";
		SESSION.getInstance().euid = "";
		MyCookieManager.getInstance().clear(this);

		// The cart model may not exist yet; the badge event is posted either way.
		if (ShoppingCartModel.getInstance() != null) {
			ShoppingCartModel.getInstance().goods_num = 0;
		}
		// Posted on the default EventBus to subscribers of UpdateShopCarNum, with a count of 0.
		MainToolBar.UpdateShopCarNum event = new MainToolBar.UpdateShopCarNum();
		event.num = 0;
		EventBus.getDefault().post(event);
	}
}
