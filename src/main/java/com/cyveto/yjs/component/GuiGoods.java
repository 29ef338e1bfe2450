/*
 * Shows one GOODS_GUI item's photo, price and stock count, and opens MeGoodsDetailAct with its
 * goods_id when the whole view is tapped. A tap does nothing until bindData has stored goods,
 * because onClick ignores taps while v_goods is null.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.MeGoodsDetailAct;
import com.cyveto.yjs.protocol.GOODS_GUI;
import com.braneza.BeeFramework.view.WebImageView;

public class GuiGoods extends LinearLayout implements View.OnClickListener{
	private WebImageView photo;
	private TextView price;
	private TextView number;
	private GOODS_GUI v_goods;
	
	
	public GuiGoods(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		photo = (WebImageView)findViewById(R.id.photo);
		price = (TextView)findViewById(R.id.price);
		number = (TextView)findViewById(R.id.number);
		
		photo.setHwRate(1.33f);
	}

	public void bindData(GOODS_GUI goods){
		v_goods = goods;
		
		photo.setImageWithURL(getContext(), goods.productimg);
		// An is_alone_sale of 0 shows a not-for-sale label in place of the price.
		if(goods.is_alone_sale == 0){
			price.setText("非卖品");
		}else{
			price.setText("￥" + goods.saleprice);
		}
		
		// Appending "" selects the text overload of setText, whatever type usestock has.
		number.setText(goods.usestock + "");
	}

	@Override
	public void onClick(View v) {
		if(v_goods != null){
			Intent it = new Intent(getContext(), MeGoodsDetailAct.class);
			it.putExtra("goods_id", v_goods.goods_id);
			getContext().startActivity(it);
		}
	}
	
	
}
