/*
 * Starts NoticeService whenever a broadcast reaches this receiver; onReceive never looks at the
 * intent's action, so every delivered broadcast triggers it.
 */
package com.cyveto.yjs.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyveto.yjs.service.NoticeService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent service = new Intent(context, NoticeService.class);
		context.startService(service);
	}

}
