/*
 * Parses a designer record from JSON into a Serializable object, in one direction only. Each field
 * comes from the key of the same name, and absent keys leave 0 or an empty string.
 */
package com.cyveto.yjs.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DESIGNER implements Serializable {

	public int id;
	public int suppliers_id;
	/**设计师头像*/
	public String suppliers_logo;
	/**设计师名称*/
	public String suppliers_name;
	/**设计师图标*/
	public String suppliers_img;
	/*设计师等级*/
	public int suppliers_type;
	
	/**
	 * A fixed serial version keeps serialized instances compatible as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public DESIGNER(){
	}
	
	static public DESIGNER fromJson(JSONObject itemObject) throws JSONException {
		DESIGNER localItem = null;
		if (itemObject != null) {
			localItem = new DESIGNER();
			
			localItem.id = itemObject.optInt("id");
			localItem.suppliers_id = itemObject.optInt("suppliers_id");
			localItem.suppliers_logo = itemObject.optString("suppliers_logo");
			localItem.suppliers_name = itemObject.optString("suppliers_name");
			localItem.suppliers_img = itemObject.optString("suppliers_img");
			localItem.suppliers_type = itemObject.optInt("suppliers_type");
		}
		return localItem;
	}
}
