/*
 * Lists the notification messages of one category, given by the "catid" extra, in a
 * pull-to-refresh XListView, and opens a message's detail screen on tap. MsgModel does the
 * fetching and fills its msg_list. This activity is registered as the model's response listener,
 * and in OnMessageResponse it stops the list's loading indicators, enables load-more from the
 * paginated.more flag, and calls setCont to bind the list. Refresh fetches again with fetchTitle,
 * and load-more calls fetchTitleMore; both are keyed by catid.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.ShopNotifityAdapter;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.MsgModel;
import com.cyveto.yjs.protocol.MESSAGE;
import com.cyveto.yjs.protocol.PAGINATED;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopNotifyActivity extends BaseActivity implements XListView.IXListViewListener, BusinessResponse, View.OnClickListener{
	private XListView xlistView;
	private MsgModel dataModel;
	private TextView title;
	private ImageView back;
	private String catid;
	private ShopNotifityAdapter shopNotifyAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_notify);
		
		title = (TextView)findViewById(R.id.top_view_text);
		catid = getIntent().getStringExtra("catid");
		title.setText(getIntent().getStringExtra("title"));
		back=(ImageView) ShopNotifyActivity.this.findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    ShopNotifyActivity.this.finish();
            }
    }); 
		dataModel = new MsgModel(this);
		dataModel.addResponseListener(this);
		// This is the initial load; its result comes back through OnMessageResponse, which also
		// drives later refreshes.
		dataModel.fetchTitle(catid);
		
		xlistView = (XListView) findViewById(R.id.shop_notify_list);
		// Load-more stays off until a response reports that more pages exist.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position - 1 maps list position 1 to msg_list index 0, which assumes exactly one
				// header row before the messages.
				MESSAGE message = dataModel.msg_list.get(position - 1);
				Intent intent = new Intent(ShopNotifyActivity.this, ShopNotifyContentActivity.class);
				try {
					// The message is passed as JSON text; if toJson throws, the extra is never set
					// and the detail screen reads no message.
					intent.putExtra("message", message.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShopNotifyActivity.this.startActivity(intent);
				
			}
		});
		
	}
	@Override
	public void onRefresh(int id) {
		dataModel.fetchTitle(catid);
	}

	@Override
	public void onLoadMore(int id) {
		dataModel.fetchTitleMore(catid);
	}
	
	public void setCont(){
		// An empty list hides the view entirely instead of showing an empty adapter.
		if(dataModel.msg_list.size()>0){
			xlistView.setVisibility(View.VISIBLE);
			if(shopNotifyAdapter == null){
				shopNotifyAdapter = new ShopNotifityAdapter(this, dataModel.msg_list);
				xlistView.setAdapter(shopNotifyAdapter);
			}else{
				// The adapter is created only once; after that it is handed the model's current
				// list and told to redraw.
				shopNotifyAdapter.list = dataModel.msg_list;
				shopNotifyAdapter.notifyDataSetChanged();
			}
		}else{
			xlistView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// Opens a Share dialog with its default content; no url or text is set here.
		if(v.getId()==R.id.top_view_right_iv){
			Share share = new Share(this);
			share.show();
		}
		
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime();
		PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
		// more == 0 means the server has no further page, so pulling up to load is disabled; any
		// other value enables it.
		if (paginated.more == 0) {
			xlistView.setPullLoadEnable(false);
		} else {
			xlistView.setPullLoadEnable(true);
		}
		setCont();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops the model from calling back into this activity after it is
		// destroyed.
		dataModel.removeResponseListener(this);
	}
}
