/*
 * Parses shipping_list from the checkout JSON into SHIPPING objects and shows each one as its name
 * plus formatted fee in a plain list.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.SHIPPING;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shipping methods of the checkout data in the "payment" extra (its shipping_list).
 * Tapping one returns it as SHIPPING JSON in the "shipping" extra with RESULT_OK.
 */
public class ShippingActivity extends BaseActivity {

	/**
	 * Holds the parsed SHIPPING objects in the same order as the text rows, so a tapped position
	 * indexes both.
	 */
	private final ArrayList<SHIPPING> list = new ArrayList<SHIPPING>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shipping_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("配送方式");

		ArrayList<String> rows = new ArrayList<String>();
		try {
			JSONArray a = new JSONObject(getIntent().getStringExtra("payment")).optJSONArray("shipping_list");
			for (int i = 0; a != null && i < a.length(); i++) {
				SHIPPING s = SHIPPING.fromJson(a.optJSONObject(i));
				list.add(s);
				rows.add(s.shipping_name + "  " + s.format_shipping_fee);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.shipping_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					setResult(RESULT_OK, new Intent().putExtra("shipping", list.get(position).toJson().toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If toJson throws, no result is set and the screen closes with the default
				// canceled result.
				finish();
			}
		});
	}
}
