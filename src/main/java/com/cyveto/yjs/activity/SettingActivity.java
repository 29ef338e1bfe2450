/*
 * Account settings screen. SettingModel loads the user's info, and each row opens
 * SettingChildActivity in a mode chosen from that info: bind or modify mobile depending on whether
 * mobile_phone is empty, set or modify email depending on email, or modify password. The screen
 * registers on the default EventBus between onCreate and onDestroy, so a child screen can post
 * RefreshUserInfo to reload the info or Destroy to close this screen. Until the info has loaded,
 * tapping a row only starts another fetch and opens nothing.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.SettingModel;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;

import org.json.JSONException;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private SettingModel settingModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.setting_activity);
	    super.onCreate(savedInstanceState);
	    settingModel = new SettingModel(this);
	    
	    ((TextView) findViewById(R.id.top_view_text)).setText(R.string.profile_setting);
	    findViewById(R.id.top_view_back).setOnClickListener(this);
	    
	    findViewById(R.id.bindmobile).setOnClickListener(this);
	    findViewById(R.id.modifyemail).setOnClickListener(this);
	    findViewById(R.id.modifypassword).setOnClickListener(this);
	    
	    settingModel.fetchUserInfo();
	    
	    EventBus.getDefault().register(this);
	}
	/**
	 * Empty marker events; only their class is checked, so any instance works.
	 */
	public static class RefreshUserInfo{}
	public static class Destroy{}
	public void onEvent(Object object){
	    // The exact class is compared, so a subclass of these markers would be ignored.
	    if (object.getClass() == RefreshUserInfo.class){
		settingModel.fetchUserInfo();
	    }else if(object.getClass() == Destroy.class){
		finish();
	    }
	}

	    @Override
	protected void onDestroy() {
	    EventBus.getDefault().unregister(this);
	    super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bindmobile:
			{
			    // Until the info has loaded, a tap only fetches again; the user must tap again
			    // once it arrives.
			    if(settingModel.userSettingInfo == null){
				settingModel.fetchUserInfo();
			    }
			    else
			    {
				Intent intent = null;
				int type_temp = 0;
				if(settingModel.userSettingInfo.mobile_phone.isEmpty())
				{//绑定手机
				    type_temp = SettingChildActivity.TYPE_BINDMOBILE;
				}else
				{//修改手机
				    type_temp = SettingChildActivity.TYPE_MODIFYMOBILE;
				}
				intent = new Intent(SettingActivity.this, SettingChildActivity.class);
				intent.putExtra(SettingChildActivity.IntExtra_TYPE, type_temp);
				try
				{
				    // The user info travels as a JSON string. If toJson throws, the child gets no
				    // info extra, fails to parse it, and its init shows no fields.
				    intent.putExtra(SettingChildActivity.StringExtra_USERINFO, settingModel.userSettingInfo.toJson().toString());
				} catch (JSONException e)
				{
				    e.printStackTrace();
				}
				startActivity(intent);
			    }
			    
			}break;
			case R.id.modifyemail:
			{
			    if(settingModel.userSettingInfo == null){
				settingModel.fetchUserInfo();
			    }
			    else
			    {
				Intent intent = null;
				int type_temp = 0;
				if(settingModel.userSettingInfo.email.isEmpty())
				{//设置邮箱
				    type_temp = SettingChildActivity.TYPE_SETEMAIL;
				}else
				{//修改邮箱
				    type_temp = SettingChildActivity.TYPE_MODIFYEMAIL;
				}
				intent = new Intent(SettingActivity.this, SettingChildActivity.class);
				intent.putExtra(SettingChildActivity.IntExtra_TYPE, type_temp);
				try
				{
				    intent.putExtra(SettingChildActivity.StringExtra_USERINFO, settingModel.userSettingInfo.toJson().toString());
				} catch (JSONException e)
				{
				    e.printStackTrace();
				}
				startActivity(intent);
			    }
			    
			}break;
			case R.id.modifypassword:
			{
			    // Password mode does not depend on any info field, but it still waits for the
			    // info, because the child screen's init does nothing without it.
			    if(settingModel.userSettingInfo == null){
				settingModel.fetchUserInfo();
			    }
			    else
			    {
				Intent intent = null;
				
				intent = new Intent(SettingActivity.this, SettingChildActivity.class);
				intent.putExtra(SettingChildActivity.IntExtra_TYPE, SettingChildActivity.TYPE_MODIFYPASSWORD);
				try
				{
				    intent.putExtra(SettingChildActivity.StringExtra_USERINFO, settingModel.userSettingInfo.toJson().toString());
				} catch (JSONException e)
				{
				    e.printStackTrace();
				}
				startActivity(intent);
			    }
			    
			}break;
			case R.id.top_view_back:
			{
				finish();
			}break;
			default:
			{
			}
		}
	}
}
