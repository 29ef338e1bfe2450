/*
 * Drives the account settings screen from the user settings that SettingModel fetches on attach
 * and keeps in userSettingInfo. Every reply just reruns resetView, which toggles between the
 * wallet-password set row and update row. Most taps need that info: while it is still null they
 * start another fetch instead of navigating, and once it is present they open the matching child
 * screen with values taken from it. The privacy page is started for result 100 so the info is
 * fetched again on return. The update row runs a version check behind a progress dialog.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.PacketPasswordActivity;
import com.cyveto.yjs.activity.SettingChildActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.base.BaseFragmentActivity;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.ProgressDialog;
import com.cyveto.yjs.model.SettingModel;
import com.cyveto.yjs.update.UpdateManager;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingFragment extends Fragment implements View.OnClickListener, BusinessResponse {

	private View contentView;
	private View cuppass_set;
	private View cuppass_update;
	private View loginpass_update;

	private SettingModel settingModel;
	/**
	 * Created for each update check; dismissprogressDialog also handles the case where no dialog
	 * was ever created.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {// Fragment和Activity相关联时调用
		super.onAttach(activity);
		settingModel = new SettingModel(getActivity());
		settingModel.addResponseListener(this);
		// The fetch starts before the view exists, and the resetView call in onCreateView covers
		// info that has already arrived.
		settingModel.fetchUserInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {// 加载Fragment的布局时调用
		contentView = inflater.inflate(R.layout.profile_setting, null);
		cuppass_set = contentView.findViewById(R.id.cuppass_set);
		cuppass_update = contentView.findViewById(R.id.cuppass_update);
		loginpass_update = contentView.findViewById(R.id.loginpass_update);

		((BaseFragmentActivity) getActivity()).setTopTitle("帐户设置");

		contentView.findViewById(R.id.setting_mobile).setOnClickListener(this);
		contentView.findViewById(R.id.setting_privacy).setOnClickListener(this);
		contentView.findViewById(R.id.setting_update).setOnClickListener(this);
		loginpass_update.setOnClickListener(this);
		cuppass_set.setOnClickListener(this);
		cuppass_update.setOnClickListener(this);

		resetView();

		return contentView;
	}

	private void resetView() {

		// Both rows keep their layout defaults until the info has loaded.
		if (settingModel.userSettingInfo != null) {
			// passwd_wallet_empty of 1 means no wallet password exists, so the set row is offered;
			// any other value offers the update row.
			if (settingModel.userSettingInfo.passwd_wallet_empty != 1) {
				cuppass_set.setVisibility(View.GONE);
				cuppass_update.setVisibility(View.VISIBLE);
			} else {
				cuppass_set.setVisibility(View.VISIBLE);
				cuppass_update.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuppass_set: {
			if (settingModel.userSettingInfo == null) {
				settingModel.fetchUserInfo();
			} else {
				Intent intent = new Intent(getActivity(), PacketPasswordActivity.class);

				// PacketPasswordActivity gets type 0 for setting and type 1 for updating, each
				// with the stored phone number.
				intent.putExtra("type", 0);
				intent.putExtra("mobile_phone", settingModel.userSettingInfo.mobile_phone);
				startActivity(intent);
			}
			break;
		}
		case R.id.cuppass_update: {
			if (settingModel.userSettingInfo == null) {
				settingModel.fetchUserInfo();
			} else {
				Intent intent = new Intent(getActivity(), PacketPasswordActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("mobile_phone", settingModel.userSettingInfo.mobile_phone);
				startActivity(intent);
			}
			break;

		}

		case R.id.loginpass_update: {
			if (settingModel.userSettingInfo == null) {
				settingModel.fetchUserInfo();
			} else {
				Intent intent = new Intent(getActivity(), SettingChildActivity.class);
				intent.putExtra("type", 4);
				try {
					// The full settings go across as a JSON string; if serializing fails, the
					// activity still starts without them.
					intent.putExtra("", settingModel.userSettingInfo.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
			break;

		}

		case R.id.setting_mobile: {
			if (settingModel.userSettingInfo == null) {
				settingModel.fetchUserInfo();
			} else {
				// Type 1 when no phone is stored and 2 when one is; e.g. an empty mobile_phone
				// gives 1.
				int type = settingModel.userSettingInfo.mobile_phone.isEmpty() ? 1 : 2;
				Intent intent = new Intent(getActivity(), SettingChildActivity.class);
				intent.putExtra("type", type);
				try {
					intent.putExtra("", settingModel.userSettingInfo.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
			break;
		}
		case R.id.setting_privacy: {
			if (settingModel.userSettingInfo == null) {
				settingModel.fetchUserInfo();
			} else {

				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				String weburl = Config.URL_SETTING_PRIVACY;
				// A privacy value of 1 picks the NOPRIVACY page, 2 picks the BANRIVACY page, and
				// any other value the default PRIVACY page.
				if (settingModel.userSettingInfo.privacy == 1) {
					weburl = Config.URL_SETTING_NOPRIVACY;
				} else if (settingModel.userSettingInfo.privacy == 2) {
					weburl = Config.URL_SETTING_BANRIVACY;
				} else {
					weburl = Config.URL_SETTING_PRIVACY;
				}
				intent.putExtra("weburl", weburl);
				// The result code is ignored; onActivityResult refetches for request 100 so the
				// screen reflects any change.
				startActivityForResult(intent, 100);
			}
			break;
		}
		case R.id.setting_update: {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();
			UpdateManager mUpdateManager = new UpdateManager(getActivity()) {
				@Override
				protected void dealGetVerInfo() {

					// Acts only while the dialog is still up, so a check that completes after the
					// dialog is gone shows no further dialog.
					if (ProfileSettingFragment.this.progressDialog.isShowing()) {
						ProfileSettingFragment.this.dismissprogressDialog();// cancel progressbar

						if (isUpdate()) {
							// 显示提示对话框
							showNoticeDialog();
						} else {
							showNoUpdateDialog();
						}
					}

				}
			};
			mUpdateManager.checkUpdate();
			break;
		}
		default:
			break;
		}

	}

	private void dismissprogressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The reply itself is not read; the view is rebuilt from whatever the model now holds in
		// userSettingInfo.
		resetView();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100, the privacy page, triggers a refetch.
		if (100 == requestCode) {
			settingModel.fetchUserInfo();
		}
	}

}
