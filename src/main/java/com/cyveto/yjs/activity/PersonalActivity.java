/*
 * Shows two tabs and swaps a fragment into fragment_container on each selection: position 0 shows
 * a CollectFragment and position 1 a FullScreenPhotoFragment. Each selection builds a new fragment
 * and replaces the current one, so earlier instances are not reused. The top back button finishes
 * the activity.
 */
package com.cyveto.yjs.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.fragment.CollectFragment;
import com.cyveto.yjs.fragment.FullScreenPhotoFragment;

public class PersonalActivity extends FragmentActivity implements
		View.OnClickListener {

	private TabButtons buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.flagship_content);
		super.onCreate(savedInstanceState);

		buttons = (TabButtons) findViewById(R.id.tab_buttons);

		findViewById(R.id.top_view_back).setOnClickListener(this);

		buttons.addButton("我的关注");
        buttons.addButton("品牌特卖");

		// The listener is set before selectTab(0), so the first tab's selection can be handled by
		// it.
		buttons.setOnItemClickListener(new TabOnSelectListener());
		buttons.selectTab(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Positions follow the order of the addButton calls; any other position does nothing.
	 */
	private class TabOnSelectListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0: {
				CollectFragment collectFragment = new CollectFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment_container,
						collectFragment);
				transaction.commit();

				break;
			}


			case 1: {
                FullScreenPhotoFragment fullScreenPhotoFragment = new FullScreenPhotoFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fullScreenPhotoFragment);
                transaction.commit();
				break;
			}
			default:
				break;
			}
		}

	}
}
