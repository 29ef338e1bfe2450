/*
 * Shows one supplier's goods along with its logo, name, category tree and introduction. The
 * supplier id comes from a DESIGNER extra or from a "suppliers_id" int extra, with the DESIGNER
 * taking precedence, and is stored in a FILTER. GoodsListModel searches goods with that filter,
 * while Model fetches supplier info. Both models report to OnMessageResponse, which tells the
 * replies apart by URL suffix. The search box, category popup and sort toolbar each change the
 * filter and then call onRefresh(-100). That call reruns the search and fills the goods list that
 * the adapter shares with GoodsListModel.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodListActivityAdapter;
import com.cyveto.yjs.component.GoodsListToolBar;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.dialog.CategoryDesignerPop;
import com.cyveto.yjs.model.GoodsListModel;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.CATEGORY_DESIGNER;
import com.cyveto.yjs.protocol.DESIGNER;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计师内部商品列表
 * 
 */
public class DesignerListAct extends BaseActivity implements XListView.IXListViewListener,
BusinessResponse, GoodsListToolBar.OnSelectListener, View.OnClickListener, CategoryDesignerPop.OnResultListener {

	private XListView listview;
	private GoodListActivityAdapter listAdapter;
	private GoodsListModel dataModel;
	private Model model;
	/**
	 * Categories shown in the popup. Each info reply rebuilds the list, with an "all goods" entry
	 * of id 0 always first.
	 */
	private ArrayList<CATEGORY_DESIGNER> pcatList = new ArrayList<CATEGORY_DESIGNER>();
	private View null_pager;
	private GoodsListToolBar goodslist_toolbar;
	private FILTER filter;
	private EditText search_text;
	private MainToolBar mainToolBar;
	private WebImageView logo;
	private TextView introduction;
	/**
	 * Introduction HTML; it stays null until an info reply succeeds.
	 */
	private String shop_introduction;
	private DESIGNER designer;
	private TextView suppliers_name;
	/**
	 * Defaults to 0 when neither extra supplies an id.
	 */
	private int suppliers_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.designer_list);
		super.onCreate(savedInstanceState);

		listview = (XListView) this.findViewById(R.id.listview);
		logo = (WebImageView) findViewById(R.id.logo);
		null_pager = this.findViewById(R.id.null_pager);
		introduction = (TextView) this.findViewById(R.id.introduction);
		suppliers_name = (TextView) this.findViewById(R.id.suppliers_name);
		search_text = (EditText) findViewById(R.id.search_text);
		goodslist_toolbar = (GoodsListToolBar) this.findViewById(R.id.goodslist_toolbar);
		dataModel = new GoodsListModel(this);
		model = new Model(this);
		listAdapter = new GoodListActivityAdapter(this, dataModel.simplegoodsList);
		filter = new FILTER();

		designer = (DESIGNER) this.getIntent().getSerializableExtra("designer");
		suppliers_id = this.getIntent().getIntExtra("suppliers_id", 0);
		if (designer != null) {
			suppliers_id = designer.suppliers_id;
		}
		// Every goods search carries this supplier id through the filter.
		filter.suppliers_id = String.valueOf(suppliers_id);
		
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this, 0);
		listview.setRefreshTime();
		listview.setAdapter(listAdapter);

		dataModel.addResponseListener(this);
		model.addResponseListener(this);
		goodslist_toolbar.setOnSelectListener(this);
		goodslist_toolbar.setFilterShow(false);
		introduction.setOnClickListener(this);
		findViewById(R.id.category).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		search_text.setOnEditorActionListener(new SearchEditorActionListener());
		
		// The main toolbar is shown, but its category entry and both divider lines are hidden.
		mainToolBar = (MainToolBar) this.findViewById(R.id.main_toolbar);
		View main_category = mainToolBar.findViewById(R.id.main_category);
		View main_category_line1 = mainToolBar.findViewById(R.id.main_category_line1);
		View main_category_line2 = mainToolBar.findViewById(R.id.main_category_line2);
		mainToolBar.setVisibility(View.VISIBLE);
		main_category.setVisibility(View.GONE);
		main_category_line1.setVisibility(View.GONE);
		main_category_line2.setVisibility(View.GONE);

		// The first goods search runs before the header is filled from any intent DESIGNER, and
		// before the full supplier info is requested.
		dataModel.fetchPreSearch(filter);
		setDesignerInfo();
		fetchInfo();
	}
	
	/**
	 * Does nothing while designer is null, for example when the screen was opened with only a
	 * suppliers_id, until the info reply sets it. The logo height is capped at 120dp converted to
	 * pixels. A suppliers_type of 2 selects the designer label instead of the shop label.
	 */
	private void setDesignerInfo() {
		if (designer != null) {
			suppliers_name.setText(designer.suppliers_name);
			logo.setRateWithBitmap(true);
			logo.setMaxHeight(Utility.dip2px(this, 120));
			logo.setImageWithURL(this, designer.suppliers_logo, R.drawable.default_image_9);
			introduction.setText(designer.suppliers_type == 2 ? "设计师介绍 》" : "店铺介绍 》");
		}
	}

	@Override
	public void onRefresh(int id) {
		// Keywords change only when the search button is pressed, so an emptied box would
		// otherwise keep searching the old keywords on pull-to-refresh.
		if (search_text.getText().toString().length() == 0) {
			// 搜索框为空时，按下搜索
			filter.keywords = "";
		}
		// -100 is the id used by search, category and sort changes, and it is the only id for
		// which the third argument is true.
		dataModel.fetchPreSearch(null, filter, id == -100);
	}

	@Override
	public void onLoadMore(int id) {
		dataModel.fetchPreSearchMore(filter);
	}

	/**
	 * The info request stores no sequence number; its reply is recognised only by the DESIGNER URL
	 * suffix.
	 */
	private void fetchInfo() {
		Map<String, String> params_ = model.getFetchPaginationParams(null);
		params_.put("act", "info");
		params_.put("id", suppliers_id + "");

		model.fetch(true, ProtocolConst.DESIGNER, params_);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS respoStatus = model.parseSTATUS(jo);
		// getString throws JSONException if shop_introduction is absent, and that exception leaves
		// the method. shop_introduction and designer are set together, so designer is non-null
		// whenever the introduction click uses it.
		if (respoStatus.succeed == 1 && url.endsWith(ProtocolConst.DESIGNER)) {
			JSONObject data = jo.optJSONObject("data");
			shop_introduction = data.getString("shop_introduction");
			designer = DESIGNER.fromJson(data);
			
			JSONArray pcat_array = data.optJSONArray("pcat_array");
			pcatList.clear();
			CATEGORY_DESIGNER categoryDesigner = new CATEGORY_DESIGNER();
			categoryDesigner.id = 0;
			categoryDesigner.name = "全部商品";
			pcatList.add(0, categoryDesigner);
			// The loop also handles a missing pcat_array, which leaves only the "all goods" entry.
			for (int i = 0; pcat_array != null && i < pcat_array.length(); i++) {
				CATEGORY_DESIGNER pcategory = CATEGORY_DESIGNER.fromJson(pcat_array.optJSONObject(i));
				pcatList.add(pcategory);
			}
			setDesignerInfo();
		}
		// This is a separate if rather than an else, because both models deliver replies to this
		// one listener. The adapter was built on dataModel.simplegoodsList, so notifying it is
		// enough to show the new results.
		if (respoStatus.succeed == 1 && url.endsWith(ProtocolConst.SEARCH)) {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime();

			listAdapter.notifyDataSetChanged();

			PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
			if (paginated.more == 0) {
				listview.setPullLoadEnable(false);
			} else {
				// 还有更多，设置为可以加载更多
				listview.setPullLoadEnable(true);
			}

			// When there are no goods, the list itself is hidden as well as the empty pager being
			// shown.
			if (dataModel.simplegoodsList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				null_pager.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			filter.keywords = search_text.getText().toString();
			onRefresh(-100);
			break;
		case R.id.category: // 商品分类
			// Marks the entry matching the current su_cat_id as selected before the popup is built
			// from pcatList.
			selectDesigner(pcatList, filter.su_cat_id);
			CategoryDesignerPop pop = new CategoryDesignerPop(this, pcatList);
			pop.setOnResultListener(this);
			pop.show(Utility.getRootView(this));
			break;
		case R.id.introduction:
			// With no introduction loaded yet, an error toast is shown and the info request is
			// sent again.
			if(shop_introduction == null) {
				new ToastView(this, getString(R.string.request_error)).show();
				fetchInfo();
			} else {
				// First, every width value inside an img tag is set to 100%; for example, <img
				// src="a" width="640"> becomes <img src="a" width="100%">. Then, only if no img
				// tag in the whole text has a width, width="100%" is inserted after each "<img".
				// The rewritten text is kept in the field, and repeating it on later clicks
				// changes nothing.
				shop_introduction = shop_introduction.replaceAll("(<img.*?width=)\".*?\"(.*?>)", "$1\"100%\"$2");
				Pattern p=Pattern.compile("<img.*?width=.*?>");
				Matcher m = p.matcher(shop_introduction);
				if(!m.find()){
					shop_introduction = shop_introduction.replaceAll("<img(.*?>)", "<img width=\"100%\" $1");
				}
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("webtitle", designer.suppliers_type == 2 ? "设计师介绍 " : "店铺介绍 ");
				intent.putExtra("LayoutAlgorithm", 0);
				intent.putExtra("cache", true);
				intent.putExtra("htmldata", shop_introduction);
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets select on each entry whose id equals categoryId and clears it on the others. It then
	 * recurses into each entry's su_cat_id sublist so that nested categories are marked too.
	 */
	private void selectDesigner(ArrayList<CATEGORY_DESIGNER> dataList, int categoryId) {
		for (CATEGORY_DESIGNER categoryDesigner : dataList) {
			categoryDesigner.select = categoryId == categoryDesigner.id;
			selectDesigner(categoryDesigner.su_cat_id, categoryId);
		}
	}
	
	@Override
	public void onResult(CATEGORY_DESIGNER categoryDesigner) {
		// The chosen category id becomes the filter's su_cat_id, and the goods search reruns.
		filter.su_cat_id = categoryDesigner.id;
		onRefresh(-100);
	}
	
	@Override
	public void OnSelect(int index, boolean isUp) {
		switch (index) {
		case 0: // 最热门
			filter.sort_by = isUp ? GoodsListModel.HOT_ASC : GoodsListModel.HOT_DESC;
			break;
		case 1: // 最畅销
			filter.sort_by = isUp ? GoodsListModel.SALESNUM_ASC : GoodsListModel.SALESNUM_DESC;
			break;
		case 2: // 最低价
			filter.sort_by = isUp ? GoodsListModel.PRICE_ASC : GoodsListModel.PRICE_DESC;
			break;
		default:
			break;
		}
		// 刷新数据
		onRefresh(-100);
	}
	

	/**
	 * The keyboard's search action runs the same path as the search button, then closes the
	 * keyboard. Returning false leaves the default editor handling in place.
	 */
	protected class SearchEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				DesignerListAct.this.onClick(DesignerListAct.this.findViewById(R.id.search));
				Utility.closeKeyBoard(v);
			}
			return false;
		}

	}

}
