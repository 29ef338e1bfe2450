/*
 * Lists article categories. onCreate registers as a response listener and fetches
 * ProtocolConst.ARTICLES_CAT through Model. OnMessageResponse rebuilds the shared list from the
 * reply's data.sublist, shows or hides the empty-page view, and refreshes the adapter. Tapping a
 * row opens ShopNotifyActivity with that category's name and id, and the top-right icon opens a
 * share dialog.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.ArticlesAdapter;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.ARTICLES;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesAct extends BaseActivity implements BusinessResponse,AdapterView.OnItemClickListener,View.OnClickListener{

	private View null_pager;
	private XListView listview;
	private Model model;
	private ArticlesAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
	 * called instead of building a new adapter.
	 */
	private ArrayList<ARTICLES> dtatList=new ArrayList<ARTICLES>();
	
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		listview = (XListView) this.findViewById(R.id.listview);
		null_pager = this.findViewById(R.id.null_pager);
		model = new Model(this);
		adapter = new ArticlesAdapter(this, dtatList);
		this.setTopTitle(getString(R.string.home_four));
		model.addResponseListener(this);
		// The listener is added before the fetch so the reply reaches OnMessageResponse.
		model.fetch(true,ProtocolConst.ARTICLES_CAT,null);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS s=model.parseSTATUS(jo);
		if(s.succeed==1){
			JSONArray jlist=jo.optJSONObject("data").optJSONArray("sublist");
			// The list is cleared only after a successful status, so a failed reply leaves the
			// previous rows on screen.
			dtatList.clear();
			for (int i = 0; i < jlist.length(); i++) {
				JSONObject jsonobject = jlist.optJSONObject(i);
				dtatList.add(ARTICLES.fromJson(jsonobject));
			}
			if(dtatList.size()==0){
				null_pager.setVisibility(View.VISIBLE);
			}else{
				null_pager.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked position counts one leading row before the data, so position 1 maps to index
		// 0. The range check ignores that leading row (0 becomes -1) and any position past the end
		// of the data.
		int position=arg2-1;
		if(position>=0&&position<dtatList.size()){
			ARTICLES articles=dtatList.get(position);
			Intent intent = new Intent(this,ShopNotifyActivity.class);
			intent.putExtra("title", articles.cat_name_app);
			// cat_id is sent as a String by concatenating it with "".
			intent.putExtra("catid", articles.cat_id+"");
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_right_iv:
			Share share=new Share(this);
			// The share URL is filled in from the Config.SHARE_URL_ARTICLES format using the
			// current session uid.
			share.url=String.format(Config.SHARE_URL_ARTICLES, SESSION.getInstance().uid);
			share.show();
			break;
		default:
			break;
		}
	}
	
	
	
}
