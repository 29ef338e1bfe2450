// Stand-in for the WeChat SDK's WXMediaMessage: the shared message with its title, description,
// thumbnail and content object.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * Only a WXWebpageObject fits here; the WeChat SDK takes any IMediaObject.
	 */
	public WXWebpageObject mediaObject;

	/** Keeps the thumbnail as JPEG bytes, so the caller may recycle the bitmap afterwards. */
	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
