/*
 * Builds the home screen: it inflates a layout, wraps it in a SlidingMenu and places a
 * HomeHomeFragment in the home_frame container. The search box shows an inline SearchListView as
 * the text changes. A search action or the search button opens GoodsListActivity with the keywords
 * packed into a FILTER JSON extra. onCreateView registers the fragment with the ShoppingCartModel
 * singleton and the default EventBus, and onDestroyView unregisters both, so the two must stay
 * paired. The top-right image opens a share dialog.
 */
package com.cyveto.yjs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.adapter.HomePagerAdapter;
import com.cyveto.yjs.component.CustomViewPager;
import com.cyveto.yjs.component.HomeTabButtons;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.component.SearchListView;
import com.cyveto.yjs.component.SlidingMenu;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.task.Task;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;

public class HomeFragment extends BaseFragment implements
		BusinessResponse,View.OnClickListener ,AdapterView.OnItemClickListener{

	/**
	 * Event posted on the EventBus to ask for a tab change; onEvent matches it by exact class.
	 */
	public static class ChangeTabSelect
	{
		public int index;
	}
	
	public View mainView;
	private MainToolBar mainToolBar;
	
	private EditText search_text;
	private SearchListView search_list;
	
	private HomeTabButtons home_tabbuttons;
	private CustomViewPager home_viewpager;
	private HomePagerAdapter homePagerAdapter;
	
	private HomeHomeFragment homeHomeFragment;
	private HomeRightFragment homeRightFragment;
	private int currentTabIndex;
	/**
	 * Root view returned from onCreateView; mainView is placed as its center view.
	 */
	public SlidingMenu slidingMenu;
	
	private ImageView top_view_right_iv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		slidingMenu = new SlidingMenu(this.getActivity());
		mainView = inflater.inflate(R.layout.home_fragment, null);
		
		top_view_right_iv = (ImageView)mainView.findViewById(R.id.top_view_right_iv);//设置右侧按钮
		home_viewpager = (CustomViewPager)mainView.findViewById(R.id.home_viewpager);
		home_tabbuttons = (HomeTabButtons)mainView.findViewById(R.id.home_tabbuttons);
		// Looked up in the host activity's layout, not in mainView, so the activity must already
		// have its content set.
		mainToolBar = (MainToolBar)getActivity().findViewById(R.id.main_toolbar);
		
		search_text = (EditText)mainView.findViewById(R.id.search_text);
		search_list = (SearchListView)mainView.findViewById(R.id.search_list);
		mainView.findViewById(R.id.search).setOnClickListener(this);
		search_text.addTextChangedListener(new SearchTextChangedListener());
		search_text.setOnEditorActionListener(new SearchTextEditorActionListener());
		
		top_view_right_iv.setOnClickListener(this);
		top_view_right_iv.setVisibility(View.VISIBLE);
		
		slidingMenu.setCenterView(mainView);
		slidingMenu.setCanSliding(false, false);
		
		homeHomeFragment = new HomeHomeFragment();
		FragmentTransaction fTransaction = getFragmentManager().beginTransaction();   
        fTransaction.replace(R.id.home_frame, homeHomeFragment);   
        // Allows the transaction even after the activity has saved its state, at the cost that
        // this replacement may be lost on restore.
        fTransaction.commitAllowingStateLoss();
		
		// The singleton is created on first use; the code relies on the constructor setting the
		// instance that getInstance returns on the next line.
		if (null  == ShoppingCartModel.getInstance())
		{
			new ShoppingCartModel(this.getActivity());
		}
		ShoppingCartModel.getInstance().addResponseListener(this);
		ShoppingCartModel.getInstance().homeCartList();             //第一次加载shopCart
		
		EventBus.getDefault().register(this);   //订阅切换tab消息
		
		return slidingMenu;
	}
	
	private void initRightFragment()
	{
		homeRightFragment = new HomeRightFragment();
		FragmentTransaction fTransaction = getFragmentManager().beginTransaction();   
        fTransaction.replace(R.id.right_frame, homeRightFragment);   
        // Unlike the home frame, this uses commit(), which throws if the activity state was
        // already saved.
        fTransaction.commit();
	}
	
	public void onEvent(Object event){
		// Exact class comparison, so a subclass of ChangeTabSelect is not matched.
		if (event.getClass() == ChangeTabSelect.class)
		{
			int index = ((ChangeTabSelect)event).index;
		}
	}

	
	@Override
	public void onResume() {
		// Clearing the text runs SearchTextChangedListener, which hides the suggestion list and
		// calls removeLastKeyBackStack.
		search_text.setText("");
		super.onResume();
	}

	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
		// Overrides any text the system restored into the field, so the suggestion list does not
		// reappear after recreation.
		search_text.setText("");
		super.onViewStateRestored(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Undoes both registrations from onCreateView; without this the bus and the cart model
		// keep calling a fragment whose views are gone.
		EventBus.getDefault().unregister(this);
		ShoppingCartModel.getInstance().removeResponseListener(this);
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class SearchTextChangedListener implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s) {			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole trimmed field rather than the changed span, so input of only spaces
			// counts as empty.
			String keywords = search_text.getText().toString().trim();	
			// The cast requires the host to be EcmobileMainActivity; any other host throws
			// ClassCastException here.
			EcmobileMainActivity mainAct = (EcmobileMainActivity)HomeFragment.this.getActivity();
			
			if (keywords.length() == 0)
			{
				search_list.setVisibility(View.GONE);
				
				mainAct.removeLastKeyBackStack();
				
				return;
			}
			search_list.setKeywords(keywords);
			search_list.setVisibility(View.VISIBLE);
			// While suggestions are shown, back runs this task, which clears the text, re-enters
			// this method with empty keywords and so hides the list.
			mainAct.registerKeyBackStack(new Task() {
				@Override
				public void execute() {
					try
					{
						// Any exception raised while clearing the field is swallowed.
						HomeFragment.this.search_text.setText("");
					}
					catch (Exception e)
					{}			
				}
			});
		}
	}
	
	class SearchTextEditorActionListener implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				HomeFragment.this.search();
			}
			// Returning false leaves the event unconsumed, so the editor's default action handling
			// still runs.
			return false;
		}	
	}
	
	/**
	 * An empty trimmed query only shows a centered toast; otherwise GoodsListActivity starts with
	 * the keywords as title and filter.
	 */
	protected void search()
	{
		String keywords = search_text.getText().toString().trim();
		if (keywords.length() == 0)
		{
			ToastView toast = new ToastView(HomeFragment.this.getActivity(), "请输入搜索关键字！");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		Intent it = new Intent(getActivity(), GoodsListActivity.class);
		FILTER filter = new FILTER();
		filter.keywords = keywords;
		try 
		{
			it.putExtra("title", keywords);
			it.putExtra("advance_search", true);
			// If toJson throws, title and advance_search are already set but filter is not, and
			// the activity still starts.
			it.putExtra("filter", filter.toJson().toString());
		} 
		catch (JSONException e)
		{}
		startActivity(it);		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.search:
			search();
			break;
		case R.id.top_view_right_iv:
			Share share = new Share(this.getActivity());
			share.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions outside the adapter, e.g. with 3 pages position 3 or -1 returns at
		// once.
		if (position < 0 || position >= home_viewpager.getAdapter().getCount())
		{
			return;
		}
		home_viewpager.setCurrentItem(position);
		currentTabIndex = position;
	}
	

}
