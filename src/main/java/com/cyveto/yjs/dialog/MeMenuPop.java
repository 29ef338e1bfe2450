/*
 * Wraps one PopupWindow that is built in the constructor and reused. show drops it below an anchor
 * view. A tap on any of its three rows closes it and starts the matching screen from the stored
 * context. The same instance listens to all three rows, so onClick tells them apart by view id.
 */
package com.cyveto.yjs.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.LeaveWordActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.SurveyActivity;

/**
 * The "+" menu of the wardrobe (Me) screen: the personal centre, leaving a message and the survey.
 */
public class MeMenuPop implements View.OnClickListener {

	private Context mContext;
	private PopupWindow popupWindow;

	public MeMenuPop(Context context) {
		mContext = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.me_menu_pop, null);
		contentView.findViewById(R.id.me_menu_pop_profile).setOnClickListener(this);
		contentView.findViewById(R.id.me_menu_pop_leaveword).setOnClickListener(this);
		contentView.findViewById(R.id.me_menu_pop_survey).setOnClickListener(this);

		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Focusable makes the popup take focus; together with the background set below, this lets
		// Back reach and dismiss it instead of the screen beneath.
		popupWindow.setFocusable(true);
		// A background lets an outside touch or Back close the menu.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// The menu is closed before the new screen starts, so it is already gone when the user
		// comes back.
		popupWindow.dismiss();
		Class<?> target;
		switch (v.getId()) {
		case R.id.me_menu_pop_profile:
			target = ProfileAct.class;
			break;
		case R.id.me_menu_pop_leaveword:
			target = LeaveWordActivity.class;
			break;
		// Only the survey row reaches this branch, since only three rows were given this listener.
		default:
			target = SurveyActivity.class;
			break;
		}
		// The new-task flag is not set, so the context must be one that can start an activity on
		// its own.
		mContext.startActivity(new Intent(mContext, target));
	}
}
