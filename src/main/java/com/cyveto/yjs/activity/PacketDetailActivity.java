/*
 * Shows the user's wallet records in a pull-to-refresh XListView. onCreate reads the stored uid,
 * asks PacketDetailModel for records if the uid is non-empty, and binds a PacketDetailAdapter
 * built from the model's account_list. Each PAY_LIST reply ends the refresh state, sets load-more
 * from paginated.more, redraws the adapter and shows an empty-page view when the list is empty.
 * Refresh and load-more call the model again, but only when a uid is stored.
 */
package com.cyveto.yjs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.PacketDetailAdapter;
import com.cyveto.yjs.model.PacketDetailModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketDetailActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener{
	private PacketDetailModel packetDetailModel;
	private PacketDetailAdapter packetDetailAdapter;
	private XListView xlistView;
	private TextView title;
	private ImageView back;
	private SharedPreferences shared;
	private String uid;
	private View null_paView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_detail);
		xlistView = (XListView) findViewById(R.id.packet_list);
		title = (TextView)findViewById(R.id.top_view_text);
		title.setText(R.string.packet_t_todetail);
		back = (ImageView)findViewById(R.id.top_view_back);
		back .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);

		null_paView = this.findViewById(R.id.null_pager);
		
	    xlistView = (XListView) findViewById(R.id.packet_list);
		// Load-more starts disabled; OnMessageResponse turns it on only when a reply reports more
		// records.
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		// The id 1 given here comes back to onRefresh and onLoadMore, which do not use it.
		xlistView.setXListViewListener(this, 1);
		
		packetDetailModel = new PacketDetailModel(this);
		packetDetailModel.addResponseListener(this);

		uid = shared.getString("uid", "");
		if(!uid.equals("")){
			packetDetailModel.getPacketDetail(uid);
		}
		
		// The adapter gets packetDetailModel.account_list, the same list whose size
		// OnMessageResponse checks after calling notifyDataSetChanged.
		packetDetailAdapter = new PacketDetailAdapter(this, packetDetailModel.account_list);
		xlistView.setAdapter(packetDetailAdapter);
		
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
								  AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.PAY_LIST)) {
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			// A more value of 0 disables pull-to-load; any other value, for example 1, enables it.
			if (packetDetailModel.paginated.more == 0) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
				packetDetailAdapter.notifyDataSetChanged();
			// When the list is empty, the null_pager view is shown; otherwise it is hidden.
			if(packetDetailModel.account_list.size() <= 0){
				null_paView.setVisibility(View.VISIBLE);
			}else{
				null_paView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onRefresh(int id) {
		
		if(!uid.equals("")){
			packetDetailModel.getPacketDetail(uid);
		}else{
			// Without a uid no request is sent, so the refresh indicator is stopped here because
			// no reply will arrive to stop it.
			xlistView.stopRefresh();
		}
		
	}
	@Override
	public void onLoadMore(int id) {
		// Unlike onRefresh, an empty uid leaves the load-more state untouched.
		if(!uid.equals("")){
			packetDetailModel.getPacketMore(uid);
		}
	}
}
