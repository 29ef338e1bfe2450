/*
 * Lists brands from BrandsListModel in an XListView with keyword search. Tapping a brand opens
 * GoodsListActivity filtered by that brand's id. The adapter wraps the model's brandsList
 * directly, so each reply only needs notifyDataSetChanged. Search rewrites the shared filter's
 * keywords and refetches, and load-more pages with the same filter. Pull-to-refresh stays off;
 * load-more turns on only while the paginated reply reports more.
 */
package com.cyveto.yjs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.adapter.BrandsListAdapter;
import com.cyveto.yjs.model.BrandsListModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.BRANDS;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandsFragment extends BaseFragment implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener
{
	/**
	 * Shared by search and load-more, so further pages keep the current keywords. It is recreated
	 * on every onCreateView.
	 */
	private FILTER filter;

	private View view;

	private BrandsListModel brandsListModel;

	private BrandsListAdapter brandsListAdapter;

	private XListView brandsListView;

	private EditText input;

	private ImageView search;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.brands, null);
		brandsListView = (XListView) view.findViewById(R.id.brands_listview);
		input = (EditText) view.findViewById(R.id.search_input);
		search = (ImageView) view.findViewById(R.id.search_search);

		filter = new FILTER();

		// The model is kept across view recreation, so the initial unfiltered fetch runs only once
		// per fragment instance.
		if (brandsListModel == null) {
			brandsListModel = new BrandsListModel(getActivity());
			brandsListModel.fetchBrands(filter);
		}
		brandsListModel.addResponseListener(this);

		// The adapter holds the model's own list, so fetches fill it without any copy step.
		brandsListAdapter = new BrandsListAdapter(getActivity(), brandsListModel.brandsList);
		// The id 1 is what onRefresh and onLoadMore receive.
		brandsListView.setXListViewListener(this, 1);
		brandsListView.setAdapter(brandsListAdapter);
		// Both pulls start off; the first BRANDS_LIST reply decides whether load-more is enabled.
		this.brandsListView.setPullLoadEnable(false);
		this.brandsListView.setPullRefreshEnable(false);

		brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position 0 is the list header
				int i = position - 1;
				try {
					// Position 1 maps to index 0. A header tap gives -1, which passes this check,
					// throws in get() and is swallowed by the empty catch, so nothing happens.
					if (i < brandsListModel.brandsList.size()) {
						BRANDS item = brandsListModel.brandsList.get(position - 1);

						Intent intent = new Intent(getActivity(), GoodsListActivity.class);

						// A fresh filter holds only brand_id, so the search keywords are not
						// carried into the goods list.
						FILTER filter = new FILTER();

						filter.brand_id = item.brand_id;

						// The filter crosses to GoodsListActivity as a JSON string.
						intent.putExtra("filter", filter.toJson().toString());
						intent.putExtra("title", item.brand_name);
						intent.putExtra("request_url", ProtocolConst.NEW_LIST);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				} catch (Exception e) {

				}
			}
		});

		search.setOnClickListener(this);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false leaves the keyboard's default handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});

		view.findViewById(R.id.search_voice).setOnClickListener(this);
		input.setHint(R.string.brands_search_nothing);

		return view;
	}

	protected void search()
	{
		String keywords = input.getText().toString().trim();
		filter.keywords = keywords;
		// The new results fill the same list the adapter shows, and the reply handler refreshes
		// it.
		brandsListModel.fetchBrands(filter);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
	{
		// Only brand-list replies are handled; any other URL is ignored.
		if (url.endsWith(ProtocolConst.BRANDS_LIST)) {
			brandsListView.stopRefresh();
			brandsListView.stopLoadMore();
			brandsListView.setRefreshTime();

			try {
				PAGINATED page = PAGINATED.fromJson(jo.optJSONObject("paginated"));
				// A more value of 0 marks the last page, so load-more is turned off.
				if (page.more == 0) {
					brandsListView.setPullLoadEnable(false);
				} else {
					brandsListView.setPullLoadEnable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			brandsListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onRefresh(int id)
	{
	}

	@Override
	public void onLoadMore(int id)
	{
		brandsListModel.fetchPreBrandsMore(filter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.search_search:
			 search();
			break;
		case R.id.search_voice:
			// Voice search only shows a centred placeholder toast.
			ToastView toast = new ToastView(getActivity(), "此功能正在开发中...");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		default:
			break;
		}
	}
}
