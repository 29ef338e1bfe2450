/*
 * Lists coupons through BeeBaseAdapter: createCellHolder caches six views once per inflated row,
 * and bindData fills them for each position. Every row's operate button shares the one listener,
 * which tells rows apart by the COUPON in the button's tag. Rows bound before setOnClickListener
 * have no listener until they are bound again.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.COUPON;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

/**
 * Coupons to claim. Each row's button (id operate, tagged with its COUPON) goes to the listener
 * set with setOnClickListener; its label tells the coupon's state.
 */
public class CouponAdapter extends BeeBaseAdapter {

	private View.OnClickListener onClickListener;

	public CouponAdapter(Context c, ArrayList<COUPON> dataList) {
		super(c, dataList);
	}

	/**
	 * Call this before the list first binds; it only affects rows bound afterwards.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	class Holder extends BeeCellHolder {
		TextView money;
		TextView condition;
		TextView name;
		TextView range;
		TextView date;
		TextView operate;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.money = (TextView) cellView.findViewById(R.id.money);
		holder.condition = (TextView) cellView.findViewById(R.id.condition);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		holder.range = (TextView) cellView.findViewById(R.id.range);
		holder.date = (TextView) cellView.findViewById(R.id.date);
		holder.operate = (TextView) cellView.findViewById(R.id.operate);
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		Holder holder = (Holder) h;
		COUPON coupon = (COUPON) dataList.get(position);
		holder.money.setText(Util.formatePrice(coupon.type_money));
		// A NaN or zero minimum means the coupon has no threshold.
		holder.condition.setText(coupon.min_goods_amount > 0
				? "满" + Util.formatePrice(coupon.min_goods_amount).replace("￥", "") + "元可用" : "无门槛");
		holder.name.setText(coupon.type_name);
		holder.range.setText(coupon.use_range);
		// The dates are joined as given, with no formatting.
		holder.date.setText("有效期：" + coupon.use_start_date + " 至 " + coupon.use_end_date);
		// finish takes precedence over has_get: an ended coupon shows 已结束 even if it has been
		// claimed.
		if (coupon.finish == 1) {
			holder.operate.setText("已结束");
			holder.operate.setBackgroundColor(0xffbbbbbb);
		} else if (coupon.has_get == 1) {
			holder.operate.setText("去使用");
			holder.operate.setBackgroundColor(0xffff8a00);
		} else {
			holder.operate.setText("领取");
			holder.operate.setBackgroundColor(0xfff03791);
		}
		// The tag is reset on every bind, so a recycled button always carries its current coupon.
		holder.operate.setTag(coupon);
		holder.operate.setOnClickListener(onClickListener);
		return cellView;
	}

	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.coupon_adapter, null);
	}
}
