/*
 * Loads a survey, lets the user pick options, and submits them. SurveyModel fetches questions into
 * surveyList, which backs SurveyAdapter. OnMessageResponse tells the two requests apart by the
 * ending of the request URL. After a list load, the submit button appears only when there are
 * questions; otherwise the empty page shows. After a submit, a centered toast confirms it and the
 * screen closes.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.SurveyAdapter;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.SurveyModel;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private SurveyModel surveyModel;
	private SurveyAdapter surveyAdapter;
	
	private ListView listView;
	private View submit, null_pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.survey);
		super.onCreate(savedInstanceState);
		
		listView = (ListView) findViewById(R.id.list);
		submit = findViewById(R.id.submit);
		null_pager = findViewById(R.id.null_pager);
		
		surveyModel = new SurveyModel(this);
		surveyAdapter = new SurveyAdapter(this, surveyModel.surveyList);
		
		findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView) findViewById(R.id.top_view_text)).setText(R.string.survey);
		submit.setOnClickListener(this);
		
		surveyModel.addResponseListener(this);
		listView.setAdapter(surveyAdapter);
		// The fetch result is handled in OnMessageResponse under the SURVEY_LIST branch.
		surveyModel.fetchSurvey(true);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The adapter collects the chosen options; the submit result arrives in
			// OnMessageResponse under the SURVEY_SUBMIT branch.
			surveyModel.submitSurvey(surveyAdapter.getSelectOptionMap());
			break;
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.SURVEY_LIST)) {
			if (surveyModel.surveyList.size() > 0) {
				submit.setVisibility(View.VISIBLE);
				null_pager.setVisibility(View.GONE);
			} else {
				// On an empty list only the empty page is switched on; submit keeps the visibility
				// it had before.
				null_pager.setVisibility(View.VISIBLE);
			}
			
			surveyAdapter.notifyDataSetChanged();
			
		} else if (url.endsWith(ProtocolConst.SURVEY_SUBMIT)) {
			ToastView toast = new ToastView(this, "提交成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

}
