/*
 * "My wardrobe" screen that lists the user's goods in a pull-to-refresh XListView, loading pages
 * of 12 through Model from the ME_LIST protocol. onRefresh and onLoadMore keep the sequence number
 * each fetch returns. OnMessageResponse compares the sequence numbers to decide whether to replace
 * the list, append to it or drop a reply. It turns load-more on or off from the paginated "more"
 * flag and shows an empty-page view when nothing is listed. Tapping an item opens its detail by
 * goods_id, the right-hand icon opens a menu popup, and the home button opens the main activity.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.MeGuiAdapter;
import com.cyveto.yjs.adapter.MeGuiListAdapter;
import com.cyveto.yjs.dialog.MeMenuPop;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.GOODS_GUI;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeAct extends  BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, BusinessResponse ,View.OnClickListener {

	private XListView listview;
	private MeGuiAdapter guiAdapter;
	private MeGuiListAdapter guiListAdapter;
	/**
	 * Both adapters are built over this same list, but only guiAdapter is set on the list view and
	 * notified.
	 */
	private ArrayList<GOODS_GUI> dataList = new ArrayList<GOODS_GUI>();

	private Model model;
	private View null_pager;
	/**
	 * These hold the sequence numbers of the latest refresh and load-more fetches, used to match
	 * replies to requests.
	 */
	private int requestSequence;
	private int requestMoreSequence;
	private ImageView top_view_right_iv;
	private boolean isListMode = false;
	private MeMenuPop meMenuPop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me);
		super.onCreate(savedInstanceState);
		listview = (XListView) findViewById(R.id.listview);
		null_pager = findViewById(R.id.null_pager);
		top_view_right_iv=(ImageView) findViewById(R.id.top_view_right_iv);
		model = new Model(this);
		guiAdapter = new MeGuiAdapter(this, dataList);
		guiListAdapter=new MeGuiListAdapter(this, dataList);
		meMenuPop=new MeMenuPop(this);
		setTopTitle("我的衣柜");
		// Load-more stays off until a response reports that more pages exist.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		listview.setAdapter(guiAdapter);
		listview.setVerticalScrollBarEnabled(false);
		listview.setSelector(R.color.trans);
		listview.setOnItemClickListener(this);
		model.addResponseListener(this);
		findViewById(R.id.to_home).setOnClickListener(this);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);
		top_view_right_iv.setImageResource(R.drawable.add);
		findViewById(R.id.top_view_back).setVisibility(View.INVISIBLE);
		// The first page is requested only after the response listener was added above, so its
		// reply is handled.
		onRefresh(0);
		// Returning true consumes every touch on the empty-page view, so touches do not reach the
		// list beneath it.
		null_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted by one: position 1 maps to dataList index 0. Position 0 and
		// positions past the end are ignored.
		int index = position - 1;
		if (index >= 0 && index < dataList.size()) {
			Intent it = new Intent(MeAct.this, MeGoodsDetailAct.class);
			it.putExtra("goods_id", dataList.get(index).goods_id);
			startActivity(it);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Always asks for the first page, 12 items, with no filter argument.
		requestSequence = model.fetch(false, ProtocolConst.ME_LIST,
				model.getFetchPaginationParams(null, 12));
	}

	@Override
	public void onLoadMore(int id) {
		// Passes the current list so the model can work out the next page, again 12 items.
		requestMoreSequence = model.fetch(false, ProtocolConst.ME_LIST,model.getFetchMoreParams(null, dataList, 12));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS responseStatus = model.parseSTATUS(jo);
		// The refresh and load-more indicators stop before success is checked, so they stop even
		// on a failed response.
		listview.stopRefresh();
		listview.stopLoadMore();
		if (responseStatus.succeed == 1) {
			listview.setRefreshTime();
			JSONArray data =  jo.optJSONArray("data");
			// A reply to the latest refresh clears the list before adding items, and a reply to
			// the latest load-more appends. A reply matching neither sequence is stale and dropped
			// before anything changes.
			if (status.getSequence() == requestSequence) {
				dataList.clear();
				
			} else if (status.getSequence() != requestMoreSequence) {
				return;
			}

			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.optJSONObject(i);
				GOODS_GUI gui = GOODS_GUI.fromJson(object);
				dataList.add(gui);
			
			}
			
			PAGINATED paginated = model.parsePAGINATED(jo);
			// A "more" value of 0 turns load-more off; any other value turns it on.
			if (paginated.more == 0) {
				listview.setPullLoadEnable(false);
			} else {
				listview.setPullLoadEnable(true);
			}
			// 添加空页面显示提示语
			if (dataList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			} else {
				null_pager.setVisibility(View.GONE);
			}
			guiAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_right_iv:
			meMenuPop.show(top_view_right_iv);
			break;
		case R.id.to_home:
			startActivity(new Intent(this, EcmobileMainActivity.class));
			break;
		default:
			break;
		}
	}
}
