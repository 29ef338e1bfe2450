/*
 * Converts a brand flagship record (id, name, image and a bbsurl value) to and from JSON with
 * matching keys. All four fields are strings.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class FLAGSHIP {

	public String goodbrand_id;
	public String goodbrand_name;
	public String goodbrand_img;
	public String bbsurl;
	
	static public FLAGSHIP fromJson(JSONObject itemObject) throws JSONException {
		FLAGSHIP localItem = null;
		if (itemObject != null) {
			localItem = new FLAGSHIP();
			
			// goodbrand_id is kept as a string, the same type as FILTER.goodbrand_id, so the value
			// can be assigned across without conversion.
			localItem.goodbrand_id = itemObject.optString("goodbrand_id");
			localItem.goodbrand_name = itemObject.optString("goodbrand_name");
			localItem.goodbrand_img = itemObject.optString("goodbrand_img");
			localItem.bbsurl = itemObject.optString("bbsurl");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // org.json drops any key whose value is null, so unset fields are left out of the result
        // instead of being written as null.
        localItemObject.put("goodbrand_id", goodbrand_id);
        localItemObject.put("goodbrand_name", goodbrand_name);
        localItemObject.put("goodbrand_img", goodbrand_img);
        localItemObject.put("bbsurl", bbsurl);
        return localItemObject;
    }
}
