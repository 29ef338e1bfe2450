/*
 * Writes the requested page as {page, count}. Both fields default to 0, so callers set them before
 * toJson.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page a list request asks for: page counts from 1, count items a page.
 */
public class PAGINATION {
	public int page;
	public int count;

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("page", page);
		localItemObject.put("count", count);
		return localItemObject;
	}
}
