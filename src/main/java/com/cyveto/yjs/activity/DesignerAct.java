/*
 * Shows a paged list of designers from the DESIGNER endpoint ("list" act), with pull-to-refresh
 * and load-more. onRefresh and onLoadMore store the sequence numbers that fetch returns.
 * OnMessageResponse uses them to replace or extend dataList, which the adapter shares. Tapping a
 * row opens DesignerListAct with that DESIGNER, and the share button builds a link from the
 * current session uid.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.DesignerAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.DESIGNER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计师列表
 * 
 */
public class DesignerAct extends BaseActivity implements XListView.IXListViewListener,
		BusinessResponse, AdapterView.OnItemClickListener, View.OnClickListener {

	private XListView listview;
	private DesignerAdapter listAdapter;
	private ArrayList<DESIGNER> dataList = new ArrayList<DESIGNER>();
	private Model model;
	private View null_pager;

	/**
	 * Sequence numbers of the latest first-page and load-more requests. A successful reply
	 * matching neither is dropped.
	 */
	private int requestSequence;
	private int requestMoreSequence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		listview = (XListView) this.findViewById(R.id.listview);
		null_pager = this.findViewById(R.id.null_pager);
		listAdapter = new DesignerAdapter(this, dataList);
		model = new Model(this);

		setTopTitle(getString(R.string.home_three));

		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(this);

		model.addResponseListener(this);

		// The first load uses id 10, the only value for which fetch receives true.
		onRefresh(10);
	}

	@Override
	public void onRefresh(int id) {
		// Parameters start from the model's pagination defaults with no base map, and then "act"
		// is added.
		Map<String, String> params_ = model.getFetchPaginationParams(null);
		params_.put("act", "list");

		this.requestSequence = model.fetch(id == 10, ProtocolConst.DESIGNER,
				params_);
	}

	@Override
	public void onLoadMore(int id) {
		Map<String, String> params_ = model.getFetchMoreParams(null, dataList);
		params_.put("act", "list");

		// Passes true only when the id is 10, the same rule as onRefresh.
		this.requestMoreSequence = model.fetch(id == 10,
				ProtocolConst.DESIGNER, params_);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is shifted down by one to index dataList. For example, position 1 opens
		// dataList.get(0), and position 0 gives -1 and is ignored, as is any position past the end
		// of the list.
		int index = position - 1;
		if (index >= 0 && index < dataList.size()) {
			Intent intent = new Intent(this, DesignerListAct.class);
			// Passed as a Serializable extra; DesignerListAct reads it back with
			// getSerializableExtra("designer").
			intent.putExtra("designer", dataList.get(index));
			startActivity(intent);
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS respoStatus = model.parseSTATUS(jo);
		// The refresh and load-more indicators are stopped only on a successful reply.
		if (respoStatus.succeed == 1) {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime();

			JSONArray data = jo.optJSONArray("data");
			// A first-page reply clears the list and a load-more reply appends to it.
			if (status.getSequence() == this.requestSequence) {
				dataList.clear();
			} else if (status.getSequence() != this.requestMoreSequence) {
				return;
			}

			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.optJSONObject(i);

				dataList.add(DESIGNER.fromJson(object));
			}

			PAGINATED paginated = model.parsePAGINATED(jo);
			if (paginated.more == 0) {
				listview.setPullLoadEnable(false);
			} else {
				// 还有更多，设置为可以加载更多
				listview.setPullLoadEnable(true);
			}
			
			// The empty pager is shown only when no designers remain after this reply.
			if (dataList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			} else {
				null_pager.setVisibility(View.GONE);
			}
			
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_right_iv: // 右边分享按钮
			Share share = new Share(this);
			// The share link is built by formatting SHARE_URL_DESIGNER with the logged-in
			// session's uid.
			share.url = String.format(Config.SHARE_URL_DESIGNER,
					SESSION.getInstance().uid); // 分享出去的域名
			share.content = "专属设计师带你开启定制之旅，发现最有Feel的你！";
			share.show();
			break;
		default:
			break;
		}
	}
}
