/*
 * Shows the signed-in user's followed items under two tabs in the list header, with an edit mode
 * for deleting entries on the first tab. Tab 0 binds CollectAdapter over
 * collectListModel.collectList. Tab 1 binds HomePersonalSpecialAdapter over
 * homePersonalModel.willSaleList and gives it onSaleList as its first-item data. fetchData checks
 * the stored uid and opens LoginActivity when it is empty; onActivityResult reloads the collect
 * list on return. Both models report to OnMessageResponse, which branches on the url suffix. A
 * delete starts in CollectAdapter, which posts to messageHandler; the row index waits in position
 * until the delete response arrives.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.CollectAdapter;
import com.cyveto.yjs.adapter.HomePersonalSpecialAdapter;
import com.cyveto.yjs.component.TabButtons2;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.model.CollectListModel;
import com.cyveto.yjs.model.HomePersonalModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.module.ShopCarTask;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePersonalActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, BusinessResponse
{

	private TabButtons2 buttons;
	/**
	 * Each message delivered here calls timePulse on the tab 1 adapter.
	 */
	private Handler timerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			personalSpecialAdapter.timePulse();
			super.handleMessage(msg);
		}
	};
	private XListView listview;
	private View headView;
	private View null_pager;
	private ImageView top_view_right_iv;
	/**
	 * isEdit is true when collectAdapter.flag is 2 and false when it is 1; the top-right icon
	 * shows collect_finish while editing and collect_edit otherwise.
	 */
	private boolean isEdit = false;
	private CollectListModel collectListModel;
	private CollectAdapter collectAdapter;
	private HomePersonalSpecialAdapter personalSpecialAdapter;
	private HomePersonalModel homePersonalModel;
	/**
	 * Row index of the pending delete; messageHandler sets it and the COLLECT_DELETE branch of
	 * OnMessageResponse reads it.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.home_personal);
		super.onCreate(savedInstanceState);
		// Inflated without a parent and added as a list header, so the tab bar scrolls with the
		// list.
		headView = LayoutInflater.from(this).inflate(R.layout.home_personal_head, null);
		buttons = (TabButtons2) headView.findViewById(R.id.tab_buttons);
		View logo = headView.findViewById(R.id.logo);
		listview = (XListView)findViewById(R.id.listview);
		null_pager = findViewById(R.id.null_pager);
		top_view_right_iv = (ImageView)findViewById(R.id.top_view_right_iv);
		collectListModel = new CollectListModel(this);
		collectAdapter = new CollectAdapter(this, collectListModel.collectList, 1);
		homePersonalModel = new HomePersonalModel(this);
		personalSpecialAdapter = new HomePersonalSpecialAdapter(this, homePersonalModel.willSaleList);
		// Lets CollectAdapter send delete requests to messageHandler as what == 1 messages.
		collectAdapter.parentHandler = messageHandler;
		logo.setVisibility(View.GONE);
		buttons.addButton("我关注的商品");
		buttons.addButton("我关注的品牌");
		buttons.setOnItemClickListener(new TabOnSelectListener());
		buttons.selectTab(0);
		
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		listview.setAdapter(collectAdapter);
		listview.addHeaderView(headView);
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);
		top_view_right_iv.setImageResource(R.drawable.collect_edit);
		
		collectListModel.addResponseListener(this);
		homePersonalModel.addResponseListener(this);
		// The first-item data is set again after each on-sale or will-sale response.
		personalSpecialAdapter.setFirstItemDataList(homePersonalModel.onSaleList);
	    fetchData();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onEvent(Object event) 
	{
		// The reload happens only when the posted event is the LoginActivity class object itself;
		// a ShopCarTask.SecendTimer instance never passes.
		if(event.getClass() != ShopCarTask.SecendTimer.class && event == LoginActivity.class)
		{
			collectListModel.getCollectList(false);
		}
	}
	
	public void fetchData()
	{
		SharedPreferences sharedPrefs = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// The uid defaults to "" when the key is missing, so a missing key and an empty value both
		// count as not signed in.
		if(sharedPrefs.getString("uid", "").equals(""))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			// Request code 1; onActivityResult reloads the collect list whatever code and result
			// come back.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			String nol = this.getResources().getString(R.string.no_login);
			ToastView toast = new ToastView(this, nol);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			// Only the visible tab is loaded, and only if its list is empty; the first load passes
			// true and refresh passes false.
			if(buttons.getCurrentIndex() == 0)
			{
				if(collectListModel.collectList.size() == 0)
				{
					collectListModel.getCollectList(true);
				}
			}else{
				// The on-sale and will-sale lists are fetched independently, each only while it is
				// empty.
				if(homePersonalModel.onSaleList.size() == 0)
				{
					homePersonalModel.fetchOnSale();
				}
				if(homePersonalModel.willSaleList.size() == 0)
				{
					homePersonalModel.fetchWillSale(true);
				}
			}
		}
	}

	@Override
	public void onRefresh(int id)
	{
		if(buttons.getCurrentIndex() == 0)
		{
			collectListModel.getCollectList(false);
		}else{
			homePersonalModel.fetchOnSale();
			homePersonalModel.fetchWillSale(false);
		}
	}

	@Override
	public void onLoadMore(int id)
	{
		// Always pages the collect list; tab 1 switches pull-to-load off, so only tab 0 can
		// trigger this.
		collectListModel.getCollectListMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		listview.stopRefresh();
		listview.setRefreshTime();
		if(url.endsWith(ProtocolConst.COLLECT_LIST))
		{
			// Pull-to-load is enabled only when the server reports more pages and tab 1 is not
			// showing.
			if(collectListModel.paginated.more != 0 && buttons.getCurrentIndex() != 1)
			{
				listview.setPullLoadEnable(true);
			}else{
				listview.setPullLoadEnable(false);
			}
			// With no favourites on tab 0, the empty page and a toast appear and the edit button
			// is disabled, since there is nothing to delete.
			if(collectListModel.collectList.size() == 0 && buttons.getCurrentIndex() == 0)
			{
				null_pager.setVisibility(View.VISIBLE);
				ToastView toast = new ToastView(this, getString(R.string.no_favorite));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				top_view_right_iv.setEnabled(false);
			}else{
				null_pager.setVisibility(View.GONE);
				top_view_right_iv.setEnabled(true);
			}
			collectAdapter.notifyDataSetChanged();
		}else if(url.endsWith(ProtocolConst.HOME_PERSONAL_ONSALE) || url.endsWith(ProtocolConst.HOME_PERSONAL_WILLSALE)) {
			// The empty page shows only when both the on-sale and will-sale lists are empty.
			if(homePersonalModel.willSaleList.size() == 0 && homePersonalModel.onSaleList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			} else {
				null_pager.setVisibility(View.GONE);
			}
			personalSpecialAdapter.setFirstItemDataList(homePersonalModel.onSaleList);
			personalSpecialAdapter.notifyDataSetChanged();
		}else if(url.endsWith(ProtocolConst.COLLECT_DELETE))
		{
			// Removes the row at the index saved when the delete was sent, so the list must not
			// change between request and response.
			collectListModel.collectList.remove(position);
			collectAdapter.list = collectListModel.collectList;
			collectAdapter.notifyDataSetChanged();
		}
	}
	
	
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
            if(msg.what == 1)
            {
            	// arg1 carries the record id, sent to the model as a string; arg2 carries the row
            	// index.
            	int rec_id = msg.arg1;
                position = msg.arg2;
                collectListModel.collectDelete(rec_id+"");
            }
            
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_view_right_iv:
			// Each tap flips between adapter flag 1 and flag 2 and swaps the icon to match.
			if(isEdit == false)
			{
				collectAdapter.flag = 2;
				collectAdapter.notifyDataSetChanged();
				isEdit = true;
				top_view_right_iv.setImageResource(R.drawable.collect_finish);
			}else{
				collectAdapter.flag = 1;
				collectAdapter.notifyDataSetChanged();
				isEdit = false;
				top_view_right_iv.setImageResource(R.drawable.collect_edit);
			}
			break;
		case R.id.logo:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webtitle", "订购申请");
			intent.putExtra("weburl", Config.serviceUrl()+"/wx/templates/app_apply_order.html");
			startActivity(intent);
			break;
		}
	}
	
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Reloads with the same argument as the first load, even when login was cancelled.
    	collectListModel.getCollectList(true);
        super.onActivityResult(requestCode, resultCode, data);  
    }
    
    private class TabOnSelectListener implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			// arg2 is the tab index: 0 for the first tab and 1 for the second.
			switch (arg2) {
			case 0:
				listview.setAdapter(collectAdapter);
				// paginated is null-checked because the collect list may not have loaded yet when
				// tab 0 is selected.
				if(collectListModel.paginated != null && collectListModel.paginated.more != 0)
				{
					listview.setPullLoadEnable(true);
				}else{
					listview.setPullLoadEnable(false);
				}
				fetchData();
				null_pager.setVisibility(View.GONE);
				top_view_right_iv.setVisibility(View.VISIBLE);
				break;
			case 1:
				listview.setAdapter(personalSpecialAdapter);
				listview.setPullLoadEnable(false);
				fetchData();
				null_pager.setVisibility(View.GONE);
				top_view_right_iv.setVisibility(View.INVISIBLE);
				// Leaving tab 0 ends edit mode, so tab 0 comes back in normal mode with the edit
				// icon.
				collectAdapter.flag = 1;
				collectAdapter.notifyDataSetChanged();
				isEdit = false;
				top_view_right_iv.setImageResource(R.drawable.collect_edit);
				break;
			}
		}
    	
    }
}
