/*
 * Shows the home feed: a pull-to-refresh list whose header holds an auto-advancing banner pager
 * and four shortcut entries. HomeModel is created in onAttach, which also starts the first fetch.
 * Results arrive in OnMessageResponse, which rebuilds the banner pages for home data, or refreshes
 * the list and toggles load-more for the paged feed. A Handler message chain advances the banner
 * every BANNER_TIME ms unless a page was selected recently. Touch handlers keep horizontal banner
 * drags from being taken by the list and slide the activity's tabs_fragment out or in on vertical
 * swipes.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.ArticlesAct;
import com.cyveto.yjs.activity.BannerWebActivity;
import com.cyveto.yjs.activity.DesignerAct;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.activity.HomeFlagshipActivity;
import com.cyveto.yjs.activity.TopicActivity;
import com.cyveto.yjs.adapter.Bee_PageAdapter;
import com.cyveto.yjs.adapter.HomeNewAdapter;
import com.cyveto.yjs.component.ChildViewPager;
import com.cyveto.yjs.model.HomeModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.PLAYER;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.viewpagerindicator.PageIndicator;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyListView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHomeFragment extends Fragment implements
		XListView.IXListViewListener,BusinessResponse,View.OnClickListener, View.OnTouchListener
{
	private HomeModel homeModel;
	
	private HomeNewAdapter homeNewAdapter;
	private MyListView listview;
	
	private PageIndicator mIndicator;
	private TranslateAnimation mHiddenAction;
	private TranslateAnimation mShowAction;
	
	/**
	 * 0.0f serves as "no start point recorded" for onTouch's vertical swipe tracking.
	 */
	private float downY = 0.0f;
	
	/**
	 * Start time of the last tabs animation; onTouch requires more than 300 ms since then before
	 * starting another.
	 */
	private long startAnimationTime;
	private View contentView;
	private View listhead;
	
	private View tabs_fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Slides up from one full own-height below into place over 200 ms; tabs_fragment is made
		// visible when the animation starts, so the slide can be seen.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
		mShowAction.setDuration(200);
		mShowAction.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationStart(Animation animation) {				
				if (tabs_fragment != null)
				{
					tabs_fragment.setVisibility(View.VISIBLE);
				}
			}
		});
		// Reverse slide, down by one own-height; the view is set GONE only at the end so it stays
		// drawn while moving.
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
		mHiddenAction.setDuration(200);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				if (tabs_fragment != null)
				{
					tabs_fragment.setVisibility(View.GONE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationStart(Animation animation) {				
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);				
		// The adapter is handed the model's newList, so rows appear when the model fills that list
		// and notifyDataSetChanged is called.
		homeModel = new HomeModel(this.getActivity());	
		
		homeNewAdapter = new HomeNewAdapter(this.getActivity(), homeModel.newList);
		
		// The adapter holds this same list; addBannerView refills it in place and then notifies,
		// rather than replacing it.
		bannerListView = new ArrayList<View>();	
		bannerPageAdapter = new Bee_PageAdapter(bannerListView);	
		bannerPageAdapter.mListViews = bannerListView;

		homeModel.addResponseListener(this);	
		
		
		// fetchData requests data only while the model's newList is empty.
		fetchData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.home_home, null);
		
		listhead =  LayoutInflater.from(getActivity()).inflate(R.layout.home_home_listhead, null);
		
		bannerViewPager = (ChildViewPager)listhead.findViewById(R.id.banner_viewpager);
		listview = (MyListView)contentView.findViewById(R.id.listview);
		
	
		mIndicator = (PageIndicator)listhead.findViewById(R.id.indicator);
		
		// Taken from the activity's layout and may be null; every later use checks for null first.
		tabs_fragment = getActivity().findViewById(R.id.tabs_fragment);

		listview.addHeaderView(listhead);
		// Load-more stays off until OnMessageResponse sees a page with more set to a nonzero
		// value.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this, 0);
        listview.setRefreshTime();
        

		listview.setAdapter(homeNewAdapter);   
		
		listhead.findViewById(R.id.home_one).setOnClickListener(this);
		listhead.findViewById(R.id.home_two).setOnClickListener(this);
		listhead.findViewById(R.id.home_three).setOnClickListener(this);
		listhead.findViewById(R.id.home_four).setOnClickListener(this);
		
		bannerViewPager.setAdapter(bannerPageAdapter);
		bannerViewPager.scheduleLayoutAnimation();	
		mIndicator.setViewPager(bannerViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Fires for manual swipes and for the handler's own advances; the handler skips
				// advancing for 2200 ms after any selection.
				bannerLastSelectTime = System.currentTimeMillis();
			}		
		});
		
		Drawable drawable = getResources().getDrawable(R.drawable.default_image_ad);
		// Height-to-width ratio of the default ad image; e.g. a 640x320 drawable on a 1080 px wide
		// screen gives rate 0.5 and a 540 px tall banner.
		double rate = (drawable.getMinimumHeight() * 1.0)/(drawable.getMinimumWidth() * 1.0);
		ViewGroup.LayoutParams params = bannerViewPager.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = (int) (Utility.getDisplayMetricsWidth(getActivity())  * rate);
		bannerViewPager.setLayoutParams(params);
		
		bannerViewPager.setOnSimpleClickListener(new BannerViewClickListener());
		
		// The touch listener decides whether the list may intercept drags; banner taps go through
		// the gesture detector that the listener feeds.
		bannerViewPager.setOnTouchListener(new ViewPagerOnTouchListener());
		
		
		addBannerView();
		// Each view creation increments whatId, so only the newest message chain reposts itself.
		// onDestroyView removes the pending message.
		mHandler.sendEmptyMessageDelayed(++whatId, BANNER_TIME);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		// Passing null removes every pending message, which ends the banner message chain for this
		// view.
		mHandler.removeCallbacksAndMessages(null);
		ShoppingCartModel.getInstance().removeResponseListener(this);
		super.onDestroyView();
	}
	
	/**
	 * Milliseconds between banner advances.
	 */
	private long BANNER_TIME = 3000;	
	private ArrayList<View> bannerListView;
	private ChildViewPager bannerViewPager;  
	private Bee_PageAdapter bannerPageAdapter;
	private long bannerLastSelectTime = 0;
	/**
	 * Incremented each time the view is created; only a message whose what equals it is reposted.
	 */
	private int whatId = 0;
	
	// Advances the banner periodically unless the user changed the page recently
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	// Advances only when pages exist and the last selection is older than BANNER_TIME -
        	// 800 = 2200 ms; e.g. a swipe at 2500 ms skips the tick at 3000 ms, and the tick at
        	// 6000 ms advances.
        	if (bannerListView.size() > 0 && (System.currentTimeMillis() - bannerLastSelectTime) > BANNER_TIME - 800)
        	{
        		int index = bannerViewPager.getCurrentItem();
	    		index ++;
	    		// Wraps around: with 3 pages, index 2 becomes 3, which is past the end, so it
	    		// resets to 0.
	    		if (index > bannerListView.size() - 1)
	    		{
	    			index = 0;
	    		}
	    		bannerViewPager.setCurrentItem(index);
        	}
        	
        	
        	// A message whose what is not the current whatId still runs once but is not reposted,
        	// so its chain ends.
        	if( msg.what == whatId ) {
        		mHandler.sendEmptyMessageDelayed(whatId, BANNER_TIME);
        	}
       }
	};
	
	/**
	 * Rebuilds one image page per PLAYER in homeModel.playersList. Each page's tag holds that
	 * player's JSON, which BannerViewClickListener parses on tap; if toJson fails, the tag stays
	 * unset.
	 */
	public void  addBannerView()
	{
		bannerListView.clear();
		for (int i = 0; i < homeModel.playersList.size(); i ++) 
		{
			PLAYER player = homeModel.playersList.get(i);
			
			WebImageView viewOne = (WebImageView)LayoutInflater.from(getActivity()).inflate(R.layout.banner_imageview,null);
			viewOne.setImageWithURL(getActivity(), player.photo.thumb,R.drawable.default_image_ad);
			
			try {
				viewOne.setTag(player.toJson().toString());
			} catch (JSONException e) {
				
			}
			
			bannerListView.add(viewOne);
			
			
		}
		bannerPageAdapter.notifyDataSetChanged();	
		mIndicator.notifyDataSetChanged();
		// Setting the same params again makes the indicator request a fresh layout for the new
		// page count.
		mIndicator.setLayoutParams(mIndicator.getLayoutParams());
	}

	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
		// Runs for every response, so the pull-to-refresh and load-more indicators stop whichever
		// request finished.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime();
		
		// Requests are told apart by the URL suffix.
		if (url.endsWith(ProtocolConst.HOMEDATA))
		{
			addBannerView();
		}else if(url.endsWith(ProtocolConst.HOME_ZHUANCHANG)){

			homeNewAdapter.notifyDataSetChanged();
			PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
			// more == 0 marks the last page, so pulling to load more is turned off; any other
			// value turns it back on.
			if (paginated.more == 0)
			{
				listview.setPullLoadEnable(false);
				
			}
			else
			{
				listview.setPullLoadEnable(true);
	        }

		}
	}

	@Override
	public void onRefresh(int id) {
		homeModel.fetchHomeData();
		homeModel.fetchNew(false);
		if (null  != ShoppingCartModel.getInstance()){
			ShoppingCartModel.getInstance().addResponseListener(this);
			ShoppingCartModel.getInstance().homeCartList();
		}
	}

	@Override
	public void onLoadMore(int id) {
		homeModel.fetchNewMore();
	}

	public void fetchData()
	{
		if (homeModel != null && homeModel.newList.size() == 0)
		{
			homeModel.fetchHomeData();
			homeModel.fetchNew();
		}
		
	}

	public void updateNew()
	{
		homeModel.fetchNew(false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_one:
			Intent intent = new Intent(getActivity(), GoodsListActivity.class);
			intent.putExtra("title", getString(R.string.home_one));
			startActivity(intent);
			break;
		case R.id.home_two:
			Intent it =new Intent(getActivity(),HomeFlagshipActivity.class);
			startActivity(it);
			break;
		case R.id.home_three:
			Intent intent3 = new Intent(getActivity(),DesignerAct.class);
			startActivity(intent3);
			break;
		case R.id.home_four:
			Intent intent4 = new Intent(getActivity(),ArticlesAct.class);
			startActivity(intent4);
			break;
		}	
	}
	
	/**
	 * Stops the parent list from intercepting a drag that is mainly horizontal, so the banner can
	 * swipe.
	 */
	class ViewPagerOnTouchListener implements View.OnTouchListener
	{
		float mLastMotionX;
		float mLastMotionY;
		float yDistance, xDistance;
		boolean mIsBeingDragged;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every event goes to the pager's gesture detector first, so taps are still detected
			// even though this listener returns false.
			bannerViewPager.getGestureDetector().onTouchEvent(event);

			// Raw screen coordinates do not shift as the pager moves under the finger.
			final float x = event.getRawX();
			final float y = event.getRawY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDistance = yDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
					// falls through so the initial touch is evaluated like a move
				case MotionEvent.ACTION_MOVE:
					final float xDiff = Math.abs(x - mLastMotionX);
					final float yDiff = Math.abs(y - mLastMotionY);
					xDistance += xDiff;
					yDistance += yDiff;
					int[] location = new int[4];
					bannerViewPager.getLocationOnScreen(location);
					// A tie within 1e-5 counts as horizontal; on ACTION_DOWN both totals are 0
					// after the fall-through, so the pager claims the gesture at once.
					if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 1e-5f) {
						// The pager's left edge must be on screen (x above -1); otherwise the
						// parent may intercept.
						if(location[0] > -1) {
							mIsBeingDragged = true;
							mLastMotionX = x;
							mLastMotionY = y;
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}else{
							mIsBeingDragged=false;
							v.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}else{
						mIsBeingDragged=false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					
					break;
				case MotionEvent.ACTION_CANCEL:
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
			}

			// Returns false so the pager still handles the event itself.
			return false;
		}
	}
	
	/**
	 * Routes a banner tap by the player's action: null goes to the web page if url is set; "goods"
	 * opens the goods detail, "category" the goods list filtered by category_id, and "1"
	 * TopicActivity; any other value opens the web page with url.
	 */
	class BannerViewClickListener implements com.cyveto.yjs.component.ChildViewPager.OnSimpleClickListener
	{
		@Override
		public void onSimpleClickListenr(int position) {			
			View v = bannerListView.get(position);		
			String playerJSONString = (String)v.getTag();
			try {
				// A tag that fails to parse is ignored, and the tap does nothing.
				JSONObject jsonObject = new JSONObject(playerJSONString);
				PLAYER player = PLAYER.fromJson(jsonObject);
				if (player.action == null)
				{
					if (player.url != null)
					{
						Intent intent = new Intent(getActivity(), BannerWebActivity.class);
						intent.putExtra("url", player.url);
						getActivity().startActivity(intent);
					}				
				}
				else
				{
					if (player.action.equals("goods"))
					{
						Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
						intent.putExtra("good_id", player.action_id);
						getActivity().startActivity(intent);
					}
					else if (player.action.equals("category"))
					{
						Intent intent = new Intent(getActivity(), GoodsListActivity.class);
						FILTER filter = new FILTER();
						filter.category_id = String.valueOf(player.action_id);
						intent.putExtra("filter", filter.toJson().toString());
						getActivity().startActivity(intent);
					}else if(player.action.equals("1")){
						Intent intent = new Intent(getActivity(), TopicActivity.class);
						intent.putExtra("title", player.description);
						intent.putExtra("id", player.action_id+"");
						getActivity().startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(getActivity(), BannerWebActivity.class);
						intent.putExtra("url", player.url);
						getActivity().startActivity(intent);
					}
				}
			} catch (JSONException e) {
			}
		}	
	}
	
	
	/**
	 * Hides tabs_fragment on an upward drag of more than 50 px and shows it on a downward one, at
	 * most once per 300 ms; e.g. a press at y=400 moved to y=340 gives -60 and hides visible tabs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		float currentY = 0;
		switch(event.getAction())
		{
		
		case MotionEvent.ACTION_DOWN:
			
			downY = event.getY();
			
			break;

		case MotionEvent.ACTION_UP:
			downY = 0.0f;
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			// With no recorded start, the first move only sets the baseline.
			if (downY == 0.0f)
			{
				downY = event.getY();
				break;
			}
			
			if (tabs_fragment != null)
			{
				currentY = event.getY() - downY;
				
				long offsetT = System.currentTimeMillis() - startAnimationTime; 
				
				if (currentY < -50.0f && tabs_fragment.getVisibility() == View.VISIBLE && offsetT > 300)
				{
					startAnimationTime = System.currentTimeMillis();
					tabs_fragment.startAnimation(mHiddenAction);				
				}
				else if (currentY > 50.0f && tabs_fragment.getVisibility() == View.GONE && offsetT > 300)
				{
					startAnimationTime = System.currentTimeMillis();
					tabs_fragment.startAnimation(mShowAction);					
				}
				
				// After each step past 50 px the baseline moves to the current y, so the next step
				// is measured from there.
				if (currentY < -50.0f || currentY > 50.0f)
				{
					downY = event.getY();
				}
			}
			
			
			break;
		}
		
		// Returning false lets the list keep scrolling under the gesture.
		return false;
	}
}
