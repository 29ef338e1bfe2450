/*
 * Runs the checkout screen for sending the cart's goods as a gift, from the first order request to
 * the hand-off to a payment screen. onCreate registers this activity with the cart model and
 * EventBus, then calls flowInit. The FLOW_INIT or CHECKORDER reply runs setInfo, which fills the
 * goods, bonus, points and payment views from the model. Picker screens return through
 * onActivityResult, which updates the shared fields (payment, shipping, bonusArray, points money),
 * and refreshTotalPrice then recomputes the total from them. Submitting calls flowDone; the
 * FLOW_DOWN2 reply picks a payment screen by pay_code, and the outcome reaches payResult, which
 * closes the screen on success.
 */
package com.cyveto.yjs.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.BalancePayTypeAdapter;
import com.cyveto.yjs.base.BaseWebViewClient;
import com.cyveto.yjs.component.BalanceGoods;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.OrderModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.protocol.BONUS;
import com.cyveto.yjs.protocol.ORDER_INFO;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.protocol.SHIPPING;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener, the payment-list child listener and the model response listener. It
 * is registered on EventBus from onCreate until onDestroy, so both onEvent overloads receive
 * posts.
 */
public class Balance2Activity extends Activity implements View.OnClickListener,BusinessResponse,ExpandableListView.OnChildClickListener 
{
	private TextView                   title;
	private ImageView                  back;

	/**
	 * Grouped list whose children are PAYMENT rows from shoppingCartModel.payment_list; a tap
	 * lands in onChildClick.
	 */
	private ExpandableListView         balance_pay_type;             //支付方式列表
	private BalancePayTypeAdapter      payTypeAdapter;
	
	private LinearLayout              dis;                 //配送方式
	private TextView                  dis_type;
	
	private LinearLayout              redPaper;           //红包
	private TextView                  redPaper_name;
		
	private LinearLayout              integral;           //积分
	private TextView                  integral_num;

	private TextView                  fees;               //运费
	private TextView                  bonus_text;         //红包
	private TextView                  coupon;             //积分抵用金额
	private TextView                  totalPriceTextView; //总计
	private View                submit;             //提交按钮

	private LinearLayout               balance_goods;       //产品列表
	private TextView                   balance_goods_money;  //产品总计金额
	
	private TextView                   balance_clock;        //倒计时
	
	private TextView                   balance_prefer;        //优惠金额
		
	private EditText                   balance_mobile;
	private EditText                   balance_note;         //订单备注信息
	private TextView        gift_person_tv;
	
	

	private ShoppingCartModel shoppingCartModel;
	private OrderModel orderModel;

	// 运费信息
	private SHIPPING shipping;
	// 支付方式信息
	private PAYMENT payment;
	/**
	 * Parsed from the FLOW_DOWN2 reply; its pay_code decides which payment screen opens.
	 */
	private ORDER_INFO order_info;

	/**
	 * Copy of the model's order info JSON taken in setInfo. It is read for allow_use_integral,
	 * your_surplus and passwd_wallet_set, and passed to the shipping and points pickers.
	 */
	private String paymentJSONString;
	// 要使用的积分
	private String integralNum = null;
	// 积分抵用的钱
	private String integralChangedMoney = null;
	private String integralChangedMoneyFormated = null;

	/**
	 * The invoice fields are set only by a request 5 result and otherwise go to flowDone as null.
	 */
	private String inv_type = null;
	private String inv_content = null;
	private String inv_payee = null;
	// 结算和下定金的标志
	private int addway;
	// 商品的总金额
	private float totalGoodsPrice;
	// 显示的总金额
	private float total_price_show;
	
	private boolean isWXAppInstalled;
	
