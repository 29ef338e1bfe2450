/*
 * Runs the password management screen and picks which rows to show from the PASSWORD_INFO reply,
 * which says whether a login password and a funds password exist. The request goes out as soon as
 * the fragment attaches. It is sent again on an EventBus Event with what 101 aimed at this class,
 * or on an activity result with request code 101. Each reply updates two flags that resetView
 * applies, and onCreateView also calls resetView so flags that arrived earlier take effect. Row
 * taps replace this fragment in fragment_container with a set or modify fragment on the back
 * stack.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.base.BaseFragmentActivity;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePasswordFragment extends Fragment implements View.OnClickListener, BusinessResponse {

	private View contentView;
	private View cuppass_set;

	private View cuppass_manage;
	private View loginpass_update;

	private Model model;

	/**
	 * True when the reply's funds_password is 1; selects the manage block over the set row.
	 */
	private boolean hasSetPassword;
	/**
	 * True when the reply's user_password is 1; otherwise the login-password update row is hidden.
	 */
	private boolean hasSetLoginpass;

	@Override
	public void onAttach(Activity activity) {// Fragment和Activity相关联时调用
		super.onAttach(activity);
		model = new Model(getActivity());
		model.addResponseListener(this);
		model.fetch(true, ProtocolConst.PASSWORD_INFO, null);
		// Registered here and unregistered in onDetach, so refresh events reach this fragment for
		// as long as it is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	public void onEvent(Event event) {
		// Compares the exact class, so events aimed at subclasses or other fragments are ignored.
		if (event.targetClass == this.getClass() && event.what == 101) {
			model.fetch(true, ProtocolConst.PASSWORD_INFO, null);
		}
		return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {// 加载Fragment的布局时调用
		contentView = inflater.inflate(R.layout.profile_password, null);
		cuppass_set = contentView.findViewById(R.id.cuppass_set);
		cuppass_manage = contentView.findViewById(R.id.cuppass_manage);
		loginpass_update = contentView.findViewById(R.id.loginpass_update);

		((BaseFragmentActivity) getActivity()).setTopTitle("密码管理");

		cuppass_set.setOnClickListener(this);
		contentView.findViewById(R.id.cuppass_update).setOnClickListener(this);
		contentView.findViewById(R.id.cuppass_getback).setOnClickListener(this);
		loginpass_update.setOnClickListener(this);

		resetView();

		return contentView;
	}

	private void resetView() {

		if (hasSetLoginpass) {
			loginpass_update.setVisibility(View.VISIBLE);
		} else {
			loginpass_update.setVisibility(View.GONE);
		}

		if (hasSetPassword) {
			cuppass_set.setVisibility(View.GONE);
			cuppass_manage.setVisibility(View.VISIBLE);
		} else {
			cuppass_set.setVisibility(View.VISIBLE);
			cuppass_manage.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuppass_set: {
			Fragment fragment = new SettingPassSetFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
			// Adding to the back stack lets Back return here, and the rebuilt view runs resetView
			// again with the current flags.
			trans.addToBackStack(null);
			trans.commit();
			break;
		}
		case R.id.cuppass_update: {
			Fragment fragment = new SettingPassModifyFragment();
			Bundle bundle = new Bundle();
			// The funds-password update passes type 2, while the login-password row below passes
			// no arguments; that is the only difference between the two modify screens here.
			bundle.putInt("type", 2);
			fragment.setArguments(bundle);
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
			trans.addToBackStack(null);
			trans.commit();
			break;

		}
		case R.id.loginpass_update: {
			Fragment fragment = new SettingPassModifyFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
			trans.addToBackStack(null);
			trans.commit();
			break;

		}
		default:
			break;
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS state = model.parseSTATUS(jo);
		if (state.succeed == 1) {
			JSONObject data = jo.optJSONObject("data");

			// optInt yields 0 for a missing key, so an absent field reads as not set.
			hasSetLoginpass = data.optInt("user_password") == 1;
			hasSetPassword = data.optInt("funds_password") == 1;

			resetView();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same refresh as the event with what 101, for screens that were started for a result.
		if (101 == requestCode) {
			model.fetch(true, ProtocolConst.PASSWORD_INFO, null);
		}
	}
}
