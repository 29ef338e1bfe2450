/*
 * Shows a wallet screen with the user's total, available, withdrawing and frozen amounts, and
 * buttons into the related wallet screens. onCreate reads the stored uid and, if one exists, asks
 * PacketModel for wallet info; OnMessageResponse then passes the reply's "data" object to
 * setTextView, which formats each amount. The buttons open other screens, passing fields already
 * loaded into packetModel. Wallet info is requested again when the recharge screen returns request
 * and result code 1, or when PacketActivity.class is posted on the default EventBus.
 */
package com.cyveto.yjs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.PacketModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener,BusinessResponse{
	protected Context mContext;
	private TextView title;
	private ImageView back;
	private PacketModel packetModel;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private ListView packet_listView;
	private TextView top_view_text;
	private View top_view_back,bnView_addmoney,bnView_getmoney,bnView_bank,bnView_pwd,bnView_detail,headView,view;
	private TextView tx_allmoney, tx_usefulmoney, tx_gettingmoney,tx_jifen,tx_frozen_money;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet);
		title = (TextView)findViewById(R.id.top_view_text);
		title.setText(R.string.profile_wallet);
		back = (ImageView)findViewById(R.id.top_view_back);
		back .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The extra's value must equal its own key, as the what_packet click sends it; in that
		// mode only the explanatory view is shown, and no listeners, model or EventBus
		// registration are set up.
		if ("what_packet_content".equals(getIntent().getStringExtra("what_packet_content"))) {
			findViewById(R.id.what_packet_content).setVisibility(View.VISIBLE);
		} else {
			
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		bnView_addmoney = this.findViewById(R.id.packet_bn_addmoney);
		bnView_getmoney = this.findViewById(R.id.packet_bn_getmoney);
		bnView_detail = this.findViewById(R.id.packet_bn_detail);
		bnView_bank = this.findViewById(R.id.packet_bn_bank);
		bnView_pwd = this.findViewById(R.id.packet_bn_pwd);
		
		tx_allmoney = (TextView) this.findViewById(R.id.packet_r_allmoney);
		tx_usefulmoney = (TextView) this.findViewById(R.id.packet_r_usefulmoney);
		tx_gettingmoney = (TextView) this.findViewById(R.id.packet_r_getmoney);
		tx_frozen_money = (TextView) this.findViewById(R.id.packet_r_frozen_money);
		
		bnView_addmoney.setOnClickListener(this);
		bnView_getmoney.setOnClickListener(this);
		bnView_detail.setOnClickListener(this);
		bnView_bank.setOnClickListener(this);
		bnView_pwd.setOnClickListener(this);
		findViewById(R.id.what_packet).setOnClickListener(this);
		
		// The null check keeps an existing model; registering this activity as listener is what
		// routes the model's replies into OnMessageResponse.
		if(packetModel == null){
			packetModel = new PacketModel(this);
		}
		packetModel.addResponseListener(this);

		// An empty uid, also the default when none is stored, sends no request, so the amount
		// fields keep their layout text.
		uid = shared.getString("uid", "");
		if(!uid.equals("")){
			packetModel.getPacketInfo();
		}
		
		// Paired with the unregister call in onDestroy; while registered, onEvent can trigger a
		// reload.
		EventBus.getDefault().register(this);//注册事件
		
		}
	}
	/**事件发送后会回调到这里*/
	public void onEvent(Object event) {
		// Compared by reference, so only the PacketActivity.class object itself triggers a reload
		// and every other posted event is ignored.
		if (event == PacketActivity.class) {
			packetModel.getPacketInfo();
		}
	};
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);//取消事件注册
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.packet_bn_addmoney:
				intent = new Intent(PacketActivity.this, RechargeAct.class);
				// Request code 1 is checked in onActivityResult, which reloads the wallet when
				// RechargeAct also returns result code 1.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.packet_bn_getmoney:
				intent = new Intent(PacketActivity.this, RechargeActivity.class);
				// kprice is whatever value the model currently holds, so a click before the first
				// reply passes the model's initial value.
				intent.putExtra("kprice", packetModel.kprice);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.packet_bn_bank:
				intent = new Intent(PacketActivity.this, BankBindActivity.class);
				// type stays 0 unless bank, bank_account and bank_name are all non-null and
				// non-empty; then it becomes 1 and the three values are passed too. For example,
				// bank and bank_account set with bank_name "" sends type 0 and no bank extras.
				int type=0;
				if(packetModel.bank_account != null && !packetModel.bank_account.equals("")
						&& packetModel.bank != null && !packetModel.bank.equals("")
						&& packetModel.bank_name != null && !packetModel.bank_name.equals("")){
					intent.putExtra("bank_name",packetModel.bank);
					intent.putExtra("bank_num",packetModel.bank_account);
					intent.putExtra("bank_username",packetModel.bank_name);
					type = 1;
				}
					intent.putExtra("type",type);
					intent.putExtra("mobile_phone",packetModel.mobile_phone);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.packet_bn_detail:
				intent = new Intent(PacketActivity.this, PacketDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.packet_bn_pwd:
				intent = new Intent(PacketActivity.this, PacketPasswordActivity.class);
				// pwd_wallet is converted with Util.string2Int, given 0 as its second argument.
				intent.putExtra("type", Util.string2Int(packetModel.pwd_wallet, 0));
				intent.putExtra("mobile_phone", packetModel.mobile_phone);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.what_packet:
				// Reopens this activity with the extra that selects the explanatory mode checked
				// in onCreate.
				intent = new Intent(PacketActivity.this, PacketActivity.class);
				intent.putExtra("what_packet_content", "what_packet_content");
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
	}
	/**
	 * Both list-listener callbacks are empty, so these events trigger no request on this screen.
	 */
	@Override
	public void onRefresh(int id) {
		
	}
	@Override
	public void onLoadMore(int id) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			//刷新页面
			packetModel.getPacketInfo();
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		String data="";
		// Only successful replies whose URL ends with PACEKT_INFO are rendered; if reading "data"
		// fails, data stays "" and no text changes.
		if(packetModel.responseStatus.succeed == 1 ){
			if (url.endsWith(ProtocolConst.PACEKT_INFO)) {
				try{
					data = jo.getString("data").toString();
				}catch(JSONException e){
					e.printStackTrace();
				}
				if (!data.equals("")) {
					setTextView(data);
				}
			}
		}
	}
	
	private void setTextView(String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			// getString throws JSONException for a missing key; because every read comes before
			// any setText, one missing field leaves all four texts unchanged.
			String allpriceString = jsonObject.getString("allprice");
			String kpriceString = jsonObject.getString("kprice");
			String wpriceString = jsonObject.getString("wprice");
			String frozen_money = jsonObject.getString("frozen_money");
			// org.json returns a JSON null as the string "null", so that and "" are replaced with
			// "0" before Double.valueOf parses them.
			if (allpriceString == null || allpriceString.equals("null") || allpriceString.equals("")) {
				allpriceString = "0";
			}
			if (kpriceString == null || kpriceString.equals("null") || kpriceString.equals("")) {
				kpriceString = "0";
			}
			if (wpriceString == null || wpriceString.equals("null") || wpriceString.equals("")) {
				wpriceString = "0";
			}
			if (frozen_money == null || frozen_money.equals("null") || frozen_money.equals("")) {
				frozen_money = "0";
			}
			String yuan_unit = getResources().getString(R.string.yuan_unit);
			// Each amount is the yuan_unit string followed by two decimals in the default locale;
			// for example "12.5" shows as the unit plus "12.50", and a value replaced by "0" shows
			// as "0.00".
			tx_allmoney.setText(yuan_unit+String.format("%.2f", Double.valueOf(allpriceString)));
			tx_usefulmoney.setText(yuan_unit+String.format("%.2f", Double.valueOf(kpriceString)));
			tx_gettingmoney.setText(yuan_unit+String.format("%.2f", Double.valueOf(wpriceString)));
			tx_frozen_money.setText(yuan_unit+String.format("%.2f", Double.valueOf(frozen_money)));
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
