/*
 * Shows an item from an order and lets the user rate and review it, or add a follow-up when a
 * comment id is passed. fetchInit and fetchSave both call the same GOODS_COMMENT endpoint with act
 * set to init or save. OnMessageResponse tells their replies apart by the sequence numbers that
 * model.fetch returned. A successful init fills in the item image, name and any existing comment.
 * A successful save shows a dialog that closes the activity and posts an event aimed at OrderAct.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.MyRatingBar;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.COMMENTS;
import com.cyveto.yjs.protocol.ORDER_GOODS_LIST;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends BaseActivity implements View.OnClickListener
,BusinessResponse
{
	private View top_view_back;
	private View comment_view;
	private TextView contentTextView;
	private View ratingbar_view;

	private MyRatingBar ratingbar;

	private Model model;
	/**
	 * Hold the values returned by model.fetch; replies are matched against status.getSequence(),
	 * since both requests share one URL.
	 */
	private int requestInitSequence, requestSaveSequence;
	/**
	 * Read from the intent with default 0; a coment_id above 0 marks a follow-up comment and sets
	 * the title to "追加评价".
	 */
	private int coment_id,goods_id,order_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.goods_comment_activity);
		super.onCreate(savedInstanceState);
		
		top_view_back =  findViewById(R.id.top_view_back);
		contentTextView = (TextView)findViewById(R.id.content);
		ratingbar = (MyRatingBar)findViewById(R.id.ratingbar);
		comment_view = findViewById(R.id.comment_view);
		ratingbar_view = findViewById(R.id.ratingbar_view);
		
		coment_id = getIntent().getIntExtra("coment_id",0);
		goods_id = getIntent().getIntExtra("goods_id",0);
		order_id = getIntent().getIntExtra("order_id", 0);
		
		model = new Model(this);
		
		setTopTitle(coment_id>0?"追加评价":getString(R.string.order_icomment));
		
		top_view_back.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		model.addResponseListener(this);
		//设置星星
		ratingbar.setStartNum(5);
		
		fetchInit();
	}
	
	protected void fetchInit() {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("act", "init");
		// Sent as it stands, so a new comment sends com_id "0".
		params_.put("com_id", String.valueOf(coment_id));
		params_.put("goods_id", String.valueOf(goods_id));
		params_.put("order_id", String.valueOf(order_id));
		
		requestInitSequence = model.fetch(true,ProtocolConst.GOODS_COMMENT,params_);
	}
	
	protected void fetchSave(int comment_rank,String content) {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("act", "save");
		params_.put("com_id", String.valueOf(coment_id));
		params_.put("goods_id", String.valueOf(goods_id));
		params_.put("order_id", String.valueOf(order_id));
		params_.put("comment_rank", String.valueOf(comment_rank));
		params_.put("content", content);
		
		// Replaces the stored save sequence, so only the reply to the latest save is matched.
		requestSaveSequence = model.fetch(true,ProtocolConst.GOODS_COMMENT,params_);
	}
	
	private void setGoodsInfo(ORDER_GOODS_LIST goods) {
		WebImageView imageView = (WebImageView)findViewById(R.id.trade_body_image);
		TextView textView = (TextView)findViewById(R.id.trade_body_text);
		
		imageView.setImageWithURL(this, goods.img.thumb, R.drawable.default_image);
		textView.setText(goods.name);
	}
	
	private void setCommentInfo(COMMENTS comment) {
		TextView time_tv,content_tv;
		// The existing comment is shown only in follow-up mode; the rating bar is then hidden,
		// because a follow-up only adds text.
		if((comment!=null)&&(coment_id>0)) {
			time_tv = (TextView)findViewById(R.id.time);
			content_tv = (TextView)findViewById(R.id.content_show);
			comment_view.setVisibility(View.VISIBLE);
			ratingbar_view.setVisibility(View.GONE);
			
			time_tv.setText(comment.add_time_format);
			// content_format is rendered as HTML, not shown as plain text.
			content_tv.setText(Html.fromHtml(comment.content_format));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_view_back:
			finish();
			break;
		case R.id.submit:
			String content = contentTextView.getText().toString();
			// Checks run in order: at least one star, non-empty content, at least 5 characters;
			// the first failure shows an alert and no request is sent.
			int comment_rank = ratingbar.getStarNum();
			if(comment_rank<=0) {
				new AlertDialog(this,getString(R.string.comment_star_none)).show();
				break;
			}
			if(content.isEmpty()) {
				new AlertDialog(this,getString(R.string.comment_content_none)).show();
				break;
			}
			// Content of 1 to 4 characters is rejected, e.g. "很好" has length 2.
			if(content.length()<5) {
				new AlertDialog(this,"请输入5~100个字评价内容").show();
				break;
			}
			fetchSave(comment_rank,content);
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		// On success the reply is routed by sequence; an init reply reads goods and comment from
		// its data object.
		if (responseStatus.succeed == 1) {
			if (requestInitSequence == status.getSequence()) {
				JSONObject data = jo.optJSONObject("data");
				ORDER_GOODS_LIST goods = ORDER_GOODS_LIST.fromJson(data.optJSONObject("goods"));
				COMMENTS comment = COMMENTS.fromJson(data.optJSONObject("comment"));
				setGoodsInfo(goods);
				setCommentInfo(comment);
			} else if (requestSaveSequence == status.getSequence()) {
				new AlertDialog(this, getString(R.string.comment_success)) {
					@Override
					public void onDismiss() {
						GoodsCommentActivity.this.finish();
					}
				}.show();
				// Posted right after the dialog is shown, with targetClass set to OrderAct.
				Event event = new Event();
				event.targetClass = OrderAct.class;
				EventBus.getDefault().post(event);
			}
		} else {
			// Errors are shown only for the save request and only when error_code is not -100, so
			// a failed init shows nothing; an empty error_desc falls back to a generic message.
			if((responseStatus.error_code!=-100)&&(requestSaveSequence == status.getSequence())) {
				String message = responseStatus.error_desc;
				if(Util.isNullOrEmptyString(message)) {
					message = "操作失败！";
				}
				new AlertDialog(this,message).show();
			}
		}
	}
}
