/*
 * Lists the user's favourite goods from CollectListModel in an XListView, and in edit mode rows
 * can be deleted. The adapter is built on the model's own collectList, so the model's fetches and
 * this screen's removals both appear after notifyDataSetChanged. A delete arrives as message 1 on
 * messageHandler, which the adapter holds as parentHandler, with the goods id in arg1 and the row
 * in arg2. The handler stores the row and asks the model to delete, and OnMessageResponse removes
 * that row when the delete reply comes back. Every other reply ends the list's refresh or
 * load-more and decides whether paging stays on.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.CollectAdapter;
import com.cyveto.yjs.model.CollectListModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My favourite goods: pull to refresh, load more, and an edit mode (top-right icon) whose rows can
 * be deleted. The list is fetched again each time the screen comes back, as the goods detail may
 * have changed it.
 */
public class CollectActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener,
		View.OnClickListener {

	private XListView listview;
	private View null_pager;
	private ImageView edit;
	private CollectListModel collectListModel;
	private CollectAdapter collectAdapter;
	/** The row of the last delete sent, removed when the server confirms it. */
	private int position;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				position = msg.arg2;
				collectListModel.collectDelete(String.valueOf(msg.arg1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home_personal);
		super.onCreate(savedInstanceState);
		setTopTitle("我的收藏");
		listview = (XListView) findViewById(R.id.listview);
		null_pager = findViewById(R.id.null_pager);
		edit = (ImageView) findViewById(R.id.top_view_right_iv);
		edit.setImageResource(R.drawable.collect_edit);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(this);

		collectListModel = new CollectListModel(this);
		collectListModel.addResponseListener(this);
		collectAdapter = new CollectAdapter(this, collectListModel.collectList, 1);
		collectAdapter.parentHandler = messageHandler;
		// Load-more stays off until a reply shows whether paginated.more is nonzero.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		listview.setAdapter(collectAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume also covers the first show, because onResume always follows
		// onCreate.
		collectListModel.getCollectList(true);
	}

	@Override
	public void onClick(View v) {
		// flag alternates between 1, the mode the adapter was built with, and 2, which shows the
		// finish icon. notifyDataSetChanged then redraws every row in the new mode.
		collectAdapter.flag = collectAdapter.flag == 1 ? 2 : 1;
		edit.setImageResource(collectAdapter.flag == 2 ? R.drawable.collect_finish : R.drawable.collect_edit);
		collectAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(int id) {
		collectListModel.getCollectList(false);
	}

	@Override
	public void onLoadMore(int id) {
		collectListModel.getCollectListMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.COLLECT_DELETE)) {
			// Removes, by index, the row that messageHandler recorded, from the same list the
			// adapter shows.
			collectListModel.collectList.remove(position);
		} else {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime();
			listview.setPullLoadEnable(collectListModel.paginated.more != 0);
		}
		collectAdapter.notifyDataSetChanged();
		// The empty page follows the list after both kinds of reply, so deleting the last
		// favourite makes it appear.
		null_pager.setVisibility(collectListModel.collectList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
