/*
 * Builds a bottom-anchored share sheet and sends each button tap to one share channel: WeChat
 * friend or timeline, the Sina Weibo activity, QQ, Qzone, Tencent Weibo, SMS or email. The
 * constructor inflates the layout, wires the nine buttons to onClick and fills default title,
 * content, url and logourl. Callers may overwrite these public fields before show(). show() opens
 * the sheet only when a uid is saved in the "userInfo" preferences; otherwise it starts
 * LoginActivity. onClick dismisses the sheet after every tap, including cancel.
 */
package com.cyveto.yjs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.share.QQShare;
import com.cyveto.yjs.share.SinaWeiboActivity;
import com.cyveto.yjs.share.WxShare;

public class Share implements View.OnClickListener
{
	private Context mContext;

	private Dialog mDialog;

	public String title;

	public String logourl;

	public String url;
	
	/**
	 * Passed only to the WxShare calls; the other channels ignore it.
	 */
	public int imageRes = 0;

	public String content;

	/**
	 * Forwarded to WxShare only when non-null; left null by the constructor.
	 */
	public String transaction;

	public Share(Context context)
	{
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_share, null);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		// The attributes are read, edited and written back at 54; the gravity and width changes
		// take effect only through that setAttributes call.
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setAttributes(params);
		view.findViewById(R.id.share_email).setOnClickListener(this);
		view.findViewById(R.id.share_qq).setOnClickListener(this);
		view.findViewById(R.id.share_qqweibo).setOnClickListener(this);
		view.findViewById(R.id.share_qzone).setOnClickListener(this);
		view.findViewById(R.id.share_sina).setOnClickListener(this);
		view.findViewById(R.id.share_wechat).setOnClickListener(this);
		view.findViewById(R.id.share_wechattimeline).setOnClickListener(this);
		view.findViewById(R.id.share_imessage).setOnClickListener(this);
		view.findViewById(R.id.share_cancel).setOnClickListener(this);

		this.title = context.getResources().getString(R.string.share_title);
		this.logourl = Config.LOGO_URL;
		// The uid comes from the SESSION singleton, not from the preferences that show() checks.
		this.url = String.format(Config.SHARE_URL_HOME, SESSION.getInstance().uid);
		this.content = context.getResources().getString(R.string.share_content);
	}

	public void show()
	{
		// A missing uid reads as the given default, so the login screen opens instead of the
		// sheet.
		SharedPreferences sp = mContext.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		if (uid.equals("")) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else {
			mDialog.show();
		}
	}

	public void dismiss()
	{
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// titleStr is never assigned. While logourl still equals Config.LOGO_URL, the WeChat calls
		// receive null in place of an image URL.
		String titleStr = null;
		Resources res = mContext.getResources();

		switch (v.getId()) {
		case R.id.share_wechat:
			WxShare wx = new WxShare(mContext);
			if(transaction!=null)
			wx.setTransaction(transaction);
			wx.share(title, content, url, Config.LOGO_URL.equals(logourl) ? titleStr : logourl, imageRes);
			break;
		case R.id.share_wechattimeline:
			WxShare wx_timeline = new WxShare(mContext);
			if(transaction!=null)
				wx_timeline.setTransaction(transaction);
			wx_timeline.shareTimeline(title, content, url, Config.LOGO_URL.equals(logourl) ? titleStr : logourl, imageRes);
			break;
		case R.id.share_sina:
			
			Intent intent = new Intent(mContext, SinaWeiboActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
			break;
		case R.id.share_qq:
			// The cast requires the dialog to have been built with an Activity context; any other
			// Context throws ClassCastException here.
			new QQShare((Activity) mContext).shareToQQ(title, logourl, url, content);
			break;
		case R.id.share_qzone:
			new QQShare((Activity) mContext).shareToQzone(title, logourl, url, content);
			break;
		case R.id.share_qqweibo:
			// The Tencent Weibo call takes no url argument, unlike QQ and Qzone.
			new QQShare((Activity) mContext).shareToTqq(title, logourl, content);
			break;
		case R.id.share_imessage:
		{
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// The url is appended directly after the content with no separator.
			it.putExtra("sms_body", content + url);
			mContext.startActivity(it);
		}
			break;
		case R.id.share_email:
		{
			String subject = title;
			String msgrecord = content + url;

			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 MIME type narrows the chooser to apps that handle email.
			email.setType("message/rfc822");

			email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			email.putExtra(android.content.Intent.EXTRA_TEXT, msgrecord);
			mContext.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
		}
			break;

		default:
			break;
		}

		// Runs after every branch, so the sheet closes even for cancel or an unknown view id.
		dismiss();
	}
}
