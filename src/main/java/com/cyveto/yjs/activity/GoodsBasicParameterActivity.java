/*
 * Lists the property rows of the shared GoodDetailDraft in a ListView through GoodPropertyAdapter.
 * The screen makes no network request of its own.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodPropertyAdapter;
import com.cyveto.yjs.model.GoodDetailDraft;
import com.cyveto.yjs.protocol.GOODS_ATTR;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

/**
 * The basic parameters of the goods that the detail screen has loaded (GoodDetailDraft).
 */
public class GoodsBasicParameterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.goods_basic_parameter_activity);
		super.onCreate(savedInstanceState);
		setTopTitle(getString(R.string.goods_property));

		// The detail may not have loaded yet when the row is tapped.
		ArrayList<GOODS_ATTR> properties = GoodDetailDraft.getInstance().goodDetail == null
				? new ArrayList<GOODS_ATTR>() : GoodDetailDraft.getInstance().goodDetail.properties;
		((ListView) findViewById(R.id.property_list)).setAdapter(new GoodPropertyAdapter(this, properties));
		// An empty list still gets its adapter, whether the detail was missing or simply had no
		// properties, and a centred toast explains why the screen is blank.
		if (properties.size() == 0) {
			ToastView toast = new ToastView(this, getString(R.string.goods_property_none));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
