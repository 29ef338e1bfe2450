package com.cyveto.yjs.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.Toast;

import com.cyveto.yjs.R;
import com.braneza.BeeFramework.view.WebImageCache;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Builds a WeChat web-page share from the app's default title, link, description and logo, and
 * sends it to a chat or to the timeline.
 */
public class WxShare {
	/**
	 * 传递   int 发送的类型  TYPE_FRIEND 微信好友    TYPE_TIMELINE朋友圈
	 * */
	public static final String IntExtra_TYPE = "type";
	
	//微信好友
	public static final int TYPE_FRIEND = 1;	
	//朋友圈
	public static final int TYPE_TIMELINE = 2;
	
	// IWXAPI 是第三方app和微信通信的openapi接口  
	private IWXAPI wxApi;
	
	private String title;//应用标题
	private String url;//应用链接
	private String content;//应用描述 
	
	private Bitmap bitmap;//应用缩略图
	private Context mContext;
	
	/**
	 * One transaction id is reused for every request this instance sends, until setTransaction
	 * replaces it.
	 */
	private String transaction;

	public WxShare(Context context){
		this.mContext = context;
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		
		// 将应用的appId注册到微信  
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		title = context.getString(R.string.share_title);
		url = context.getString(R.string.share_url);
		content = context.getString(R.string.share_content);
		//默认缩略图
		bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_72);
		
		// Set once at construction, so repeated shares from one instance carry the same id.
		transaction = String.valueOf(System.currentTimeMillis());
	}

	/**
	 *用普通方法分享到微信,进入微信好友列表 
	 *分享地址应用地址
	 *标题，描述默认   
	 * */
	public void share(){
		// Passing a null imageUrl and 0 for imageRes keeps the current thumbnail, or the default one
		// once a share has released it.
		share(title, content, url, null, 0);
	}
	
	/**
	 *用普通方法分享到微信,进入朋友圈
	 *分享地址应用地址
	 *标题，描述默认     
	 * */
	public void shareTimeline(){
		shareTimeline(title, content, url, null, 0);
	}
	
	/**
	 *用普通方法分享到微信,进入朋友圈
	 *标题,分享链接，分享描述，图片地址     
	 * */
	public void shareTimeline(String title,String description,String url,String imageUrl,int imageRes){
		share(title, description, url, imageUrl, imageRes,SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 *用普通方法分享到微信,进入微信好友列表
	 *标题,分享链接，分享描述，图片地址     
	 * 发送网页文本
	 * */
	public void share(String title,String description,String url,String imageUrl,int imageRes){
		share(title, description, url, imageUrl, imageRes,SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 *分享到微信的指定场景
	 *标题,分享链接，分享描述，图片地址     
	 * 发送网页文本
	 * */
	public void share(String title,String description,String url,String imageUrl,int imageRes,int scene){
		//判断是否安装了微信
		if (wxApi.isWXAppInstalled()) {
			//设置缩略图
			if (imageUrl != null){
				WebImageCache webImageCache = new WebImageCache();
				Bitmap bitmapt = webImageCache.getBitmapFromDiskCache(mContext,imageUrl, -1);
				if (bitmapt != null) {
					// The previous thumbnail is recycled before it is replaced by the scaled
					// cached image.
					bitmap.recycle();//释放资源
					// 计算缩放比例
					int width = bitmapt.getWidth();
					int height = bitmapt.getHeight();
					// Each axis is scaled on its own to 120 px, so the result is always 120x120.
					// For example, a 240x480 image is scaled by 0.5 horizontally and 0.25
					// vertically.
					float scaleHeight = 120f / height;
					float scaleWidht = 120f / width;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidht, scaleHeight);
					Bitmap newbm = Bitmap.createBitmap(bitmapt, 0, 0, width, height, matrix, true);
					bitmap = newbm;
					// createBitmap hands back the cached image itself when it is already 120x120.
					if (newbm != bitmapt) {
						bitmapt.recycle();//释放资源
					}
				}
			} else if (imageRes > 0){
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), imageRes);
			}
			// The last share released the thumbnail: the default one is loaded again.
			if (bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_72);
			}
			
			WXWebpageObject wXWebpageObject = new WXWebpageObject();
			wXWebpageObject.webpageUrl = url;
			WXMediaMessage wXMediaMessage = new WXMediaMessage();
			wXMediaMessage.title = title;    //设置标题
			wXMediaMessage.mediaObject = wXWebpageObject;
			wXMediaMessage.setThumbImage(bitmap);  //设置缩略图

			/**如果要设置描述*/
			wXMediaMessage.description = description;
			SendMessageToWX.Req sendMessageToWx = new SendMessageToWX.Req();
			sendMessageToWx.transaction = transaction;      //设置标识
			sendMessageToWx.message = wXMediaMessage;     // 更新分享的信息
			
			//发送的目标场景，可以选择发送到会话 WXSceneSession 或者朋友圈 WXSceneTimeline。默认发送到会话。指定
			sendMessageToWx.scene = scene;
			wxApi.sendReq(sendMessageToWx);
		} else {
			Toast.makeText(mContext, "您还没有安装微信,无法使用此功能。\n使用微信可以方便的把你喜欢的应用分享给好友。", Toast.LENGTH_SHORT).show();
		}
		bitmap.recycle();//释放资源
		
	}
	
	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}


}
