/*
 * Lets the user change the attribute of one cart line in a bottom dialog. The constructor shows
 * the item's current thumbnail and price and a label listing its attribute values. show() requests
 * the goods' attribute list, and the reply rebuilds the AttributeItem rows. Picking a value
 * requests a new price; that reply updates the price and label. Submit sends the first row's
 * selected id for the cart record, and a successful reply posts an Event to ShoppingCartActivity.
 * All three replies arrive through OnMessageResponse, which tells them apart by URL suffix. Submit
 * and the price update both read the first child of the attribute container.
 */
package com.cyveto.yjs.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.component.AttributeItem;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.ATTRIBUTE_BUY;
import com.cyveto.yjs.protocol.ATTRIBUTE_VALUE;
import com.cyveto.yjs.protocol.GOODS_ATTR;
import com.cyveto.yjs.protocol.GOODS_LIST;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartAttrDialog implements View.OnClickListener, AttributeItem.OnSelectAttrListener, BusinessResponse
{
	private Context mContext;

	private Dialog mDialog;

	private WebImageView image;

	private TextView price;

	private TextView attr_select;

	private LinearLayout attribute;

	/**
	 * One Model serves all three requests. Because the URL suffix is the only routing key, each
	 * request must use a distinct ProtocolConst endpoint.
	 */
	private Model model;

	private GOODS_LIST goods;

	@SuppressLint("InflateParams")
	public ShopCartAttrDialog(Context context, GOODS_LIST goods_list)
	{
		mContext = context;

		this.goods = goods_list;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_shopcartattr, null);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setAttributes(params);

		image = (WebImageView) view.findViewById(R.id.image);
		price = (TextView) view.findViewById(R.id.price);
		attr_select = (TextView) view.findViewById(R.id.attr_select);
		attribute = (LinearLayout) view.findViewById(R.id.attribute);

		model = new Model(context);

		image.setImageWithURL(context, goods_list.img.thumb, R.drawable.default_image);
		price.setText(goods_list.goods_price);
		// For values "Red" and "L" this builds the prefix followed by "Red L ", with a trailing
		// space.
		StringBuffer buffer = new StringBuffer("已选: ");
		for (GOODS_ATTR goodsAttr : goods_list.goods_attr) {
			buffer.append(goodsAttr.value);
			buffer.append(" ");
		}
		attr_select.setText(buffer.toString());
		// The dialog stays registered for its whole life, so replies that arrive after dismiss()
		// are still handled.
		model.addResponseListener(this);

		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.submit).setOnClickListener(this);
	}

	private void fetchAttr()
	{
		if (goods != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("goods_id", String.valueOf(goods.goods_id));
			model.fetch(true, ProtocolConst.GOODS_ATTR, params);
		}
	}

	private void updateAttr(String attr_id)
	{
		if (goods != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			// rec_id identifies the cart line, not the goods; the price lookup at 267 uses
			// goods_id instead.
			params.put("rec_id", String.valueOf(goods.rec_id));
			params.put("attr_id", attr_id);
			model.fetch(true, ProtocolConst.CART_UPDATE_GOODSATTR, params);
		}
	}

	private void updatePrice(String attr_id)
	{
		if (goods != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("goods_id", String.valueOf(goods.goods_id));
			params.put("attr_id", attr_id);
			model.fetch(false, ProtocolConst.GOODSDETAIL_UPDATE, params);
		}
	}

	public void show()
	{
		// The request is sent before the dialog appears, so the dialog shows rows from any earlier
		// load, or none, until the reply arrives.
		fetchAttr();
		mDialog.show();
	}

	public void dismiss()
	{
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.submit:
			// Only the first row's selection is submitted. If no rows have loaded yet, the dialog
			// closes without sending an update.
			if (attribute.getChildCount() > 0) {
				AttributeItem attributeItem = (AttributeItem) attribute.getChildAt(0);
				updateAttr(String.valueOf(attributeItem.selectAttrId));
			}
			// The dialog closes without waiting for the reply; the cart event is posted later,
			// when the response comes in.
			dismiss();
			break;
		case R.id.close:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelectAttr(ATTRIBUTE_VALUE attrValue)
	{
		// The price request uses the value id, not the attribute id of the row.
		updatePrice(String.valueOf(attrValue.id));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		STATUS responseStatus = model.parseSTATUS(jo);
		// Replies that do not report success are dropped without any visible change.
		if (responseStatus.succeed == 1) {
			if (url.endsWith(ProtocolConst.GOODS_ATTR)) {
				JSONArray data = jo.optJSONArray("data");
				// The rows are cleared before rebuilding, so repeated show() calls do not stack
				// duplicate rows.
				attribute.removeAllViews();
				for (int i = 0; i < data.length(); i++) {
					ATTRIBUTE_BUY attribute_BUY = getAttrBuy(data.optJSONObject(i));
					AttributeItem attributeItem = (AttributeItem) LayoutInflater.from(mContext).inflate(R.layout.shopcart_goodsattr, null);
					attributeItem.setOnSelectAttrListener(this);
					attributeItem.bindData(attribute_BUY);
					// Marks the value that matches the cart item's current goods_attr_id as
					// selected.
					attributeItem.selectAttr(Util.string2Int(goods.goods_attr_id, 0));
					attribute.addView(attributeItem);
				}
			} else if (url.endsWith(ProtocolConst.CART_UPDATE_GOODSATTR)) {
				Event event = new Event();
				// The code 101 and targetClass together let subscribers single out this
				// cart-update notice.
				event.what = 101;
				event.targetClass = ShoppingCartActivity.class;
				EventBus.getDefault().post(event);
			} else if (url.endsWith(ProtocolConst.GOODSDETAIL_UPDATE)) {
				JSONObject data = jo.optJSONObject("data");
				// Label and price are shown only when rows exist; the label uses the first row's
				// selectAttrName.
				if (attribute.getChildCount() > 0) {
					AttributeItem attributeItem = (AttributeItem) attribute.getChildAt(0);
					attr_select.setText("已选: " + attributeItem.selectAttrName);
					price.setText(data.optString("show_price_format"));
				}
			}
		}
	}

	private ATTRIBUTE_BUY getAttrBuy(JSONObject jsonObject) throws JSONException
	{
		ATTRIBUTE_BUY attribute_BUY = new ATTRIBUTE_BUY();
		// The row's attr_id is read from the "attr_type" key, and stock at 354 from "select_act".
		attribute_BUY.attr_id = jsonObject.optInt("attr_type");
		attribute_BUY.attr_name = jsonObject.optString("name");
		JSONArray valueJSONArray = jsonObject.optJSONArray("values");
		// A missing values array leaves attr_values empty rather than failing.
		if (valueJSONArray != null) {
			for (int i = 0; i < valueJSONArray.length(); i++) {
				// getJSONObject throws JSONException for a non-object element, and it propagates
				// out of OnMessageResponse; the opt* reads fall back to org.json defaults.
				JSONObject item = valueJSONArray.getJSONObject(i);
				ATTRIBUTE_VALUE attributeValue = new ATTRIBUTE_VALUE();
				attributeValue.id = item.optInt("id");
				attributeValue.name = item.optString("label");
				attributeValue.price = item.optString("price");
				attributeValue.stock = item.optInt("select_act");
				attribute_BUY.attr_values.add(attributeValue);
			}
		}
		return attribute_BUY;
	}
}
