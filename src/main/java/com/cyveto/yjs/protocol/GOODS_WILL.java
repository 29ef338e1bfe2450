/*
 * Describes one group of listings: date and time strings, an image, and the GOODS_WILL_ITEM
 * entries held under zhuanchanglist. Each key fromJson reads is written back by toJson under the
 * same name, with the nested list going through GOODS_WILL_ITEM's own converters.
 */
package com.cyveto.yjs.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOODS_WILL{
	public String date;
	public String time;
	public String hours;
	public String periodtime;
	public String img;
	public ArrayList<GOODS_WILL_ITEM> zhuanchanglist = new ArrayList<GOODS_WILL_ITEM>();

	public static GOODS_WILL fromJson(JSONObject json) throws JSONException {
		GOODS_WILL localItem = null;
		if (json == null) {
			return localItem;
		}
		localItem = new GOODS_WILL();
		localItem.date = json.optString("date");
		localItem.time = json.optString("time");
		localItem.hours = json.optString("hours");
		localItem.periodtime = json.optString("periodtime");
		localItem.img = json.optString("img");
		// An absent or non-array zhuanchanglist leaves the list empty, not null.
		JSONArray valueJSONArray  = json.optJSONArray("zhuanchanglist");
		if (valueJSONArray  != null) {
			for (int i = 0; i < valueJSONArray .length(); i++) {
				// A non-object element throws JSONException, and the partly built item is
				// discarded.
				JSONObject subItemObject = valueJSONArray .getJSONObject(i);
				GOODS_WILL_ITEM subItem = GOODS_WILL_ITEM.fromJson(subItemObject);
				localItem.zhuanchanglist.add(subItem);
			}
		}
		return localItem;
	}
	public JSONObject toJson() throws JSONException {
		JSONObject localItem = null;
		localItem = new JSONObject();
		localItem.put("date", date);
		localItem.put("time", time);
		localItem.put("hours", hours);
		localItem.put("periodtime", periodtime);
		localItem.put("img", img);
		JSONArray itemJSONArray = new JSONArray();
		for (GOODS_WILL_ITEM subItem : zhuanchanglist) {
			itemJSONArray.put(subItem.toJson());
		}
		// Always written, as an empty array when the list is empty.
		localItem.put("zhuanchanglist", itemJSONArray);
		return localItem;
	}
}
