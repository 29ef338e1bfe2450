/*
 * Shows the shared ShoppingCartModel's goods as rows built by hand in a LinearLayout, and re-reads
 * the cart with cartList after every change. Quantity and delete taps go through a separate Model
 * as CART_UPDATE or CART_DELETE. A successful reply triggers cartList again, and its reply redraws
 * the rows and posts the goods count. Two EventBus events also arrive: the attribute dialog's
 * Event and ShopCarTask's countdown. onDestroy undoes both the EventBus register and the cart
 * listener.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.dialog.ShopCartAttrDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.protocol.GOODS_ATTR;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: its lines with quantity −/+, attribute change (ShopCartAttrDialog, which answers with
 * Event what 101) and delete, the total, and how long the goods are still held. Checkout opens
 * BalanceActivity (addway 0) for the whole cart; the cart is read again when it returns (result 111
 * when the hold ran out there). Each read tells the badges the count (MainToolBar.UpdateShopCarNum).
 */
public class ShoppingCartActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {

	private ShoppingCartModel cart;
	private Model model;
	private LinearLayout list;
	private View empty;
	private TextView time, total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shopping_cart_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("购物车");

		list = (LinearLayout) findViewById(R.id.shopping_cart_list);
		empty = findViewById(R.id.shopping_cart_empty);
		time = (TextView) findViewById(R.id.shopping_cart_time);
		total = (TextView) findViewById(R.id.shopping_cart_total);
		findViewById(R.id.shopping_cart_checkout).setOnClickListener(this);

		// An existing instance is reused, so the cart data is the same object other code reads.
		// This screen only adds its own listener, and later removes it.
		cart = ShoppingCartModel.getInstance() == null ? new ShoppingCartModel(this) : ShoppingCartModel.getInstance();
		cart.addResponseListener(this);
		model = new Model(this);
		model.addResponseListener(this);
		EventBus.getDefault().register(this);
		cart.cartList();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		cart.removeResponseListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (cart.goods_list.isEmpty()) {
			new AlertDialog(this, "购物车还是空的").show();
		} else {
			startActivityForResult(new Intent(this, BalanceActivity.class).putExtra("addway", 0), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cart is read again whatever code or result BalanceActivity returned, because
		// checkout or an expired hold may have changed it.
		cart.cartList();
	}

	/** ShopCartAttrDialog changed a line's attribute. */
	public void onEvent(Event event) {
		// targetClass limits the reload to events aimed at this screen; other events with what 101
		// are ignored.
		if (event.what == 101 && event.targetClass == ShoppingCartActivity.class) {
			cart.cartList();
		}
	}

	/** The hold countdown, posted every second from ShopCarTask's timer thread. */
	public void onEvent(final ShopCarTask.Event event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A negative lastTime shows as 00:00. For example, 125 seconds left reads 02:05,
				// from 125 / 60 = 2 and 125 % 60 = 5.
				long t = Math.max(0, event.lastTime);
				time.setText(String.format("请在 %02d:%02d 内结算，超时购物车将被清空", t / 60, t % 60));
				// Once lastTime is negative and the window is visible, an alert is shown, and
				// dismissing it reloads the cart.
				if (event.lastTime < 0 && time.getWindowVisibility() == View.VISIBLE) {
					new AlertDialog(ShoppingCartActivity.this, getString(R.string.shopcar_clear)) {
						@Override
						public void onDismiss() {
							cart.cartList();
						}
					}.show();
				}
			}
		});
	}

	private void change(String url, String recId, int number) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rec_id", recId);
		// Passing 0 leaves new_number out, which is how the delete call is made. The minus button
		// never sends 0, because it is disabled at 1.
		if (number > 0) {
			params.put("new_number", String.valueOf(number));
		}
		model.fetch(true, url, params);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.CART_LIST)) {
			show();
			MainToolBar.UpdateShopCarNum num = new MainToolBar.UpdateShopCarNum();
			// Math.max stops a negative goods_num from reaching the badges.
			num.num = Math.max(0, cart.goods_num);
			EventBus.getDefault().post(num);
		} else if (url.endsWith(ProtocolConst.CART_UPDATE) || url.endsWith(ProtocolConst.CART_DELETE)) {
			STATUS s = model.parseSTATUS(jo);
			if (s != null && s.succeed == 1) {
				cart.cartList();
			} else if (s != null && s.error_code != -100) {
				ToastView toast = new ToastView(this, s.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	private void show() {
		// Rows are rebuilt from scratch on every cart reply, so each listener captures the current
		// goods line and its number.
		list.removeAllViews();
		double sum = 0;
		for (final GOODS_LIST goods : cart.goods_list) {
			// The fallbacks passed in count a goods_number with no value as 1 and a bad price as
			// 0. For example, price "12.5" with number "2" adds 25 to the total.
			final int number = Util.string2Int(goods.goods_number, 1);
			sum += Util.string2Double(goods.goods_price, 0) * number;
			View row = LayoutInflater.from(this).inflate(R.layout.shopping_cart_activity_item, list, false);
			WebImageView photo = (WebImageView) row.findViewById(R.id.shopping_cart_item_photo);
			photo.setImageWithURL(this, goods.img == null ? null : goods.img.thumb, R.drawable.default_image);
			((TextView) row.findViewById(R.id.shopping_cart_item_name)).setText(goods.goods_name);
			((TextView) row.findViewById(R.id.shopping_cart_item_price)).setText(goods.formated_goods_price);
			((TextView) row.findViewById(R.id.shopping_cart_item_number)).setText(String.valueOf(number));
			StringBuilder attrs = new StringBuilder();
			for (GOODS_ATTR a : goods.goods_attr) {
				// Attributes are joined with " | ": colour red and size M give "colour：red |
				// size：M", and " ▾" is added after the text.
				attrs.append(attrs.length() > 0 ? " | " : "").append(a.name).append("：").append(a.value);
			}
			TextView attr = (TextView) row.findViewById(R.id.shopping_cart_item_attr);
			attr.setText(attrs + " ▾");
			attr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShopCartAttrDialog(ShoppingCartActivity.this, goods).show();
				}
			});
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ShoppingCartActivity.this, GoodDetailActivity.class).putExtra("good_id", goods.goods_id));
				}
			});
			View minus = row.findViewById(R.id.shopping_cart_item_minus);
			// At quantity 1 the minus button is disabled and dimmed to 0.3, so a line can only
			// reach zero through delete.
			minus.setEnabled(number > 1);
			minus.setAlpha(number > 1 ? 1f : 0.3f);
			minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(ProtocolConst.CART_UPDATE, goods.rec_id, number - 1);
				}
			});
			row.findViewById(R.id.shopping_cart_item_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(ProtocolConst.CART_UPDATE, goods.rec_id, number + 1);
				}
			});
			row.findViewById(R.id.shopping_cart_item_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MyDialog dialog = new MyDialog(ShoppingCartActivity.this, null, "确定从购物车删除该商品吗？");
					dialog.positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Delete passes 0, so only rec_id names the line.
							change(ProtocolConst.CART_DELETE, goods.rec_id, 0);
						}
					});
					dialog.negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			list.addView(row);
		}
		boolean none = cart.goods_list.isEmpty();
		empty.setVisibility(none ? View.VISIBLE : View.GONE);
		time.setVisibility(none ? View.GONE : View.VISIBLE);
		// The total is summed here from the rows' prices rather than taken from the cart reply,
		// and an empty cart shows 0 formatted.
		total.setText("合计：" + Util.formatePrice(sum));
	}
}
