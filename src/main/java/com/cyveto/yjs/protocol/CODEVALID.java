/*
 * Holds a single code string that is read from and written to JSON under the key "code". It
 * extends the ActiveAndroid Model base but declares no table or columns.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CODEVALID extends Model{

	public String code;
	
	public CODEVALID(){
		
	}
	
	public static CODEVALID fromJson(JSONObject itemObject) throws JSONException {
		CODEVALID localItem = null;
		if (itemObject != null) {
			localItem = new CODEVALID();
			
			// A missing key yields an empty string rather than null.
			localItem.code = itemObject.optString("code");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        JSONArray itemJSONArray = new JSONArray();
        localItemObject.put("code", code);
        
        return localItemObject;
    }
}
