/*
 * Lists the members the user has recommended, fetched through RecommendMemberModel, under a header
 * giving the total from the reply's paginated block. onCreate adds the header, binds an adapter
 * over the model's recommendMemberList and requests the first page. Every reply, whatever its URL,
 * stops the spinners, refreshes the adapter, sets load-more from paginated.more and toggles the
 * empty placeholder. Tapping a member opens RecommendMemberReActivity for that member's
 * reg_user_id.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.RecommendMemberAdapter;
import com.cyveto.yjs.model.RecommendMemberModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.RECOMMEND_MEMBER;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMemberActivity extends BaseActivity implements BusinessResponse,
		XListView.IXListViewListener ,AdapterView.OnItemClickListener{

	private View null_pager;
	private XListView listview;
	private RecommendMemberAdapter recommendMemberAdapter; 
	private RecommendMemberModel recommendMemberModel;
	private TextView number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.recommend_member);
		super.onCreate(savedInstanceState);
		
		listview = (XListView) findViewById(R.id.listview);
		
		null_pager = findViewById(R.id.null_pager);
		recommendMemberModel = new RecommendMemberModel(this);
		recommendMemberAdapter = new RecommendMemberAdapter(this,recommendMemberModel.recommendMemberList);
		
		View headView = LayoutInflater.from(this).inflate(R.layout.recommend_member_head, null);
		// This header TextView is where OnMessageResponse writes the total recommended count.
		number = (TextView) headView.findViewById(R.id.number);
		listview.addHeaderView(headView);
		listview.setXListViewListener(this, 0);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setRefreshTime();
		listview.setAdapter(recommendMemberAdapter);
		listview.setOnItemClickListener(this);
		recommendMemberModel.addResponseListener(this);
		
		setTopTitle("我推荐的会员");
		
		// The first load passes true, while onRefresh passes false.
		recommendMemberModel.fetchRecommendMember(true);
	}

	// 数据通知
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime();
		recommendMemberAdapter.notifyDataSetChanged();

		PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
		
		if (paginated.more == 0) {
			listview.setPullLoadEnable(false);
		} else {
			listview.setPullLoadEnable(true);
		}
		// Html.fromHtml renders the font tag, so the count shows in colour; a total of 3 gives
		// 您已推荐了3位会员 with the 3 highlighted.
		number.setText(Html.fromHtml(String.format("您已推荐了<font color=\"#d91b7f\">%s</font>位会员",paginated.total)));
		// An empty list hides the whole list view, and the header count with it, behind the
		// placeholder.
		if (recommendMemberModel.recommendMemberList.size() == 0) {
			null_pager.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			null_pager.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh(int id) {

		recommendMemberModel.fetchRecommendMember(false);
	}

	@Override
	public void onLoadMore(int id) {

		// Reachable only while the latest paginated.more was non-zero, since load-more is disabled
		// otherwise.
		recommendMemberModel.fetchRecommendMemberMore();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position also counts the list's headers (its pull-to-refresh header and the one added
		// in onCreate), for which the list gives no item.
		RECOMMEND_MEMBER member = (RECOMMEND_MEMBER) arg0.getItemAtPosition(arg2);
		if (member != null) {
			Intent intent = new Intent(this, RecommendMemberReActivity.class);
			intent.putExtra("reg_user_id", member.reg_user_id);
			startActivity(intent);
		}
	}

}
