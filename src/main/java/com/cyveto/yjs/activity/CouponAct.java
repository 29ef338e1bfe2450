/*
 * Shows the coupons returned by the COUPON endpoint and lets the user claim one. onRefresh and
 * onLoadMore send "bounslist" requests through one Model, and fetchGetCoupon sends "get_bonus";
 * each call stores the sequence number that fetch returns. OnMessageResponse compares a reply's
 * sequence with those stored numbers to decide whether to report a claim result and reload,
 * replace the list, append to it, or drop the reply. Button taps from the adapter reach onClick,
 * and a login finished in LoginActivity comes back as an EventBus Event that triggers a reload.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.CouponAdapter;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.fragment.TabsFragment;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.COUPON;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponAct extends BaseActivity implements XListView.IXListViewListener,
		BusinessResponse, View.OnClickListener {

	private XListView listview;
	private CouponAdapter adapter;
	private ArrayList<COUPON> dataList = new ArrayList<COUPON>();
	private ViewGroup null_pager;
	private Model model;

	/**
	 * Sequence numbers of the latest claim, first-page and next-page requests. A reply is matched
	 * only against these, so a list reply from an older request of the same kind is ignored.
	 */
	private int requestGetSequence, requestSequence, requestMoreSequence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		listview = (XListView) this.findViewById(R.id.listview);
		null_pager = (ViewGroup) this.findViewById(R.id.null_pager);
		adapter = new CouponAdapter(this, dataList);

		model = new Model(this);

		setTopTitle("卡券");
		// The empty-state layout is inflated into null_pager once; OnMessageResponse later only
		// toggles its visibility.
		null_pager.addView(
				LayoutInflater.from(this).inflate(R.layout.null_pager, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		listview.setAdapter(adapter);
		listview.setXListViewListener(this, 0);
		// Both pull gestures start disabled; load-more is switched on only when a list reply
		// reports more pages.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.stopLoadMore();

		model.addResponseListener(this);

		adapter.setOnClickListener(this);

		// 100 is the only id for which onRefresh passes true to fetch; reloads after a claim or a
		// login pass 0, so they get false.
		onRefresh(100);
		EventBus.getDefault().register(this);
	}

	/**
	 * Acts only on Events from LoginActivity whose data2 equals this class's hashCode, the same
	 * value onClick passes to Utility.isLogin, and whose what is 1. Unboxing data2 throws if it is
	 * null or not an Integer, so the catch keeps unrelated events from crashing the handler.
	 */
	public void onEvent(Event event) {
		try {
			if (event.fromClass == LoginActivity.class
					&& CouponAct.class.hashCode() == (Integer) event.data2) {
				if (event.what == 1) {
					onRefresh(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so a destroyed activity no longer receives
		// events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 领取卡券
	 * 
	 * @param coupon
	 */
	private void fetchGetCoupon(COUPON coupon) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("act", "get_bonus");
		param.put("type_id", coupon.type_id + "");

		requestGetSequence = model.fetch(true, ProtocolConst.COUPON, param);
	}

	@Override
	public void onRefresh(int id) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("act", "bounslist");

		// The base parameters pass through getFetchPaginationParams; the reply's sequence is
		// stored so OnMessageResponse treats it as a full replacement.
		this.requestSequence = model.fetch(id == 100, ProtocolConst.COUPON,
				model.getFetchPaginationParams(param));
	}

	@Override
	public void onLoadMore(int id) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("act", "bounslist");

		// getFetchMoreParams also receives the current dataList; its reply is appended rather than
		// replacing the list.
		this.requestMoreSequence = model.fetch(false, ProtocolConst.COUPON,
				model.getFetchMoreParams(param, dataList));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS respoStatus = model.parseSTATUS(jo);

		// The claim branch is tested before the success check, so it runs for both outcomes.
		// Success shows a toast; failure with error_code -100 shows nothing; any other failure
		// shows error_desc, or a fallback text when that is empty. The list is then always
		// reloaded.
		if (this.requestGetSequence == status.getSequence()) {
			if (respoStatus.succeed == 1) {
				new ToastView(this, "领取成功").show();
			} else if (respoStatus.error_code != -100) {
				String msg = respoStatus.error_desc;
				if (Util.isNullOrEmptyString(msg)) {
					msg = "操作失败！";
				}

				new AlertDialog(this, msg).show();
			}

			onRefresh(0);
		} else if (respoStatus.succeed == 1) {
			JSONArray data = jo.optJSONArray("data");
			// A first-page reply clears the list before adding; a load-more reply appends; any
			// other sequence returns here without touching the list.
			if (status.getSequence() == this.requestSequence) {
				dataList.clear();
			} else if (status.getSequence() != this.requestMoreSequence) {
				return;
			}

			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.optJSONObject(i);

				dataList.add(COUPON.fromJson(object));
			}

			PAGINATED paginated = model.parsePAGINATED(jo);
			if (paginated.more == 0) {
				listview.setPullLoadEnable(false);
			} else {
				// 还有更多，设置为可以加载更多
				listview.setPullLoadEnable(true);
			}

			// The empty pager is shown only when the list holds no coupons after this reply.
			if (dataList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			} else {
				null_pager.setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		// The COUPON comes from the view's tag. The checks run in order: finished coupons only get
		// a dialog; coupons already claimed open either the main screen, when suppliers_id is 0,
		// or DesignerListAct for that supplier; otherwise the claim is sent only if
		// Utility.isLogin returns true.
		if (v.getId() == R.id.operate) {
			COUPON coupon = (COUPON) v.getTag();

			if (coupon.finish == 1) {
				AlertDialog dialog = new AlertDialog(this, "领取已结束！");
				dialog.show();
			} else if (coupon.has_get == 1) {
				if (coupon.suppliers_id == 0) {
					Intent intent = new Intent(this, EcmobileMainActivity.class);
					startActivity(intent);
					// The Event is posted after the main screen is started and is addressed to
					// TabsFragment, with what set to 1.
					Event event = new Event();
					event.what = 1;
					event.targetClass = TabsFragment.class;
					event.data = 0;// 第一个tag
					EventBus.getDefault().post(event);
				} else {
					// 领取过了
					Intent intent = new Intent(this, DesignerListAct.class);
					// DesignerListAct reads this value with getIntExtra when no "designer" extra
					// is present.
					intent.putExtra("suppliers_id", coupon.suppliers_id);
					startActivity(intent);
				}
			} else if (Utility.isLogin(this, true, CouponAct.class.hashCode())) {
				// 领取卡券
				fetchGetCoupon(coupon);
			}
		}
	}

}
