/*
 * Shows one order that the launching Intent passes in as JSON, and offers one action on it.
 * onCreate parses the order and calls setGoodsInfo. That method fills the summary fields, picks
 * the submit label from the flag extra and the order's own fields, then calls setGoodsList to
 * build one row per item with its customization details. onClick handles the back button, the
 * detail dialogs opened from item rows, image previews and the submit action, whose branches
 * follow the same precedence as the label choice. Confirm, cancel and delete requests go through
 * OrderModel and are answered in OnMessageResponse; a return request goes to RefundRequestActivity
 * instead.
 */
package com.cyveto.yjs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.CancelTakeGoodsDialog;
import com.cyveto.yjs.dialog.OrderDetailShowDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.OrderModel;
import com.cyveto.yjs.protocol.GOODORDER;
import com.cyveto.yjs.protocol.ORDER_GOODS_LIST;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener, BusinessResponse {

	private View top_view_back;
	private TextView top_view_text,submit;
	private View submit_view;
	/**
	 * Parsed once in onCreate and never replaced; it stays null when the order extra can't be
	 * parsed, and then both render methods leave the layout as inflated.
	 */
	private GOODORDER goodsOrder;
	/**
	 * Every request this model makes is answered through OnMessageResponse, because onCreate
	 * registers this activity as its listener.
	 */
	private OrderModel orderModel;
	/**
	 * Container for item rows and the 1 px dividers between them; setGoodsList only appends and
	 * never clears it, so it must run once per screen.
	 */
	private LinearLayout goodsListGroup;
	/**
	 * Taken from the "flag" extra, 0 when absent; only 2, 3 and 5 are tested, and together with
	 * the order's fields they choose which submit action is offered.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_detail_activity);
		super.onCreate(savedInstanceState);
		
		top_view_back = this.findViewById(R.id.top_view_back);
		top_view_text = (TextView) this.findViewById(R.id.top_view_text);
		goodsListGroup = (LinearLayout) this.findViewById(R.id.goodslist);
		submit_view = (LinearLayout)this.findViewById(R.id.submit_view);
		submit = (TextView)this.findViewById(R.id.submit);
		
		flag = this.getIntent().getIntExtra("flag", 0);
		String goodsOrderJson = this.getIntent().getStringExtra("order");
		try {
			// On a JSONException the trace is printed and goodsOrder stays null, so the screen
			// shows only its static layout.
			goodsOrder = GOODORDER.fromJson(new JSONObject(goodsOrderJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		orderModel = new OrderModel(this);
		
		top_view_text.setText(R.string.orderdetail_title);
		
		top_view_back.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		// Registered before any submit path can call the model, so no response is missed.
		orderModel.addResponseListener(this);
		
		// Any runtime exception thrown while filling views is swallowed here, for example a null
		// order_info or a non-numeric goods_id in setGoodsList. Whatever was set before the throw
		// stays on screen.
		try{
			setGoodsInfo();
		}catch(Exception e){}
	}
	
	protected void setGoodsInfo(){
		if(goodsOrder!=null){
			TextView type = (TextView)findViewById(R.id.type);
			TextView state = (TextView)findViewById(R.id.state);
			TextView payment = (TextView)findViewById(R.id.payment);
			TextView time = (TextView)findViewById(R.id.time);
			TextView number = (TextView)findViewById(R.id.number);
			TextView consignee = (TextView)findViewById(R.id.consignee);
			TextView mobile = (TextView)findViewById(R.id.mobile);
			TextView address = (TextView)findViewById(R.id.address);
			TextView invoicetitle = (TextView)findViewById(R.id.invoicetitle);
			TextView goodsmoney = (TextView)findViewById(R.id.goodsmoney);
			TextView freight = (TextView)findViewById(R.id.freight);
			TextView bonus = (TextView)findViewById(R.id.bonus);
			TextView integral = (TextView)findViewById(R.id.integral);
			TextView ordermoney = (TextView)findViewById(R.id.ordermoney);
			TextView money = (TextView)this.findViewById(R.id.money);
			TextView postscript = (TextView)findViewById(R.id.postscript);
			TextView best_time = (TextView)findViewById(R.id.best_time);
			
			state.setText(this.goodsOrder.order_status);
			payment.setText(this.goodsOrder.order_info.pay_name);
			consignee.setText(goodsOrder.consignee);
			mobile.setText(this.goodsOrder.mobile);
			address.setText(goodsOrder.address);
			invoicetitle.setText(goodsOrder.inv_payee);
			goodsmoney.setText(goodsOrder.goods_amount);
			// order_time is taken as milliseconds since the epoch and formatted in the device's
			// default time zone; a value of 0 shows as 1970-01-01 00:00:00 on a UTC device.
			time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.goodsOrder.order_time)));
			number.setText(goodsOrder.order_sn);
			freight.setText(goodsOrder.formated_shipping_fee);
			// The bonus and integral amounts are shown as deductions by prefixing "-" to the
			// already formatted string, so "¥5.00" displays as "-¥5.00".
			bonus.setText("-" + goodsOrder.formated_bonus);
			integral.setText("-" + goodsOrder.formated_integral_money);
			ordermoney.setText(goodsOrder.total_fee);
			
			// The payment row is hidden when pay_name is null, the literal text "null", or empty.
			if( goodsOrder.order_info.pay_name == null || goodsOrder.order_info.pay_name.equals("null") || goodsOrder.order_info.pay_name.length() == 0){
				((View) payment.getParent()).setVisibility(View.GONE);
			}
			
			// Precedence: flag 5 or 2 means cancel, flag 3 means confirm receipt, then
			// allow_return == 1 means return, then raw_order_status == 2 means delete. The submit
			// case in onClick tests the same conditions in the same order, so the label always
			// matches the action and both places must change together.
			if((5 == this.flag) || (2 == this.flag)){
				this.submit_view.setVisibility(View.VISIBLE);
				if(goodsOrder.order_way == 4){
					submit.setText("取消提货");
				}else{
					submit.setText("取消订单");
				}
			}else if(3 == this.flag){
				this.submit_view.setVisibility(View.VISIBLE);
				submit.setText("确认收货");
			}else if(goodsOrder.allow_return == 1){
				this.submit_view.setVisibility(View.VISIBLE);
				submit.setText("申请退货");
			}else if( goodsOrder.raw_order_status == 2){
				this.submit_view.setVisibility(View.VISIBLE);
				submit.setText("删除订单");
			}else{
				this.submit_view.setVisibility(View.GONE);
			}
			
			// For order_way 4 the screen is relabelled as an application: the money row shows the
			// shipping fee, and both the payment row and the block holding the order total are
			// hidden.
			if(goodsOrder.order_way == 4){//自提
				type.setText("提货");
				((TextView)findViewById(R.id.time_lab)).setText("申请时间:");
				((TextView)findViewById(R.id.number_lab)).setText("申请单号:");
				((View)money.getParent()).setVisibility(View.VISIBLE);
				money.setText(goodsOrder.formated_shipping_fee);
				
				((View) payment.getParent()).setVisibility(View.GONE);
				((View)((View)ordermoney.getParent()).getParent()).setVisibility(View.GONE);
			}else{
				type.setText("订购");
			}
			
			// These two rows are only ever made visible here; when the text is null or empty their
			// visibility from the layout stands.
			if(!Util.isNullOrEmptyString(goodsOrder.postscript)){
				((View)((View)postscript.getParent()).getParent()).setVisibility(View.VISIBLE);
				postscript.setText(goodsOrder.postscript);
			}
			if(!Util.isNullOrEmptyString(goodsOrder.best_time)){
				((View)((View)best_time.getParent()).getParent()).setVisibility(View.VISIBLE);
				best_time.setText(goodsOrder.best_time);
			}
			
			// Runs inside the same try block as the summary, so an exception in any item stops the
			// remaining rows but keeps those already added.
			this.setGoodsList();
		}
	}
	
	protected void setGoodsList(){
		if(goodsOrder != null){
			LayoutInflater inflater = LayoutInflater.from(this);
			for(final ORDER_GOODS_LIST goods : goodsOrder.goods_list){
				// Inflated with no parent, so the row's root layout attributes are not applied and
				// addView below gives it the container's default parameters.
				View goodsView = inflater.inflate(R.layout.order_detail_item, null);
				WebImageView photo = (WebImageView)goodsView.findViewById(R.id.photo);
				TextView name = (TextView)goodsView.findViewById(R.id.name);
				TextView describe = (TextView)goodsView.findViewById(R.id.describe);
				TextView price = (TextView)goodsView.findViewById(R.id.price);
				TextView number = (TextView)goodsView.findViewById(R.id.number);
				
				// The photo's parent is the item body; its background decides the extra bottom
				// padding applied before the row is added.
				View goodsItem = (View)photo.getParent();
				
				TextView measure_tv = (TextView)goodsView.findViewById(R.id.measure_tv);
				View xijie = goodsView.findViewById(R.id.xijie);
				
				WebImageView front_img = (WebImageView)goodsView.findViewById(R.id.front_img);
				WebImageView back_img = (WebImageView)goodsView.findViewById(R.id.back_img);
				TextView fast = (TextView)goodsView.findViewById(R.id.fast);
				TextView size_require = (TextView)goodsView.findViewById(R.id.size_require);
				
				// Both image views route to the preview branch of onClick, which reads back the
				// URL loaded into them.
				front_img.setOnClickListener(this);
				back_img.setOnClickListener(this);
				
				photo.setImageWithURL(this, goods.img.thumb, R.drawable.default_image);
				name.setText(goods.name);
				if(goods.goods_attr != null && goods.goods_attr.length() >0){
					describe.setVisibility(View.VISIBLE);
					describe.setText(goods.goods_attr);
				}else{
					describe.setVisibility(View.GONE);
				}
				price.setText(goods.formated_shop_price);
				number.setText("X " + goods.goods_number);
				
				// goods_id is parsed once, outside the listener; a non-numeric id throws
				// NumberFormatException, which ends the loop through the catch in onCreate.
				final int goodsId = Integer.valueOf(goods.goods_id);
				goodsView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(OrderDetailActivity.this,GoodDetailActivity.class);
						it.putExtra("good_id", goodsId);
						startActivity(it);
						
					}
				});
				// Pickup rows hide the price and show the quantity as "数量: n" instead of "X n".
				if(goodsOrder.order_way == 4){
					price.setVisibility(View.GONE);
					number.setText("数量: " + goods.goods_number);
				}
				
				// Without customization data the measurement row is hidden and none of the detail
				// sections below are examined.
				if(goods.order_goods_made == null){
					View v = (View)(measure_tv.getParent());
					v.setVisibility(View.GONE);
				}else{
					if(goods.order_goods_made.measure == 1){//上门量体
						measure_tv.setText("上门量体");
						measure_tv.setCompoundDrawables(null, null, null, null);
					}else if(goods.order_goods_made.size_type == 1){//尺码
						measure_tv.setText("尺码\n" + goods.order_goods_made.body_value);
						measure_tv.setCompoundDrawables(null, null, null, null);
						measure_tv.setTextColor(getResources().getColor(R.color.text2));
					}else if(goods.order_goods_made.size_type == 2){//量体信息
						View v = (View)(measure_tv.getParent());
						v.setTag(goods);
						v.setOnClickListener(this);
					}else{
						measure_tv.setText("");
					}
					
					// The customization-detail list is only consulted when order_goods_made
					// exists.
					if(goods.xijie.size() > 0){
						goodsItem.setBackgroundResource(R.drawable.layer_wite_bline_n);
						goodsItem.setPadding(0, 0, 0, 1);
						((View)(xijie.getParent())).setVisibility(View.VISIBLE);
						
						xijie.setTag(goods);
						xijie.setOnClickListener(this);
					}
					
					// Each detail section sets the same bottom-line background and 1 px bottom
					// padding, so any combination of them gives the same result as one.
					if(!Util.isNullOrEmptyString(goods.order_goods_made.front_img)){
						goodsItem.setBackgroundResource(R.drawable.layer_wite_bline_n);
						goodsItem.setPadding(0, 0, 0, 1);
						
						((View)(front_img.getParent())).setVisibility(View.VISIBLE);
						((View)(((View)(front_img.getParent())).getParent())).setVisibility(View.VISIBLE);
						
						front_img.setImageWithURL(this, goods.order_goods_made.front_img);
					}
					if(!Util.isNullOrEmptyString(goods.order_goods_made.back_img)){
						goodsItem.setBackgroundResource(R.drawable.layer_wite_bline_n);
						goodsItem.setPadding(0, 0, 0, 1);
						
						((View)(back_img.getParent())).setVisibility(View.VISIBLE);
						((View)(((View)(back_img.getParent())).getParent())).setVisibility(View.VISIBLE);
						
						back_img.setImageWithURL(this, goods.order_goods_made.back_img);
					}
					if(goods.order_goods_made.fast == 1){
						goodsItem.setBackgroundResource(R.drawable.layer_wite_bline_n);
						goodsItem.setPadding(0, 0, 0, 1);
						
						((View)(fast.getParent())).setVisibility(View.VISIBLE);
					}
					if(!Util.isNullOrEmptyString(goods.order_goods_made.size_require)){
						goodsItem.setBackgroundResource(R.drawable.layer_wite_bline_n);
						goodsItem.setPadding(0, 0, 0, 1);
						
						((View)(size_require.getParent())).setVisibility(View.VISIBLE);
						size_require.setText(goods.order_goods_made.size_require);
					}
				}
				
				// A 1 px divider goes before every item except the first, so n items get n-1
				// dividers.
				if(goodsListGroup.getChildCount() > 0){
					View v = new View(this);
					v.setBackgroundColor(this.getResources().getColor(R.color.frame));
					goodsListGroup.addView(v,LinearLayout.LayoutParams.MATCH_PARENT,1);
				}
				
				// Checks any non-null background, including one set in the layout, not only those
				// set by the detail sections above.
				if(goodsItem.getBackground() != null){
					goodsView.setPadding(0, 0, 0, 5);
				}
				goodsListGroup.addView(goodsView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		case R.id.measure:
			// The tag is the ORDER_GOODS_LIST stored on the row when size_type is 2; without a
			// tag, nothing happens.
			ORDER_GOODS_LIST _g = (ORDER_GOODS_LIST)v.getTag();
			if(_g != null){
				ArrayList<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
				
				// The first two rows both show made_name, under two different labels.
				Map<String,String> _t0 = new HashMap<String,String>();
				_t0.put("name", "定制人");
				_t0.put("value", _g.order_goods_made.made_name);
				dataList.add(_t0);
				
				Map<String,String> _t1 = new HashMap<String,String>();
				_t1.put("name", "姓名");
				_t1.put("value", _g.order_goods_made.made_name);
				dataList.add(_t1);
				
				// Each body_value entry becomes one row; for example
				// {"name":"胸围","value":"90","unit":"cm"} shows "胸围" with "90 cm". A missing field
				// yields "" from optString.
				for(int i = 0; i< _g.body_value.size();i ++){
					Map<String,String> _t = new HashMap<String,String>();
					JSONObject json = _g.body_value.get(i);
					_t.put("name", json.optString("name"));
					_t.put("value", json.optString("value") + " " + json.optString("unit"));
					dataList.add(_t);
				}
				
				OrderDetailShowDialog orderDetailShowDialog = new OrderDetailShowDialog(this, "量体信息",
						dataList, new String[] { "name","value"});
				orderDetailShowDialog.show();
			}
			break;
		case R.id.xijie:
			ORDER_GOODS_LIST gl = (ORDER_GOODS_LIST)v.getTag();
			if(gl != null){
				ArrayList<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
				// Each entry's custom_name and custom_value fill one row, in list order.
				for(int i = 0; i< gl.xijie.size();i ++){
					Map<String,String> _t = new HashMap<String,String>();
					JSONObject json = gl.xijie.get(i);
					_t.put("name", json.optString("custom_name"));
					_t.put("value", json.optString("custom_value"));
					dataList.add(_t);
				}
				OrderDetailShowDialog orderDetailShowDialog = new OrderDetailShowDialog(this, "定制细节",
						dataList, new String[] { "name","value"});
				orderDetailShowDialog.show();
			}
			break;
		case R.id.front_img:
		case R.id.back_img: {
			// The preview shows the URL already loaded into the tapped view in a new, white-backed
			// image inside a dialog styled by R.style.dialog.
			WebImageView webImageView =(WebImageView)v;
			String url = webImageView.urlString;
			
			WebImageView image = new WebImageView(this);
			image.setImageWithURL(this, url);
			image.setBackgroundColor(Color.WHITE);
			
			Dialog dialog = new Dialog(this,R.style.dialog);
			dialog.setContentView(image);
			dialog.show();
			
			break;
		}
		case R.id.submit:
			// The branches mirror the label precedence in setGoodsInfo, so they must be kept in
			// the same order.
			if(3 == this.flag){//确认收货
				MyDialog mDialog = new MyDialog(this, "提示", "您确认已经收到货物了吗？");
				mDialog.positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The request goes out and the dialog closes at once; the outcome arrives
						// later in OnMessageResponse.
						orderModel.affirmReceived(goodsOrder.order_info.order_id);
						mDialog.dismiss();
					}
				});
				mDialog.negative.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.show();
			}else if((5 == this.flag) || (2 == this.flag)){//取消订单
				if(goodsOrder.order_way == 4){
					// For pickup orders the dialog collects a reason and passes it to the model
					// through onResult; no confirmation dialog is shown.
					CancelTakeGoodsDialog dialog = new CancelTakeGoodsDialog(this) {
						@Override
						public void onResult(String cancel_reason) {
							orderModel.orderCancleTakeGoods(goodsOrder.order_info.order_id, cancel_reason);
						}
					};
					dialog.show();
				}else{
					final MyDialog mDialog = new MyDialog(this, "提示","您确认要取消该订单吗？");
					mDialog.show();
					mDialog.positive.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							orderModel.orderCancle(goodsOrder.order_info.order_id);
							mDialog.dismiss();
						}
					});
					mDialog.negative.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
				}
			}else if(goodsOrder.allow_return == 1){//申请退货
				// The whole order is passed on as JSON; if serialization fails, the activity is
				// still started without the extra.
				Intent intent = new Intent(OrderDetailActivity.this,RefundRequestActivity.class);
				try {
					intent.putExtra("order", goodsOrder.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivityForResult(intent, 0);
			}else if(goodsOrder.raw_order_status == 2){//删除订单
				MyDialog mDialog = new MyDialog(this, "提示", "确认删除该订单吗？");
				mDialog.show();
				mDialog.positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletion sends goodsOrder.order_id, while confirm and cancel send
						// order_info.order_id.
						orderModel.orderDelete(goodsOrder.order_id);
						mDialog.dismiss();
					}
				});
				mDialog.negative.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, including a cancelled return screen. It clears allow_return,
		// asks the trade list to refresh and closes this screen.
		goodsOrder.allow_return = 0;
		EventBus.getDefault().post(new TradeActivity.Refresh());
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The url is not checked, so confirm, cancel, pickup-cancel and delete all share this
		// handling. Success shows a toast, posts an Event targeted at OrderAct and closes the
		// screen; a failure shows error_desc and keeps the screen open.
		if(jo != null){
			STATUS _status = STATUS.fromJson(jo.optJSONObject("status"));
			if(_status.succeed == 1){
				ToastView toast = new ToastView(this, R.string.successful_operation);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				Event event = new Event();
				event.targetClass = OrderAct.class;
				EventBus.getDefault().post(event);
				
				finish();
			}else{
				ToastView toast = new ToastView(this, _status.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}else{
			// A null response body, such as a failed network call, shows the generic error_1
			// message.
			ToastView toast = new ToastView(this, R.string.error_1);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
