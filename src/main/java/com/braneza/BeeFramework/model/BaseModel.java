/*
 * Base of the request models. Replies enter through callback, which watches for an expired
 * session, and OnMessageResponse fans them out to the registered listeners in registration order.
 * When the caller asks for it, an expired session opens LoginActivity once and queues retry tasks
 * in the static loginRetries. The static LoginWaiter, registered on the default EventBus, drains
 * that queue when LoginActivity posts its result, so this state is shared by all models.
 */
package com.braneza.BeeFramework.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: sends requests through aq and tells every listener of each reply.
 */
public class BaseModel implements BusinessResponse {

	/**
	 * Sequence of the last request, shared by all models of the process; the first request gets 1.
	 */
	protected static AtomicInteger requestSequence = new AtomicInteger(0);

	/**
	 * Retries waiting for the login screen that an invalid session opened; while loginWaiter waits
	 * for it, no second login screen is opened.
	 */
	private static final ArrayList<Task> loginRetries = new ArrayList<Task>();
	/**
	 * Non-null from the moment callback opens the login screen until LoginWaiter receives its
	 * result event.
	 */
	private static LoginWaiter loginWaiter;

	protected Context mContext;
	protected AQuery aq;
	/**
	 * Holds listeners strongly: a listener stays until it is removed.
	 */
	private final ArrayList<BusinessResponse> listeners = new ArrayList<BusinessResponse>();

	public interface Task {
		void execute();
	}

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		// contains compares with equals, so registering the same listener twice still tells it
		// only once per reply.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeResponseListener(BusinessResponse listener) {
		listeners.remove(listener);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// A copy, so a listener may remove itself while being told.
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(listeners)) {
			listener.OnMessageResponse(url, jo, status);
		}
	}

	/**
	 * Runs first for every reply, failed ones (jo null) included.
	 */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
		callback(url, jo, status, false, null);
	}

	/**
	 * With toLogin, a reply saying the session is not valid (error_code -100) opens the login
	 * screen, and retry runs once the user has logged in there; a cancelled login drops it.
	 */
	public void callback(String url, JSONObject jo, AjaxStatus status, boolean toLogin, Task retry) {
		STATUS responseStatus = null;
		try {
			responseStatus = parseSTATUS(jo);
		} catch (JSONException e) {
		}
		// Every other reply returns here, including a null or unparseable one (responseStatus
		// null). For example, error_code -100 with toLogin false also ends here.
		if (!toLogin || responseStatus == null || responseStatus.error_code != -100) {
			return;
		}
		// A second expired reply while a login is pending only queues its retry, so several failed
		// requests open a single login screen.
		if (loginWaiter == null) {
			loginWaiter = new LoginWaiter();
			EventBus.getDefault().register(loginWaiter);
			Intent intent = new Intent(mContext, LoginActivity.class);
			// Starting an activity from a non-Activity context, such as the application, requires
			// FLAG_ACTIVITY_NEW_TASK, or the platform throws.
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
		if (retry != null) {
			loginRetries.add(retry);
		}
	}

	/**
	 * Waits for the login screen's result event (what 1 is a successful login).
	 */
	public static class LoginWaiter {
		public void onEvent(Event event) {
			if (event.fromClass != LoginActivity.class) {
				return;
			}
			// Unregistered and cleared before any task runs, so a retry that meets -100 again
			// opens a fresh login screen instead of joining a finished wait.
			EventBus.getDefault().unregister(this);
			loginWaiter = null;
			// The queue is copied and cleared first, so tasks that queue new retries do not change
			// the list being run. On any result but 1, the copied tasks are simply dropped.
			ArrayList<Task> tasks = new ArrayList<Task>(loginRetries);
			loginRetries.clear();
			if (event.what == 1) {
				for (Task task : tasks) {
					task.execute();
				}
			}
		}
	}

	public STATUS parseSTATUS(JSONObject jo) throws JSONException {
		// A reply without a status object passes null on to STATUS.fromJson.
		return jo == null ? null : STATUS.fromJson(jo.optJSONObject("status"));
	}

	public PAGINATED parsePAGINATED(JSONObject jo) throws JSONException {
		return jo == null ? null : PAGINATED.fromJson(jo.optJSONObject("paginated"));
	}

	public JSONObject parseData(JSONObject jo) {
		return jo == null ? null : jo.optJSONObject("data");
	}
}
