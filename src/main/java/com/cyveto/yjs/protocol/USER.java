/*
 * Holds a member's profile and is persisted through Model in the USER table, keyed by a unique
 * USER_id column. fromJson reads flat fields plus a nested order_num object, which it hands to
 * ORDER_NUM.fromJson. toJson writes the same keys and emits order_num only when it is set. Points,
 * contact details and the pending counters carry no @Column annotation, so they are not mapped to
 * table columns.
 */
package com.cyveto.yjs.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends Model {
	@Column(name = "collection_num")
	public String collection_num;// 收藏数
	/**
	 * The field is named id in JSON but stored in the USER_id column. The unique flag means the
	 * table keeps at most one row per id.
	 */
	@Column(name = "USER_id", unique = true)
	public String id;//id
	@Column(name = "order_num")
	public ORDER_NUM order_num;// 订单数的各个状态
	@Column(name = "name")
	public String name;//名称
	@Column(name = "rank_name")
	public String rank_name;//会员等级
	@Column(name = "rank_level")
	public int rank_level;// 等级
	public String rank_points;//积分
	public String pay_points;//消费积分
	public String offline_points;//线下积分
	public int user_type;//会员类型
	public String nickname;//会员昵称
	public String mobile;//会员电话
	public int awaithandlenum;// 待处理退货、退款
	public int awaitpackagenum;// 待收货订单数


	public static USER fromJson(JSONObject src)
			throws JSONException {
		USER localItem = src == null ? null
				: new USER();
		if (localItem != null) {
			localItem.collection_num = src.optString("collection_num");
			localItem.id = src.optString("id");
			// optJSONObject passes null when order_num is missing or is not an object, so what
			// lands here in that case depends on ORDER_NUM.fromJson.
			localItem.order_num = ORDER_NUM.fromJson(src.optJSONObject("order_num"));
			localItem.name = src.optString("name");
			localItem.rank_name = src.optString("rank_name");
			localItem.rank_level = src.optInt("rank_level");
			localItem.rank_points = src.optString("rank_points");
			localItem.pay_points = src.optString("pay_points");
			localItem.offline_points = src.optString("offline_points");
			localItem.user_type = src.optInt("user_type");
			localItem.nickname = src.optString("nickname");
			localItem.mobile = src.optString("mobile");
			localItem.awaithandlenum = src.optInt("awaithandlenum",0);
			localItem.awaitpackagenum = src.optInt("awaitpackagenum",0);

		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("collection_num", collection_num);
		json.put("id", id);
		// When order_num is null the key is skipped, so the output has no order_num entry and
		// order_num.toJson is not called.
		if (order_num != null) {
			json.put("order_num", order_num.toJson());
		}

		json.put("name", name);
		json.put("rank_name", rank_name);
		json.put("rank_level", rank_level);
		json.put("rank_points", rank_points);
		json.put("pay_points", pay_points);
		json.put("offline_points", offline_points);
		json.put("user_type", user_type);
		json.put("nickname", nickname);
		json.put("mobile", mobile);
		json.put("awaithandlenum", awaithandlenum);
		json.put("awaitpackagenum", awaitpackagenum);
		return json;
	}

}
