/*
 * Lets the user pick one of six gift recipient types and write a note, then hands both back to the
 * caller. The incoming select_item and select_note extras preselect an entry, and selectItem
 * highlights it and offers the NOTES entry at the same position as the hint. On submit the chosen
 * number and the typed note, or the hint when nothing was typed, are returned with result code 1.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.braneza.BeeFramework.activity.BaseActivity;

public class GiftPersonAct extends BaseActivity implements OnClickListener
{
	/**
	 * ITEMS and NOTES run in parallel: recipient n (1 to 6) uses index n-1, e.g. 3 gives "朋友" and
	 * the friendship note.
	 */
	public static final String[] ITEMS = {"伴侣","父母","朋友","同事","情人","其他"};
	public static final String[] NOTES = {
		"遇见你，是我一辈子最大的幸福。",
		"千言万语，一切尽在不言中，你们好，我就安心。",
		"人生最大的幸福不是走平坦的路，而是在坎坷的路上有位患难与共的朋友。",
		"五湖四海，我们的相识、共事是我们的缘分。",
		"希望你开心、幸福。",
		"一点心意希望你喜欢。",
	};
	
	private final int TV_COLOR_N = Color.parseColor("#333333");
	private final int TV_COLOR_P = Color.parseColor("#f03791");
	
	private View item_1;
	private View item_2;
	private View item_3;
	private View item_4;
	private View item_5;
	private View item_6;
	private EditText note;
	
	private int select_item;
	private String select_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.gift_person);
		super.onCreate(savedInstanceState);
		item_1 = findViewById(R.id.item_1);
		item_2 = findViewById(R.id.item_2);
		item_3 = findViewById(R.id.item_3);
		item_4 = findViewById(R.id.item_4);
		item_5 = findViewById(R.id.item_5);
		item_6 = findViewById(R.id.item_6);
		note = (EditText)findViewById(R.id.note);
		
		// Defaults to 1, so a caller that passes no extra gets the first recipient selected.
		select_item = getIntent().getIntExtra("select_item", 1);
		select_note = getIntent().getStringExtra("select_note");
		
		setTopTitle("赠送对象");
		
		item_1.setOnClickListener(this);
		item_2.setOnClickListener(this);
		item_3.setOnClickListener(this);
		item_4.setOnClickListener(this);
		item_5.setOnClickListener(this);
		item_6.setOnClickListener(this);
		
		// These tags are the numbers stored in select_item and returned to the caller.
		item_1.setTag(1);
		item_2.setTag(2);
		item_3.setTag(3);
		item_4.setTag(4);
		item_5.setTag(5);
		item_6.setTag(6);
		
		findViewById(R.id.submit).setOnClickListener(this);
		
		selectItem(select_item);
		// selectItem has just cleared the text, so the passed note is restored only when it
		// differs from the default hint; a returned default note stays visible as the hint only.
		if(!Util.isNullOrEmptyString(select_note)) {
			if(!select_note.equals(note.getHint())) {
				note.setText(select_note);
			}
		}
	}
	
	/**
	 * Any value outside 1 to 6 matches no case and keeps item_1.
	 */
	protected void selectItem(int select_item) {
		View view = item_1;
		switch(select_item) {
		case 1:
			view = item_1;
		break;
		case 2:
			view = item_2;
		break;
		case 3:
			view = item_3;
		break;
		case 4:
			view = item_4;
	    break;
		case 5:
			view = item_5;
		break;
		case 6:
			view = item_6;
	    break;
		}
		selectItem(view);
	}
	
	/**
	 * Each item holds a child tagged "tv". All six are reset to the normal color before the chosen
	 * one is highlighted, so only one shows as selected. The typed note is then cleared and the
	 * hint switches to the note for that recipient.
	 */
	protected void selectItem(View view) {
		((TextView)item_1.findViewWithTag("tv")).setTextColor(TV_COLOR_N);
		((TextView)item_2.findViewWithTag("tv")).setTextColor(TV_COLOR_N);
		((TextView)item_3.findViewWithTag("tv")).setTextColor(TV_COLOR_N);
		((TextView)item_4.findViewWithTag("tv")).setTextColor(TV_COLOR_N);
		((TextView)item_5.findViewWithTag("tv")).setTextColor(TV_COLOR_N);
		((TextView)item_6.findViewWithTag("tv")).setTextColor(TV_COLOR_N);
		
		((TextView)view.findViewWithTag("tv")).setTextColor(TV_COLOR_P);
		
		select_item = (Integer)view.getTag();
		note.setText("");
		note.setHint(NOTES[select_item-1]);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.item_1:
		case R.id.item_2:
		case R.id.item_3:
		case R.id.item_4:
		case R.id.item_5:
		case R.id.item_6:
			selectItem(v);
		break;
		case R.id.submit:
			Intent data = new Intent();
			String note_content = note.getText().toString();
			// An empty note falls back to the hint, so the caller always gets the default note for
			// the chosen recipient.
			if(note_content.length()==0)
				note_content = note.getHint().toString();
			data.putExtra("select_item", select_item);
			data.putExtra("select_note", note_content);
			setResult(1, data);
			Utility.closeKeyBoard(getCurrentFocus());
			finish();
		break;
		}
	}

}
