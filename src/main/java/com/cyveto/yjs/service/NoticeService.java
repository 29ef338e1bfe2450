/*
 * Background service that polls for notices and posts one status-bar notification per notice.
 * onCreate builds a NoticeModel, registers itself as its response listener and schedules the first
 * poll ten seconds later. The handler then asks the model for notices newer than the stored
 * "lastid" and reschedules itself every fifteen minutes. When the model answers, OnMessageResponse
 * posts each notice in noticeModel.noticeList and saves the highest id seen, so the next fetch
 * starts from there. That id lives in the private "notice" preferences, while the last fetch time
 * is kept only in memory.
 */
package com.cyveto.yjs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.TopicActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.model.NoticeModel;
import com.cyveto.yjs.protocol.NOTICE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService extends Service implements BusinessResponse {

	private NoticeModel noticeModel;
	private SharedPreferences shared;

	/**
	 * Polling period: 1000 * 60 * 15 = 900000 ms, or fifteen minutes.
	 */
	private final long RATE_TIME = 1000 * 60 * 15;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		noticeModel = new NoticeModel(this);
		noticeModel.addResponseListener(this);
		shared = this.getSharedPreferences("notice", MODE_PRIVATE);
		// The first poll always passes the handler's rate check, because fetchTime starts at 0.
		fetchNoticeHandler.sendEmptyMessageDelayed(0, 1000 * 10);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Defaults to 0 when nothing has been saved yet, so the first fetch asks for every notice.
		int noticeLastId = shared.getInt("lastid", 0);
		for (int i = 0; i < noticeModel.noticeList.size(); i++) {
			NOTICE notice = noticeModel.noticeList.get(i);
			createNewLibNotification(notice);
			
			// Keeps the maximum id rather than the last one, so the list order does not matter; on
			// an empty list the stored value is written back unchanged.
			if (noticeLastId < notice.id) {
				noticeLastId = notice.id;
			}
		}

		SharedPreferences.Editor edit = shared.edit();
		edit.putInt("lastid", noticeLastId);
		edit.commit();

	}
	
	
	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message, whatever its what
	 * value, goes through the rate check below.
	 */
	private Handler fetchNoticeHandler = new Handler() {

		private long fetchTime = 0;

		@Override
		public void dispatchMessage(Message msg) {

			try {
				long currenttime = System.currentTimeMillis();
				// Ignores messages that arrive within 895000 ms of the last fetch, and those do
				// not reschedule; after a fetch at t, the delayed message at t + 900000 passes
				// because 900000 > 895000, and the 5 s slack tolerates early delivery.
				if (currenttime - fetchTime > (RATE_TIME - 5000)) {
					fetchTime = currenttime;

					int noticeLastId = shared.getInt("lastid", 0);
					noticeModel.fetchNotice(noticeLastId);

					// Rescheduling happens only after fetchNotice returns normally and only inside
					// the rate check, so at most one delayed poll is queued by this path.
					fetchNoticeHandler.sendEmptyMessageDelayed(0, RATE_TIME);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		};
	};

	/**
	 * Picks the activity a tap opens from notice.type: 1 opens a topic with data1 as its id, 2
	 * loads data1 as a web URL, 3 renders data2 as HTML, and any other type brings the main
	 * activity forward.
	 */
	protected void createNewLibNotification(NOTICE notice) {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent mIntent = new Intent();

		switch (notice.type) {
		case 1:
			// Only this case builds a new explicit Intent; the other cases call setClass on the
			// blank one created above.
			mIntent = new Intent(this, TopicActivity.class);
			mIntent.putExtra("title", notice.title);
			mIntent.putExtra("id", notice.data1);
			break;
		case 2:
			mIntent.setClass(this, WebViewActivity.class);
			mIntent.putExtra("webtitle", notice.title);
			mIntent.putExtra("weburl", notice.data1);
			break;
		case 3:
			mIntent.setClass(this, WebViewActivity.class);
			mIntent.putExtra("webtitle", notice.title);
			mIntent.putExtra("htmldata", notice.data2);
			break;
		default:
			// REORDER_TO_FRONT together with SINGLE_TOP reuses an existing main activity instead
			// of stacking a new one.
			mIntent.setClass(this, EcmobileMainActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			break;
		}

		// Each notice has its own request code, so a newer notice's extras leave those of older
		// notifications still showing alone.
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, notice.id,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.ecmobile_logo_48;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = notice.title;
		mNotification.defaults = Notification.DEFAULT_SOUND;

		mNotification.setLatestEventInfo(this, notice.title, notice.content,
				mPendingIntent);
		// Uses notice.id as the notification id, so a notice arriving again with the same id
		// replaces the one already shown.
		mNotificationManager.notify(notice.id, mNotification);

	}
}
