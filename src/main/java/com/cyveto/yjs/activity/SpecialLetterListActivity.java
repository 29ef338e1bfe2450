/*
 * Shows a list of brands with a side letter index, and opens the goods list of the brand the user
 * picks. HomeSelfModel owns brandsList and fills it through fetchLetterList. HomeRightAdapter is
 * built over that same brandsList, so OnMessageResponse only calls notifyDataSetChanged to show
 * new data. The LetterListView reports touched letters to the adapter, which is registered as its
 * listener.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.HomeRightAdapter;
import com.cyveto.yjs.component.LetterListView;
import com.cyveto.yjs.model.HomeSelfModel;
import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.protocol.FILTER;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialLetterListActivity extends BaseActivity implements AdapterView.OnItemClickListener, BusinessResponse {
	
	private TextView title;
	
	private LetterListView letterListView;
	private ListView listView;
	
	private HomeSelfModel selfModel;
	private HomeRightAdapter homeRightAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.flagship_letter_list);
        super.onCreate(savedInstanceState);
        
        title = (TextView) findViewById(R.id.title);
        
        letterListView = (LetterListView) findViewById(R.id.letter);
        listView = (ListView)findViewById(R.id.list);
        
        selfModel = new HomeSelfModel(this);
		homeRightAdapter = new HomeRightAdapter(this, listView, selfModel.brandsList);
		
		title.setText("选择特产专场");
		
		listView.setAdapter(homeRightAdapter);
		listView.setOnItemClickListener(this);
		// Letter touches on the index strip are handled by the adapter, not by this activity.
		letterListView.setOnTouchingLetterChangedListener(homeRightAdapter);
		selfModel.addResponseListener(this);
		
		selfModel.fetchLetterList();
        
	}
	
	@Override
     public void onDestroy() {
		// The adapter's dismiss is called before super.onDestroy tears the activity down.
		homeRightAdapter.dismiss();
         super.onDestroy();
     }
	
	@Override
     public void onResume() {
         super.onResume();
     }

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		homeRightAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		 // arg2 indexes brandsList directly, with no header offset; entries with isIndex set do
		 // nothing when tapped.
		 BRANDSLETTERINDEX brands = selfModel.brandsList.get(arg2);
		 if(!brands.isIndex){
			 Intent it = new Intent(this, GoodsListActivity.class);
			 FILTER filter = new FILTER();
			 filter.brand_id = brands.brand_id;
			 // The filter selects this brand's goods with type "endorsement"; it is passed as JSON
			 // text, and the brand name becomes the screen title.
			 filter.type = "endorsement";
			 it.putExtra("title", brands.brand_name);
			 try {
				it.putExtra("filter", filter.toJson().toString());
			 } catch (JSONException e) {
				e.printStackTrace();
			 }
			 startActivity(it);
			 // The picker closes after launching the goods list, so pressing back from the goods
			 // list skips it.
			 finish();
		 }
	}
}
