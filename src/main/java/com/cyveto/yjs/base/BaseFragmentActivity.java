/*
 * Base activity that gives subclasses a shared top bar with an optional title text and back
 * button. The back button replays a hardware back key press. Both views may be absent from a
 * layout, so every use checks them for null first.
 */
package com.cyveto.yjs.base;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;

public class BaseFragmentActivity extends FragmentActivity {
	protected TextView titleView;
	protected View back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initTopView();
	}

	/**
	 * Looks up the bar views in whatever content view is set at call time. It is public so it can
	 * be run again once a layout is in place.
	 */
	public void initTopView() {
		titleView = (TextView) findViewById(R.id.top_view_text);
		back = findViewById(R.id.top_view_back);

		if (back != null) {
			back.setOnClickListener(new OnClick());
		}
	}

	public void setTopTitle(String title) {
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}
	
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_back:
				// simulate a hardware back key press off the UI thread
				new Thread() {
					public void run() {
						Instrumentation m_Instrumentation = new Instrumentation();
						// sendKeyDownUpSync waits until the key has been handled. The activity
						// receives an ordinary back key event, so any back handling it defines
						// still applies.
						m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					}
				}.start();
				break;

			default:
				break;
			}
		}
		
	}
	
}
