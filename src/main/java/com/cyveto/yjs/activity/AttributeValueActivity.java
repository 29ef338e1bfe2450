/*
 * Lets the user pick one value and posts the choice on the default EventBus. With an "attr" JSON
 * extra it lists the attribute's child names or, if there are none, its plain values. Without that
 * extra it lists the serializable "catList" categories and preselects "selectCatId". Every row is
 * an id/value map. A tap marks the row selected, posts an Event (what 1 for attributes, 2 for
 * categories) and closes the screen.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.AttributeValueAdapter;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.protocol.ATTRIBUTE;
import com.cyveto.yjs.protocol.CATEGORY_ATTRIBUTE;
import com.cyveto.yjs.util.Util;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttributeValueActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private ATTRIBUTE attribute;
	public ArrayList<CATEGORY_ATTRIBUTE> catList;
    private int selectCatId=0;
	/**
	 * Each map has "id", used to mark the selected row, and "value", the shown text that is
	 * posted. In attribute mode both keys hold the same string, while for categories "id" is the
	 * cat_id text.
	 */
	private ArrayList<Map<String, String>> dataList=new ArrayList<Map<String,String>>();
	private AttributeValueAdapter attributeValueAdapter;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.attr_value);
		super.onCreate(savedInstanceState);
		listView = (ListView) this.findViewById(R.id.listview);
		//解析
		try {
			String attrS=this.getIntent().getStringExtra("attr");
			if(attrS!=null){
				attribute=	ATTRIBUTE.fromJson(new JSONObject(attrS));
				// Child attributes take precedence over attr_values. If both are empty, no rows
				// are added.
				if (attribute.attr_child.size() > 0) {
					for (ATTRIBUTE v : attribute.attr_child) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", v.attr_name);
						m.put("value", v.attr_name);
						dataList.add(m);
					}
				} else if (attribute.attr_values.size() > 0) {
					for (String v : attribute.attr_values) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", v);
						m.put("value", v);
						dataList.add(m);
					}
				}
			}else{//默认列表 cat_id cat_name
				catList=(ArrayList<CATEGORY_ATTRIBUTE>)this.getIntent().getSerializableExtra("catList");
				selectCatId=this.getIntent().getIntExtra("selectCatId", 0);
				if(catList!=null){
					for(CATEGORY_ATTRIBUTE c:catList){
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", c.cat_id+"");
						m.put("value", c.cat_name);
						dataList.add(m);
					}
				}
			}
		} catch (Exception e) {
		}
		// Any parse exception is swallowed. Rows added before the failure stay, and if the
		// attribute never parsed the title falls back to "种类".
		attributeValueAdapter = new AttributeValueAdapter(this, dataList);
		this.findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView)this.findViewById(R.id.top_view_text)).setText(attribute==null?"种类":attribute.attr_name);
		listView.setAdapter(attributeValueAdapter);
		listView.setOnItemClickListener(this);
		// A positive selectCatId wins. Otherwise the attribute's attr_value_select is used. For
		// example, with selectCatId 0 and no attribute, nothing is preselected.
		if(selectCatId>0){
			attributeValueAdapter.setSelectId(selectCatId+"");
		}else if(attribute!=null){
			attributeValueAdapter.setSelectId(attribute.attr_value_select);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position is used directly as the list index, since this ListView adds no leading
		// rows.
		Map<String, String> map=dataList.get(arg2);
		String id=map.get("id");
		String value=map.get("value");
		attributeValueAdapter.setSelectId(id);
		Event event=new Event();
		event.fromClass=this.getClass();
		if(attribute!=null){
			event.what=1;
			event.data=attribute.attr_id;
			event.data2=value;
		}else{
			event.what=2;
			// The category id goes back to an int, with 0 if it cannot be parsed.
			event.data=Util.string2Int(id, 0);
			event.data2=value;
		}
		EventBus.getDefault().post(event);
		this.finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	
}
