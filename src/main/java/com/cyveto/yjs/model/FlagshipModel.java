package com.cyveto.yjs.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.BRANDSLETTERINDEX;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the flagship brand index. brandsList is one flat list in which each letter key is
 * followed by the brands under it.
 */
public class FlagshipModel extends BaseModel {


    public ArrayList<BRANDSLETTERINDEX> brandsList = new ArrayList<BRANDSLETTERINDEX>();

    public FlagshipModel(Context context) {
        super(context);
    }

    public void fetchLetterList() {
        String url = ProtocolConst.FLAGSHIP_LETTERLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // BaseModel.callback runs first for every response, including failed ones, before
                // any parsing.
                FlagshipModel.this.callback(url, jo, status);
                try {
                    STATUS stat = STATUS.fromJson(jo.optJSONObject("status"));
                    // Only a succeed value of 1 rebuilds brandsList and notifies listeners;
                    // otherwise the previous list is kept.
                    if (stat.succeed == 1) {
                        JSONObject dataJsonObject = jo.optJSONObject("data");
                        Iterator<String> keys = dataJsonObject.keys();
                        List<String> list = new ArrayList<String>();
                        while (keys.hasNext()) {
                            list.add(keys.next());
                        }
                        // At the first differing position a letter sorts before a non-letter,
                        // otherwise chars compare by value; e.g. "A" comes before "#", and "B"
                        // before "b".
                        Collections.sort(list, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                for (int i = 0; i < lhs.length() && i < rhs.length(); i++) {
                                    Character cl = lhs.charAt(i);
                                    Character cr = rhs.charAt(i);

                                    if (Character.isLetter(cl) && !Character.isLetter(cr)) {//是英文字母,排前面
                                        return -1;
                                    }
                                    if (!Character.isLetter(cl) && Character.isLetter(cr)) {
                                        return 1;
                                    }
                                    if (cl.compareTo(cr) != 0) {
                                        return cl.compareTo(cr);
                                    }
                                }
                                // When one key is a prefix of the other, the longer key sorts
                                // first, so "AB" comes before "A".
                                if (lhs.length() == rhs.length()) {
                                    return 0;
                                } else if (lhs.length() > rhs.length()) {
                                    return -1;
                                }
                                return 1;
                            }
                        });


                        brandsList.clear();
                        for (String key : list) {
                            JSONArray valueJSONArray = dataJsonObject.optJSONArray(key);
                            // Every key gets a header row, even when its value is missing or not
                            // an array; in that case no brand rows follow it.
                            BRANDSLETTERINDEX item = new BRANDSLETTERINDEX();
                            item.isIndex = true;
                            item.brand_name = key;
                            item.brand_letter = key;
                            brandsList.add(item);
                            if (valueJSONArray != null) {
                                for (int i = 0; i < valueJSONArray.length(); i++) {
                                    JSONObject itemJsonObject = valueJSONArray.optJSONObject(i);
                                    BRANDSLETTERINDEX brand = BRANDSLETTERINDEX.fromJson(itemJsonObject);
                                    brandsList.add(brand);
                                }
                            }
                        }
                        // Listeners hear only after the whole list is rebuilt; a JSONException
                        // from fromJson is swallowed and skips this call.
                        FlagshipModel.this.OnMessageResponse(url, jo, status);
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
