/*
 * Shows one product's details, fetched by the id in the launching intent, and lets the user pick a
 * quantity and specification values, add the product to the cart, buy it in one of three ways,
 * collect it or share it. onCreate finds the views, most of them in a header layout placed on a
 * pull-to-refresh list, starts the detail fetch and registers for EventBus events. Every network
 * reply then arrives in OnMessageResponse, which branches on the URL suffix to fill the views or
 * to react to cart, buy, collection and user-info calls. The chosen quantity lives in the
 * GoodDetailDraft singleton, which is cleared on each detail load and on destroy. While a
 * promotion runs, a Timer posts message 5 to the handler each second, and buy replies are matched
 * to their button by the request sequence that cartBuy returns.
 */
package com.cyveto.yjs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.GoodDetailPhotoAdapter;
import com.cyveto.yjs.component.AttributeItem;
import com.cyveto.yjs.component.AttributeItem.OnSelectAttrListener;
import com.cyveto.yjs.component.ImageView360;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.dialog.BuyTipDialog;
import com.cyveto.yjs.dialog.ImageView360Dialog;
import com.cyveto.yjs.dialog.ProgressDialogU;
import com.cyveto.yjs.dialog.Share;
import com.cyveto.yjs.model.GoodDetailDraft;
import com.cyveto.yjs.model.GoodDetailModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.model.UserInfoModel;
import com.cyveto.yjs.module.ShopCarComponent;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.protocol.ATTRIBUTE_BUY;
import com.cyveto.yjs.protocol.ATTRIBUTE_VALUE;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.external.viewpagerindicator.PageIndicator;
import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.Utils.TimeUtil;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to replies from both models and to list refreshes. It is also the click
 * listener for most header buttons, which onClick tells apart by view id.
 */
public class GoodDetailActivity extends BaseActivity implements BusinessResponse,IXListViewListener, OnClickListener {
	
	/**
	 * Inflated once and added as the list's only header, with a null adapter, so the list only
	 * scrolls this layout and gives it pull-to-refresh.
	 */
	private View headView;
	private XListView xlistView;
	
	/**
	 * Holds goodId and goodDetail; its fetch, update, cart and collect calls all report back
	 * through OnMessageResponse.
	 */
	private GoodDetailModel dataModel;
	
	/**
	 * Fetched only when share is tapped; the USERINFO reply then builds the share dialog with the
	 * user's nickname.
	 */
	private UserInfoModel userInfoModel;
	
	private PageIndicator mIndicator;
	
	private ViewPager goodDetailPhotoList;
	private GoodDetailPhotoAdapter photoListAdapter;
	
	private ImageView goodDetailShoppingCart;  //购物车界面
	private TextView good_detail_shopping_cart_num; //购物车界面上  商品数量
	private LinearLayout good_detail_shopping_cart_num_bg; //购物车界面上  商品数量背景
	/**
	 * Shows the cart's remaining time as MM:SS from ShopCarTask events, and is hidden when the
	 * cart is empty or its time runs out.
	 */
	private TextView shop_car_time;  //购物车倒计时
	
	/**
	 * Refreshed after a successful add to cart so the cart count follows the new contents.
	 */
	private ShopCarComponent shopCarComponent;
	
	private ImageView share;// 分享
	private TextView title; // 标题
	private ImageView back; // 返回
	
	private TextView goodBriefTextView; // 商品简要
	private TextView goodPromotePriceTextView;	//商品售价
	private TextView goodMarketPriceTextView;	//商品市场价格
	private TextView goodPropertyTextView;	//商品简介
	
	private LinearLayout attribute;
	private TextView norms;
	
	private ImageView360 imageView360;
	/**
	 * Created on the first zoom tap and reused for later taps.
	 */
	private ImageView360Dialog imageView360Dialog;
	/**
	 * Tapping it reloads the detail; it is hidden as soon as a detail reply arrives.
	 */
	private ImageView pager; // 点击刷新
	
	private ImageView collectionButton;	//用户收藏
	private RatingBar ratingBar;
	private TextView goodCommentNum;
	private ImageView has_sellout;
	private TextView discount;
	private View freight;
	private TextView freight_tv;
	private TextView countDownTextView;
	
	/**
	 * Non-null only while a promotion countdown is scheduled. Each detail reply cancels the old
	 * timer before it may start a new one, so at most one runs at a time.
	 */
	private Timer timer;
	
	private View brands_intro;
	
	private TextView xiangou;
	private TextView info;
	private View goodPromotion;
	private LinearLayout promotion_values;
	
	private View shop; // 店铺介绍
	private WebImageView shop_logo;
	private TextView shop_name;
	private TextView shop_desc;
	private View buy_to_custom; // 去报名人
	private View buy_to_share; // 去凑人头
	private View buy_to_cup; // 发起团购
	private View add_shopcar; // 加入购物车
	
	private View count_down_ll;
	private View indicator_ll;
	
	private TextView goods_num;

