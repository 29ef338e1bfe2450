/*
 * Shows commission records for one recommended member, whose reg_user_id comes from the launching
 * intent. It reuses the recommend_member layout with no header and binds an adapter over the
 * model's recommendMemberReList. It fetches with that id on create and on refresh, and load-more
 * fetches the next page for the same id. Each reply stops the spinners, refreshes the adapter,
 * sets load-more from paginated.more and shows the placeholder when the list is empty.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.RecommendMemberReAdapter;
import com.cyveto.yjs.model.RecommendMemberModel;
import com.cyveto.yjs.protocol.PAGINATED;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMemberReActivity extends BaseActivity implements BusinessResponse,
		XListView.IXListViewListener {

	private XListView listview;
	private View null_pager;
	private String reg_user_id;
	private RecommendMemberReAdapter recommendMemberAdapter;
	private RecommendMemberModel recommendMemberModel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.recommend_member);
		super.onCreate(savedInstanceState);
		
		listview = (XListView) findViewById(R.id.listview);
		
		null_pager = findViewById(R.id.null_pager);
		recommendMemberModel = new RecommendMemberModel(this);
		recommendMemberAdapter = new RecommendMemberReAdapter(this,recommendMemberModel.recommendMemberReList);
		// When the extra is missing this is null, and that null is passed to every fetch below.
		reg_user_id = getIntent().getStringExtra("reg_user_id");
		listview.setXListViewListener(this, 0);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setRefreshTime();
		listview.setAdapter(recommendMemberAdapter);
		recommendMemberModel.addResponseListener(this);
		
		setTopTitle("提成记录");
		
		recommendMemberModel.fetchRecommendMemberRe(reg_user_id,true);
	}

	// 数据通知
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime();
		recommendMemberAdapter.notifyDataSetChanged();

		PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
		
		// more == 0 turns pull-to-load off; any other value turns it on.
		if (paginated.more == 0) {
			listview.setPullLoadEnable(false);
		} else {
			listview.setPullLoadEnable(true);
		}
		if (recommendMemberModel.recommendMemberReList.size() == 0) {
			null_pager.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			null_pager.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh(int id) {

		// Refresh repeats the first load exactly, passing true as onCreate does, unlike the member
		// list which refreshes with false.
		recommendMemberModel.fetchRecommendMemberRe(reg_user_id,true);
	}

	@Override
	public void onLoadMore(int id) {

		recommendMemberModel.fetchRecommendMemberReMore(reg_user_id);
	}

}