	/**
	 * One-based index into GiftPersonAct.ITEMS and NOTES, so the default 3 reads index 2; it is
	 * also sent as duixiang_id.
	 */
	private	int gift_person_select_item = 3;
	private String gift_person_select_note = GiftPersonAct.NOTES[gift_person_select_item-1];
    /**
     * Holds the wallet password only during the blanceSubmit call after the password screen; it is
     * cleared right after.
     */
    private String passwd_wallet;
	/**
	 * Data object of the last FLOW_DOWN2 reply, kept so payResult can build the share link when
	 * the outcome arrives later through request 1000 or the web pay event.
	 */
	private JSONObject json;
	
	private String buy_mobile;

	/**
	 * Bonuses offered by the order info; isCheck marks the ones in use, and the red packet screen
	 * can replace the whole list.
	 */
	private ArrayList<BONUS> bonusArray = new ArrayList<BONUS>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.balance2);

		title = (TextView) findViewById(R.id.top_view_text);
		title.setText("赠送他人");
		// Defaults to 0; only the value 1 makes payResult open the share result page.
		addway=getIntent().getIntExtra("addway", 0);
		
		// The WeChat-installed flag is passed to flowInit and to every checkOrder call.
		isWXAppInstalled = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").isWXAppInstalled();
		
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}});
		
		balance_pay_type=(ExpandableListView)findViewById(R.id.balance_pay_type);
		dis=(LinearLayout)findViewById(R.id.balance_dis);
		dis_type=(TextView)findViewById(R.id.balance_dis_type);		
		redPaper=(LinearLayout)findViewById(R.id.balance_redPaper);
		redPaper_name=(TextView)findViewById(R.id.balance_redPaper_name);
		integral=(LinearLayout)findViewById(R.id.balance_integral);
		integral_num=(TextView)findViewById(R.id.balance_integral_num);
		fees=(TextView)findViewById(R.id.balance_fees);
		bonus_text=(TextView)findViewById(R.id.balance_bonus);
		coupon=(TextView)findViewById(R.id.balance_coupon);
		totalPriceTextView=(TextView)findViewById(R.id.balance_total);
		submit=findViewById(R.id.balance_submit);
		balance_goods=(LinearLayout)findViewById(R.id.balance_goods);
		balance_goods_money=(TextView)findViewById(R.id.balance_goods_money);
		balance_clock = (TextView)findViewById(R.id.balance_clock);
		balance_prefer = (TextView)findViewById(R.id.balance_prefer);
		balance_mobile = (EditText)findViewById(R.id.balance_mobile);
		balance_note = (EditText)findViewById(R.id.balance_note);
		gift_person_tv = (TextView)findViewById(R.id.gift_person_tv);
		
		
		dis.setOnClickListener(this);
		redPaper.setOnClickListener(this);
		integral.setOnClickListener(this);
		submit.setOnClickListener(this);		
		findViewById(R.id.gift_person).setOnClickListener(this);

		bonus_text.setText("-￥0");
		coupon.setText("-￥0");
		gift_person_tv.setText(GiftPersonAct.ITEMS[gift_person_select_item-1]);
		
		// Reuses the model singleton when there is one. Either way this activity is added as a
		// listener, so the model's replies reach OnMessageResponse.
		if (ShoppingCartModel.getInstance() == null)
		{
			shoppingCartModel = new ShoppingCartModel(this);
		}
		else
		{
			shoppingCartModel = ShoppingCartModel.getInstance();
		}
		shoppingCartModel.addResponseListener(this);
		// Starts the first request; its FLOW_INIT reply fills the screen through setInfo.
		shoppingCartModel.flowInit(isWXAppInstalled);

		
		payTypeAdapter=new BalancePayTypeAdapter(this, shoppingCartModel.payment_list);
		balance_pay_type.setAdapter(payTypeAdapter);
		balance_pay_type.setOnChildClickListener(this);
		
		orderModel=new OrderModel(this);
		orderModel.addResponseListener(this);
		
		// Must be matched by the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Handles only countdown events whose class is exactly ShopCarTask.Event; lastTime is the
	 * remaining seconds. A negative value is shown as 0 and brings up the cart-cleared alert, and
	 * dismissing it sets result 111 and closes the screen.
	 */
	public void onEvent(Object event){
		if (event.getClass() == ShopCarTask.Event.class){
			int lastTime = (int) ((ShopCarTask.Event) event).lastTime;
			if (lastTime < 0){
				lastTime = 0;
				// The alert is posted with runOnUiThread because a dialog must be shown on the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						String message = getString(R.string.shopcar_clear);
						AlertDialog alert = new AlertDialog(Balance2Activity.this, message)
						{

							@Override
							public void onDismiss()
							{
								super.onDismiss();
								setResult(111);
								finish();
							}
						};
						alert.show();
					}
				});
			}
			
			resetClock(lastTime);
		}
	}
	
	/**
	 * Only the web pay result from BaseWebViewClient (what EVENT_MESSAGE_ALIPAY) is handled. Its
	 * data is an Integer result, where 0 means failure.
	 */
	public void onEvent(Event event){
		if (event.fromClass == BaseWebViewClient.class){
			if (event.what == BaseWebViewClient.EVENT_MESSAGE_ALIPAY){
				// The unboxing cast throws a NullPointerException if data is null.
				int result = (Integer)event.data;
				payResult(result,json);
			}
		}
	}
	
	// 剩余秒数显示为 mm:ss
	private void resetClock(int lastTime)
	{
		// Each part is split into tens and units digits, so 125 seconds gives "02:05". From 100
		// minutes on, the minute tens value has several digits, so 6000 seconds gives "100:00".
		int s1 = lastTime%60;
		int ms1 = s1%10;
		int fs1 = s1/10;
		int m1 = lastTime/60;
		int mm1 = m1%10;
		int mf1 = m1/10;
		final String text = String.format("%d%d:%d%d", mf1,mm1,fs1,ms1);

		// Posted to the UI thread because the countdown event handler also calls this method.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				balance_clock.setText(text);
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters first so no event reaches a destroyed activity. The model's lists are
		// cleared because the model may be the shared singleton that the next screen reuses.
		EventBus.getDefault().unregister(this);
		
		shoppingCartModel.removeResponseListener(this);
		shoppingCartModel.balance_goods_list.clear();
		shoppingCartModel.payment_list.clear();
		shoppingCartModel.shipping_list.clear();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.balance_user://用户信息管理，即地址管理
			Intent intent = new Intent(this, AddressManageActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 1);
			break;
			// The shipping picker gets the order info JSON; its choice comes back as request 3.
			case R.id.balance_dis://配送方式选择
				intent=new Intent(this,ShippingActivity.class);
				intent.putExtra("payment", paymentJSONString);
				startActivityForResult(intent, 3);
				break;

			// 点击红包栏
			case R.id.balance_redPaper:
				intent = new Intent(this, RedPacketsActivity.class);
				// Bonuses flagged isBonusSn are removed from bonusArray itself, not from a copy,
				// so they also drop out of later totals and submissions. The picker's result comes
				// back as request 6.
				Iterator<BONUS> bonusIterator = bonusArray.iterator();
				while (bonusIterator.hasNext()){
					if(bonusIterator.next().isBonusSn){
						bonusIterator.remove();
					}
				}
				
				 intent.putExtra("bonus_array", bonusArray);
				startActivityForResult(intent, 6);

				break;
			//使用积分
			case R.id.balance_integral:
				// A second tap first clears the points in use and their discount and refreshes the
				// total. If the picker then returns no data, points stay cleared.
				if(integralNum!=null)
				{
					integralNum=null;
					
					integral_num.setText("");
					coupon.setText("-￥0");
					integralChangedMoney="0";
					refreshTotalPrice();
				}
				intent=new Intent(this,IntegralActivity.class);
				intent.putExtra("payment", paymentJSONString);
				startActivityForResult(intent, 4);
				break;					
				
			//提交订单
			case R.id.balance_submit:
				if (payment == null)
				{
					new AlertDialog(this, "请选择支付方式").show();
					break;
				}
				// Wallet payments go through the password screen (request 7), which submits only
				// on result code 1; other ways submit at once.
				if ("balance".equalsIgnoreCase(payment.pay_code)){
					intent = new Intent(this,InputPasswordActivity.class);
					startActivityForResult(intent, 7);
					overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
				}else{
					blanceSubmit();
				}
				break;
				// Opens the recipient picker with the current index and note; the choice comes
				// back as request 10.
				case R.id.gift_person:
					intent = new Intent(this,GiftPersonAct.class);
					intent.putExtra("select_item",gift_person_select_item);
					intent.putExtra("select_note",gift_person_select_note);
					startActivityForResult(intent, 10);
					break;
			default:
				break;
		}

	}

	/**
	 * Needs payment to be non-null, since pay_id is read from it. Only checked bonus ids are sent,
	 * and the FLOW_DOWN2 reply is handled in OnMessageResponse.
	 */
	protected void blanceSubmit(){
		JSONArray bonusJSONArray = new JSONArray();
		for(BONUS bonus: bonusArray){
			if(bonus.isCheck){
				bonusJSONArray.put(bonus.bonus_id);
			}
		}
		HashMap<String,String> param = new HashMap<String, String>();		
		param.put("postscripttofriend", balance_note.getText().toString());  //祝福语
		// Sent as text, so the default index 3 goes out as "3".
		param.put("duixiang_id", gift_person_select_item+"");
		param.put("duixiang_note", gift_person_select_note);
		// 提交订单
		shoppingCartModel.flowDone(ProtocolConst.FLOW_DOWN2, payment.pay_id, bonusJSONArray, integralNum, inv_type,
				inv_payee, inv_content, passwd_wallet, total_price_show, shoppingCartModel.rec_id, shoppingCartModel.topic_id,addway,null,buy_mobile,param);

	}

	/**
	 * Returns false only when is_cod is "1" and support_cod is "0". Any other pair, or a null
	 * argument, gives true.
	 */
	public boolean checkCashOnDeliverOk(PAYMENT payment, SHIPPING shipping)
	{
		if (null == payment || null == shipping)
		{
			return true;
		}

		if (payment.is_cod.equals("1"))
		{
			if (shipping.support_cod.equals("0"))
			{
				return false;
			}
		}
		return true;
	}

	public void setInfo()
	{
		
		totalGoodsPrice=0;
		paymentJSONString=shoppingCartModel.orderInfoJsonString;
		
		// total_price_show is reset to the goods amount here; refreshTotalPrice at the end applies
		// the discounts again.
		totalGoodsPrice = (float)shoppingCartModel.balancePrice.amount;
		total_price_show = totalGoodsPrice;
		
		// 产品列表
		balance_goods.removeAllViews();
		for (int i = 0; i < shoppingCartModel.balance_goods_list.size(); i++)
		{
			BalanceGoods item = (BalanceGoods) LayoutInflater.from(this).inflate(R.layout.balance_goods, null);
			item.bindData(shoppingCartModel.balance_goods_list.get(i));
			item.showGiftDetail(String.format("赠送给1人，每人%s件。", shoppingCartModel.balance_goods_list.get(i).goods_number));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Utility.dip2px(this, 10), 0, 0);
			balance_goods.addView(item,params);
		}
		balance_goods_money.setText(shoppingCartModel.balancePrice.format_goods_price);

		// The bonus list is rebuilt only when bonuses are allowed and the array isn't empty;
		// otherwise bonusArray stays as it was. A missing allow_use_bonus key throws into the
		// catch and also leaves it unchanged.
		try
		{
			JSONObject jo = new JSONObject(shoppingCartModel.orderInfoJsonString);
			String bonus = jo.getString("allow_use_bonus");
			JSONArray dataJsonArray = jo.optJSONArray("bonus");
			if (bonus.equals("1") && dataJsonArray != null && dataJsonArray.length() > 0)
			{
				// Keeps earlier choices by bonus_id. An id "7" that was checked stays checked if
				// the new reply still lists "7", and ids not in the reply are dropped.
				HashMap<String, Boolean> selectMap = new HashMap<String, Boolean>();
				for (BONUS b : bonusArray)
				{
					selectMap.put(b.bonus_id, b.isCheck);
				}
				bonusArray.clear();
				for (int i = 0; i < dataJsonArray.length(); i++)
				{
					BONUS item = BONUS.fromJson(dataJsonArray.optJSONObject(i));
					if (selectMap.containsKey(item.bonus_id))
					{
						item.isCheck = selectMap.get(item.bonus_id);
					}
					bonusArray.add(item);
				}
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}		

		
		try
		{
			JSONObject jo = new JSONObject(paymentJSONString);
			int allow_use_integral = jo.optInt("allow_use_integral",0);
			if (allow_use_integral == 1)
			{
				integral.setVisibility(View.VISIBLE);
			}
			else
			{
				integral.setVisibility(View.GONE);
			}
			String your_surplus = jo.optString("your_surplus");
			payTypeAdapter.setSurplus_format(your_surplus);
			
			PAYMENT p_old = payment;
			boolean passwd_wallet_set = jo.optInt("passwd_wallet_set")==1;
			// Compares the larger of the two totals with the wallet surplus; an unparsable surplus
			// counts as 0. With goods at 100 and a surplus of "80", lessMoney is true and the
			// wallet is not picked by default.
			boolean lessMoney = Math.max(totalGoodsPrice, total_price_show) > (float) Util.string2Double(your_surplus, 0);
			boolean isBalance = passwd_wallet_set && !lessMoney;
			// A previous choice whose pay_code is still listed wins and ends the loop. Otherwise
			// the wallet is taken when allowed, and alipaymobile only when nothing was chosen
			// before.
			for (PAYMENT p : shoppingCartModel.payment_list)
			{
				if (payment == null && "alipaymobile".equals(p.pay_code)){
					payment = p;
					
				}
				
				 if (isBalance && "balance".equals(p.pay_code)){
					payment = p;
				}
				if (p_old!=null && p_old.pay_code.equals(p.pay_code)){
					payment = p;
					break;
				}
				
			}
			// Every flag is cleared first so that only the chosen row shows as selected.
			for (PAYMENT p : shoppingCartModel.payment_list)
			{
				p.isSelect = false;
			}
			if (payment != null)
			{
				payment.isSelect = true;
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		

		// The common parent row is hidden only when both the red packet and points rows are
		// hidden.
		if (redPaper.getVisibility() == View.GONE && integral.getVisibility() == View.GONE)
		{
			((View)redPaper.getParent()).setVisibility(View.GONE);
		}
		else
		{
			((View)redPaper.getParent()).setVisibility(View.VISIBLE);
			
		}
		
		// The discount row is shown only for a positive prefer_fee.
		if (shoppingCartModel.balancePrice.prefer_fee > 0)
		{
			((View)balance_prefer.getParent()).setVisibility(View.VISIBLE);
			balance_prefer.setText("-"+shoppingCartModel.balancePrice.format_prefer_fee);
		}
		else
		{
			((View)balance_prefer.getParent()).setVisibility(View.GONE);
		}
		refreshTotalPrice();
		payTypeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		intent.getAction();
	}

	/**
	 * Routes replies by URL suffix.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		Intent intent = null;
		STATUS res_status;
		if (url.endsWith(ProtocolConst.CHECKORDER))
		{
			res_status = STATUS.fromJson(jo.optJSONObject("status"));
			if (res_status.succeed == 1)
			{
				boolean exist = false;
				// The chosen shipping is kept only if its id is still in shipping_list, and it is
				// replaced with the fresh object from that list; otherwise it is cleared along
				// with its label.
				if (shipping != null)
				{
					for(SHIPPING ship : shoppingCartModel.shipping_list)
					{
						if(shipping.shipping_id.equals(ship.shipping_id))
						{
							shipping = ship;
							exist = true;
							dis_type.setText(shipping.shipping_name);
							break;
						}
					}
				}
				if(!exist)
				{
					shipping = null;
					dis_type.setText("");
				}
				// Taken from the adapter before setInfo so that setInfo's loop treats it as the
				// previous choice.
				payment = payTypeAdapter.getSelectPayMent();
				setInfo();
			}
			else if (res_status.error_code == 10001)
			{
				intent = new Intent(this, AddAddressActivity.class);
				intent.putExtra("balance", 1);
				startActivityForResult(intent, 1);
			}
			else
			{
				finish();
			}
		}
		if (url.endsWith(ProtocolConst.FLOW_INIT))
		{
			res_status = STATUS.fromJson(jo.optJSONObject("status"));
			if (res_status.succeed == 1)
			{
				payment = payTypeAdapter.getSelectPayMent();
				setInfo();
			}
			else if (res_status.error_code == 10001)
			{
				intent = new Intent(this, AddAddressActivity.class);
				intent.putExtra("balance", 1);
				startActivityForResult(intent, 1);
			}
			else
			{
				finish();
			}
		}
		else if (url.endsWith(ProtocolConst.FLOW_DOWN2))
		{
			// A missing data object throws JSONException out of this method. The data is stored
			// for a payResult that may run later.
			JSONObject data = jo.getJSONObject("data");
			json = data;
			JSONObject orderObject = data.optJSONObject("order_info");
			order_info = ORDER_INFO.fromJson(orderObject);
			// cod and unknown codes go straight to the result screen with result 2. The wallet
			// counts as paid at once. wxpay and alipaymobile use app screens under request 1000,
			// and alipay and umspay use PayWebActivity.
			if (order_info.pay_code.equals("cod"))
			{
				intent = new Intent(this, PayResultActivity.class);
				intent.putExtra("result", 2);
				startActivity(intent);
				this.finish();
			}
			else if ("balance".equals(order_info.pay_code))
			{
				payResult(1,data);
			}
			else if ("wxpay".equals(order_info.pay_code))
			{
				intent = new Intent(this, WXPayActivity.class);
				intent.putExtra("order_info", order_info.toJson().toString());
				startActivityForResult(intent, 1000);
			}
			else if ("alipay".equals(order_info.pay_code))
			{
				intent = new Intent(Balance2Activity.this, PayWebActivity.class);
				intent.putExtra("pay_more", 1);
				intent.putExtra("order_id", order_info.order_id);
				startActivity(intent);
			}
			else if ("alipaymobile".equals(order_info.pay_code))
			{
				intent = new Intent(Balance2Activity.this, AlixPayActivity.class);
				intent.putExtra("order_info", order_info.toJson().toString());
				startActivityForResult(intent, 1000);
			}
			else if ("umspay".equals(order_info.pay_code))
			{
				intent = new Intent(Balance2Activity.this, PayWebActivity.class);
				intent.putExtra("pay_code", order_info.pay_code);
				intent.putExtra("order_id", order_info.order_id);
				startActivity(intent);
			}
			else
			{
				intent = new Intent(this, PayResultActivity.class);
				intent.putExtra("result", 2);
				startActivity(intent);
				// The other ways end in payResult, which closes this screen: the app payments
				// through request 1000, the web payments through the web pay event.
				this.finish();
			}
		}
		else if (url.endsWith(ProtocolConst.CHECKSHIPPING))
		{
			// A shipping check reply submits the order directly.
			blanceSubmit();
		}
		else if (url.endsWith(ProtocolConst.CART_TIME))
		{
			// Remaining seconds are diff_time minus the server time in seconds, so a diff_time of
			// 1000 at 940000 ms gives 60, shown as "01:00".
			int lastTime = (int) (shoppingCartModel.diff_time - MyTime.getCurrentServiceTime()/1000);
			resetClock(lastTime);
		}
	}

	/**
	 * Result 0 shows the failure dialog and keeps the screen open; any other value closes it. For
	 * addway 1 it first opens the result page with a share link built from the data's order_sn and
	 * key.
	 */
	private void payResult(int result,JSONObject data){
		if (result==0)
		{
			new AlertDialog(this, "支付失败！").show();
		}
		else
		{
			if (addway == 1){
				String key = data.optString("key");
				String order_sn = data.optString("order_sn");
				String share_url = String.format(Config.serviceUrl() + "/wx/flow.php?step=robgiftbag&allpay_sn=%s&key=%s", order_sn,key);
				Intent intent = new Intent(this, PayResultActivity.class);
				intent.putExtra("addway", addway);
				intent.putExtra("share_url", share_url);
				intent.putExtra("share_content",balance_note.getText().toString());
				startActivity(intent);
			}
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 comes from the address screens and runs the order check again whatever the
		// result code.
		if (requestCode == 1)
		{
			shoppingCartModel.checkOrder(addway,isWXAppInstalled,null);
		}
		else if (requestCode == 3)
		{
			if (data != null)
			{
				String shippingString = data.getStringExtra("shipping");
			
				try
				{
					// If the JSON fails to parse, shipping stays unchanged and no order check
					// runs.
					JSONObject shippingJSONObject = new JSONObject(shippingString);
					shipping = SHIPPING.fromJson(shippingJSONObject);
					dis_type.setText(shipping.shipping_name);
					refreshTotalPrice();
					shoppingCartModel.checkOrder(addway,isWXAppInstalled,null);
				}
				catch (JSONException e)
				{
				}
			}
		}
		else if (requestCode == 4)
		{
			if (data != null)
			{
				// The points money stays a string; refreshTotalPrice parses it with Float.valueOf,
				// which throws on a non-numeric value.
				integralNum = data.getStringExtra("input");
				Resources resource = this.getBaseContext().getResources();
				String use = resource.getString(R.string.use);
				String inte = resource.getString(R.string.integral);
				integral_num.setText(use + integralNum + inte);
				integralChangedMoney = data.getStringExtra("bonus");
				integralChangedMoneyFormated = data.getStringExtra("bonus_formated");
				coupon.setText("-" + integralChangedMoneyFormated);
				refreshTotalPrice();
			}
		}
		else if (requestCode == 5)
		{
			if (data != null)
			{
				inv_type = data.getStringExtra("inv_type");
				inv_content = data.getStringExtra("inv_content");
				inv_payee = data.getStringExtra("inv_payee");
			}
		}
		else if(requestCode==6){
			if (data != null)
			{
				// A returned list replaces bonusArray. A failed cast is swallowed and keeps the
				// old list. The sum below runs even when the picker returned no data.
				try {
				@SuppressWarnings({ "unchecked"  })
				ArrayList<BONUS> bonus_array=(ArrayList<BONUS>) data.getSerializableExtra("bonus_array");
				
					if(bonus_array!=null)
					{
						bonusArray = bonus_array;
					}
				}
				catch (Exception e)
				{
				}
			}
			
			double bonusMoney = 0.0;
			for (BONUS bonus : bonusArray)
			{
				if (bonus.isCheck)
				{
					bonusMoney += Util.string2Double(bonus.type_money, 0);
				}
			}
			// The small threshold avoids showing a float remainder. Checked bonuses of "5" and
			// "10" give 15, shown without the currency sign.
			if (bonusMoney>0.0001){
			redPaper_name.setText(String.format("已抵用%s元", Util.formatePrice(bonusMoney).replace("￥", "")));
			}else{
				redPaper_name.setText("");
			}
			bonus_text.setText("-"+Util.formatePrice(bonusMoney));
			
			refreshTotalPrice();
		}
		else if (requestCode ==7){
			// Needs result code 1 and data; the password is held only for the duration of this
			// submit.
			if (1 == resultCode && null!=data){
				passwd_wallet = data.getStringExtra("password");
				blanceSubmit();
				passwd_wallet=null;
			}
		}
		else if (requestCode == 10){
			if (1 == resultCode){
				// select_item defaults to 1 and stays one-based for the ITEMS lookup.
				gift_person_select_item = data.getIntExtra("select_item",1);
				gift_person_select_note = data.getStringExtra("select_note");
				gift_person_tv.setText(GiftPersonAct.ITEMS[gift_person_select_item-1]);
			}
		}
		else if (requestCode == 1000)
		{
			// RESULT_CANCELED is 0 and counts as failure; RESULT_OK, which is -1, and any other
			// non-zero code count as success.
			payResult(resultCode,json);
		}
		else if (requestCode == 101)
		{
			
			// Request 101 returns from the password-setting screen; the check reloads the order
			// info, including passwd_wallet_set.
			shoppingCartModel.checkOrder(addway,isWXAppInstalled,null);
		}
	}
	
	/**
	 * Total is goods minus points money minus checked bonuses, plus pay_fee only for cod, and
	 * never below 0. Goods 100 with points "10" and a bonus "5" gives 85, and a discount of 120
	 * gives 0.
	 */
	void refreshTotalPrice()
	{
		total_price_show = totalGoodsPrice;

		if (integralChangedMoney != null && integralChangedMoney.length() > 0)
		{
			total_price_show = total_price_show - Float.valueOf(integralChangedMoney);
		}
		for (BONUS bonus : bonusArray)
		{
			if (bonus.isCheck)
			{
				total_price_show = (float) (total_price_show - Util.string2Double(bonus.type_money, 0));
			}
		}
		if (payment != null && payment.pay_fee != null && !payment.pay_fee.isEmpty() && "cod".equals(payment.pay_code))
		{
			total_price_show += Float.valueOf(payment.pay_fee);
		}
		total_price_show = total_price_show < 0 ? 0 : total_price_show;
		totalPriceTextView.setText(Util.formatePrice(total_price_show));
	}


	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id)
	{
		// Wallet payment needs a wallet password and enough surplus. Without a password, a dialog
		// offers PacketPasswordActivity as request 101. A short surplus, or a surplus that
		// Float.valueOf cannot parse, refuses the selection.
		PAYMENT payment = (PAYMENT)payTypeAdapter.getChild(groupPosition, childPosition);
		if ("balance".equalsIgnoreCase(payment.pay_code))
		{
			
				try
				{
				JSONObject jo = new JSONObject(paymentJSONString);
				String your_surplus = jo.optString("your_surplus");
				boolean passwd_wallet_set = jo.optInt("passwd_wallet_set")==1;
				if (!passwd_wallet_set)
				{
					final MyDialog dialog = new MyDialog(this,
							null,
							getString(R.string.payment_notsetpassword));
					dialog.negative.setVisibility(View.GONE);
					dialog.positive.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Balance2Activity.this,PacketPasswordActivity.class);
							intent.putExtra("type",0);
							startActivityForResult(intent, 101);
							dialog.dismiss();
						}
					});
					dialog.show();
					return false;
				}
				boolean lessMoney = Math.max(totalGoodsPrice, total_price_show) > Float.valueOf(your_surplus);
				if (lessMoney){
					new AlertDialog(this,getString(R.string.payment_lackmoney)).show();
					return false;
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
				
		}
		
		// Collapses the group and marks a single row as selected. The total is refreshed because
		// the cod fee depends on the payment. Returning false leaves the click unhandled for the
		// list.
		parent.collapseGroup(groupPosition);
		
		for (PAYMENT p : shoppingCartModel.payment_list)
		{
			p.isSelect = false;
		}
		if (payment != null)
		{
			payment.isSelect = true;
		}
		// The local variable shadows the field, so the field is assigned through this.
		this.payment = payment;
		refreshTotalPrice();
		return false;
	}
}
