/*
 * Reads the user's points and the points-per-yuan scale from the checkout JSON and shows them. On
 * submit, it converts the entered points into money.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Points to use at checkout. The checkout data of the "payment" extra gives the user's points
 * (your_integral) and how many make one yuan (integral_scale). Returns with RESULT_OK the points
 * ("input"), their money ("bonus", e.g. "1.50") and that money formatted ("bonus_formated").
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener {

	private int points;
	/**
	 * 100 points per yuan is the default, kept when the JSON has no integral_scale. The Math.max
	 * in onCreate keeps the scale at 1 or more, so the division in onClick never divides by zero.
	 */
	private int scale = 100;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.integral_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("使用积分");

		try {
			JSONObject jo = new JSONObject(getIntent().getStringExtra("payment"));
			points = jo.optInt("your_integral");
			scale = Math.max(1, jo.optInt("integral_scale", scale));
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.integral_info)).setText(String.format("您有%d积分可用，每%d积分抵1元", points, scale));
		input = (EditText) findViewById(R.id.integral_input);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fallback passed to Util.string2Int is 0, so text it yields nothing for falls into
		// the n <= 0 branch, just like an empty box.
		int n = Util.string2Int(input.getText().toString().trim(), 0);
		if (n <= 0) {
			new AlertDialog(this, "请输入要使用的积分").show();
		} else if (n > points) {
			new AlertDialog(this, "积分不足").show();
		} else {
			// Example: 150 points at scale 100 give 1.5, which is sent as bonus "1.50". Locale.US
			// keeps the decimal separator a dot whatever the device language is.
			double money = (double) n / scale;
			setResult(RESULT_OK, new Intent().putExtra("input", String.valueOf(n))
					.putExtra("bonus", String.format(Locale.US, "%.2f", money))
					.putExtra("bonus_formated", Util.formatePrice(money)));
			finish();
		}
	}
}
