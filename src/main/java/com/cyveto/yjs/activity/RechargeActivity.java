/*
 * Runs the withdrawal screen. The ceiling comes from the "kprice" extra, and RechargeDetailModel
 * is asked for account info at start. OnMessageResponse tells endpoints apart by the end of the
 * URL. Account info shows either the no-card panel or the form with a masked card and holder name.
 * A successful commit swaps in the success panel and posts on EventBus. onClick validates the form
 * before committing. Coming back from bank binding with result 1 asks for account info again, so
 * the panels follow the newly bound card.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.RechargeDetailAdapter;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.RechargeDetailModel;
import com.cyveto.yjs.protocol.RECHARGE;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements BusinessResponse,View.OnClickListener{
	public String rechargeString = "";
	public String getmoneyString = "";
	/**
	 * Withdrawal ceiling taken from the launching intent, 0 when the extra is absent; it is shown
	 * in max_money, and onClick refuses any amount above it.
	 */
	private double kprice;

	public  Handler messageHandler;
	public String predefine_category_id;
	private ImageView backImageButton;
	private XListView redpaper_listView;

	private RechargeDetailAdapter rechargeListlAdapter;
	private List<RECHARGE> recharge_list;
	private RechargeDetailModel rechargeModel;
	private String requestUrl = ProtocolConst.RECHARGE;
	private TextView title;
	private View null_pager;
	private ImageView detail;

	private EditText rech_moneyText;
	private TextView max_money;
	private TextView rech_uname;
	private TextView rech_card;
	private EditText password;
	private Button rech_commitButton;
	private View getMoneyView;
	private View nocardView;
	private View successView;
	private Button toBindBank;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    this.setContentView(R.layout.recharge_activity);
	    
	    rechargeString = getResources().getString(R.string.packet_t_addmoney);
	    getmoneyString = getResources().getString(R.string.packet_t_getmoney);
	    
	    kprice = getIntent().getDoubleExtra("kprice", 0);
	    //返回键
	    title = (TextView) findViewById(R.id.top_view_text);
		title.setText(R.string.packet_t_getmoney);
		backImageButton = (ImageView) findViewById(R.id.top_view_back);
		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			   finish();
			   overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
		});
		
	    
		detail = (ImageView)findViewById(R.id.top_view_right_iv);
		detail.setImageResource(R.drawable.mores);
		detail.setVisibility(View.VISIBLE);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RechargeActivity.this,RechargeDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	    //密码
	    password = (EditText) findViewById(R.id.password);
	    max_money = (TextView) findViewById(R.id.max_money);
	    //持卡人
	    rech_uname = (TextView) findViewById(R.id.rech_money_uname);
	    //当前卡
	    rech_card = (TextView) findViewById(R.id.rech_money_card);
	    //金额
	    rech_moneyText = (EditText) findViewById(R.id.rech_money);
	    rech_commitButton = (Button)findViewById(R.id.rech_commit);
	    rech_commitButton.setOnClickListener(this);
	    // Shows kprice with two decimals, e.g. a kprice of 50 reads 本次可提现最大金额￥50.00; onClick
	    // compares against the unformatted double.
	    max_money.setText(String.format("本次可提现最大金额￥%.2f", kprice));
		getMoneyView = findViewById(R.id.rechargeview);
		nocardView = findViewById(R.id.nocard_view);
		successView = findViewById(R.id.success_view);
		toBindBank = (Button) findViewById(R.id.tobindbank);
		toBindBank.setOnClickListener(this);
		//添加焦点改变监听
		rech_moneyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Utility.formatMoney((EditText)v);
				}
			}
		});

		null_pager = findViewById(R.id.null_pager);

		rechargeModel = new RechargeDetailModel(this);
		// Registering before getPacketInfo lets the account-info reply reach OnMessageResponse.
		// Until that reply arrives, the three panels keep the visibility the layout gives them.
		rechargeModel.addResponseListener(this);
		
		rechargeModel.getPacketInfo();

	}  
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Shows the empty placeholder instead of the list when recharge_list has no entries. The
	 * adapter is created only on the first call; later calls re-set and notify the existing one.
	 */
	public void setContent(){

		if (rechargeListlAdapter == null) {
			rechargeListlAdapter = new RechargeDetailAdapter(this, recharge_list);
			redpaper_listView.setAdapter(rechargeListlAdapter);
			rechargeListlAdapter.notifyDataSetChanged();
			if (recharge_list.size() <= 0){
				null_pager.setVisibility(View.VISIBLE);
				redpaper_listView.setVisibility(View.GONE);
			}
			else{
				null_pager.setVisibility(View.GONE);
				redpaper_listView.setVisibility(View.VISIBLE);
			}
		}
		else {
			redpaper_listView.setAdapter(rechargeListlAdapter);
			rechargeListlAdapter.notifyDataSetChanged();
			if (recharge_list.size() <= 0){
				null_pager.setVisibility(View.VISIBLE);
				redpaper_listView.setVisibility(View.GONE);
			}
			else{
				null_pager.setVisibility(View.GONE);
				redpaper_listView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// 数据通知
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Each branch handles one endpoint of the shared model, matched by URL suffix, so the
		// model's fields read in a branch belong to that reply.
		if (url.endsWith(this.requestUrl)) {

			redpaper_listView.stopRefresh();
			redpaper_listView.stopLoadMore();
			redpaper_listView.setRefreshTime();
			// more == 0 means the server has no further page, so pull-to-load is switched off; any
			// other value switches it on.
			if(rechargeModel.paginated.more == 0){
				redpaper_listView.setPullLoadEnable(false);
			}else {
				redpaper_listView.setPullLoadEnable(true);
			}

			recharge_list = rechargeModel.rechargs_list;
			setContent();

		}else if(url.endsWith(ProtocolConst.COMMIT_RECHARGE)){
			// A successful withdrawal hides the form and no-card panels and shows the success
			// panel. The PacketActivity class object itself is the event posted to the default
			// EventBus.
			if(rechargeModel.responseStatus.succeed == 1){
				getMoneyView.setVisibility(View.GONE);
				nocardView.setVisibility(View.GONE);
				successView.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(PacketActivity.class);
			}else if(rechargeModel.responseStatus.error_code != -100){
				ToastView toast= new ToastView(this, rechargeModel.responseStatus.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if(url.endsWith(ProtocolConst.GET_ALIPAYURL)){
			System.out.println(ProtocolConst.GET_ALIPAYURL+">>"+jo);
			Intent intent = new Intent(this, PayWebActivity.class);
			// An empty dataString opens no page and shows a short "submit failed" toast.
			if(!rechargeModel.dataString.equals("")){
				intent.putExtra("html", rechargeModel.dataString);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else
				Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
		}else if(url.endsWith(ProtocolConst.PACEKT_INFO)){
			//查询到账户信息
			if(rechargeModel.responseStatus.succeed == 1){
				// A null or empty card number or holder name counts as no bound card, and the
				// binding prompt panel is shown instead of the form.
				if(rechargeModel.bank_num==null||rechargeModel.bank_num.equals("")||rechargeModel.bank_username==null||rechargeModel.bank_username.equals("")){
					getMoneyView.setVisibility(View.GONE);
					nocardView.setVisibility(View.VISIBLE);
					successView.setVisibility(View.GONE);
				}else{
					getMoneyView.setVisibility(View.VISIBLE);
					nocardView.setVisibility(View.GONE);
					successView.setVisibility(View.GONE);
					int len  = rechargeModel.bank_num.length();
					// Keeps the first and last four digits with nine asterisks between, e.g.
					// 6222021234567890 becomes 6222*********7890, whatever the real length.
					rech_card.setText(rechargeModel.bank_num.substring(0, 4)+"*********"+rechargeModel.bank_num.substring(len-4, len));
					len = rechargeModel.bank_username.length();
					// Replaces only the first character of the holder name with an asterisk, so a
					// three-character name keeps its last two characters.
					rech_uname.setText("*"+rechargeModel.bank_username.substring(1, len));
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back finishes with the slide-out animation and returns false. Every other key goes to
		   // the superclass.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {

		    	finish();

		    	overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);

		    	return false;
		    }

		    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override  
	public void onClick(View view) {
		// The commit case checks three things in order: an amount below 0.01, an amount above
		// kprice, and an empty wallet password. It stops at the first failure with a centred
		// toast. Only when all three pass is the keyboard closed and the commit sent; the reply
		// lands in the COMMIT_RECHARGE branch.
		switch (view.getId()) {
		case R.id.rech_commit:
			Utility.formatMoney(rech_moneyText);// 限制金额的数值类型
			String rech_moneyString = rech_moneyText.getText().toString();
			String passwd_wallet = password.getText().toString();
			// Parsed after formatMoney has rewritten the field, so the value checked is the text
			// that is sent; e.g. 0.005 fails the first check, 0.01 passes it.
			double money = Double.valueOf(rech_moneyString);
			if(money<0.01){
				ToastView toast = new ToastView(this, R.string.getout_money_account_error);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(money>kprice){
				ToastView toast = new ToastView(this, "填写金额超过最大可提现金额");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(Util.isNullOrEmptyString(passwd_wallet)){
				ToastView toast = new ToastView(this, "请输入交易密码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			Utility.closeKeyBoard(getCurrentFocus());
			rechargeModel.commitRecharge(rech_moneyString, passwd_wallet);
			break;
		case R.id.tobindbank:
				// Request code 100 pairs with onActivityResult. The mobile number sent along is
				// the one stored by the last account-info reply.
				Intent intent = new Intent(RechargeActivity.this, BankBindActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("mobile_phone", rechargeModel.mobile_phone);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//绑卡成功
		if (100 == requestCode && 1 == resultCode) {
			// The new account info goes through the PACEKT_INFO branch, which replaces the no-card
			// panel with the form showing the new card.
			rechargeModel.getPacketInfo();
		}
	}

}
