package com.braneza.BeeFramework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

	/**
	 * Declared here because support-v4 r7 has no onViewStateRestored; r7 never calls it.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	/** Replies of the models a fragment listens to; a fragment that reads them overrides this. */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	}
}
