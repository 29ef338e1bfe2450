/*
 * Shows the user's online and offline points, which the caller passes as the string extras
 * "integral_online" and "integral_offline"; ProfileAct fills them from its loaded user. A missing
 * extra leaves its text empty. The back view in the top bar finishes the activity, and onClick
 * ignores every other view.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.braneza.BeeFramework.activity.BaseActivity;

public class ProfileIntegralActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView integral_online;
	private TextView integral_offline;

	private String integralOffline;
	private String integralOline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.profile_integral_activity);
		
		super.onCreate(savedInstanceState);
		
		integral_online = (TextView)findViewById(R.id.integral_online);
		integral_offline = (TextView)findViewById(R.id.integral_offline);
		
		
		integralOline = getIntent().getStringExtra("integral_online");
		integralOffline = getIntent().getStringExtra("integral_offline");
		
		findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView)findViewById(R.id.top_view_text)).setText(R.string.profile_integral);
		
		integral_online.setText(integralOline);
		integral_offline.setText(integralOffline);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.top_view_back:
				finish();
				break;
			default:
				break;
		}
	}
}
