/*
 * Renders each GOODORDER as a card with header texts, one inflated line per goods through
 * addGoods, and two action buttons. The button codes come from the tab flag, the order's order_way
 * and its raw status. action() maps each code to a label through ACTIONS and to a handler message,
 * sending cancel, confirm and delete through confirm() or the reason dialog first. The host must
 * set parentHandler and must be an Activity, because the card tap casts the context to start the
 * detail screen for a result.
 */
package com.cyveto.yjs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.GoodsCommentActivity;
import com.cyveto.yjs.activity.OrderDetailActivity;
import com.cyveto.yjs.dialog.CancelTakeGoodsDialog;
import com.cyveto.yjs.protocol.GOODORDER;
import com.cyveto.yjs.protocol.ORDER_GOODS_LIST;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.List;

import org.json.JSONException;

/**
 * The order cards of OrderAct. flag is the tab: 5 unconfirmed (1 await pay), 2 await shipping,
 * 3 shipped, 4 finished. A card's buttons follow the tab as OrderDetailActivity's do, and send
 * parentHandler: 1 pay, 2 cancel, 3 confirm receipt, 4 return (obj = the GOODORDER); 5 cancel
 * pickup (arg1 = order id, obj = the reason); 6 delete (arg1 = order id). Cancel, confirm and delete
 * are confirmed first. A tap on the card opens its detail; a finished order's goods can be reviewed.
 */
public class TradeAdapter extends BaseAdapter {

	/**
	 * Indexed by action code; slot 0 is null because code 0 means the button is hidden.
	 */
	private static final String[] ACTIONS = { null, "去支付", "取消订单", "确认收货", "申请退货", "取消提货", "删除订单" };

	private Context context;
	public List<GOODORDER> list;
	public Handler parentHandler;
	public int flag;

	public TradeAdapter(Context context, List<GOODORDER> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.trade_adapter, null);
		}
		final GOODORDER order = list.get(position);
		((TextView) convertView.findViewById(R.id.trade_title)).setText("订单号：" + order.order_sn);
		((TextView) convertView.findViewById(R.id.trade_status)).setText(order.order_status);
		((TextView) convertView.findViewById(R.id.trade_total)).setText("合计：" + order.total_fee);
		LinearLayout goods = (LinearLayout) convertView.findViewById(R.id.trade_goods);
		// Clears goods lines left over from a recycled card before adding this order's.
		goods.removeAllViews();
		// Review links appear only on the finished tab, and not when raw_order_status is 2, the
		// same status that offers delete below.
		addGoods(context, goods, order.goods_list, flag == 4 && order.raw_order_status != 2 ? order : null);

		// Orders with order_way 4 get code 5, which asks for a reason through
		// CancelTakeGoodsDialog; all others get code 2.
		int cancel = order.order_way == 4 ? 5 : 2;
		int left = 0, right = 0;
		// Tabs 5 and 1 show cancel and pay; for example, an order_way 4 order on tab 5 gets left 5
		// and right 1.
		if (flag == 5 || flag == 1) {
			left = cancel;
			right = 1;
		} else if (flag == 2) {
			left = cancel;
		} else if (flag == 3) {
			right = 3;
		} else {
			// Any other flag is treated as finished: return shows only when allowed, and delete
			// only when raw_order_status is 2. Both codes can be 0, which hides both buttons.
			left = order.allow_return == 1 ? 4 : 0;
			right = order.raw_order_status == 2 ? 6 : 0;
		}
		// Both buttons are set on every bind, so a recycled card never keeps a visible button from
		// another tab.
		action(convertView.findViewById(R.id.trade_left), left, order);
		action(convertView.findViewById(R.id.trade_right), right, order);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("flag", flag);
				try {
					// On a JSON failure the order extra is left out and the screen still opens.
					intent.putExtra("order", order.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}

	/**
	 * Binds one card button: code 0 hides it; any other code sets its label from ACTIONS and a
	 * click that builds the handler message for that code.
	 */
	private void action(View button, final int what, final GOODORDER order) {
		button.setVisibility(what == 0 ? View.GONE : View.VISIBLE);
		((TextView) button).setText(ACTIONS[what]);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read at click time from the bound order; codes 5 and 6 carry only this
				// id.
				int orderId = order.order_info.order_id;
				if (what == 2) {
					// The message is obtained now but sent only if the user confirms.
					confirm(context, "您确认要取消该订单吗？", Message.obtain(parentHandler, 2, order));
				} else if (what == 3) {
					confirm(context, "您确认已经收到货物了吗？", Message.obtain(parentHandler, 3, order));
				} else if (what == 6) {
					confirm(context, "确认删除该订单吗？", Message.obtain(parentHandler, 6, orderId, 0));
				} else if (what == 5) {
					// The message is built before the dialog so the reason can be filled in when
					// it returns; nothing is sent unless onResult runs.
					final Message msg = Message.obtain(parentHandler, 5, orderId, 0);
					new CancelTakeGoodsDialog(context) {
						@Override
						public void onResult(String cancel_reason) {
							msg.obj = cancel_reason;
							msg.sendToTarget();
						}
					}.show();
				} else {
					// Codes 1 and 4 go straight through with the order as obj.
					Message.obtain(parentHandler, what, order).sendToTarget();
				}
			}
		});
	}

	/** Asks the question; 确定 sends msg. */
	static void confirm(Context context, String question, final Message msg) {
		// Either button dismisses the dialog; only the positive one sends, so a declined message
		// is never delivered.
		final MyDialog dialog = new MyDialog(context, "提示", question);
		dialog.positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				msg.sendToTarget();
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

	/**
	 * Adds a line per goods to group. With review set (a finished order), each line offers 评价, or
	 * 追加评价 once reviewed, in GoodsCommentActivity.
	 */
	static void addGoods(final Context context, LinearLayout group, List<ORDER_GOODS_LIST> goodsList,
			final GOODORDER review) {
		// An empty list adds nothing; a null list would throw on iteration.
		for (final ORDER_GOODS_LIST goods : goodsList) {
			// Each line is inflated against group for its layout params but attached explicitly at
			// the end.
			View line = LayoutInflater.from(context).inflate(R.layout.trade_adapter_goods, group, false);
			((WebImageView) line.findViewById(R.id.trade_goods_photo)).setImageWithURL(context,
					goods.img == null ? null : goods.img.thumb, R.drawable.default_image);
			((TextView) line.findViewById(R.id.trade_goods_name)).setText(goods.name);
			((TextView) line.findViewById(R.id.trade_goods_attr)).setText(goods.goods_attr);
			((TextView) line.findViewById(R.id.trade_goods_price)).setText(goods.formated_shop_price + "  X " + goods.goods_number);
			TextView comment = (TextView) line.findViewById(R.id.trade_goods_comment);
			// Without review, the comment view's visibility is left untouched, so it keeps the
			// layout's default.
			if (review != null) {
				comment.setVisibility(View.VISIBLE);
				// A comment_id above 0 means a review exists: 12 shows 追加评价, and 0 shows 评价.
				comment.setText(goods.comment_id > 0 ? "追加评价" : "评价");
				comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GoodsCommentActivity.class);
						// comment_id is passed even when it is 0, for goods not yet reviewed.
						intent.putExtra("coment_id", goods.comment_id);
						intent.putExtra("goods_id", goods.goods_id);
						// The order id comes from the review order, not from the goods line.
						intent.putExtra("order_id", review.order_info.order_id);
						context.startActivity(intent);
					}
				});
			}
			group.addView(line);
		}
	}
}
