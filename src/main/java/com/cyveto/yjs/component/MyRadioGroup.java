/*
 * Keeps one of the LinearLayout's direct RadioButton children checked, tracked by view id.
 * onFinishInflate records the radios by id, picks the initial one and listens for clicks. onClick
 * moves the check from the old radio to the clicked one.
 */
package com.cyveto.yjs.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

public class MyRadioGroup extends LinearLayout implements View.OnClickListener {

	public interface OnCheckedChangeListener {

		public void onCheckedChanged(MyRadioGroup radioGroup, int checkedId);

	}

	private OnCheckedChangeListener onCheckedChangeListener;
	private Map<Integer, RadioButton> radioButtonMap = new HashMap<Integer, RadioButton>();
	private int checkId = -1;

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		RadioButton firstRadio = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof RadioButton) {
				RadioButton radio = (RadioButton) view;
				if (firstRadio == null) {
					firstRadio = radio;
				}

				radioButtonMap.put(radio.getId(), radio);
				// Only the first checked child in layout order is recorded. Radios sharing an id
				// overwrite each other in the map.
				if (checkId == -1 && radio.isChecked()) {
					checkId = radio.getId();
				}
				view.setOnClickListener(this);
			}
		}
		// With no radio checked, the first one is checked. With no radios at all, checkId stays
		// -1.
		if (checkId == -1 && firstRadio != null) {
			checkId = firstRadio.getId();
			firstRadio.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {
		RadioButton radio = (RadioButton) v;
		// Clicking the radio that is already checked does nothing and fires no callback.
		if (checkId != radio.getId()) {
			// The listener runs before the state changes, so getCheckId inside the callback still
			// returns the old id.
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(this, v.getId());
			}
			radioButtonMap.get(checkId).setChecked(false);
			checkId = radio.getId();
			radio.setChecked(true);
		}
	}

	public int getCheckId() {
		return checkId;
	}
	
}
