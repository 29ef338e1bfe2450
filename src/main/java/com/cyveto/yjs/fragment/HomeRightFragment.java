/*
 * Shows a letter-indexed brand list whose rows come from the HomeModel's brandsList, which both
 * the adapter and the click handler read. A server reply only needs to redraw the adapter. A
 * caller must run fetchData after the view exists, because the model is created in onCreateView.
 * Tapping a brand row opens GoodsListActivity filtered to that brand, then asks the HomeFragment
 * hosting this pane to slide its menu to the right view.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.adapter.HomeRightAdapter;
import com.cyveto.yjs.component.LetterListView;
import com.cyveto.yjs.model.HomeModel;
import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.protocol.FILTER;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRightFragment extends Fragment implements BusinessResponse, AdapterView.OnItemClickListener {

	private View home_right_title;
	private ListView listView;
	private View contentView;
	private HomeRightAdapter homeRightAdapter;
	private LetterListView letterListView;

	private HomeModel homeModel;

	/**
	 * Host pane found in fragment_container; it stays null when that slot holds another fragment,
	 * and then clicks skip the sliding step.
	 */
	private HomeFragment homeFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.home_right_fragment, null);

		home_right_title = contentView.findViewById(R.id.home_right_title);
		letterListView = (LetterListView) contentView
				.findViewById(R.id.home_right_letter);
		listView = (ListView) contentView.findViewById(R.id.home_right_list);

		homeModel = new HomeModel(getActivity());
		// The adapter is handed the model's brandsList, the same list onItemClick indexes by
		// position, so row positions and list indexes must stay aligned.
		homeRightAdapter = new HomeRightAdapter(getActivity(), listView,
				homeModel.brandsList);
		listView.setAdapter(homeRightAdapter);
		listView.setOnItemClickListener(this);
		
		// The adapter, not this fragment, receives letter-strip touches, so jumping to a letter is
		// handled there.
		letterListView.setOnTouchingLetterChangedListener(homeRightAdapter);
		homeModel.addResponseListener(this);

		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.fragment_container);

		if (fragment instanceof HomeFragment) {
			homeFragment = (HomeFragment) fragment;

		}

		return contentView;

	}

	@Override
	public void onDestroyView() {
		homeRightAdapter.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void fetchData() {
		// homeModel is null until onCreateView runs, so a call made earlier does nothing rather
		// than queue a fetch.
		if (homeModel != null) {
			homeModel.fetchBrands(true);
		}
	}

	public void resetTitleHeight(int height) {// 更新标题栏的高度
		// Layout params are only reapplied when the height differs; e.g. asking for 48 when the
		// title is already 48 tall does nothing and avoids a relayout.
		if (height != home_right_title.getHeight()) {
			ViewGroup.LayoutParams p = home_right_title.getLayoutParams();
			p.height = height;
			home_right_title.setLayoutParams(p);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Every reply, whatever its url or status, just redraws the list from brandsList.
		homeRightAdapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {// 列表点击事件
		BRANDSLETTERINDEX bindex = homeModel.brandsList.get(arg2);
		
		// Letter header rows (isIndex) are ignored; only brand rows navigate.
		if (!bindex.isIndex) {

			
			Intent it = new Intent(getActivity(), GoodsListActivity.class);
			
			// If building the filter JSON throws, the activity is not started, but the menu step
			// below still runs.
			try {
                FILTER filter = new FILTER();
                filter.brand_id = bindex.brand_id;
                it.putExtra("title", bindex.brand_name);
				it.putExtra("filter", filter.toJson().toString());
				
				it.putExtra("isbrands", "isbrands");
				
				startActivity(it);
			} catch (Exception e) {

			}
			
			if (homeFragment != null) {
				homeFragment.slidingMenu.showRightView();
			}
		}

	}

}