	private LinearLayout goodBasicParameterLayout;	//商品基本参数
	private LinearLayout goodsComment;	//商品评论
	private LinearLayout goodsDesc;	//商品介绍
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, here the
	 * main thread. Messages sent from the Timer's background thread therefore run countDownPromote
	 * where views may be touched.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only what == 5 is handled; that is the code the promotion timer sends.
			if (msg.what == 5){		//定时更新促销倒计时
				countDownPromote();
			}
		};
	};
	
	/**
	 * The "userInfo" preferences, where an empty "uid" means nobody is logged in. The three
	 * "tip_buy..." flags that skip the buy tip dialogs are also stored here.
	 */
	private SharedPreferences shared;
	
	/**
	 * Each of these three fields holds the sequence number returned by the last cartBuy started
	 * from its button. The CART_BUY reply compares its own sequence against them to choose which
	 * checkout screen to open.
	 */
	private int requestSequenceToMe;
	private int requestSequenceToShare;
	private int requestSequenceToCup;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_detail_list);
        
        shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        
        xlistView = (XListView)findViewById(R.id.good_detail_list);
        headView = LayoutInflater.from(this).inflate(R.layout.good_detail_activity, null);
        goods_num = (TextView) headView.findViewById(R.id.goods_num);
        xiangou = (TextView) headView.findViewById(R.id.xiangou);
        info = (TextView) headView.findViewById(R.id.info);
        shop = headView.findViewById(R.id.shop);
        shop_logo = (WebImageView) headView.findViewById(R.id.shop_logo);
        shop_name = (TextView) headView.findViewById(R.id.shop_name);
        shop_desc = (TextView) headView.findViewById(R.id.shop_desc);
        
        // The three buy buttons come from the activity layout, while add_shopcar and the quantity
        // buttons are in the scrolling header.
        buy_to_custom = findViewById(R.id.buy_to_custom);
        
        buy_to_share = findViewById(R.id.buy_to_share);
        buy_to_cup = findViewById(R.id.buy_to_cup);
        add_shopcar = headView.findViewById(R.id.add_shopcar);
        imageView360 = (ImageView360) headView.findViewById(R.id.photo360);
        
        headView.findViewById(R.id.goods_num_min).setOnClickListener(this);
        headView.findViewById(R.id.goods_num_sum).setOnClickListener(this);
        buy_to_custom.setOnClickListener(this);
        buy_to_share.setOnClickListener(this);
        buy_to_cup.setOnClickListener(this);
        add_shopcar.setOnClickListener(this);
        
		// Shows the quantity kept in the draft singleton, which the minus and plus buttons change.
		goods_num.setText(GoodDetailDraft.getInstance().goodQuantity + "");
        shop.setOnClickListener(this);
        
        xlistView.addHeaderView(headView);
        
        
        // Pull-up loading is off because the page has no list items; only pull-down refresh is
        // used, and onRefresh ignores the id passed here.
        xlistView.setPullLoadEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(null);
        
        
        dataModel = new GoodDetailModel(this);
        dataModel.addResponseListener(this);
        // Defaults to 0 when the intent carries no "good_id".
        dataModel.goodId = this.getIntent().getIntExtra("good_id", 0);
        
        userInfoModel = new UserInfoModel(this);
        userInfoModel.addResponseListener(this);
        
        
        goodDetailPhotoList = (ViewPager)headView.findViewById(R.id.good_detail_photo_list);
        photoListAdapter = new GoodDetailPhotoAdapter(this);
        // The adapter gets the model's picture list before any data is loaded; the detail reply
        // sets the list again and refreshes the indicator.
        photoListAdapter.setmList(dataModel.goodDetail.pictures);
        goodDetailPhotoList.setAdapter(photoListAdapter);
        
        mIndicator = (PageIndicator)headView.findViewById(R.id.indicator);

        indicator_ll = headView.findViewById(R.id.indicator_ll);
        
        
        mIndicator.setViewPager(goodDetailPhotoList);

        shopCarComponent = new ShopCarComponent(this,(TextView)findViewById(R.id.shopping_cart_num));
        
        // Starts the load; every view that depends on goodDetail is filled later in
        // OnMessageResponse.
        dataModel.fetchGoodDetail(dataModel.goodId);
        // Captured by the login-check click listeners below to build the "not logged in" toast
        // text.
        Resources resource = getBaseContext().getResources();
        share = (ImageView) findViewById(R.id.top_view_right_iv);
        share.setVisibility(View.VISIBLE);
        //加入分享
		share.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Sharing needs the user's nickname, so the tap only fetches user info; the
				// USERINFO branch of OnMessageResponse opens the share dialog.
				if (dataModel.goodDetail != null){
					userInfoModel.fetchUserInfo(false);
				}
		   }});

        title = (TextView) findViewById(R.id.top_view_text);
        title.setText(R.string.gooddetail_product);
        
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //优惠信息
        goodPromotion = headView.findViewById(R.id.promotion);
        count_down_ll = headView.findViewById(R.id.count_down_ll);
        promotion_values = (LinearLayout) headView.findViewById(R.id.promotion_values);
        
        goodBriefTextView = (TextView)headView.findViewById(R.id.good_brief);
        
        goodPromotePriceTextView = (TextView)headView.findViewById(R.id.promote_price);
        goodMarketPriceTextView = (TextView)headView.findViewById(R.id.market_price);
        // Together with the next line, this draws the market price struck through, next to the
        // selling price.
        goodMarketPriceTextView.getPaint().setAntiAlias(true);
        goodMarketPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
        
        ratingBar = (RatingBar)headView.findViewById(R.id.goods_ratingbar);
        goodCommentNum = (TextView)headView.findViewById(R.id.goods_commentnum);
        
        has_sellout = (ImageView) headView.findViewById(R.id.has_sellout);
        discount = (TextView) headView.findViewById(R.id.discount);
        freight = headView.findViewById(R.id.freight);
        freight_tv = (TextView) headView.findViewById(R.id.freight_tv);
        
        countDownTextView = (TextView)headView.findViewById(R.id.count_down);
      
        attribute = (LinearLayout) headView.findViewById(R.id.attribute);
        
        norms = (TextView)headView.findViewById(R.id.norms);

        goodPropertyTextView = (TextView)headView.findViewById(R.id.good_property);
        
        norms.setOnClickListener(this);
        goodPromotion.setOnClickListener(this);
        headView.findViewById(R.id.zoom).setOnClickListener(this);
        headView.findViewById(R.id.roate).setOnClickListener(this);
        
        goodBasicParameterLayout = (LinearLayout)headView.findViewById(R.id.good_basic_parameter);
        goodBasicParameterLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the product id so the parameter screen can load its own data.
				Intent it = new Intent(GoodDetailActivity.this,GoodsBasicParameterActivity.class);
				it.putExtra("id", dataModel.goodDetail.id);
				startActivity(it);
			}
		});
        
        goodsDesc = (LinearLayout)headView.findViewById(R.id.goods_desc);
        goodsDesc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodDetailActivity.this, GoodsDescActivity.class);
				intent.putExtra("id", dataModel.goodDetail.id);
				startActivity(intent);
			}
		});
        
        goodsComment = (LinearLayout)headView.findViewById(R.id.goods_comment);
        goodsComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("time", dataModel.goodDetail.promote_end_date);
				Intent intent = new Intent(GoodDetailActivity.this, CommentActivity.class);
				intent.putExtra("id", dataModel.goodDetail.id);
				// Passes the high, general and low comment counts along with the product id.
				intent.putExtra("high", dataModel.goodDetail.commentnum_high);
				intent.putExtra("general", dataModel.goodDetail.commentnum_general);
				intent.putExtra("low", dataModel.goodDetail.commentnum_low);
				startActivity(intent);
			}
		});
        
        
        // 收藏按钮
        collectionButton = (ImageView)headView.findViewById(R.id.collection_button);
        collectionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
        		// With no uid stored, it opens the login screen with a slide-up animation and
        		// shows a centered toast. Otherwise it toggles the collection: collected == 0
        		// creates it, any other value deletes it, and the reply updates the flag and icon.
        		if (shared.getString("uid", "").equals("")) {	//判断用户是否登录
        			Intent intent = new Intent(GoodDetailActivity.this, LoginActivity.class);		
        			startActivity(intent);
        			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        			String  nol = resource.getString(R.string.no_login);
        			ToastView toast = new ToastView(GoodDetailActivity.this, nol);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
        		}
        		else {
        			if (dataModel.goodDetail.collected == 0) {
                	
        				dataModel.collectCreate(dataModel.goodId);
        			}
        			else {
        				// The delete call takes the id as a String, while the create call above
        				// takes an int.
        				dataModel.collectDelete(dataModel.goodId + "");
        			}
        		}
			}
		});
        
        
        //跳转购物车
        goodDetailShoppingCart = (ImageView) findViewById(R.id.good_detail_shopping_cart);
        goodDetailShoppingCart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

        		if (shared.getString("uid", "").equals("")) {	//判断用户是否登录
        			Intent intent = new Intent(GoodDetailActivity.this, LoginActivity.class);		
        			startActivity(intent);
        			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        			String nol = resource.getString(R.string.no_login);
        			ToastView toast = new ToastView(GoodDetailActivity.this, nol);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
           		} else {
           			Intent it = new Intent(GoodDetailActivity.this, ShoppingCartActivity.class);
           			// Request code 1 makes onActivityResult refresh the cart badge when the cart
           			// screen returns.
           			startActivityForResult(it, 1);
        		}
            }
        });
        good_detail_shopping_cart_num = (TextView) findViewById(R.id.good_detail_shopping_cart_num);
        good_detail_shopping_cart_num_bg = (LinearLayout) findViewById(R.id.good_detail_shopping_cart_num_bg);
		shop_car_time = (TextView)findViewById(R.id.shop_car_time);
        
       brands_intro = findViewById(R.id.brands_intro);
        
       pager = (ImageView) findViewById(R.id.good_detail_pager);
       pager.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same reload as pulling the list down.
			onRefresh(0);
		}
	});
        
        brands_intro.setOnClickListener(this);
        
        // The badge is hidden when the cart singleton is missing or holds no goods; otherwise it
        // shows the count.
        if (ShoppingCartModel.getInstance() == null || ShoppingCartModel.getInstance().goods_num == 0){
			good_detail_shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
			good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
			good_detail_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num + "");
        }
        
        // The subscription is undone in onDestroy; until then onEvent receives every object posted
        // on the default bus.
        EventBus.getDefault().register(this);
    }
    
    /**
     * Each attribute row gets its own instance. Picking a value asks the server for the price of
     * that value, and the GOODSDETAIL_UPDATE reply refreshes only the two price views.
     */
    class OnSelectAttr implements OnSelectAttrListener{
		@Override
		public void onSelectAttr(ATTRIBUTE_VALUE attribute_value) 
		{
			dataModel.updateGoodDetail(dataModel.goodDetail.id, attribute_value.id + "");
		}
	}
    
    /**
     * The parameter type is Object, so every posted event arrives here; classes are compared
     * exactly, so subclasses are not matched. The UpdateShopCarNum branch runs even when the page
     * is hidden, while timer events are dropped unless the window is visible.
     */
    public void onEvent(Object object){
    	if(object.getClass() == MainToolBar.UpdateShopCarNum.class) {
    		MainToolBar.UpdateShopCarNum event = (MainToolBar.UpdateShopCarNum)object;
			int num = event.num;
			if (num > 0){
				shop_car_time.setVisibility(View.VISIBLE);
			} else {
				shop_car_time.setVisibility(View.GONE);
			}
    	} else {
    		if (good_detail_shopping_cart_num_bg.getWindowVisibility() != View.VISIBLE){
    			return;
    		}
    		if (object.getClass() == ShopCarTask.Event.class) {
    			final ShopCarTask.Event event = (ShopCarTask.Event)object;
    			// The remaining time is cut to whole units; a negative value means the cart time
    			// has run out.
    			final int lastTime = (int)event.lastTime;
    			if (lastTime < 0) {
    				handler.sendEmptyMessage(0);
    				// View work is wrapped in runOnUiThread so it runs on the UI thread whichever
    				// thread posted the event. Dismissing the alert reloads the detail so stock
    				// and prices match the cleared cart.
    				runOnUiThread(new Runnable() {
    					
    					@Override
    					public void run() {
    						shop_car_time.setVisibility(View.GONE);
    						String message = getString(R.string.shopcar_clear);
    	 	 	 			AlertDialog alert = new AlertDialog(GoodDetailActivity.this, message) {
    							
    							@Override
    							public void onDismiss() {
    								super.onDismiss();
    								dataModel.fetchGoodDetail(dataModel.goodId);
    							}
    						};
    						alert.show();
    					}
    				});
    			} else {
    				// Converts the remaining seconds to "MM:SS". For example, lastTime=125
    				// gives 125/60=2 and 125%60=5, so the text is "02:05". Past 99 minutes mm0
    				// goes above 9, so 6000 seconds shows as "100:00".
    				int ss1 = lastTime % 60 % 10; 
    				int ss0 = lastTime % 60 / 10; 
    				int mm1 = lastTime / 60 % 10;
    				int mm0 = lastTime / 60 /10 ;
    				final String text = String.format("%d%d:%d%d", mm0, mm1, ss0, ss1);
    				runOnUiThread(new Runnable() {
    					
    					@Override
    					public void run() {
    						shop_car_time.setVisibility(View.VISIBLE);
    						shop_car_time.setText(text);
    					}
    				});
    			}
    		}
    	}
    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passes touches to the default handling unchanged.
		return super.onTouchEvent(event);
	}

	
	/**
	 * 布局商品属性（尺寸、重量等）
	 */
	private void layOutAttribute() 
	{
		// Rows are rebuilt from scratch on each detail reply, so selections made before a reload
		// are lost.
		attribute.removeAllViews();
		if (dataModel.goodDetail.specification.size() > 0){
			attribute.setVisibility(View.VISIBLE);
			for (int i = 0; i < dataModel.goodDetail.specification.size(); i++) {
				ATTRIBUTE_BUY attributeBuy = dataModel.goodDetail.specification.get(i);
				// The cast requires the root of good_detail_attribute to be an AttributeItem.
				AttributeItem attributeItem = (AttributeItem) LayoutInflater.from(this).inflate(R.layout.good_detail_attribute, null);
				
				attributeItem.setOnSelectAttrListener(new OnSelectAttr());
				attributeItem.bindData(attributeBuy);
				attribute.addView(attributeItem);
			}

		}
		else {
			attribute.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 添加进购物车
	 */
	void cartCreate()
	{
		// Collects the chosen value id from each attribute row and skips rows whose selectAttrId
		// is negative. For example, rows holding 12 and -1 give [12]. The quantity comes from the
		// draft, and the CARTCREATE reply shows a toast.
		ArrayList<Integer> specIdList = new ArrayList<Integer>();
		for (int i = 0; i < attribute.getChildCount(); i++){
			AttributeItem attributeItem = (AttributeItem) attribute.getChildAt(i);
			if (attributeItem.selectAttrId >= 0){
				specIdList.add(attributeItem.selectAttrId);
			}
		}
		dataModel.cartCreate(dataModel.goodId, specIdList, GoodDetailDraft.getInstance().goodQuantity);
	}
	
	/**
	 * 购买
	 */
	int cartBuy()
	{
		// Builds the same id list as cartCreate but sends it as a CART_BUY request. It returns
		// that request's sequence number, which the caller stores so the reply can be matched to
		// its button.
		ArrayList<Integer> specIdList = new ArrayList<Integer>();
		for (int i = 0; i < attribute.getChildCount(); i++){
			AttributeItem attributeItem = (AttributeItem) attribute.getChildAt(i);
			if (attributeItem.selectAttrId >= 0){
				specIdList.add(attributeItem.selectAttrId);
			}
		}
		return dataModel.cartCreate(ProtocolConst.CART_BUY, dataModel.goodId, specIdList, GoodDetailDraft.getInstance().goodQuantity);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide animation and reports the key as not handled. Every other key
		// goes to the superclass, so volume and other system keys keep working.
		boolean ret = true;		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Called once per second through the handler while a promotion is running. When it reaches
	 * zero the timer stops and the countdown row is hidden, as for a promotion that has ended.
	 */
	public void countDownPromote()
	{
    	// The timer is stopped only when the remaining-time text is exactly "0秒"; any other text
    	// just updates the label.
    	String value = TimeUtil.timeLeft(dataModel.goodDetail.promote_end_date);
    	countDownTextView.setText(value);
    	if ("0秒".equals(value) && timer != null) {
    		timer.cancel();
    		timer = null;
    		count_down_ll.setVisibility(View.GONE);
    	}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Stops the refresh indicator for every reply, whatever call it answers.
		xlistView.stopRefresh();
		Resources resource = getBaseContext().getResources();

		
		if (url.endsWith(ProtocolConst.GOODSDETAIL)) {
			pager.setVisibility(View.GONE);
	        xlistView.setRefreshTime();
	        
	        // The draft is reset and given the new detail, so data from a previous product does
	        // not carry over.
	        GoodDetailDraft.getInstance().clear();
	        GoodDetailDraft.getInstance().goodDetail = dataModel.goodDetail;
	        goodBriefTextView.setText(dataModel.goodDetail.goods_name);
	        String formerprice = resource.getString(R.string.formerprice);
	        goodPromotePriceTextView.setText(dataModel.goodDetail.show_price_format);
	        goodMarketPriceTextView.setText(dataModel.goodDetail.market_price);
		    // A parse failure leaves zk at 0, which hides the badge. A discount shows only
		    // strictly between 0.0001 and 10: "8.5" shows "8.5折", while "0" or "10" hides the
		    // badge.
		    float zk = 0;   
		    try{
		    	zk = Float.valueOf(dataModel.goodDetail.cuxiao_zhekou_price);
		    }
		    catch (Exception e){}
		    if (zk > 0.0001f && zk < 10){//显示折扣
		    	discount.setVisibility(View.VISIBLE);
		    	discount.setText(dataModel.goodDetail.cuxiao_zhekou_price + "折");
		    }
		    else{
		    	discount.setVisibility(View.GONE);
		    }
		    
			// There are three cases, with on-sale status checked first. Not on sale shows the
			// stock-out image and disables the buttons, even if stock is listed. A stock count
			// above 0, parsed with a default of 0, enables the buttons. Anything else shows the
			// sold-out image.
			if (dataModel.goodDetail.is_on_sale == 0) {// 商品不在售
				has_sellout.setImageResource(R.drawable.has_stockout);
				has_sellout.setVisibility(View.VISIBLE);
				buy_to_custom.setBackgroundResource(R.color.frame);
				buy_to_share.setBackgroundResource(R.color.frame);
				buy_to_cup.setBackgroundResource(R.color.frame);
				buy_to_custom.setEnabled(false);
				buy_to_share.setEnabled(false);
				buy_to_cup.setEnabled(false);
				add_shopcar.setVisibility(View.GONE);
			} else if (Util.string2Int(dataModel.goodDetail.goods_number, 0) > 0) { // 有货
				has_sellout.setVisibility(View.GONE);
				buy_to_custom.setBackgroundResource(R.drawable.sel_btn_b);
				buy_to_share.setBackgroundResource(R.drawable.sel_btn_c);
				buy_to_cup.setBackgroundResource(R.drawable.sel_btn_f);
				buy_to_custom.setEnabled(true);
				buy_to_share.setEnabled(true);
				buy_to_cup.setEnabled(true);
				add_shopcar.setVisibility(View.VISIBLE);
			} else {
				has_sellout.setImageResource(R.drawable.has_sellout);
				has_sellout.setVisibility(View.VISIBLE);
				buy_to_custom.setBackgroundResource(R.color.frame);
				buy_to_share.setBackgroundResource(R.color.frame);
				buy_to_cup.setBackgroundResource(R.color.frame);
			    buy_to_custom.setEnabled(false);
				buy_to_share.setEnabled(false);
				buy_to_cup.setEnabled(false);
				add_shopcar.setVisibility(View.GONE);
			}
			
	        // collected == 0 shows the empty icon; any other value shows the filled one.
	        if (dataModel.goodDetail.collected == 0) {
	            collectionButton.setImageResource(R.drawable.item_info_collection_disabled_btn);
	        }
	        else {
	            collectionButton.setImageResource(R.drawable.item_info_collection_btn);
	        }
	        
	        // One chip is added for each non-empty promotion string, with margin and padding in
	        // raw pixels. For example, ["", "A"] gives one chip, and the section is hidden when no
	        // chip was added.
	        promotion_values.removeAllViews();
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.leftMargin = 9;
	        for (String cx : dataModel.goodDetail.cuxiao){
	        	if (Util.isNullOrEmptyString(cx)){
	        		continue;
	        	}
	        	TextView tv = new TextView(this);
	        	tv.setText(cx);
	        	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        	tv.setTextColor(Color.WHITE);
	        	tv.setBackgroundResource(R.drawable.shape_btn_b);
	        	tv.setPadding(7, 2, 7, 2);
	        	promotion_values.addView(tv, params);
	        }
	        if (promotion_values.getChildCount() == 0){
	        	goodPromotion.setVisibility(View.GONE);
	        } else {
	        	goodPromotion.setVisibility(View.VISIBLE);
	        }
	        
	        
	        // The brand row needs a brand id that is non-null, non-empty and not "0".
	        if (dataModel.goodDetail.goodbrand_id != null  && dataModel.goodDetail.goodbrand_id.length() > 0 && !dataModel.goodDetail.goodbrand_id.equals("0")) {
	        	brands_intro.setVisibility(View.VISIBLE);
	        } else {
	        	brands_intro.setVisibility(View.GONE);
	        }
	        
	        xiangou.setText(dataModel.goodDetail.xiangou_html);
	        
	        // is_sale == 1 shows the expected shipping date in the row that holds info; any other
	        // value hides that row.
	        if (dataModel.goodDetail.is_sale == 1){
	        	((View)info.getParent()).setVisibility(View.VISIBLE);
	        	info.setText(String.format("本商品预计%s发货，亲要耐心等待~", dataModel.goodDetail.deliverydate_format));
	        } else {
	        	((View)info.getParent()).setVisibility(View.GONE);
	        }
	        
	        goodCommentNum.setText(String.format("(%s)", dataModel.goodDetail.commentnum));
	        ratingBar.setRating((float)(dataModel.goodDetail.comment_rank));
	        
	        if (dataModel.goodDetail.shop_info == null) {
	        	shop.setVisibility(View.GONE);
	        } else {
	        	// The shop id is stored as the view's tag, and onClick reads it back as an Integer
	        	// to open that shop's list.
	        	shop.setVisibility(View.VISIBLE);
	        	shop_logo.setImageWithURL(this, dataModel.goodDetail.shop_info.logo);
	        	shop_name.setText(dataModel.goodDetail.shop_info.name);
	        	shop_desc.setText(dataModel.goodDetail.shop_info.desc);
	        	shop_desc.setVisibility(dataModel.goodDetail.shop_info.desc.length() == 0 ? View.GONE : View.VISIBLE);
	        	shop.setTag(dataModel.goodDetail.shop_info.id);
	        }
			
            // Runs before the norms check below, which also depends on the specification list.
            layOutAttribute();
            
           
            if (dataModel.goodDetail.specification.size() > 0 && !Util.isNullOrEmptyString(dataModel.goodDetail.norms_name)){
			    norms.setVisibility(View.VISIBLE);
			    norms.setText(dataModel.goodDetail.norms_name);
            } else {
			    norms.setVisibility(View.GONE);
            }
           
            // The old timer is cancelled first, so a reload never leaves two countdowns posting
            // messages.
            if (timer != null){
				timer.cancel();
				timer = null;
            }
            if (dataModel.goodDetail.promote_end_date != null && dataModel.goodDetail.promote_end_date.length() > 0) {
            	// The countdown stays hidden when server time is before the promotion start or
            	// when timeLeft returns empty text.
            	if (MyTime.getCurrentServiceTime() - TimeUtil.fromTimeStr(dataModel.goodDetail.promote_start_date) < 0 || TimeUtil.timeLeft(dataModel.goodDetail.promote_end_date).length() == 0){//促销未开始或已结束
            		count_down_ll.setVisibility(View.GONE);
            	} else {
    				
    				timer = new Timer();
    				// The first run is at the current time and each later run 1000 ms apart, so
    				// the label fills at once and then ticks every second.
    				timer.schedule(new TimerTask() {
    					@Override
    					public void run() {
    						
    						// Runs on the Timer's thread and only posts a message;
    						// countDownPromote then runs through the handler.
    						Message msg = handler.obtainMessage();
    						msg.what = 5;
    						handler.sendMessage(msg);
    						
    					}
    				}, new Date(),1000);
            		
            		count_down_ll.setVisibility(View.VISIBLE);
            	}
            } else {
            	count_down_ll.setVisibility(View.GONE);
            }

            
	        
	        // When is_360gallery == 1, the photo pager's parent is hidden and the 360 view gets
	        // the thumbnail URLs. A null picture list gives it an empty list.
	        if (dataModel.goodDetail.is_360gallery == 1){
	        	((View)goodDetailPhotoList.getParent()).setVisibility(View.GONE);
	        	((View)imageView360.getParent()).setVisibility(View.VISIBLE);
	        	ArrayList<String> urlStringList = new ArrayList<String>();
	        	if (dataModel.goodDetail.pictures != null){
		        	for (int i = 0; i < dataModel.goodDetail.pictures.size(); i++){
		        		urlStringList.add(dataModel.goodDetail.pictures.get(i).thumb);
		        	}
	        	}
	        	imageView360.setUrlStringList(urlStringList);
	        } else {
	        	((View)imageView360.getParent()).setVisibility(View.GONE);
	        	((View)goodDetailPhotoList.getParent()).setVisibility(View.VISIBLE);
	        	// The pager gets the new picture list, and the indicator row shows only when there
	        	// is at least one picture.
	        	photoListAdapter.setmList(dataModel.goodDetail.pictures);
	        	if (dataModel.goodDetail.pictures.size() > 0){
			        indicator_ll.setVisibility(View.VISIBLE);
		        	mIndicator.notifyDataSetChanged();
			        // Setting the indicator's own layout params again requests a new layout so it
			        // redraws for the new page count.
			        mIndicator.setLayoutParams(mIndicator.getLayoutParams());
	        	} else {
			        indicator_ll.setVisibility(View.GONE);
	        	}
	        }
	        
	        // Refreshes the cart badge from the cart singleton on every detail load.
	        if (ShoppingCartModel.getInstance().goods_num == 0) {
				good_detail_shopping_cart_num_bg.setVisibility(View.GONE);
			}
			else {
				good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
				good_detail_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num + "");
			}
		}
		else if(url.endsWith(ProtocolConst.CARTCREATE)){	//成功加入购物车
			ToastView toast = new ToastView(GoodDetailActivity.this, "成功加入购物车");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			shopCarComponent.refreshShopCart();
		}
		else if(url.endsWith(ProtocolConst.CART_BUY)){	//立即购买
			// Only a reply with succeed == 1 opens checkout. The sequence is checked against the
			// cup, share and self-buy requests in that order, and each opens its screen with a
			// different "addway" (2, 1 or 0).
			STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
			if (responseStatus.succeed == 1) {
				if( requestSequenceToCup == status.getSequence()){
					Intent intent = new Intent(this, BalanceActivity.class);
					intent.putExtra("addway", 2);
					startActivity(intent);
					
				}
				else if(requestSequenceToShare == status.getSequence()){
					Intent intent = new Intent(this, Balance2Activity.class);
					intent.putExtra("addway", 1);
					startActivity(intent);
				}
				else if(requestSequenceToMe == status.getSequence()){
					Intent intent = new Intent(this, BalanceActivity.class);
					intent.putExtra("addway", 0);
					startActivity(intent);
				}
			}
		}
		else if(url.endsWith(ProtocolConst.COLLECTION_CREATE)){	//收藏成功
			ToastView toast = new ToastView(GoodDetailActivity.this, R.string.collection_success);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Setting the local flag makes the next tap on the collection button send a delete,
			// without reloading the detail.
			dataModel.goodDetail.collected = 1;
            collectionButton.setImageResource(R.drawable.item_info_collection_btn);
		}
		else if(url.endsWith(ProtocolConst.COLLECT_DELETE)){	//从收藏夹删除商品
			ToastView toast = new ToastView(GoodDetailActivity.this, "已取消关注");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Clearing the flag makes the next tap send a create.
			dataModel.goodDetail.collected = 0;
            collectionButton.setImageResource(R.drawable.item_info_collection_disabled_btn);
		}
		else if (url.endsWith(ProtocolConst.GOODSDETAIL_UPDATE)){
			// A specification change only refreshes the two prices; the rest of the page keeps the
			// earlier detail.
			goodPromotePriceTextView.setText(dataModel.goodDetail.show_price_format);
	        goodMarketPriceTextView.setText(dataModel.goodDetail.market_price);
		}
		else if (url.endsWith(ProtocolConst.USERINFO)) {
			// The nickname falls back to an empty string when the user or the nickname is missing.
			String nickname = "";
	        if (userInfoModel.user != null && userInfoModel.user.nickname != null){
	        	nickname = userInfoModel.user.nickname;
	        }
			Share share = new Share(this);
	        // The share link is built from the product id and the session uid, and the price text
	        // has its "￥" removed. The logo is the first picture's URL when any picture exists.
	        share.url = String.format(Config.SHARE_URL_GOODS, dataModel.goodDetail.id, SESSION.getInstance().uid);
	        share.content = String.format("您的朋友%s向您推荐了一个好东东：%s，仅售%s元",nickname,dataModel.goodDetail.goods_name,dataModel.goodDetail.show_price_format.replace("￥", ""));
	        if (dataModel.goodDetail.pictures.size()>0){
				share.logourl = dataModel.goodDetail.pictures.get(0).url;
	        }
			share.show();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Closes any progress dialog that is still showing when the page comes back to the front.
		ProgressDialogU.dismissDialog();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate and stops the countdown timer so it no longer
		// posts to the handler.
		EventBus.getDefault().unregister(this);
		if (timer != null){
			timer.cancel();
		}
		// Clears the shared draft so the next detail page starts without this product's quantity
		// or detail.
		GoodDetailDraft.getInstance().clear();
		
	}

	// 刷新数据
	@Override
	public void onRefresh(int id) {
	
		// Same fetch as in onCreate; the id from the list is not used.
		dataModel.fetchGoodDetail(dataModel.goodId);
	}

	// 加载更多数据
	@Override
	public void onLoadMore(int id) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 means the cart screen returned, so the badge is brought up to date. Code 2 with
		// RESULT_OK adds the current selection to the cart.
		if (requestCode == 1){
			if (ShoppingCartModel.getInstance().goods_num == 0) {
				good_detail_shopping_cart_num_bg.setVisibility(View.GONE);
			} else {
				good_detail_shopping_cart_num_bg.setVisibility(View.VISIBLE);
				good_detail_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num + "");
			}
		} else if (requestCode == 2){
	        if (RESULT_OK == resultCode){
				cartCreate();
	        }
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.roate:
			// Turns the 360 view by one step for each tap.
			imageView360.roate(1);
			break;
		case R.id.zoom:
			if (imageView360Dialog == null){
				imageView360Dialog = new ImageView360Dialog(this);
			}
			// The URL list is set again on each show, so the dialog matches the latest detail.
			imageView360Dialog.setUrlList(imageView360.getUrlStringList());
			imageView360Dialog.show();
			break;
		case R.id.add_shopcar:
			cartCreate();
			break;
		case R.id.promotion: {
  		  Intent intent = new Intent(this, WebViewActivity.class);
		  intent.putExtra("webtitle", "促销信息");
		  intent.putExtra("weburl", String.format(Config.URL_PROMOTION, dataModel.goodId));
  		  startActivity(intent);
        	break;
		}
		case R.id.norms:
			if (dataModel.goodDetail != null){
				
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("webtitle", dataModel.goodDetail.norms_name);
				intent.putExtra("htmldata", dataModel.goodDetail.norms_value);
				intent.putExtra("zoom", true);
				startActivity(intent);
			}
			break;
		case R.id.goods_num_min:
			// Minus stops at 1; plus below has no upper limit.
			if (GoodDetailDraft.getInstance().goodQuantity > 1) {
				GoodDetailDraft.getInstance().goodQuantity--;
			}
			goods_num.setText(GoodDetailDraft.getInstance().goodQuantity + "");
			break;
		case R.id.goods_num_sum:
			GoodDetailDraft.getInstance().goodQuantity++;
			goods_num.setText(GoodDetailDraft.getInstance().goodQuantity + "");
			break;
		case R.id.brands_intro:
        	if (dataModel.goodDetail != null) {
	    		Intent it = new Intent(GoodDetailActivity.this, FlagshipContentActivity.class);
				it.putExtra("id", dataModel.goodDetail.goodbrand_id);
				it.putExtra("title", dataModel.goodDetail.goodbrand_name);
	    		startActivity(it);
        	}
            break;
		case R.id.shop:
        	// The tag was set from shop_info.id when the detail reply showed the shop row.
        	int suppliers_id = (Integer) v.getTag();
    		Intent intent1 = new Intent(this, DesignerListAct.class);
    		intent1.putExtra("suppliers_id", suppliers_id);
    		startActivity(intent1);
            break;
		case  R.id.buy_to_custom: {
			// If "tip_buynow" is stored as true, the purchase starts at once. Otherwise a tip
			// dialog shows first, and onResult starts the purchase whatever result it gets and
			// saves the remember choice. The share and cup buttons below follow the same pattern
			// with their own keys.
			boolean tip_buynow = shared.getBoolean("tip_buynow", false);
			if (tip_buynow){
				requestSequenceToMe = cartBuy();
				break;
			}
			BuyTipDialog buyToCustomDialog = new BuyTipDialog(this, R.drawable.tip_tobuynow);
			buyToCustomDialog.setOnResultListener(new BuyTipDialog.OnResultListener() {
				
				@Override
				public void onResult(int result, boolean remember) {
					requestSequenceToMe = cartBuy();
					// commit writes the preference at once, so the next tap already sees the saved
					// choice.
					SharedPreferences.Editor shareded = shared.edit();
					shareded.putBoolean("tip_buynow", remember);
					shareded.commit();
				}
			});
			buyToCustomDialog.show();
			break;
		}
		case R.id.buy_to_share:{
			boolean tip_buyshare = shared.getBoolean("tip_buyshare", false);
			if (tip_buyshare){
				requestSequenceToShare = cartBuy();
				break;
			}
			BuyTipDialog buyToShareDialog = new BuyTipDialog(this, R.drawable.tip_toshare);
			buyToShareDialog.setOnResultListener(new BuyTipDialog.OnResultListener() {
				
				@Override
				public void onResult(int result, boolean remember) {
					requestSequenceToShare = cartBuy();
					SharedPreferences.Editor shareded = shared.edit();
					shareded.putBoolean("tip_buyshare", remember);
					shareded.commit();
				}
			});
			buyToShareDialog.show();
			break;
		}
		case R.id.buy_to_cup:{
			boolean tip_buycup = shared.getBoolean("tip_buycup", false);
			if (tip_buycup){
				requestSequenceToCup = cartBuy();
				break;
			}
			// Unlike the other two tips, the cup dialog is given image resource 0.
			BuyTipDialog buyToCupDialog = new BuyTipDialog(this, 0);
			buyToCupDialog.setOnResultListener(new BuyTipDialog.OnResultListener() {
				
				@Override
				public void onResult(int result, boolean remember) {
					requestSequenceToCup = cartBuy();
					SharedPreferences.Editor shareded = shared.edit();
					shareded.putBoolean("tip_buycup", remember);
					shareded.commit();
				}
			});
			buyToCupDialog.show();
			break;
		}
		}
	}
}
