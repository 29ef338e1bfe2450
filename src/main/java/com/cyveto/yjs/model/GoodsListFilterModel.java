package com.cyveto.yjs.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ATTRIBUTE;
import com.cyveto.yjs.protocol.ATTRIBUTE_GROUP;
import com.cyveto.yjs.protocol.CATEGORY_ATTRIBUTE;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads goods list filter options: fetchAttribute fills attributeList, and fetchAttribute2 fills
 * catList and attributeList2.
 */
public class GoodsListFilterModel extends BaseModel {

    public ArrayList<ATTRIBUTE_GROUP> attributeList = new ArrayList<ATTRIBUTE_GROUP>();
    public ArrayList<ATTRIBUTE> attributeList2 = new ArrayList<ATTRIBUTE>();
    public ArrayList<CATEGORY_ATTRIBUTE> catList = new ArrayList<CATEGORY_ATTRIBUTE>();

    public GoodsListFilterModel(Context context) {
        super(context);
    }


    /**
     * filter must not be null. isBrands decides whether brand ids or category and keywords are
     * sent.
     */
    public void fetchAttribute(boolean isBrands, final FILTER filter) {
        String url = ProtocolConst.GOODSLIST_FILTER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    STATUS stat = STATUS.fromJson(jo.optJSONObject("status"));
                    // On any status other than succeed == 1 the lists stay as they were and no
                    // listener is notified.
                    if (stat.succeed == 1) {
                        JSONArray dataJsonArray = jo.optJSONArray("data");
                        attributeList.clear();
                        // A non-object element makes getJSONObject throw, which leaves
                        // attributeList partly filled and skips the notification.
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            ATTRIBUTE_GROUP attribute = ATTRIBUTE_GROUP.fromJson(dataJsonArray.getJSONObject(i));
                            attributeList.add(attribute);
                            // A group with no values gets one placeholder value, "全部" ("all"), so
                            // every group offers at least one choice.
                            if (attribute.group_attr_list.size() == 0) {
                                ATTRIBUTE all = new ATTRIBUTE();
                                all.attr_values.add("全部");
                                attribute.group_attr_list.add(all);
                            }

                        }
                        GoodsListFilterModel.this.OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                }
            }
        };

        JSONObject requestJsonObject = new JSONObject();
        Map<String, String> params = new HashMap<String, String>();
        try {
            if (isBrands) {
                // Null or empty ids are left out of the request rather than sent as empty strings.
                if (filter.brand_id != null && filter.brand_id.length() > 0) {
                    requestJsonObject.put("brand_id", filter.brand_id);
                }
                if (filter.goodbrand_id != null && filter.goodbrand_id.length() > 0) {
                    requestJsonObject.put("goodbrand_id", filter.goodbrand_id);
                }
            } else {
                if (filter.category_id != null && filter.category_id.length() > 0) {
                    requestJsonObject.put("category_id", filter.category_id);
                }
                if (filter.keywords != null && filter.keywords.length() > 0) {
                    requestJsonObject.put("keywords", filter.keywords);
                }
            }
            requestJsonObject.put("goods_type", filter.type);
        } catch (JSONException e) {
        }
        // The request body is a single form field, "json", holding the JSON text.
        params.put("json", requestJsonObject.toString());
        ProgressDialog pd = new ProgressDialog(mContext);
        String wait = mContext.getResources().getString(R.string.hold_on);
        pd.setMessage(wait);
        cb.url(url).type(JSONObject.class).params(params);
        aq.progress(pd).ajax(cb);
    }


    /**
     * Unlike fetchAttribute, this sends no request parameters.
     */
    public void fetchAttribute2() {
        String url = ProtocolConst.GOODSLIST_FILTER2;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    STATUS stat = STATUS.fromJson(jo.optJSONObject("status"));
                    if (stat.succeed == 1) {
                        JSONObject data = jo.optJSONObject("data");
                        JSONArray catJsonArray = data.optJSONArray("cat");
                        // catList is replaced before "attr" is read. A parse failure in the "attr"
                        // loop therefore leaves new categories, a partly filled attributeList2 and
                        // no notification.
                        catList.clear();
                        for (int i = 0; i < catJsonArray.length(); i++) {
                            CATEGORY_ATTRIBUTE categoryAttribute = CATEGORY_ATTRIBUTE.fromJson(catJsonArray.getJSONObject(i));
                            catList.add(categoryAttribute);
                        }

                        JSONArray attrJsonArray = data.optJSONArray("attr");
                        attributeList2.clear();
                        for (int i = 0; i < attrJsonArray.length(); i++) {
                            ATTRIBUTE attribute = ATTRIBUTE.fromJson(attrJsonArray.getJSONObject(i));
                            attributeList2.add(attribute);
                        }
                        GoodsListFilterModel.this.OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                }
            }
        };

        ProgressDialog pd = new ProgressDialog(mContext);
        String wait = mContext.getResources().getString(R.string.hold_on);
        pd.setMessage(wait);
        cb.url(url).type(JSONObject.class);
        aq.progress(pd).ajax(cb);
    }

}
