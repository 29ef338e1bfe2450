/*
 * Carries account setting flags and contact details. fromJson reads them from a server JSON
 * object, and toJson writes them back under the same keys.
 */
package com.cyveto.yjs.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员设置
 */
public class USER_SETTING {
	public String user_id;// 会员ID
	public String user_name;// 会员账号
	public String email;// 绑定邮箱
	public String mobile_phone;// 格式化后的手机号
	public int password_empty;// 是否设置了登录密码
	public int passwd_wallet_empty;// 是否设置了钱包密码
	public int privacy;//是否接受隐私化协议

	public static USER_SETTING fromJson(JSONObject src)
			throws JSONException {
		USER_SETTING localItem = src == null ? null : new USER_SETTING();
		if (localItem != null) {
			localItem.user_id = src.optString("user_id");
			localItem.user_name = src.optString("user_name");
			localItem.email = src.optString("email");
			localItem.mobile_phone = src.optString("mobile_phone");
			// Unlike privacy below, the two password flags default to 1 when their keys are
			// absent. For example, {"user_id":"7"} yields password_empty 1, passwd_wallet_empty 1
			// and privacy 0.
			localItem.password_empty = src.optInt("password_empty",1);
			localItem.passwd_wallet_empty = src.optInt("passwd_wallet_empty",1);
			localItem.privacy = src.optInt("privacy",0);
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", user_id);
		json.put("user_name", user_name);
		json.put("email", email);
		json.put("mobile_phone", mobile_phone);
		json.put("password_empty", password_empty);
		json.put("passwd_wallet_empty", passwd_wallet_empty);
		json.put("privacy", privacy);
		return json;
	}
}
