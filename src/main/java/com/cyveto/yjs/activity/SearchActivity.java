/*
 * Fetches the category tree once into dataList for an ExpandableListView. While the keyword box
 * has text, a SearchListView of suggestions is shown. There are three ways out: the search button,
 * the keyboard's search action, or a tapped sub-category. Each one builds a FILTER that
 * openGoodsList serialises as JSON for GoodsListActivity, and Back clears the box before it
 * leaves.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.CategoryAdapter;
import com.cyveto.yjs.component.SearchListView;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.CATEGORY;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search from the list screens' toolbar: a keyword box with live suggestions over the category
 * tree. A keyword or a sub-category opens GoodsListActivity with the matching filter.
 */
public class SearchActivity extends BaseActivity implements BusinessResponse, View.OnClickListener,
		ExpandableListView.OnChildClickListener, TextWatcher, TextView.OnEditorActionListener {

	private EditText search_text;
	private SearchListView search_list;
	private Model model;
	/**
	 * The adapter holds this same list, so it is always refilled in place and never replaced.
	 */
	private ArrayList<CATEGORY> dataList = new ArrayList<CATEGORY>();
	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("搜索");

		search_text = (EditText) findViewById(R.id.search_text);
		search_list = (SearchListView) findViewById(R.id.search_list);
		ExpandableListView listview = (ExpandableListView) findViewById(R.id.listview);
		adapter = new CategoryAdapter(this, dataList);
		listview.setAdapter(adapter);
		listview.setOnChildClickListener(this);
		search_text.addTextChangedListener(this);
		search_text.setOnEditorActionListener(this);
		findViewById(R.id.search).setOnClickListener(this);

		model = new Model(this);
		model.addResponseListener(this);
		model.fetch(false, ProtocolConst.CATEGORY, model.getFetchPaginationParams(null));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS responseStatus = model.parseSTATUS(jo);
		if (responseStatus != null && responseStatus.succeed == 1) {
			JSONArray data = jo.optJSONArray("data");
			// A successful reply replaces the whole tree, and a missing data array leaves it
			// empty. A failed reply keeps the old tree.
			dataList.clear();
			for (int i = 0; data != null && i < data.length(); i++) {
				dataList.add(CATEGORY.fromJson(data.optJSONObject(i)));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The suggestion list also hides for text made only of whitespace, because the keywords
		// are trimmed first.
		String keywords = search_text.getText().toString().trim();
		if (keywords.length() == 0) {
			search_list.setVisibility(View.GONE);
		} else {
			search_list.setKeywords(keywords);
			search_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
		}
		// Returning false leaves the editor's default handling in place, even after a search has
		// started.
		return false;
	}

	@Override
	public void onClick(View v) {
		search();
	}

	/** Like the home search: the trimmed keywords go into filter.keywords; empty input only warns. */
	private void search() {
		String keywords = search_text.getText().toString().trim();
		if (keywords.length() == 0) {
			ToastView toast = new ToastView(this, "请输入搜索关键字！");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		FILTER filter = new FILTER();
		filter.keywords = keywords;
		openGoodsList(keywords, filter);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Both indices are checked against the current data, so a tap that no longer matches a row
		// after a refresh does nothing.
		if (groupPosition < dataList.size() && childPosition < dataList.get(groupPosition).children.size()) {
			CATEGORY c = dataList.get(groupPosition).children.get(childPosition);
			FILTER filter = new FILTER();
			// A sub-category filters by id only and keeps the category name as the list's title.
			// Its keywords stay null, so advance_search is not set.
			filter.category_id = String.valueOf(c.id);
			openGoodsList(c.name, filter);
		}
		return false;
	}

	private void openGoodsList(String title, FILTER filter) {
		Intent it = new Intent(this, GoodsListActivity.class);
		it.putExtra("title", title);
		if (filter.keywords != null) {
			it.putExtra("advance_search", true);
		}
		// If the FILTER cannot be turned into JSON, the list screen still opens, only without a
		// filter extra.
		try {
			it.putExtra("filter", filter.toJson().toString());
		} catch (JSONException e) {
		}
		startActivity(it);
	}

	/** Back first clears a typed keyword, as on the home screen. */
	@Override
	public void onBackPressed() {
		// Only the box's length is checked, so spaces alone still count as text to clear.
		if (search_text.getText().length() > 0) {
			search_text.setText("");
		} else {
			super.onBackPressed();
		}
	}
}
