/*
 * Lists payment methods as rows with an icon, a name and a check mark, and tracks which one is
 * chosen. The choice is held as a PAYMENT and matched to rows by pay_code. setSelectPayment stores
 * it and redraws the rows. getSelectPayment maps the choice back onto the list's own object.
 * setSurplus_format supplies the text shown beside the balance method.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.PAYMENT;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class PayAdapter extends BeeBaseAdapter
{
	
	/**
	 * Compared by pay_code only, so an object from another list with the same code still marks a
	 * row.
	 */
	private PAYMENT selectPayment = null;
	private String surplus_format;
	
	public PayAdapter(Context c,ArrayList<PAYMENT> dataList)
	{
		super(c,dataList);
	}
	
	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		Holder holder = new Holder();
		holder.select_iv = cellView.findViewById(R.id.select_iv);
		holder.image = (ImageView) cellView.findViewById(R.id.image);
		holder.name = (TextView) cellView.findViewById(R.id.name);
		return holder;
	}
	
	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h)
	{
		PAYMENT p = (PAYMENT) dataList.get(position);
		Holder holder = (Holder) h;
		holder.name.setText(p.pay_name + p.pay_fee_text);
		
		// Both branches set visibility because row views are reused. INVISIBLE rather than GONE
		// keeps the mark's space in the row layout.
		if(selectPayment != null && selectPayment.pay_code.equals(p.pay_code))
		{
			holder.select_iv.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.select_iv.setVisibility(View.INVISIBLE);
		}
		
		// Codes outside these six set no icon, so the ImageView keeps whatever it last showed. The
		// balance row replaces the name with pay_name plus surplus_format in full-width brackets.
		// setSurplus_format must be called before binding, or the concatenation prints null.
		if("wxpay".equals(p.pay_code))
		{
			holder.image.setImageResource(R.drawable.pay_wxpay);
		}
		else if("alipay".equals(p.pay_code))
		{
			holder.image.setImageResource(R.drawable.pay_alipay);
		}
		else if("alipaymobile".equals(p.pay_code))
		{
			holder.image.setImageResource(R.drawable.pay_alipaymobile);
		}
		else if("balance".equals(p.pay_code))
		{
			holder.image.setImageResource(R.drawable.pay_balance);
			holder.name.setText(p.pay_name + "（" +surplus_format+ "）");
		}
		else if("cod".equals(p.pay_code))
		{
			holder.image.setImageResource(R.drawable.pay_cod);
		}
		else if("umspay".equals(p.pay_code))
		{
			holder.image.setImageResource(R.drawable.pay_umspay);
		}
		
		return cellView;
	}
	
	@Override
	public View createCellView()
	{
		return mInflater.inflate(R.layout.pay_item, null);
	}
	class Holder extends BeeCellHolder
	{
		View select_iv;
		ImageView image;
		TextView name;
	}


	/**
	 * Returns the element of dataList whose pay_code equals the selected one. Returns null when
	 * nothing is selected, when the list is null or when no code matches.
	 */
	public PAYMENT getSelectPayment() 
	{
		if(selectPayment != null && dataList != null)
		{
			for( int i = 0; i < dataList.size(); i++)
			{
				PAYMENT p = (PAYMENT)dataList.get(i);
				if(p.pay_code.equals(selectPayment.pay_code))
				{
					return p;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	public void setSelectPayment(PAYMENT selectPayment) 
	{
		this.selectPayment = selectPayment;
		// Redraws the rows so the check mark follows the new choice.
		this.notifyDataSetChanged();
	}

	public void setSurplus_format(String surplus_format) {
		this.surplus_format = surplus_format;
	}
}
