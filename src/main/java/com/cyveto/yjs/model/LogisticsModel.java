package com.cyveto.yjs.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyveto.yjs.R;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsModel extends BaseModel {

    /**
     * Holds the raw elements of the "data" array in response order, not parsed into model objects.
     */
    public ArrayList dataList = new ArrayList();

    public LogisticsModel(Context context) {
        super(context);
    }

    public void fetchLogistics(String shipping_id, String invoice_no, String shipping_code) {
        String url = ProtocolConst.LOGISTICS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                LogisticsModel.this.callback(url, jo, status);
                try {
                    // There is no status check here: a missing or non-array "data" empties
                    // dataList, and listeners are still notified.
                    JSONArray dataA = jo.optJSONArray("data");
                    dataList.clear();
                    if (dataA != null) {
                        for (int i = 0; i < dataA.length(); i++) {
                            dataList.add(dataA.get(i));
                        }
                    }
                    LogisticsModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        JSONObject requestJsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so null arguments are left out of the
            // request.
            requestJsonObject.put("shipping_id", shipping_id);
            requestJsonObject.put("invoice_no", invoice_no);
            requestJsonObject.put("ord", "desc");
            requestJsonObject.put("shipping_code", shipping_code);
        } catch (JSONException e) {

        }
        params.put("json", requestJsonObject.toString());
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(mContext.getResources().getString(R.string.hold_on));
        cb.url(url).type(JSONObject.class).params(params);
        aq.progress(pd).ajax(cb);
    }
}
