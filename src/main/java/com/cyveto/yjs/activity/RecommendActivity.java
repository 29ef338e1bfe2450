/*
 * Shows the recommend layout with a back button and a share icon in the top bar; tapping share
 * opens the Share dialog with a home link built from Config.SHARE_URL_HOME and the session uid.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.protocol.SESSION;
import com.braneza.BeeFramework.activity.BaseActivity;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView top_view_right_iv;
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recommend);
		super.onCreate(savedInstanceState);
		
		top_view_right_iv = (ImageView)findViewById(R.id.top_view_right_iv);
		
		findViewById(R.id.top_view_back).setOnClickListener(this);
		
		top_view_right_iv.setImageResource(R.drawable.item_info_header_share_icon);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		case R.id.top_view_right_iv:
			Share share = new Share(this);
			// The session uid fills the format slot of SHARE_URL_HOME, so the shared link carries
			// the current user's id.
			share.url = String.format(Config.SHARE_URL_HOME,
					SESSION.getInstance().uid);
			share.show();
			break;
		default:
			break;
		}
	}

}
