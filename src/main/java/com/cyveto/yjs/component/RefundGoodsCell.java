/*
 * A row for one order line in a refund form. init finds the child views after inflation, and
 * bindData fills them from an ORDER_GOODS_LIST. The check box and the minus and plus buttons edit
 * isCheck and refundNum, which the caller reads back with isCheck, getRefundNum and getGoods.
 * bindData must run before the plus button is used, because that button reads the bound goods.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ORDER_GOODS_LIST;
import com.braneza.BeeFramework.view.WebImageView;

public class RefundGoodsCell extends LinearLayout implements View.OnClickListener {

	private ImageView goods_check;
	private WebImageView goods_photo;
	private TextView goods_name;
	private TextView goods_price;
	private TextView goods_num;
	private TextView goods_des;
	private EditText refund_num;
	private boolean isCheck = false;
	private int refundNum = 0;

	private Context context;
	private ORDER_GOODS_LIST goods;

	private SharedPreferences shared;

	public RefundGoodsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	private void init() {
		goods_check = (ImageView) findViewById(R.id.goods_check);
		goods_photo = (WebImageView) findViewById(R.id.goods_photo);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_num = (TextView) findViewById(R.id.goods_num);
		goods_des = (TextView) findViewById(R.id.goods_des);
		refund_num = (EditText) findViewById(R.id.refund_num);
		goods_check.setOnClickListener(this);
		findViewById(R.id.refund_num_min).setOnClickListener(this);
		findViewById(R.id.refund_num_sum).setOnClickListener(this);
	}

	public void bindData(ORDER_GOODS_LIST goods) {
		this.goods = goods;
		// Image size comes from the "userInfo" preferences. An imageType of "high" uses thumb and
		// "low" uses small. Any other imageType, including the default "mind", falls back to
		// netType: "wifi" (the default) uses thumb and anything else uses small.
		shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String type = shared.getString("imageType", "mind");
		if (type.equals("high")) {
			goods_photo.setImageWithURL(context, goods.img.thumb,
					R.drawable.default_image);
		} else if (type.equals("low")) {
			goods_photo.setImageWithURL(context, goods.img.small,
					R.drawable.default_image);
		} else {
			String net = shared.getString("netType", "wifi");
			if (net.equals("wifi")) {
				goods_photo.setImageWithURL(context, goods.img.thumb,
						R.drawable.default_image);
			} else {
				goods_photo.setImageWithURL(context, goods.img.small,
						R.drawable.default_image);
			}
		}
		goods_name.setText(goods.name);
		goods_price.setText(goods.subtotal);
		goods_num.setText("X " + goods.goods_number);
		goods_des.setText(goods.goods_attr);
		// The count starts at use_back_goods_number, which is also the most the plus button
		// allows; the row starts unchecked.
		refundNum = goods.use_back_goods_number;
		// Text typed into this field is never read back; getRefundNum returns only the
		// button-driven counter.
		refund_num.setText(refundNum + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_check: {
			// Toggling the check box leaves the count unchanged.
			isCheck = !isCheck;
			goods_check
					.setImageResource(isCheck ? R.drawable.select_true2
							: R.drawable.select_false);
			break;
		}
		case R.id.refund_num_min: {
			// The count stops at 0. Reaching 0 does not uncheck the row, but a count still above 0
			// after the decrement marks it checked.
			if (refundNum > 0) {
				refundNum--;
				refund_num.setText(refundNum + "");
			}
			if (refundNum > 0) {
				isCheck = true;
				goods_check.setImageResource(R.drawable.select_true2);
			}
			break;
		}
		case R.id.refund_num_sum: {
			// The count is capped at use_back_goods_number, and any successful increment checks
			// the row.
			if (refundNum < goods.use_back_goods_number) {
				refundNum++;
				refund_num.setText(refundNum + "");
				isCheck = true;
				goods_check.setImageResource(R.drawable.select_true2);
			}
			break;
		}
		}
	}

	public boolean isCheck() {
		return isCheck;
	}

	public int getRefundNum() {
		return refundNum;
	}

	public ORDER_GOODS_LIST getGoods() {
		return goods;
	}
}
