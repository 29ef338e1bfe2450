/*
 * Asks the user for the check code that guards a topic and reports success back to the caller. It
 * starts either from a positive topic_id extra, fetching the title and message with an "init"
 * request, or from a topic JSON extra parsed on the spot. With neither, it shows a toast and
 * closes. Submit sends a "check" request, and a successful reply stores the code, sets result 1
 * and finishes.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.TopicModel;
import com.cyveto.yjs.module.TopicCheckCode;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.protocol.TOPIC;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCheckCodeActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse
{
	private TopicModel topicModel;
	private EditText checkcode;
	private TextView getcode_message;
	private View getcode_message_lab;
	private String code;
	private int topic_id = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.topic_checkcode);
		super.onCreate(savedInstanceState);

		checkcode = (EditText) this.findViewById(R.id.checkcode);
		getcode_message = (TextView) this.findViewById(R.id.getcode_message);
		getcode_message_lab = this.findViewById(R.id.getcode_message_lab);
		
		topicModel = new TopicModel(this);
		TOPIC topic = null;
		// A missing or malformed topic extra throws here and the exception is swallowed, leaving
		// topic null for the check below.
		try {
			topic_id = getIntent().getIntExtra("topic_id", -1);
			topic = TOPIC.fromJson(new JSONObject(getIntent().getStringExtra("topic")));
		} catch (Exception e) {
		}
		

		this.findViewById(R.id.submit).setOnClickListener(this);
		
		topicModel.addResponseListener(this);
		// A positive id takes precedence over the topic extra.
		if(topic_id>0)
		{
			topicModel.requestCheckCode("init", topic_id+"", null);
		}
		else
		{
			if(topic==null)
			{
				ToastView toast = new ToastView(this, "参数错误");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
				return;
			}
			else
			{
				init(topic);
			}
		}
		
		// Prefills the field from the cached input.
		checkcode.setText(TopicCheckCode.getInstance().getInputCodeCache(this));
	}
	
	/**
	 * Takes the topic id from the parsed topic, so submit sends that id rather than -1.
	 */
	public void init(TOPIC topic)
	{
		this.topic_id = topic.topic_id;
		this.setTopTitle(topic.title);
		if(!Util.isNullOrEmptyString(topic.com_html))
		{
			getcode_message_lab.setVisibility(View.VISIBLE);
			// Each "|" in com_html becomes a line break; e.g. "a|b" shows as two lines.
			getcode_message.setText(Html.fromHtml(topic.com_html.replace("|", "<br/>")));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.submit:
			code = checkcode.getText().toString().trim();
			// The input is trimmed first, so whitespace alone counts as empty and sends no
			// request.
			if("".equals(code))
			{
				ToastView toast = new ToastView(this, "请输入抢购码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			topicModel.requestCheckCode("check", topic_id+"", code);
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		if("init".equals(url))
		{
			STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
			if(responseStatus.succeed==1)
			{
				JSONObject data = jo.getJSONObject("data");
				String title = data.optString("title");
				String com_html = data.optString("com_html");
				this.setTopTitle(title);
				if(!Util.isNullOrEmptyString(com_html))
				{
					getcode_message_lab.setVisibility(View.VISIBLE);
					getcode_message.setText(Html.fromHtml(com_html.replace("|", "<br/>")));
				}
			}
		}
		else if("check".equals(url))
		{
			STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
			// The code is cached under the topic id only on success; a failed check leaves the
			// screen open and shows no message.
			if(responseStatus.succeed==1)
			{
				setResult(1);
				TopicCheckCode.getInstance().putCheckCode(this, topic_id+"", code);
				finish();
			}
		}
	}
}
