/*
 * Lists the signed-in user's wardrobe items from the ME_LIST endpoint, twelve per page, with
 * pull-to-refresh and load-more on an XListView. A photo adapter and a list adapter both wrap the
 * same dataList, so the mode button only swaps which one the list view shows. Each fetch stores
 * the sequence number the model returns, and OnMessageResponse uses it to decide whether a page
 * replaces or extends dataList. Refreshes start from onResume when a uid is saved in the userInfo
 * preferences.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.MeGoodsDetailAct;
import com.cyveto.yjs.adapter.MeGuiAdapter;
import com.cyveto.yjs.adapter.MeGuiListAdapter;
import com.cyveto.yjs.dialog.MeMenuPop;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.GOODS_GUI;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener,
		BusinessResponse, View.OnClickListener {

	private Model model;
	private ImageView top_view_right_iv;
	private ImageView listmode;
	private MeMenuPop meMenuPop;

	private XListView listview;
	private View null_pager;
	private View contentView;

	private MeGuiAdapter guiAdapter;
	private MeGuiListAdapter guiListAdapter;

	/**
	 * Single backing list for both adapters; it changes only in OnMessageResponse, and both
	 * adapters are notified so whichever is attached redraws.
	 */
	private ArrayList<GOODS_GUI> dataList = new ArrayList<GOODS_GUI>();

	/**
	 * Sequence of the latest first-page request; a reply carrying this value clears dataList
	 * before its rows are added.
	 */
	private int requestSequence;
	/**
	 * Sequence of the latest load-more request; a reply carrying it appends. A reply matching
	 * neither is dropped, so an older reply after a newer request leaves the list untouched.
	 */
	private int requestMoreSequence;

	/**
	 * False shows guiAdapter with the list icon; true shows guiListAdapter and is the only mode in
	 * which item clicks open details.
	 */
	private boolean isListMode = false;

	@Override
	public void onAttach(Activity activity) {// Fragment和Activity相关联时调用
		super.onAttach(activity);
		// Model and adapters are built once per attach, so they survive view recreation and
		// dataList keeps its rows.
		model = new Model(activity);
		guiAdapter = new MeGuiAdapter(activity, dataList);
		guiListAdapter = new MeGuiListAdapter(activity, dataList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {// 加载Fragment的布局时调用
		contentView = inflater.inflate(R.layout.me, null);
		listview = (XListView) contentView.findViewById(R.id.listview);
		null_pager = contentView.findViewById(R.id.null_pager);
		top_view_right_iv = (ImageView) contentView.findViewById(R.id.top_view_right_iv);
		listmode = (ImageView) contentView.findViewById(R.id.top_view_back);

		meMenuPop = new MeMenuPop(getActivity());

		setTopTitle("我的衣柜");

		// Load-more stays off until a reply reports that more pages exist.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		listview.setAdapter(guiAdapter);
		listview.setVerticalScrollBarEnabled(false);
		listview.setSelector(R.color.trans);
		listview.setOnItemClickListener(this);

		model.addResponseListener(this);

		contentView.findViewById(R.id.to_home).setOnClickListener(this);
		listmode.setOnClickListener(this);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);
		top_view_right_iv.setImageResource(R.drawable.add);
		listmode.setImageResource(R.drawable.mode_list);

		// 拦截空页面的触摸事件
		null_pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Makes the host activity's tab bar visible whenever this view is created.
		getActivity().findViewById(R.id.tabs_fragment).setVisibility(View.VISIBLE);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String uid = sp.getString("uid","");
		// Refreshes only when the fragment is showing and a uid was saved, so a signed-out user
		// sends no ME_LIST request.
		if (isVisible() && !uid.equals("")) {
			onRefresh(0);
		}
	}

	private void setTopTitle(String title) {
		TextView titleView = (TextView) contentView.findViewById(R.id.top_view_text);
		titleView.setText(title);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions are shifted by one, so row 0 is never data; e.g. arg2 3 opens dataList item 2.
		// The bounds check also rejects rows past the end.
		int position = arg2 - 1;
		if (isListMode && position >= 0 && position < dataList.size()) {
			Intent it = new Intent(getActivity(), MeGoodsDetailAct.class);
			it.putExtra("goods_id", dataList.get(position).goods_id);
			startActivityForResult(it, 100);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Requests the first page of 12 with no extra filter and keeps the sequence so the reply
		// can be matched.
		requestSequence = model.fetch(false, ProtocolConst.ME_LIST, model.getFetchPaginationParams(null, 12));
	}

	@Override
	public void onLoadMore(int id) {
		// Passes the current dataList to getFetchMoreParams, which derives the next page of 12
		// from it.
		requestMoreSequence = model.fetch(false, ProtocolConst.ME_LIST, model.getFetchMoreParams(null, dataList, 12));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

		// Both loading indicators stop on every reply, failures included, so the list never stays
		// stuck loading.
		listview.stopRefresh();
		listview.stopLoadMore();
		STATUS state = model.parseSTATUS(jo);
		if (state.succeed == 1) {
			listview.setRefreshTime();

			JSONArray data = jo.optJSONArray("data");
			// A refresh reply replaces the list, a load-more reply appends, and any other reply
			// returns before dataList is touched.
			if (status.getSequence() == requestSequence) {
				dataList.clear();
			} else if (status.getSequence() != requestMoreSequence) {
				return;
			}
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.optJSONObject(i);
				dataList.add(GOODS_GUI.fromJson(object));
			}

			PAGINATED pag = model.parsePAGINATED(jo);
			// more of 0 means the last page has arrived, so further pull-up loading is turned off.
			if (pag.more == 0) {
				listview.setPullLoadEnable(false);
			} else {
				listview.setPullLoadEnable(true);
			}
			// The empty-state overlay appears only when the whole list has no rows, e.g. after a
			// refresh that returns zero items.
			if (dataList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			} else {
				null_pager.setVisibility(View.GONE);
			}
			guiAdapter.notifyDataSetChanged();
			guiListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_home: {
			Intent intent = new Intent(getActivity(), EcmobileMainActivity.class);
			getActivity().startActivity(intent);
			// Besides opening the main activity, posts an Event with what 1 and data 0 aimed at
			// TabsFragment over EventBus.
			Event event = new Event();
			event.what = 1;
			event.targetClass = TabsFragment.class;
			event.data = 0;
			EventBus.getDefault().post(event);
			break;

		}
		case R.id.top_view_back: {
			if (isListMode) {
				listmode.setImageResource(R.drawable.mode_list);
				listview.setAdapter(guiAdapter);
			} else {
				listmode.setImageResource(R.drawable.mode_photo);
				listview.setAdapter(guiListAdapter);
			}
			// The flag is flipped after the swap, so the next tap reverses it.
			isListMode = isListMode ? false : true;
			break;

		}
		case R.id.top_view_right_iv: {
			meMenuPop.show(top_view_right_iv);
		}
		default:
			break;
		}
	}
}
