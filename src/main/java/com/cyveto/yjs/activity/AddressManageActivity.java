/*
 * Keeps a LinearLayout of address rows in step with the server. Every successful add, set-default
 * or delete is followed by a fresh ADDRESS_LIST request, whose reply rebuilds all rows from
 * scratch. Rows capture their address_id in click listeners, and delete asks for confirmation
 * first in a MyDialog. Failures other than -100 are shown as a centred toast.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's delivery addresses: add, set the default, delete. With the "flag" extra 1 (checkout)
 * tapping an address picks it: it becomes the default, which the checkout uses, and the screen
 * closes with RESULT_OK.
 */
public class AddressManageActivity extends BaseActivity implements BusinessResponse {

	/**
	 * 1 when opened from checkout; read once in onCreate and used both for the title and to make
	 * rows pickable.
	 */
	private int flag;
	private Model model;
	private LinearLayout list;
	private View none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.address_manage_activity);
		super.onCreate(savedInstanceState);
		flag = getIntent().getIntExtra("flag", 0);
		setTopTitle(flag == 1 ? "选择收货地址" : "收货地址");

		list = (LinearLayout) findViewById(R.id.address_list);
		none = findViewById(R.id.address_none);
		TextView add = (TextView) findViewById(R.id.top_right_text);
		add.setText("新增");
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1; onActivityResult refreshes whatever the result, so a cancelled
				// add still costs one list request.
				startActivityForResult(new Intent(AddressManageActivity.this, AddAddressActivity.class), 1);
			}
		});

		model = new Model(this);
		model.addResponseListener(this);
		fetch(ProtocolConst.ADDRESS_LIST, null);
	}

	private void fetch(String url, String addressId) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (addressId != null) {
			params.put("address_id", addressId);
		}
		model.fetch(true, url, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores requestCode and resultCode, so any return from a started activity refreshes the
		// list.
		fetch(ProtocolConst.ADDRESS_LIST, null);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS s = model.parseSTATUS(jo);
		// The error branches come first, so a failed set-default in checkout mode does not close
		// the screen.
		if (s == null || s.succeed != 1) {
			if (s != null && s.error_code != -100) {
				ToastView toast = new ToastView(this, s.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (url.endsWith(ProtocolConst.ADDRESS_LIST)) {
			show(jo.optJSONArray("data"));
		} else if (url.endsWith(ProtocolConst.ADDRESS_SETDEFAULT) && flag == 1) {
			setResult(RESULT_OK);
			finish();
		} else {
			// A successful delete, or a set-default outside checkout, lands here and reloads the
			// list so the default marker moves.
			fetch(ProtocolConst.ADDRESS_LIST, null);
		}
	}

	private void show(JSONArray addresses) {
		// Rebuilt wholesale, so no row's listeners keep pointing at an id the server no longer
		// lists.
		list.removeAllViews();
		int n = addresses == null ? 0 : addresses.length();
		none.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < n; i++) {
			JSONObject a = addresses.optJSONObject(i);
			final String id = a.optString("address_id");
			boolean isDefault = a.optInt("default_address") == 1;
			View row = LayoutInflater.from(this).inflate(R.layout.address_manage_activity_item, list, false);
			((TextView) row.findViewById(R.id.address_name)).setText(a.optString("consignee") + "  " + a.optString("mobile"));
			((TextView) row.findViewById(R.id.address_detail)).setText(a.optString("province_name") + " "
					+ a.optString("city_name") + " " + a.optString("district_name") + " " + a.optString("address"));
			TextView setDefault = (TextView) row.findViewById(R.id.address_default);
			setDefault.setText(isDefault ? "默认地址" : "设为默认");
			// One colour marks the default address and another marks the rest.
			setDefault.setTextColor(isDefault ? 0xfff03791 : 0xff666666);
			// Disabled so the current default cannot be set again.
			setDefault.setEnabled(!isDefault);
			setDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fetch(ProtocolConst.ADDRESS_SETDEFAULT, id);
				}
			});
			row.findViewById(R.id.address_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MyDialog dialog = new MyDialog(AddressManageActivity.this, null, "确定删除该地址吗？");
					dialog.positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissed before the request, so the dialog is gone whatever the
							// reply.
							dialog.dismiss();
							fetch(ProtocolConst.ADDRESS_DELETE, id);
						}
					});
					dialog.negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			// Only in checkout mode is the whole row a pick; elsewhere a tap on the row body does
			// nothing.
			if (flag == 1) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fetch(ProtocolConst.ADDRESS_SETDEFAULT, id);
					}
				});
			}
			list.addView(row);
		}
	}
}
