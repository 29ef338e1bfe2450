/*
 * Inflates bee_toast, puts the text in it and sets it as the toast's view; the caller still has to
 * call show.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.yjs.R;

/**
 * A short toast showing one message in the app's toast box.
 */
public class ToastView extends Toast {

	public ToastView(Context context, String text) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.bee_toast, null);
		((TextView) view.findViewById(R.id.bee_toast_text)).setText(text);
		setView(view);
		setDuration(Toast.LENGTH_SHORT);
	}

	public ToastView(Context context, int resId) {
		// Resolves the string resource and delegates, so both constructors build the same view.
		this(context, context.getString(resId));
	}
}
