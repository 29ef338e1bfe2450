/*
 * Lets the user post a message with a title, content and a numeric type, and browse earlier
 * messages, in two tabs on one screen. The tab listener switches between the form and the history
 * list. Opening the history tab, pulling to refresh and loading more all go through
 * LeaveWordModel, whose leaveList the adapter shares. Every model reply comes back to
 * OnMessageResponse, which tells add replies from list replies by URL suffix: a successful add
 * clears the form, and a list reply updates paging, the adapter and the empty page.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.LeaveWordAdapter;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.model.LeaveWordModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.PAGINATED;
import com.cyveto.yjs.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveWordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, BusinessResponse {
	/**
	 * Message type sent with leaveAdd; the radio group sets it to a value from 0 to 4, and it
	 * stays 0 unless another choice is checked.
	 */
	private int type = 0;

	private TextView submit;
	
	private View tab_one, tab_two;
	private View null_pager;

	private TextView leaveTitle, leaveContent;
	private XListView listView;

	private RadioGroup typeRadioGroup;

	private LeaveWordModel leaveWordModel;
	private LeaveWordAdapter leaveWordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.leaveword_activity);
		super.onCreate(savedInstanceState);

		submit = (TextView) findViewById(R.id.top_right_text);
		TabButtons tabButtons = (TabButtons) findViewById(R.id.tab_buttons);// the
																			// selection
																			// at
																			// the
																			// top

		tab_one = findViewById(R.id.leaveword);
		tab_two = findViewById(R.id.historyword);
		
		null_pager = findViewById(R.id.null_pager);

		leaveTitle = (TextView) findViewById(R.id.title);
		leaveContent = (TextView) findViewById(R.id.content);

		typeRadioGroup = (RadioGroup) findViewById(R.id.type);

		listView = (XListView) findViewById(R.id.historyword_listview);

		leaveWordModel = new LeaveWordModel(this);
		// The adapter shares the model's leaveList, so list replies only need
		// notifyDataSetChanged.
		leaveWordAdapter = new LeaveWordAdapter(this, leaveWordModel.leaveList);

		((TextView) findViewById(R.id.top_view_text)).setText(R.string.leave_title);
		findViewById(R.id.top_view_back).setOnClickListener(this);

		submit.setText(R.string.submit);
		submit.setOnClickListener(this);

		tabButtons.addButton(getString(R.string.leave_leave));
		tabButtons.addButton(getString(R.string.leave_history));

		tabButtons.setOnItemClickListener(new TabOnSelectListener());// the
																		// listener
																		// when
																		// select
																		// the
																		// tab
		tabButtons.selectTab(0);

		// Replies to leaveAdd, getList and getMore all arrive in OnMessageResponse.
		leaveWordModel.addResponseListener(this);

		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_0:
					type = 0;
					break;
				case R.id.radio_1:
					type = 1;
					break;
				case R.id.radio_2:
					type = 2;
					break;
				case R.id.radio_3:
					type = 3;
					break;
				case R.id.radio_4:
					type = 4;
					break;
				}
			}

		});

		listView.setAdapter(leaveWordAdapter);
		// Load-more starts off and is turned on only by a list reply that reports more pages. The
		// listener id 1 is not read by onRefresh or onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setRefreshTime();
		listView.setXListViewListener(this, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;

		case R.id.top_right_text:
			String title = leaveTitle.getText().toString();
			String content = leaveContent.getText().toString();
			// The title is checked before the content, so with both empty only the title toast
			// shows; each failed check returns without sending.
			if (title.length() == 0) {
				ToastView toast = new ToastView(this, R.string.leave_title_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (content.length() == 0) {
				ToastView toast = new ToastView(this, R.string.leave_content_empty);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			// The form stays filled until the add reply succeeds, so a failed add keeps the user's
			// text.
			leaveWordModel.leaveAdd(type, title, content);
			break;
			
		default:;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Every list response ends the list's refresh and load-more, whatever its status. Beyond
		// that only succeed == 1 is handled.
		STATUS mystatus = STATUS.fromJson(jo.optJSONObject("status"));
		if (url.endsWith(ProtocolConst.LEAVEWORD_LIST)) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}

		if (mystatus.succeed == 1 ) {
			if (url.endsWith(ProtocolConst.LEAVEWORD_ADD)) {
				ToastView toast = new ToastView(this, R.string.successful_operation);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				leaveTitle.setText("");
				leaveContent.setText("");
			} else if (url.endsWith(ProtocolConst.LEAVEWORD_LIST)) {
				listView.setRefreshTime();

				PAGINATED paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
				// more == 0 means there is no further page; any other value turns load-more on.
				if (paginated.more == 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				leaveWordAdapter.notifyDataSetChanged();
				
				// Visibility is decided only after a successful list reply; a failed one leaves
				// the earlier list or empty page in place.
				if (leaveWordModel.leaveList.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					null_pager.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					null_pager.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Index 0 is the compose form and index 1 the history. On the history tab submit becomes
	 * INVISIBLE rather than GONE, so it still takes up its space in the title bar.
	 */
	private class TabOnSelectListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			switch (which) {
			case 0:
				tab_one.setVisibility(View.VISIBLE);
				tab_two.setVisibility(View.GONE);

				submit.setVisibility(View.VISIBLE);
				break;
			case 1:
				tab_one.setVisibility(View.GONE);
				tab_two.setVisibility(View.VISIBLE);
				
				submit.setVisibility(View.INVISIBLE);
				
				// The history is reloaded each time its tab is chosen, not only the first time.
				leaveWordModel.getList();
				break;
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		leaveWordModel.getList();
	}

	@Override
	public void onLoadMore(int id) {
		leaveWordModel.getMore();
	}
}
