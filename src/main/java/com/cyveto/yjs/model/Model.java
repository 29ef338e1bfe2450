package com.cyveto.yjs.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.PAGINATION;
import com.cyveto.yjs.protocol.SESSION;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic request model. It folds caller parameters into one "json" field, adds the session and
 * tags each request with a sequence number.
 */
public class Model extends BaseModel {

    /**
     * Time of the last request accepted by the throttled fetch. One value is shared by all URLs on
     * this instance.
     */
    private long requestTime = 0;

    public Model(Context context) {
        super(context);
    }

    public int fetch(boolean loading, final String requestUrl, final Map<String, String> requestParams, long minInterval) {
        return fetch(loading, requestUrl, requestParams, minInterval, true);
    }

    public int fetch(boolean loading, final String requestUrl, final Map<String, String> requestParams, long minInterval, boolean toLogin) {
        long nowTime = System.currentTimeMillis();
        int sequence = -1;
        // Calls within minInterval ms of the last accepted one are dropped and return -1. Dropped
        // calls do not move requestTime, and a minInterval of 0 never throttles.
        if (nowTime - requestTime < minInterval) {
            return sequence;
        }
        requestTime = nowTime;
        return fetch(loading, requestUrl, requestParams, toLogin);
    }


    public int fetch(boolean loading, final String requestUrl, final Map<String, String> requestParams) {
        return fetch(loading, requestUrl, requestParams, true);
    }

    public int fetch(final boolean loading, final String requestUrl, final Map<String, String> requestParams, final boolean toLogin) {
        // Each call takes the next sequence number; it is attached to the request and also
        // returned.
        int sequence = requestSequence.get()+1;
        requestSequence.set(sequence);
        final Map<String, String> capturedParams = changeToJson(requestParams);
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BaseModel.Task task = new BaseModel.Task() {
                    @Override
                    public void execute() {
                        // The retry passes the map that already holds the session. Writing the
                        // session again replaces it with the current one, and the retry takes a
                        // new sequence number.
                        Model.this.fetch(loading, requestUrl, capturedParams, toLogin);
                    }
                };
                // BaseModel.callback receives toLogin and the retry task. OnMessageResponse runs
                // afterwards for every response, whatever its status.
                Model.this.callback(url, jo, status,toLogin,task);
                try {
                    Model.this.OnMessageResponse(url, jo, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // tempMap is capturedParams itself unless that is null, so the retry task also sees the
        // session written below.
        Map<String, String> tempMap = capturedParams;
        try {
            if (tempMap == null) {
                tempMap = new HashMap<String, String>();
            }
            String jsonString = tempMap.get("json");
            if (jsonString == null) {
                jsonString = "{}";
            }
            JSONObject requestJsonObject = new JSONObject(jsonString);
            SESSION session = SESSION.getInstance();
            // The current session always overwrites any "session" key the caller passed.
            requestJsonObject.put("session", session.toJson());
            tempMap.put("json", requestJsonObject.toString());
        } catch (JSONException e) {

        }
        cb.url(requestUrl).type(JSONObject.class).params(tempMap).sequence(sequence);
        if (loading) {
            ProgressDialog pd = new ProgressDialog(mContext);
            pd.setMessage(mContext.getResources().getString(R.string.hold_on));
            aq.progress(pd).ajax(cb);
        } else {
            aq.ajax(cb);
        }
        return sequence;
    }

    /**
     * Moves every non-"json" entry into the JSON object under "json" and returns a new map holding
     * only that key. E.g. {json:{"a":1}, b:"2"} becomes {json:{"a":1,"b":"2"}}. Plain keys
     * override same-named keys inside "json". Null input returns null, and an unparsable "json"
     * string returns an empty map.
     */
    public Map<String, String> changeToJson(Map<String, String> requestParams) {
        if (requestParams == null) {
            return null;
        } else {
            Map<String, String> temp = new HashMap<String, String>();
            try {
                String jsonString = requestParams.get("json");
                if (jsonString == null) {
                    jsonString = "{}";
                }
                JSONObject requestJsonObject = new JSONObject(jsonString);
                for (String key : requestParams.keySet()) {
                    if (!key.equals("json")) {
                        requestJsonObject.put(key, requestParams.get(key));
                    }
                }
                temp.put("json", requestJsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return temp;
        }
    }

    public Map<String, String> getFetchPaginationParams(Map<String, String> requestParams) {
        return getFetchPaginationParams(requestParams, 10);
    }

    /**
     * Always asks for page 1 with the given count (10 by default). It writes into and returns the
     * caller's map, replacing any earlier pagination.
     */
    public Map<String, String> getFetchPaginationParams(Map<String, String> requestParams, int count) {
        if (requestParams == null) {
            requestParams = new HashMap<String, String>();
        }

        PAGINATION pagination = new PAGINATION();
        pagination.page = 1;
        pagination.count = count;
        try {
            String jsonString = requestParams.get("json");
            if (jsonString == null) {
                jsonString = "{}";
            }
            JSONObject requestJsonObject = new JSONObject(jsonString);
            requestJsonObject.put("pagination", pagination.toJson());
            requestParams.put("json", requestJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    public Map<String, String> getFetchMoreParams(Map<String, String> requestParams, List dataList) {
        return getFetchMoreParams(requestParams, dataList, 10);
    }

    public Map<String, String> getFetchMoreParams(Map<String, String> requestParams, List dataList, int count) {
        if (requestParams == null) {
            requestParams = new HashMap<String, String>();
        }
        // With a null dataList no pagination is added, and the map comes back as given, or empty.
        if (dataList != null) {
            PAGINATION pagination = new PAGINATION();
            // Requests the page after the loaded items. With count 10: 20 items give page 3, 25
            // give page 4 (the partial page counts as full), 0 give page 1.
            pagination.page = (int) Math.ceil(dataList.size() * 1.0 / count) + 1;
            pagination.count = count;
            try {
                String jsonString = requestParams.get("json");
                if (jsonString == null) {
                    jsonString = "{}";
                }
                JSONObject requestJsonObject = new JSONObject(jsonString);
                requestJsonObject.put("pagination", pagination.toJson());
                requestParams.put("json", requestJsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestParams;
    }

    /**
     * Sends only the session, with the wait dialog shown.
     */
    public void shareCallBack() {
        String url = ProtocolConst.SHARE_CALL_BACK;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                Model.this.callback(url, jo, status);
                try {
                    Model.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        SESSION session = SESSION.getInstance();

        JSONObject requestJsonObject = new JSONObject();
        Map<String, String> params = new HashMap<String, String>();
        try {
            requestJsonObject.put("session", session.toJson());
        } catch (JSONException e) {

        }
        params.put("json", requestJsonObject.toString());
        cb.url(url).type(JSONObject.class).params(params);
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd).ajax(cb);
    }
}
