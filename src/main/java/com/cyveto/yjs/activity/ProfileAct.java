/*
 * Shows the user's profile header inside a pull-to-refresh list and sends taps on its entries to
 * other screens. onCreate wires the header views and registers the activity as a response listener
 * of UserInfoModel. It then draws whatever user data the model already holds and asks the model to
 * fetch. Each response arrives in OnMessageResponse, which stops the refresh spinner and redraws
 * through resetView. Pull-to-refresh, an EventBus login event and returns from request code 100 or
 * 101 all trigger a new fetch. Most entries first call isLogin, which opens the login screen
 * instead when no uid is stored.
 */
package com.cyveto.yjs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.EcmobileApp;
import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.fragment.ProfilePasswordFragment;
import com.cyveto.yjs.fragment.ProfileSettingFragment;
import com.cyveto.yjs.model.UserInfoModel;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAct extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener, BusinessResponse
{
	private XListView xlistView;
	private UserInfoModel profileModel;

	private TextView name;
	private TextView nickname;
	private TextView rank;
	private View logout;
	private MyDialog mDialog;

	private View headView;
	private TextView order_num;

	private TextView order_gift_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.profile);
		super.onCreate(savedInstanceState);

		headView = LayoutInflater.from(this).inflate(R.layout.profile_head,
				null);
		xlistView = (XListView) findViewById(R.id.profile_list);
		
		name = (TextView)headView.findViewById(R.id.name);
		nickname = (TextView)headView.findViewById(R.id.nickname);
		rank = (TextView)headView.findViewById(R.id.rank);
		order_num = (TextView)headView.findViewById(R.id.order_num);
		order_gift_num = (TextView)headView.findViewById(R.id.order_gift_num);
		logout = headView.findViewById(R.id.logout);

		profileModel = new UserInfoModel(this);
		// The list gets no adapter rows and serves only as a pull-to-refresh host for the header,
		// with load-more turned off.
		xlistView.addHeaderView(headView);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		// The id 1 is handed back to onRefresh and onLoadMore, and both ignore it.
		xlistView.setXListViewListener(this,1);
		xlistView.setAdapter(null);
		setTopTitle("个人中心");

		headView.findViewById(R.id.order).setOnClickListener(this);
		headView.findViewById(R.id.order_gift).setOnClickListener(this);
		headView.findViewById(R.id.measure).setOnClickListener(this);
		headView.findViewById(R.id.integral).setOnClickListener(this);
		headView.findViewById(R.id.envelope).setOnClickListener(this);
		headView.findViewById(R.id.wallet).setOnClickListener(this);
		headView.findViewById(R.id.luck).setOnClickListener(this);
		headView.findViewById(R.id.setting).setOnClickListener(this);
		headView.findViewById(R.id.address).setOnClickListener(this);
		headView.findViewById(R.id.password).setOnClickListener(this);
		headView.findViewById(R.id.search).setOnClickListener(this);
		headView.findViewById(R.id.message).setOnClickListener(this);
		headView.findViewById(R.id.backgoods).setOnClickListener(this);
		headView.findViewById(R.id.collect).setOnClickListener(this);
		headView.findViewById(R.id.help).setOnClickListener(this);
		headView.findViewById(R.id.about).setOnClickListener(this);
		headView.findViewById(R.id.recommendusers).setOnClickListener(this);
		logout.setOnClickListener(this);
		nickname.setOnClickListener(this);
		
		// The listener is added before the first fetch so that its response reaches
		// OnMessageResponse. resetView runs first and draws any cached user; when the user is
		// still null it only sets the logout button's visibility.
		profileModel.addResponseListener(this);
		resetView();
		profileModel.fetchUserInfo(true);
		
		EventBus.getDefault().register(this);
	}

	/**
	 * Handles two cases. An event aimed at this class with what -1 forces a logout. An event from
	 * LoginActivity with what 1 refetches the user, passing false for both flags.
	 */
	public void onEvent(Event event)
	{
		if(event.targetClass == this.getClass() && -1 == event.what)
		{
			logout();
		}
		else if(event.fromClass == LoginActivity.class && 1 == event.what && null != profileModel)
		{
			profileModel.fetchUserInfo(false, false);
		}
	}
	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh(int id) 
	{
		// A pull refetches the user; the spinner stops in OnMessageResponse once any response
		// arrives.
		profileModel.fetchUserInfo(false);
	}

	@Override
	public void onLoadMore(int id) 
	{
	}

	/**
	 * The logout button shows only while a uid is stored. Because isLogin opens LoginActivity when
	 * no uid is found, every redraw while logged out also opens the login screen. Order counts
	 * show in parentheses only when positive: awaithandlenum 3 gives "(3)", and 0 clears the text.
	 */
	private void resetView()
	{
		if(isLogin())
		{
			logout.setVisibility(View.VISIBLE);
		}
		else
		{
			logout.setVisibility(View.GONE);
		}
		
		if(null != profileModel.user)
		{
			name.setText("用户名:　" + profileModel.user.name);
			// An empty nickname shows a grey prompt instead, and tapping the nickname view opens
			// the nickname editor.
			if(Util.isNullOrEmptyString(profileModel.user.nickname))
			{
				nickname.setText("　未设置>>");
				nickname.setTextColor(Color.parseColor("#d7d4d4"));
			}
			else
			{
				nickname.setText("　" + profileModel.user.nickname);
				nickname.setTextColor(Color.WHITE);
			}
			rank.setText("等　级:　" + profileModel.user.rank_name);
			
			if(profileModel.user.awaithandlenum > 0)
			{
				order_num.setText(String.format("(%s)", profileModel.user.awaithandlenum));
			}
			else
			{
				order_num.setText("");
			}

			if(profileModel.user.awaitpackagenum > 0)
			{
				order_gift_num.setText(String.format("(%s)", profileModel.user.awaitpackagenum));
			}
			else
			{
				order_gift_num.setText("");
			}
		}
	}
	
	/**
	 * Clears the session at app level and then opens login with request code 100, so returning
	 * from login triggers a refetch in onActivityResult.
	 */
	protected void logout()
	{
		((EcmobileApp)getApplication()).logout();
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Reads "uid" from the private "userInfo" preferences, with an empty string as the default. An
	 * empty value counts as logged out: the method opens LoginActivity with a slide animation and
	 * returns false, so the caller skips its action.
	 */
	private boolean isLogin()
	{
		boolean rt = false;
		
		SharedPreferences shared = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		String uid = shared.getString("uid", "");
		if(uid.equals(""))
		{
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
		}
		else
		{
			rt = true;
		}
		
		return rt;
	}
	@Override
	public void onClick(View v) 
	{
		Intent intent;
		// Every case except luck, about, help and nickname gates on isLogin. Web pages go to
		// WebViewActivity with their address in the "weburl" extra.
		switch(v.getId())
		{
			case R.id.order:
				if(isLogin())
				{
					intent = new Intent(this, OrderAct.class);
					startActivity(intent);
				}
				break;
			case R.id.order_gift:
				if(isLogin())
				{
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("weburl", Config.URL_PROFILE_ORDER_GIFT);
					startActivity(intent);
				}
				break;
			// Asks for confirmation first. The positive button dismisses the dialog and then logs
			// out, while the negative button only dismisses it. mDialog is replaced on each tap.
			case R.id.logout:
			{
				String exit = getString(R.string.exit);
				String exiten = getString(R.string.ensure_exit);

				mDialog = new MyDialog(this, exit, exiten);
				mDialog.show();

				mDialog.positive.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
						logout();
					}
				});

				mDialog.negative.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
					}
				});
			}	
				break;
			case R.id.integral:
				// Also needs a loaded user, because the online and offline points are passed on as
				// extras.
				if(isLogin() && profileModel.user != null)
				{
					intent = new Intent(this, ProfileIntegralActivity.class);
					intent.putExtra("integral_online",profileModel.user.pay_points);
					intent.putExtra("integral_offline",profileModel.user.offline_points);
					startActivity(intent);
				}
				break;
			case R.id.collect:
				if(isLogin())
				{
					intent = new Intent(this, CollectActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.setting:
				if(isLogin())
				{
					intent = new Intent(this, FragmentAct.class);
					intent.putExtra("classname", ProfileSettingFragment.class.getName());
					startActivity(intent);
				}
				break;
			case R.id.password:
				if(isLogin())
				{
					intent = new Intent(this, FragmentAct.class);
					intent.putExtra("classname", ProfilePasswordFragment.class.getName());
					startActivity(intent);
				}
				break;
			case R.id.address:
				if(isLogin())
				{
					intent = new Intent(this, AddressManageActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.envelope:
				if(isLogin())
				{
					intent = new Intent(this, RedPaperListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.measure:
				if(isLogin())
				{
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("weburl", Config.URL_PROFILE_MEASURE);
					startActivity(intent);
				}
				break;
			case R.id.luck:
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("weburl", Config.URL_PROFILE_LUCK);
				startActivity(intent);
				break;
			case R.id.search:
				if(isLogin())
				{
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("weburl", Config.URL_PROFILE_SEARCH);
					startActivity(intent);
				}
				break;
			case R.id.message:
				if(isLogin())
				{
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("weburl", Config.URL_PROFILE_MESSAGE);
					startActivity(intent);
				}
				break;
			case R.id.about:
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("weburl", Config.URL_PROFILE_ABOUT);
				startActivity(intent);
				break;
			case R.id.help:
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("weburl", Config.URL_PROFILE_HELP);
				startActivity(intent);
				break;
			case R.id.wallet:
				if (isLogin()) {
					intent = new Intent(this, PacketActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.recommendusers:
				if(isLogin()) {
					intent = new Intent(this, RecommendMemberActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.backgoods:
				if(isLogin())
				{
					intent = new Intent(this, RefundListActivity.class);
					startActivity(intent);
				}
				break;
			// Opens without a login check and passes the current nickname only when a user is
			// loaded. Request code 100 makes the return trigger a refetch.
			case R.id.nickname:
				intent = new Intent(this, ModifyNickNameAct.class);
				if(null != profileModel.user)
				{
					intent.putExtra("nickname", profileModel.user.nickname);
				}
				startActivityForResult(intent, 100);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for codes 100 and 101 start a refetch without the loading flag. resetView runs
		// for every result, so the screen first shows the held data and is redrawn again when the
		// fetch answers.
		if(100 == requestCode || 101 == requestCode)
		{
			profileModel.fetchUserInfo(false, false);
		}
		resetView();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException 
	{
		// Runs for any response, whatever its url or status, so the spinner always stops and the
		// header redraws.
		xlistView.setRefreshTime();
		xlistView.stopRefresh();
		resetView();
	}
}
