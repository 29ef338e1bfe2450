/*
 * Shows refund requests as list rows, each with its serial, type, order number, date, an optional
 * express number and a coloured status label that decides which action buttons appear. bindData
 * stores the row's REFUND in each visible button's tag, and the click handlers read it back from
 * there. Details opens RefundDetailActivity with the refund as JSON, shipping opens
 * RefundShippingAct and track opens LogisticsActivity. Confirming receipt first asks in a dialog,
 * then posts through a lazily created Model, and OnMessageResponse reports the result and
 * refreshes the host list on success.
 */
package com.cyveto.yjs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LogisticsActivity;
import com.cyveto.yjs.activity.RefundDetailActivity;
import com.cyveto.yjs.activity.RefundListActivity;
import com.cyveto.yjs.activity.RefundShippingAct;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.REFUND;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundListAdapter extends BeeBaseAdapter implements View.OnClickListener,BusinessResponse{
	
	/**
	 * Created on the first confirm-receipt click and reused after that; this adapter registers
	 * itself as its response listener, so OnMessageResponse only sees replies to requests sent
	 * through it.
	 */
	private Model model;

    public RefundListAdapter(Context context, ArrayList<REFUND> list)
    {
        super(context, list);
    }

    /**
     * Looks up the row views and attaches listeners once per inflated cell; recycled cells keep
     * these listeners and get fresh data only through the tags set in bindData.
     */
    protected BeeCellHolder createCellHolder(View cell)
    {
    	ViewHolder holder = new ViewHolder();
    	holder.number = (TextView)cell.findViewById(R.id.number);
    	holder.type = (TextView)cell.findViewById(R.id.type);
    	holder.expressnum = (TextView)cell.findViewById(R.id.expressnum);
    	holder.ordernum = (TextView)cell.findViewById(R.id.ordernum);
    	holder.date = (TextView)cell.findViewById(R.id.date);
    	holder.state = (TextView)cell.findViewById(R.id.state);
    	holder.viewdetails = cell.findViewById(R.id.viewdetails);
    	holder.shipping = cell.findViewById(R.id.shipping);
    	holder.affirm_shipping = cell.findViewById(R.id.affirm_shipping);
    	holder.track = cell.findViewById(R.id.track);
    	
    	// bindData sets this tag on every bind, so the null check only matters for a click before
    	// the first bind.
    	holder.viewdetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag() != null){
					REFUND refund = (REFUND)v.getTag();
					Intent myIntent = new Intent(mContext, RefundDetailActivity.class);
					try {
						// If toJson throws, the stack trace is printed and the activity still
						// starts, just without the "refund" extra.
						myIntent.putExtra("refund", refund.toJson().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mContext.startActivity(myIntent);
				}
			}
		});
    	// The three action buttons share this adapter's onClick, which tells them apart by view
    	// id.
    	holder.shipping.setOnClickListener(this);
    	holder.affirm_shipping.setOnClickListener(this);
    	holder.track.setOnClickListener(this);
    	
        return holder;
    }

    protected View bindData(int position, View view, ViewGroup parent, BeeCellHolder cellHolder)
    {
    	ViewHolder holder = (ViewHolder)cellHolder;
    	REFUND item = (REFUND)dataList.get(position);
    	
    	holder.number.setText(item.back_sn);
    	holder.type.setText(item.type);
    	holder.ordernum.setText(item.order_sn);
    	holder.date.setText(item.add_time);
    	// Hides the parent of expressnum, so its label and value disappear together when there is
    	// no invoice number.
    	if(Util.isNullOrEmptyString(item.invoice_no)){
    		((View)holder.expressnum.getParent()).setVisibility(View.GONE);
    	}else{
    		holder.expressnum.setText(item.invoice_no);
    		((View)holder.expressnum.getParent()).setVisibility(View.VISIBLE);
    	}
    	
    	// When status is outside 1 to 8, these defaults stay: an empty label and this colour.
    	String state = "";
    	int color = Color.parseColor("#ff4444");
    	// Cells are recycled, so every button is hidden first; otherwise a button shown for an
    	// earlier row's status would stay visible here.
    	holder.shipping.setVisibility(View.GONE);
		holder.affirm_shipping.setVisibility(View.GONE);
		holder.track.setVisibility(View.GONE);
    	// Only status 1 shows the shipping button and only status 7 shows confirm receipt and
    	// possibly track; a tag is set only on a button that is shown.
    	if(item.status == 1){
        	state = "已同意 ";
        	color = Color.parseColor("#3dad3d");
        	holder.shipping.setVisibility(View.VISIBLE);
        	holder.shipping.setTag(item);
    	}
    	else if(item.status == 2){
    		state = "待审核 ";
    		color = Color.parseColor("#f03791");
    	}
    	else if(item.status == 3){
    		state = "已收货 ";
    		color = Color.parseColor("#3dad3d");
    	}
    	else if(item.status == 4){
    		state = "已退款 ";
    		color = Color.parseColor("#3dad3d");
    	}
    	else if(item.status == 5){
    		state = "拒绝退货 ";
    		color = Color.parseColor("#f03791");
    	}
    	else if(item.status == 6){
    		state = "待商家确认收货 ";
    		color = Color.parseColor("#f03791");
    	}
    	else if(item.status == 7){
    		state = "修好/已发货 ";
			color = Color.parseColor("#3dad3d");
			holder.affirm_shipping.setVisibility(View.VISIBLE);
			holder.affirm_shipping.setTag(item);
			// Only the empty string is compared, so a null ret_invoice_no still passes and shows
			// the track button unless ret_shipping_code is "oder".
			if(!"".equals(item.ret_invoice_no) && !"oder".equals(item.ret_shipping_code)){
				holder.track.setVisibility(View.VISIBLE);
				holder.track.setTag(item);
			}
    	}
    	else if(item.status == 8){
    		state = "已完成 ";
			color = Color.parseColor("#3dad3d");
    	}
    	holder.state.setText(state);
    	holder.state.setTextColor(color);
    	holder.viewdetails.setTag(item);
    	
    	return view;
    }

    private class ViewHolder extends BeeCellHolder
    {
    	public TextView number;
    	public TextView type;
    	public TextView expressnum;
    	public TextView ordernum;
    	public TextView date;
    	public TextView state;
    	public View viewdetails;
    	public View shipping;
    	public View affirm_shipping;
    	public View track;
    }

    /**
     * Inflated with a null parent, so the inflater does not apply the root layout params of
     * refund_list_item.
     */
    public View createCellView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.refund_list_item, null);
    }

	@Override
	public void onClick(View v) {
		// Each case reads the REFUND that bindData stored in the clicked view's tag.
		switch (v.getId()) {
		case R.id.track:
			REFUND item = (REFUND)v.getTag();
			Intent logisticsIntent = new Intent(mContext, LogisticsActivity.class);
			// The shipping id is fixed at "0"; code, name and invoice number come from the
			// return-shipment ret_ fields.
			logisticsIntent.putExtra("shipping_id", "0");
			logisticsIntent.putExtra("shipping_code", item.ret_shipping_code);
			logisticsIntent.putExtra("shipping_name", item.ret_shipping_name);
			logisticsIntent.putExtra("invoice_no", item.ret_invoice_no);
			mContext.startActivity(logisticsIntent);
			break;
		case R.id.shipping:
			REFUND shippingItem = (REFUND)v.getTag();
			Intent intent = new Intent(mContext,RefundShippingAct.class);
			intent.putExtra("id", shippingItem.id);
			// Request code 101 reaches the host only when the context is an Activity; otherwise
			// the form starts with no result coming back.
			if(mContext instanceof Activity){
				((Activity)mContext).startActivityForResult(intent,101);
			}else{
				mContext.startActivity(intent);
			}
			break;
		case R.id.affirm_shipping:
			final REFUND affirmItem = (REFUND)v.getTag();
			// The model must exist before the dialog's positive button can call affirmShipping,
			// which uses it without a null check.
			if(model == null){
				model = new Model(mContext);
				model.addResponseListener(this);
			}
			final MyDialog mDialog = new MyDialog(mContext,"提示", "您确认已经收到货物了吗？");
			mDialog.show();
			// Only the positive button sends the request; both buttons dismiss the dialog.
			mDialog.positive.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    affirmShipping(affirmItem);
					mDialog.dismiss();
				}
			});
			mDialog.negative.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Posts a single "json" parameter holding
	 * {"filter":{"type":"affirm_shipping"},"backorder":{"id":refund.id}} to REFUND_ORDERBACK.
	 */
	private void affirmShipping(REFUND refund){
		HashMap<String, String> params_ = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		JSONObject backorder = new JSONObject();
		JSONObject filter = new JSONObject();
		try {
			backorder.put("id", refund.id);
			filter.put("type", "affirm_shipping");
			json.put("filter", filter);
			json.put("backorder", backorder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params_.put("json", json.toString());
		model.fetch(true,ProtocolConst.REFUND_ORDERBACK,params_);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Only succeed == 1 counts as success; any other value takes the error branch.
		STATUS ex_status = model.parseSTATUS(jo);
		if(ex_status.succeed == 1){
			// The refresh runs when the alert closes and only when the context is a
			// RefundListActivity.
			new AlertDialog(mContext, "提交成功！"){
				@Override
				public void onDismiss() {
					// Reload the list so the new status shows
					if(mContext instanceof RefundListActivity){
						((RefundListActivity)mContext).onRefresh(0);
					}
				}
			}.show();
		}else{
			String msg = ex_status.error_desc;
			// Falls back to a fixed message when the server gives no error description.
			if(Util.isNullOrEmptyString(msg)){
				msg = "操作失败！";
			}
			new AlertDialog(mContext, msg).show();
		}
	}
}
