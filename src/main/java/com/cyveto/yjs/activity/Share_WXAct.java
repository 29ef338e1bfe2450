/*
 * Shows a share screen whose Share dialog target is built from the query parameters of the "url"
 * extra in the launching Intent. onCreate registers with EventBus and onDestroy unregisters, so
 * onEvent only receives events while the activity exists. When an Event from WXEntryActivity
 * arrives with what equal to 2, the screen closes and PayResultActivity opens with addway 11.
 * Every close, whether from the top-right text or from the event, first starts
 * EcmobileMainActivity because finish is overridden.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.cyveto.yjs.wxapi.WXEntryActivity;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import java.util.Map;

public class Share_WXAct extends BaseActivity implements View.OnClickListener {
	
	private Button share;
	private TextView top_view_right_tv;
	
	private String url;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.share_wx);
		super.onCreate(savedInstanceState);
		
		share = (Button) findViewById(R.id.share);
		top_view_right_tv = (TextView) findViewById(R.id.top_right_text);
		
		share.setOnClickListener(this);
		top_view_right_tv.setOnClickListener(this);
		
		top_view_right_tv.setText("关闭");
		top_view_right_tv.setVisibility(View.VISIBLE);
		findViewById(R.id.top_view_back).setVisibility(View.GONE);
		
		// getExtras() is dereferenced directly, so the launching Intent must carry extras; the url
		// is only parsed later, when share is clicked.
		url = getIntent().getExtras().getString("url");
		EventBus.getDefault().register(this);
		setTopTitle("分享");
	}
	
	@Override
	public void finish() {
		// Because finish is overridden, every close path, including the one in onEvent, launches
		// EcmobileMainActivity before this activity ends.
		Intent intent = new Intent(Share_WXAct.this, EcmobileMainActivity.class);
		startActivity(intent);
		super.finish();
	};
	
	@SuppressWarnings("rawtypes")
	public void onEvent(Object classEvent) {
		if (classEvent instanceof Event) {
			Event event = (Event) classEvent;
			Class fromClass = event.fromClass;
			// This compares the exact Class object, so events whose fromClass is a subclass of
			// WXEntryActivity are ignored.
			if (WXEntryActivity.class == fromClass) {
				if (event.what == 2) {
					finish();
					Intent intent = new Intent(Share_WXAct.this,PayResultActivity.class);
					intent.putExtra("addway", 11);
					startActivity(intent);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_text:
			finish();
			break;
		case R.id.share:
			Share share = null;
			Map<String, String> m = null;
			m = Utility.urlParserParameter(url, "utf-8");
			String share_url = m.get("share_url");
			String list_id = m.get("list_id");
			String message = m.get("message");
			String check_key = m.get("check_key");
			share = new Share(this);
			// The share target is chosen in order: a non-empty share_url wins; otherwise list_id,
			// message and check_key must all be present to build a server link, e.g. list_id=5 and
			// check_key=k give
			// serviceUrl()+"/h5/index.php?part=share&action=getpackage&entry=outside&list_id=5&check_key=k".
			// If neither case holds, a toast is shown and the break skips the dialog.
			if (!Util.isNullOrEmptyString(share_url))
				share.url = share_url;
			else if (list_id != null && message != null && check_key != null) {
				String u = Config.serviceUrl() + "/h5/index.php" + "?part=share&action=getpackage&entry=outside&list_id=" + list_id + "&check_key=" + check_key;
				share.url = u;
			}else {
				new ToastView(this, "请求错误！").show();
				break;
			}
			// message is used as the share text only when it is non-empty; in the share_url branch
			// it may be absent, and then the Share default content stays.
			if (!Util.isNullOrEmptyString(message))
				share.content = message;
			share.imageRes = R.drawable.gift;
			share.show();
			break;
		default:
			break;
		}
	}
	
}
