/*
 * Three spinners form a region cascade. onCreate requests level 0 under parent 0, and each
 * selection in spinner 0 or 1 requests the next level under the chosen id. OnMessageResponse fills
 * the level whose stored sequence matches the reply. Submit validates the fields, then posts the
 * chosen region ids together with the address.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Check;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New delivery address: consignee, mobile, province / city / district (each list loaded for the
 * one chosen above it) and the street address. Saved, it closes with RESULT_OK. The checkout opens
 * it with the "balance" extra 1 when the user has no address yet; the new address is then the
 * default.
 */
public class AddAddressActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {

	private Model model;
	private EditText consignee, mobile, detail;
	private final Spinner[] spinners = new Spinner[3];
	/**
	 * sequences[i] is the sequence of the latest region request for level i. A reply with an older
	 * sequence matches no level and is ignored, so a quick reselection cannot fill a spinner with
	 * a stale list.
	 */
	private final int[] sequences = new int[3];
	/**
	 * regions[i] lines up index for index with the names in spinners[i]'s adapter, so a selected
	 * position maps back to a region id.
	 */
	@SuppressWarnings("unchecked")
	private final ArrayList<JSONObject>[] regions = new ArrayList[]{new ArrayList<JSONObject>(),
			new ArrayList<JSONObject>(), new ArrayList<JSONObject>()};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so BaseActivity.init can find the title bar.
		setContentView(R.layout.add_address_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("新增收货地址");

		consignee = (EditText) findViewById(R.id.add_address_consignee);
		mobile = (EditText) findViewById(R.id.add_address_mobile);
		detail = (EditText) findViewById(R.id.add_address_detail);
		spinners[0] = (Spinner) findViewById(R.id.add_address_province);
		spinners[1] = (Spinner) findViewById(R.id.add_address_city);
		spinners[2] = (Spinner) findViewById(R.id.add_address_district);
		// Only the first two spinners listen, because choosing a district loads nothing below it.
		for (int i = 0; i < 2; i++) {
			final int level = i;
			spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A new adapter with items selects position 0, which fires this listener in
					// turn, so each reply reloads the level beneath it. For example, a province
					// reply loads the cities, then the first city's districts.
					fetchRegions(level + 1, regions[level].get(position).optInt("id"));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		findViewById(R.id.submit).setOnClickListener(this);

		model = new Model(this);
		model.addResponseListener(this);
		// Parent id 0 asks for the top level.
		fetchRegions(0, 0);
	}

	private void fetchRegions(int level, int parentId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parent_id", String.valueOf(parentId));
		// Stores the sequence fetch returns, overwriting any earlier request for this level so
		// that request's reply is ignored.
		sequences[level] = model.fetch(false, ProtocolConst.REGION, params);
	}

	/** The id of the region chosen at this level, or null when it offers none. */
	private String chosen(int level) {
		int p = spinners[level].getSelectedItemPosition();
		// Null when nothing is selected (-1) or the position lies beyond the loaded list, for
		// example right after a level was cleared.
		return p < 0 || p >= regions[level].size() ? null : regions[level].get(p).optString("id");
	}

	@Override
	public void onClick(View v) {
		String message = null;
		if (consignee.getText().toString().trim().length() == 0) {
			message = "请输入收货人姓名";
		} else if (!Check.check_mobile(mobile.getText().toString().trim())) {
			message = "请输入正确的手机号码";
		} else if (chosen(0) == null) {
			message = "请选择所在地区";
		} else if (detail.getText().toString().trim().length() == 0) {
			message = "请输入详细地址";
		}
		if (message != null) {
			new AlertDialog(this, message).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("consignee", consignee.getText().toString().trim());
		params.put("mobile", mobile.getText().toString().trim());
		params.put("province", chosen(0));
		// May be null for a region without cities or districts, and HashMap keeps a null value.
		params.put("city", chosen(1));
		params.put("district", chosen(2));
		params.put("address", detail.getText().toString().trim());
		params.put("default", getIntent().getIntExtra("balance", 0) == 1 ? "1" : "0");
		model.fetch(true, ProtocolConst.ADDRESS_ADD, params);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS s = model.parseSTATUS(jo);
		if (url.endsWith(ProtocolConst.REGION)) {
			for (int level = 0; level < 3; level++) {
				// Region replies can only be told apart by sequence, since all three levels share
				// one URL.
				if (sequences[level] == status.getSequence()) {
					// A failed reply yields an empty list, which also clears the levels below.
					JSONArray a = s != null && s.succeed == 1 ? jo.optJSONArray("data") : null;
					ArrayList<String> names = new ArrayList<String>();
					regions[level].clear();
					for (int i = 0; a != null && i < a.length(); i++) {
						regions[level].add(a.optJSONObject(i));
						names.add(a.optJSONObject(i).optString("name"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinners[level].setAdapter(adapter);
					// Runs only when this level came back empty: every level under it is emptied,
					// so no stale lower choice survives.
					for (int l = level + 1; names.isEmpty() && l < 3; l++) {
						regions[l].clear();
						spinners[l].setAdapter(null);
					}
				}
			}
		} else if (s != null && s.succeed == 1) {
			setResult(RESULT_OK);
			finish();
		} else if (s != null && s.error_code != -100) {
			new AlertDialog(this, s.error_desc).show();
		}
	}
}
