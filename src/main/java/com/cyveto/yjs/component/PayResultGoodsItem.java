/*
 * Shows one ordered goods: photo, name, price, quantity, and its attributes joined into one line.
 * onFinishInflate finds the child views, so bindData must only be called on an inflated item.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.braneza.BeeFramework.view.WebImageView;

/**
 * One paid goods line on the pay result screen (layout pay_result_goods_item).
 */
public class PayResultGoodsItem extends LinearLayout {

	private WebImageView photo;
	private TextView name;
	private TextView des;
	private TextView price;
	private TextView count;

	public PayResultGoodsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		photo = (WebImageView) findViewById(R.id.gooditem_photo);
		name = (TextView) findViewById(R.id.name);
		des = (TextView) findViewById(R.id.des);
		price = (TextView) findViewById(R.id.price);
		count = (TextView) findViewById(R.id.count);
	}

	public void bindData(GOODS_LIST goods) {
		// Without img the URL passed is null; default_image is the placeholder resource.
		photo.setImageWithURL(getContext(), goods.img == null ? null : goods.img.thumb, R.drawable.default_image);
		name.setText(goods.goods_name);
		price.setText(goods.formated_goods_price);
		// Quantity shows as "X" followed by the number, e.g. X2.
		count.setText("X" + goods.goods_number);
		// e.g. "颜色：红色 | 尺码：M"
		StringBuilder attrs = new StringBuilder();
		// goods_attr is iterated directly, so it must not be null; an empty list leaves the
		// description empty.
		for (int i = 0; i < goods.goods_attr.size(); i++) {
			// " | " goes only between entries, so two attributes give "name：value | name：value".
			attrs.append(i > 0 ? " | " : "").append(goods.goods_attr.get(i).name).append("：")
					.append(goods.goods_attr.get(i).value);
		}
		des.setText(attrs.toString());
	}
}
