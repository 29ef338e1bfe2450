/*
 * Supplies every screen's shared title bar. Once the subclass has set its content view, init looks
 * up the title text and the back button, and wires the back button into the same key path the
 * hardware back key takes.
 */
package com.braneza.BeeFramework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;

/**
 * Base of the app's screens. Subclasses set their content view before calling super.onCreate, so
 * the shared title bar already exists when init binds it.
 */
public class BaseActivity extends Activity {

	protected TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Binds the title bar of the current content view: the back button acts like the back key, and
	 * the title view is kept for setTopTitle. Call it again after a later setContentView.
	 */
	protected void init() {
		// Null when the content view has no title bar; setTopTitle then does nothing.
		titleView = (TextView) findViewById(R.id.top_view_text);
		View back = findViewById(R.id.top_view_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sending both the down and the up event runs the normal back-key handling, so
					// a subclass overriding onBackPressed or dispatchKeyEvent also sees a tap on
					// the button.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
			});
		}
	}

	public void setTopTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
