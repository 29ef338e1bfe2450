/*
 * Wraps a Dialog that holds an ImageView360, fed a list of image URLs through setUrlList. The
 * deflate button closes it, and the roate button calls roate(1) on the view.
 */
package com.cyveto.yjs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.component.ImageView360;

import java.util.List;

public class ImageView360Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private Dialog mDialog;
	private ImageView360 imageView360;

	public ImageView360Dialog(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_imageview360, null);
		mDialog = new Dialog(context, R.style.dialog);
		imageView360 = (ImageView360) view.findViewById(R.id.photo360);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);

		view.findViewById(R.id.deflate).setOnClickListener(this);
		view.findViewById(R.id.roate).setOnClickListener(this);
		mDialog.setOnDismissListener(this);
	}

	public void setUrlList(final List<String> urlList){
		imageView360.setUrlStringList(urlList);
	}

	public void show(){
		mDialog.show();
	}

	public void dismiss(){
		mDialog.dismiss();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.deflate:
				dismiss();
				break;

			case R.id.roate:
				imageView360.roate(1);
				break;

			default:
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// Runs on every close, whether by button, back key or outside touch, so the view is
		// cleared each time.
		imageView360.clear();
	}

}
