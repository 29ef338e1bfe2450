/*
 * Extends PayAdapter only to push your_surplus into it before each row binds.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.protocol.PAYMENT;

import java.util.ArrayList;

/**
 * The payment method rows of PayAdapter, with the wallet row showing your_surplus.
 */
public class PaymentAdapter extends PayAdapter {

	public String your_surplus;

	public PaymentAdapter(Context c, ArrayList<PAYMENT> dataList) {
		super(c, dataList);
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		// The value is pushed on every bind, so updating the field and then notifying shows the
		// new balance; a null field is passed on as null.
		setSurplus_format(your_surplus);
		return super.bindData(position, cellView, parent, h);
	}
}
