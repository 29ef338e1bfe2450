/*
 * Parses the page info of a list reply. A null object gives null, so callers check for null before
 * reading more.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "paginated" part of a list reply; more is 0 on the last page.
 */
public class PAGINATED {
	public int total;
	public int count;
	public int more;

	public static PAGINATED fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		PAGINATED localItem = new PAGINATED();
		localItem.total = jsonObject.optInt("total");
		localItem.count = jsonObject.optInt("count");
		// A missing more reads as 0, the same as the last page.
		localItem.more = jsonObject.optInt("more");
		return localItem;
	}
}
